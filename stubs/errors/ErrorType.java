// Stand-in for the error kinds of the login SDK (LOLa), which no registry serves.
package errors;

import client.AuthTypes;

public enum ErrorType {
    UNSUPPORTED_DEVICE(1),
    INVALID_PARAMETER(2),
    INVALID_SERVER_ENV(3),
    INVALID_APP_LINKS(4),
    ENV_NOT_ALLOWED(5),
    NOT_AVAILABLE(6);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    /** A failed result with this kind's code; detail names the calling API ("00", "02" ...). */
    public AuthTypes.Result create(String detail) {
        return new AuthTypes.Result(code, detail);
    }
}
