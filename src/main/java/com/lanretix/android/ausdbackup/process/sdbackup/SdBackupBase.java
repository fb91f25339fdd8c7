/*
 * Abstract base type that declares no members and so provides nothing to inherit.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

public abstract class SdBackupBase {
}
