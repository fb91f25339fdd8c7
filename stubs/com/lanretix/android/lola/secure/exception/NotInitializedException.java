// Stand-in for an exception of the login SDK's secure core (LOLa), which no registry serves.
package com.lanretix.android.lola.secure.exception;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException(String message) {
        super(message);
    }
}
