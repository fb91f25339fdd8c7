package errors;

/**
 * The media server answered that restore is blocked for now. Kept apart from ApiException so the
 * caller can retry once with a new token.
 */
public class RestoreBlockedException extends Exception {
    public RestoreBlockedException() {
    }
}
