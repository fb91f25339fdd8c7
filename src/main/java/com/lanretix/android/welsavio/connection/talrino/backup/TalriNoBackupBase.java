/*
 * Empty abstract base class; it declares no fields or methods.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

public abstract class TalriNoBackupBase {
}
