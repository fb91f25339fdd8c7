package app.exceptions;

/**
 * A process was asked to run in a state that does not allow it (for example, started from the UI
 * thread). Unchecked, so ProcessHost throws it without declaring it.
 */
public class ServiceStateException extends RuntimeException {
    public ServiceStateException(String message) {
        super(message);
    }
}
