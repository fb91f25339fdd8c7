// Stand-in for the result codes of the login SDK's OIDC flow (LOLa), which no registry serves.
package result;

public enum ResultCode {
    SUCCESS(0),
    CANCELED(1),
    FAILED(2);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
