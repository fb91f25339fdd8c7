package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.VideoBackupModule;

/**
 * SD-card backup and restore for video. Every control call goes to the one VideoBackupModule
 * created in the constructor.
 */
abstract class SdVideoProcess extends CloudProcess implements CloudRestoreBackup {

    protected final VideoBackupModule module;

    public SdVideoProcess(Context context, ScanRequest scanRequest) {
        super(scanRequest);
        module = new VideoBackupModule(context, this, scanRequest);
    }

    @Override
    public void prepare() {
        // A failed restore is logged and the module reset, so notifyFinished below still runs and
        // listeners always hear that the video step ended.
        try {
            module.restoreFromSd();
        } catch (Throwable th) {
            DebugLog.error(logTag5, "[runSDRestoreProcess]", th);
            module.reset();
        }
        module.notifyFinished(ModuleType.VIDEO);
    }

    @Override
    public void cancel() {
        module.reset();
    }

    @Override
    public void finish() {
        module.requestStop();
    }

    @Override
    public boolean isActive() {
        return module.isActive();
    }

    @Override
    public boolean isDone() {
        return module.isDone();
    }

    @Override
    public void complete() {
        // Same pattern as prepare: notifyFinished runs whether or not backupToSd threw.
        try {
            module.backupToSd();
        } catch (Throwable th) {
            DebugLog.error(logTag5, "[runSDBackupProcess]", th);
            module.reset();
        }
        module.notifyFinished(ModuleType.VIDEO);
    }

    @Override
    public void sendMessage(String commandMsg) {
        module.sendCommand(commandMsg, 0);
    }

    private static final String logTag5 = "h";

}
