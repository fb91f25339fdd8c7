/*
 * Forwarding wrapper that passes each CloudTaskControl call to the wrapped task and turns a
 * process type into a backup or restore run. Only SD backup and SD restore are accepted, and both
 * need a task that also implements CloudRestoreBackup; anything else throws
 * IllegalArgumentException.
 */
package app.backupmode;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class ProxyProcess implements CloudTaskControl {

    protected CloudTaskControl process;

    public ProxyProcess(CloudTaskControl task) {
        this.process = task;
    }

    /**
     * Empty hook for subclasses; ProcessHost forwards its onRunProcess calls here.
     */
    public void onRunProcess(BaseProcess.ProcessType processType, Object obj) {
    }

    @Override
    public void cancel() {
        process.cancel();
    }

    @Override
    public void finish() {
        process.finish();
    }

    /**
     * Starts with no extra argument, which only the type checks below use.
     */
    public void start(BaseProcess.ProcessType processType) {
        runProcess(processType, null);
    }

    public void runProcess(BaseProcess.ProcessType processType, Object obj) {
        DebugLog.info(logTag, "BaseProxyProcess#runProcess : " + processType);

        // Backup first cleans the task through cancel and then calls complete. Restore calls
        // prepare without that step. Both run on the caller's thread.
        if (processType == BaseProcess.BaseProcessType.SD_BACKUP) {
            if (!(this.process instanceof CloudRestoreBackup)) {
                throw new IllegalArgumentException();
            }

            this.cancel();

            final CloudRestoreBackup rb = (CloudRestoreBackup) process;
            rb.complete();
        } else if (processType == BaseProcess.BaseProcessType.SD_RESTORE) {
            if (!(this.process instanceof CloudRestoreBackup)) {
                throw new IllegalArgumentException();
            }

            final CloudRestoreBackup rb = (CloudRestoreBackup) process;
            rb.prepare();
        } else {
            throw new IllegalArgumentException("illegal process type.");
        }
    }

    @Override
    public boolean isActive() {
        return process.isActive();
    }

    @Override
    public boolean isDone() {
        return process.isDone();
    }

    @Override
    public ModuleType getSyncType() {
        return process.getSyncType();
    }
    
    @Override
    public void sendMessage(String commandMessage) {
        process.sendMessage(commandMessage);
    }

    private static final String logTag = "l";
}
