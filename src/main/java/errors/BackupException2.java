package errors;

/**
 * A backup step that failed with an error code of its own (for example "S52001" when the SMS app
 * does not answer in time).
 */
public class BackupException2 extends BackupException {
    public BackupException2(String errorCode) {
        super(errorCode);
    }
}
