/*
 * Maps the task-control and media-listener calls onto a CloudMediaBackupProcess that has this task
 * as its callback. Each run and interrupt call passes its argument straight to the module, then
 * logs and swallows any Throwable, so the caller never sees a failure. None of these calls calls
 * finishProcess. Cancel and finish both only request a stop.
 */
package app.backupmode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.CloudMediaBackupProcess;

public class CloudMediaTask extends CloudProcess implements CloudMediaListener {

    protected final static String LOG_TAG = CloudMediaTask.class.getSimpleName();

    private final CloudMediaBackupProcess module ;

    public CloudMediaTask(final Context context, final ScanRequest request) {
        super(request);
        // The module receives this task as its callback before the module field itself is
        // assigned.
        module = new CloudMediaBackupProcess(context,this,request);
    }

    @Override
    public void cancel() {
        module.requestStop();
    }

    @Override
    public void interruptDownload(Object obj) {
        try {
            module.onIdle(obj);
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[interruptCloudMediaDownLoadProcess]", e); //$NON-NLS-1$
        }
    }

    @Override
    public void finish() {
        module.requestStop();
    }

    @Override
    public boolean isActive() {
        // Reports the module's stop-requested flag, so it turns true after cancel or finish.
        return module.isStopRequested();
    }

    @Override
    public boolean isDone() {
        return module.isErrorState();
    }

    @Override
    public void runDownload(Object obj) {
        try {
            module.runDownloadList(obj);
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudMediaDownLoadProcess]", e); //$NON-NLS-1$
        }
    }

    @Override
    public void interruptUpload(Object obj) {
        try {
            module.addInterruptedUploads(obj);
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[interruptCloudMediaUpLoadProcess]", e); //$NON-NLS-1$
        }
    }

    @Override
    public void sendMessage(final String msg) {
        // Forwards the text to the module's result handler with a fixed code of 0.
        module.onResult(msg,0);
    }


    @Override
    public void runUpload(final Object obj) {
        try {
            module.runUploadList(obj);
        } catch (Throwable e) {
            DebugLog.error(LOG_TAG, "[runCloudMediaUpLoadProcess]", e); //$NON-NLS-1$
        }
    }
}
