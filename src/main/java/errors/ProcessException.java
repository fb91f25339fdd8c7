package errors;

import android.content.Context;

import app.backupmode.BaseProcess;

/**
 * A backup or restore process that could not be run; the message names the process type and the
 * reason.
 */
public class ProcessException extends Exception {

    public enum ReasonType {
        IGNORING_DOZE
    }

    public ProcessException(Context context, BaseProcess.ProcessType processType, ReasonType reason) {
        super(processType + ": " + reason);
    }
}
