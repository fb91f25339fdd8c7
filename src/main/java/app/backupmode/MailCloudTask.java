/*
 * Runs the mail module's cloud restore or backup. It first picks the action entry from
 * MailAppRegistry, cleans the module on any Throwable, and always calls finishProcess for the mail
 * type.
 */
package app.backupmode;

import android.content.Context;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import mail.backup.MailAppRegistry;

class MailCloudTask extends MailProcess {

    private static final String LOG_TAG = MailCloudTask.class.getSimpleName();

    public MailCloudTask(Context context, ScanRequest request) {
        super(context, request);
    }

    @Override
    public void runRestore() {
        // The inherited action field is set before the try, so it stays set even when the module
        // throws.
        action = MailAppRegistry.getCurrentComponents()[14];
        try {
            module.restoreCloud();
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudRestoreProcess]", e); //$NON-NLS-1$
            module.clean();
        }
        module.finishProcess(ModuleType.MAIL);
    }

    @Override
    public void runBackup() {
        action = MailAppRegistry.getCurrentComponents()[7];
        try {
            module.backupCloud();
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudBackupProcess]", e); //$NON-NLS-1$
            module.clean();
        }
        module.finishProcess(ModuleType.MAIL);
    }

}
