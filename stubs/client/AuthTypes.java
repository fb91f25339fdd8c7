// Stand-in for the public types of the login SDK (LOLa), which no registry serves: only the
// members the app's LoginLolaClient uses.
package client;

public final class AuthTypes {
    private AuthTypes() {
    }

    /** Outcome of a call; code 0 is success. */
    public static class Result {
        private final int code;
        private final String detail;

        public Result(int code, String detail) {
            this.code = code;
            this.detail = detail;
        }

        public int getCode() {
            return code;
        }

        public String getDetail() {
            return detail;
        }
    }

    public static class LoginRequest {
    }

    public static class TokenRequest {
    }

    public static class AuthInfo {
    }

    public static class AppInfo {
    }

    public interface LoginCallback {
        void onResult(Result result);
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public interface ActivityLauncher {
    }
}
