/*
 * Contract mapping a module to a ModuleType plus int name and icon values.
 */
package com.lanretix.android.welsavio.preferences;

import app.backup.modules.ModuleType;

public interface ModuleInfo {

    ModuleType toModuleType();

    int getName();
    
    int getIcon();
    
}
