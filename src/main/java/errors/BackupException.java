package errors;

/**
 * A backup or restore step that failed. The error code, when one is given, names the failure for
 * the result screens and the logs.
 */
public class BackupException extends RuntimeException {
    private final String errorCode;

    public BackupException() {
        this.errorCode = null;
    }

    public BackupException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
