// Stand-in for an exception of the login SDK's secure core (LOLa), which no registry serves.
package com.lanretix.android.lola.secure.exception;

public class InvalidParameterException extends RuntimeException {
    public InvalidParameterException(String message) {
        super(message);
    }
}
