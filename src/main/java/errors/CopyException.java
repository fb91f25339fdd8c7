package errors;

/**
 * A file copy that cannot be done, mostly because the destination has too little free space.
 */
public class CopyException extends java.io.IOException {
    public CopyException(String message) {
        super(message);
    }
}
