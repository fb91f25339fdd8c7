/*
 * Bridges the CloudRestoreBackup and control calls to a CloudContactsModule for SD card backup and
 * restore of contacts. prepare runs the restore and complete runs the backup. Each catches any
 * Throwable, logs it and cleans the module. finishProcess for the address book then runs on both
 * success and failure.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.CloudContactsModule;

abstract class ContactsSdProcess extends CloudProcess implements CloudRestoreBackup {

    /**
     * Created once per task with this task passed in; every control method below delegates to it.
     */
    protected final CloudContactsModule module;

    ContactsSdProcess(Context context, ScanRequest scanRequest) {
        super(scanRequest);
        module = new CloudContactsModule(context, this, scanRequest);
    }

    @Override
    public void prepare() {
        try {
            module.restore();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDRestoreProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.ADDRESS_BOOK);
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
            module.backup();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDBackupProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.ADDRESS_BOOK);
    }

    @Override
    public void sendMessage(final String commandMsg) {
        // Forwards the command with a fixed 0 as the second argument.
        module.onResult(commandMsg, 0);
    }

    private static final String TAG = "p";
}
