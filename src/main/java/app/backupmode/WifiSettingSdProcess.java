/*
 * Bridges SD card backup and restore of Wi-Fi settings to a WifiSettingRestoreModule. prepare
 * calls the module's markWifiSettingDone and complete calls backupToSd. Each catches any
 * Throwable, logs it and cleans the module, then calls finishProcess for Wi-Fi settings on both
 * success and failure.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;

abstract class WifiSettingSdProcess extends CloudProcess implements CloudRestoreBackup {

    /**
     * Created once per task with this task passed in; every control method delegates to it.
     */
    protected final WifiSettingRestoreModule module;

    public WifiSettingSdProcess(Context context, ScanRequest scanRequest) {
        super(scanRequest);
        module = new WifiSettingRestoreModule(context, this, scanRequest);
    }

    @Override
    public void prepare() {
        try {
            module.markWifiSettingDone();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDRestoreProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.WIFI_SETTING);
    }

    @Override
    public void cancel() {
        // Cleans the module directly.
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
            module.backupToSd();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[runSDBackupProcess]", th);
            module.clean();
        }
        module.finishProcess(ModuleType.WIFI_SETTING);
    }

    @Override
    public void sendMessage(String commandMsg) {
        // Passes the command on with a fixed 0 as the second argument.
        module.onResult(commandMsg, 0);
    }

    private static final String TAG = "n";
}
