/*
 * Runs the calendar module's cloud restore or backup, using the module inherited from
 * CalendarProcess, and always ends with finishProcess for the calendar type.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;

class CalendarCloudTask extends CalendarProcess {

    private static final String LOG_TAG = CalendarCloudTask.class.getSimpleName();

    public CalendarCloudTask(Context context, ScanRequest request) {
        super(context, request);
    }

    @Override
    public void runRestore() {
        try {
            module.runRestore();
        } catch (Throwable e) {
            // Catching Throwable also absorbs Errors; the failure is logged and the module
            // cleaned, so finishProcess below still runs.
            DebugLog.error(LOG_TAG, "[runCloudRestoreProcess]", e); //$NON-NLS-1$
            module.clean();
        }
        module.finishProcess(ModuleType.CALENDAR);
    }

    @Override
    public void runBackup() {
        try {
            module.runBackup();
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudBackupProcess]", e); //$NON-NLS-1$
            module.clean();
        }
        module.finishProcess(ModuleType.CALENDAR);
    }

}
