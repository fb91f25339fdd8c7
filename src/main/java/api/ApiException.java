package api;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import errors.BackupException;

/**
 * A cloud API call that failed. It carries the server's response when there was one, and null when
 * the call did not get that far (no token, timeout, interrupt).
 */
public class ApiException extends BackupException {
    private final TalriNoApiResponse response;

    public ApiException() {
        this.response = null;
    }

    public ApiException(TalriNoApiResponse response) {
        this.response = response;
    }

    public TalriNoApiResponse getResponse() {
        return response;
    }
}
