package errors;

/**
 * A file copy that cannot be done, mostly because the destination has too little free space.
 */
public class CopyException extends Exception {
    public CopyException(String message) {
        super(message);
    }
}
