/*
 * Adds BRInfo getters for counts and sizes to the backup and restore info interface.
 */
package app.backup.modules;

import com.lanretix.android.welsavio.services.modules.BRInfo;

public interface BackupModule extends BackupInfoProvider {
    BRInfo getCountInfo();

    BRInfo getSizeInfo();

}
