/*
 * Base for MediaStoreUpdateTask subclasses that also serve as backup modules, building every
 * BRInfo through the abstract createInfo. getBackupInfo pairs the backup size with the failed
 * count, and getRestoreInfo pairs the restore size with the pending count. The ScanRequest
 * constructor passes the request's mode and name to the superclass, and the other passes the given
 * mode and a null name.
 */
package app.backup.modules;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost;

import android.content.Context;

import com.lanretix.android.ausdbackup.process.sdbackup.MediaStoreUpdateTask;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BRInfo;

public abstract class BackupModuleBase extends MediaStoreUpdateTask implements BackupModule {
    public abstract BRInfo createInfo(long j, int i);

    @Override
    protected String getBackupDirPath() {
        return null;
    }

    /**
     * These four getters each return 1 here, so unless a subclass overrides them both infos come
     * from createInfo(1, 1).
     */
    @Override
    public int getFailedCount() {
        return 1;
    }

    @Override
    public int getPendingCount() {
        return 1;
    }

    public long getBackupSize() {
        return 1;
    }

    public long getRestoreSize() {
        return 1;
    }

    public BackupModuleBase(Context context, MediaScanListener mediaScanListener, ScanRequest scanRequest) {
        super(context, mediaScanListener, scanRequest.getMode(), scanRequest.getName());
    }

    public BackupModuleBase(Context context, MediaScanListener mediaScanListener, ProcessHost.ProcessMode processMode) {
        super(context, mediaScanListener, processMode, null);
    }

    @Override
    public BRInfo getBackupInfo() {
        return createInfo(getBackupSize(), getFailedCount());
    }

    @Override
    public BRInfo getRestoreInfo() {
        return createInfo(getRestoreSize(), getPendingCount());
    }
}
