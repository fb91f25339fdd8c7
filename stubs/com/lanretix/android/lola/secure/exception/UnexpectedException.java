// Stand-in for an exception of the login SDK's secure core (LOLa), which no registry serves.
package com.lanretix.android.lola.secure.exception;

public class UnexpectedException extends RuntimeException {
    private final int code;

    public UnexpectedException(int code, Throwable cause) {
        super("unexpected error " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
