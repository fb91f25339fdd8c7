// Stand-in for the login SDK's authentication service (LOLa), which no registry serves. No
// sign-in server is reachable here: initialize succeeds, nobody is logged in, and every request
// that would need the server answers NOT_AVAILABLE.
package core;

import android.app.Activity;
import android.content.Context;

import client.AuthTypes;
import com.lanretix.android.lola.client.oidc.OidcParam;
import errors.ErrorType;

public final class AuthService {
    private static final AuthService INSTANCE = new AuthService();

    private AuthService() {
    }

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public AuthTypes.Result initialize(Context context, String clientId, String userAgent, String serverEnv) {
        return new AuthTypes.Result(0, null);
    }

    public AuthTypes.Result startLogin(Activity activity, String clientId, OidcParam.Params param,
            AuthTypes.LoginCallback callback, AuthTypes.ActivityLauncher activityLauncher) {
        return ErrorType.NOT_AVAILABLE.create("02");
    }

    public boolean isLoggedIn() {
        return false;
    }

    public AuthTypes.Result fetchToken(AuthTypes.TokenRequest request, AuthTypes.ResultCallback callback) {
        return ErrorType.NOT_AVAILABLE.create("03");
    }

    public AuthTypes.Result sendData(String data) {
        return ErrorType.NOT_AVAILABLE.create("08");
    }

    public AuthTypes.Result getCurrentSession() {
        return ErrorType.NOT_AVAILABLE.create("04");
    }

    public AuthTypes.Result authorize(AuthTypes.ResultCallback callback) {
        return ErrorType.NOT_AVAILABLE.create("05");
    }

    public AuthTypes.AuthInfo getAuthInfo(Context context, String serverEnv) {
        return new AuthTypes.AuthInfo();
    }

    public AuthTypes.AppInfo getAppInfo() {
        return new AuthTypes.AppInfo();
    }
}
