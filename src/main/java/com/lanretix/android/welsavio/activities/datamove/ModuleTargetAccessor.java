/*
 * Gives access to one WifiSettingRestoreModule.RestoreResult through a matching setter and getter.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;

public interface ModuleTargetAccessor {
    void setTarget(WifiSettingRestoreModule.RestoreResult target);
    WifiSettingRestoreModule.RestoreResult getTarget();
}
