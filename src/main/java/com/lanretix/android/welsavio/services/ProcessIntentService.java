/*
 * Sends stop and error requests to the current ProcessHost, which subclasses provide through
 * getProcess. A stop cancels the host. An error code is mapped by transformErrorCode for the
 * host's process type and passed to handleAction unless the mapping is empty. With no host, both
 * paths only log.
 */
package com.lanretix.android.welsavio.services;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

abstract public class ProcessIntentService extends WorkerIntentService {
    private static final String TAG = "u";

    abstract ProcessHost getProcess();

    public ProcessIntentService(String name) {
        super(name);    }


    @Override
    protected void onStopRequested() {
        DebugLog.info(TAG, "[onStopHandleIntent]");
        final ProcessHost process = getProcess();
        if (process != null) {
            process.cancel();
        } else {
            DebugLog.info(TAG, "Failure : process stop");
        }
    }

    @Override
    protected void onError(final String errorCode) {
        DebugLog.info(TAG, "[onErrorHandleIntent] errorCode = " + errorCode);
        final ProcessHost process = getProcess();
        if (process != null) {
            final BaseProcess.ProcessType processType = process.getProcessType();
            DebugLog.info(TAG, "[onErrorHandleIntent] processType = " + processType);
            String transformCode = transformErrorCode(errorCode, processType);
            // An empty mapping drops the error, so the host never sees it.
            if (StringUtils.isEmpty(transformCode))
                return;
            process.handleAction(transformCode);
        } else {
            DebugLog.info(TAG, "[onErrorHandleIntent] Failure : process error");
        }
    }

    /**
     * The default passes the code through unchanged; overrides can rename or drop codes for each
     * process type.
     */
    protected String transformErrorCode(final String errorCode, final BaseProcess.ProcessType processType) {
        return errorCode;
    }
}
