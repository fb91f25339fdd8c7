/*
 * Runs the video module's cloud restore or backup, using the module inherited from SdVideoProcess.
 * It logs and swallows any Throwable, then always calls finishProcess for the video type.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;

class VideoCloudTask extends SdVideoProcess {

    private static final String LOG_TAG = VideoCloudTask.class.getSimpleName();

    public VideoCloudTask(Context context, ScanRequest request) {
        super(context, request);
    }

    @Override
    public void runRestore() {
        try {
            module.restoreFromCloud();
        } catch (Throwable e) {
            // No clean() is called on failure here, unlike the calendar and mail tasks.
            DebugLog.error(LOG_TAG, "[runCloudRestoreProcess]", e); //$NON-NLS-1$
        }
        module.finishProcess(ModuleType.VIDEO);
    }

    @Override
    public void runBackup() {
        try {
            module.backupToCloud();
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudBackupProcess]", e); //$NON-NLS-1$
        }
        module.finishProcess(ModuleType.VIDEO);
    }
}
