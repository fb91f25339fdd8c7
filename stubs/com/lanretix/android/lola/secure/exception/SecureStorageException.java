// Stand-in for an exception of the login SDK's secure core (LOLa), which no registry serves.
package com.lanretix.android.lola.secure.exception;

public class SecureStorageException extends RuntimeException {
    private final int code;

    public SecureStorageException(int code) {
        super("secure storage error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
