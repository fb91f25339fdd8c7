/*
 * Runs the image module's cloud restore or backup, using the module inherited from SdImageProcess.
 * Any Throwable is logged and swallowed, and finishProcess for the image type then runs in every
 * case.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;

class ImageCloudTask extends SdImageProcess {

    private static final String LOG_TAG = ImageCloudTask.class.getSimpleName();

    public ImageCloudTask(Context context, ScanRequest request) {
        super(context, request);
    }

    @Override
    public void cancel() {
        module.requestStop();
    }

    @Override
    public void runRestore() {
        try {
            module.restoreFromCloud();
        } catch (Throwable e) {
            // Unlike the calendar and mail tasks, a failure here does not call clean() before
            // finishing.
            DebugLog.error(LOG_TAG, "[runCloudRestoreProcess]", e); //$NON-NLS-1$
        }
        module.finishProcess(ModuleType.IMAGE);
    }

    @Override
    public void runBackup() {
        try {
            module.backupToCloud();
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudBackupProcess]", e); //$NON-NLS-1$
        }
        module.finishProcess(ModuleType.IMAGE);
    }

}
