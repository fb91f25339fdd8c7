/*
 * Declares callbacks for when a backup target file is selected or removed, plus a getter for the
 * listener's preferences.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;

public interface BackupTargetListener {
    void onTargetSelected(BRTargetFileInfo selected);
    void onTargetRemoved(BRTargetFileInfo selected);
    WelsavioPreferences getPreferences();
}
