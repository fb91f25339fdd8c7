package errors;

/**
 * The cloud storage has no room left for an upload.
 */
public class NoSpaceException extends Exception {
    public NoSpaceException() {
        super("no space");
    }
}
