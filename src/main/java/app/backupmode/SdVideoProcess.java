/*
 * Bridges SD card backup and restore of videos to a VideoBackupModule. prepare restores videos and
 * complete starts the backup. Each catches any Throwable, logs it and cleans the module, then
 * calls finishProcess for video on both success and failure. cancel cleans the module directly.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.VideoBackupModule;

abstract class SdVideoProcess extends CloudProcess implements CloudRestoreBackup {

    /**
     * Created once per task with this task passed in; every control method delegates to it.
     */
    protected final VideoBackupModule module;

    public SdVideoProcess(Context context, ScanRequest scanRequest) {
        super(scanRequest);
        module = new VideoBackupModule(context, this, scanRequest);
    }

    @Override
    public void prepare() {
        try {
            module.restoreVideos();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDRestoreProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.VIDEO);
    }

    @Override
    public void cancel() {
        module.clean();
    }

    @Override
    public void finish() {
        module.requestStop();
    }

    @Override
    public boolean isActive() {
        // Answers with the module's stop-requested flag.
        return module.isStopRequested();
    }

    @Override
    public boolean isDone() {
        // Answers with the module's error-state flag.
        return module.isErrorState();
    }

    @Override
    public void complete() {
        try {
            module.startBackup();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDBackupProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.VIDEO);
    }

    @Override
    public void sendMessage(String commandMsg) {
        // Passes the command on with a fixed 0 as the second argument.
        module.onResult(commandMsg, 0);
    }

    private static final String TAG = "h";

}
