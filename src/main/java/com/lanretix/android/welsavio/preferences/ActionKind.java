/*
 * Names thirteen kinds of action as plain enum constants with no fields or behavior.
 */
package com.lanretix.android.welsavio.preferences;

public enum ActionKind {
    Backup,
    Restore,
    Delete,
    Status,
    Main,
    Sub,
    AutoBackup,
    DefaultCheck,
    InList,
    StatusMain2,
    Deprecated,
    Repeal,
    Wizard,
}
