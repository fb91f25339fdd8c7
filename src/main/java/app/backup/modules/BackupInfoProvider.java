/*
 * Interface for objects that supply one BRInfo for backup and one for restore.
 */
package app.backup.modules;

import com.lanretix.android.welsavio.services.modules.BRInfo;

public interface BackupInfoProvider {
    BRInfo getBackupInfo();

    BRInfo getRestoreInfo();
}
