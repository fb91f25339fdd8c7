/*
 * Entry point that runs a proxied backup or restore and forwards control calls to the proxy.
 * Starting a process first stores the type and then refuses to go on if called from the main
 * thread. The proxy runs the module work synchronously on the calling thread. For SD backup,
 * actions and cancellation also clean the module afterwards.
 */
package app.backupmode;

import android.content.Context;

import app.exceptions.ServiceStateException;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;

public class ProcessHost extends CloudAwareProcess {
    public enum ProcessMode {
        DEF, Manual, Auto,
    }

    public ProcessHost(Context context, ScanRequest scanRequest) {
        super(context, scanRequest);
    }

    /**
     * The lookup is case-sensitive: "Auto" gives Auto, but "auto", an unknown name or null makes
     * valueOf throw. That exception is logged and the method returns null.
     */
    public static ProcessMode parseMode(String processMode) {
        ProcessMode mode = null;
        try {
            mode = ProcessMode.valueOf(processMode);
        } catch (Exception e) {
            DebugLog.exception(e, "processMode=" + processMode);
        }
        return mode;
    }

    private boolean started = false;

    private boolean isOnUiThread() {
        // Compares the current thread with the thread of the context's main looper.
        return Thread.currentThread().equals(context.getMainLooper().getThread());
    }

    @Override
    public void setProcessType(BaseProcess.ProcessType processType) {
        super.setProcessType(processType);
        // The type is already stored by the time this check throws.
        if(isOnUiThread())
            throw new ServiceStateException( "ProxyProcess was called from ui thread.");
        // Runs the whole backup or restore before returning.
        proxyProcess.start(processType);
    }

    public void handleAction(String commandMsg) {
        proxyProcess.sendMessage(commandMsg);
        // For SD backup the message is followed by a module clean.
        if(processType == BaseProcess.BaseProcessType.SD_BACKUP) {
            proxyProcess.cancel();
        }
    }

    public void onRunProcess(BaseProcess.ProcessType curProcessType, Object originalProcessType) {
        proxyProcess.onRunProcess(curProcessType, originalProcessType);
    }

    public boolean isDone() {
        return proxyProcess.isDone();
    }

    public boolean isRunning() {
        return proxyProcess.isActive();
    }

    public void runWithArgs(BaseProcess.ProcessType nextProcess, Object originalProcessType) {
        // Same thread rule as setProcessType, but it also passes the original type to the proxy.
        super.setProcessType(nextProcess);
        if (isOnUiThread())
            throw new ServiceStateException("ProxyProcess was called from ui thread.");
        proxyProcess.runProcess(nextProcess, originalProcessType);
    }

    public void cancel() {
        // A stop is requested first; only SD backup also cleans afterwards.
        proxyProcess.finish();

        if(processType == BaseProcess.BaseProcessType.SD_BACKUP) {
            proxyProcess.cancel();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + proxyProcess.getClass().getSimpleName();
    }
}
