// Stand-in for the login SDK's authentication service (LOLa), which no registry serves, and for
// its sign-in server, which is not reachable here: no host is asked. It shares the sign-in of
// model.ButtonResourceModel (the same private preferences): startLogin signs the person in at once
// with a random token and calls back success; while signed in, isLoggedIn is true and fetchToken
// calls back with that token (as the result's detail). Sending data and the session and
// authorization calls answer NOT_AVAILABLE.
package core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import client.AuthTypes;
import com.lanretix.android.lola.client.oidc.OidcParam;
import errors.ErrorType;
import model.ButtonResourceModel;

import java.util.UUID;

public final class AuthService {
    private static final AuthService INSTANCE = new AuthService();

    private SharedPreferences prefs;

    private AuthService() {
    }

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public AuthTypes.Result initialize(Context context, String clientId, String userAgent, String serverEnv) {
        prefs = context.getSharedPreferences(ButtonResourceModel.PREFS, Context.MODE_PRIVATE);
        return new AuthTypes.Result(0, null);
    }

    public AuthTypes.Result startLogin(Activity activity, String clientId, OidcParam.Params param,
            AuthTypes.LoginCallback callback, AuthTypes.ActivityLauncher activityLauncher) {
        prefs.edit().putString(ButtonResourceModel.KEY_TOKEN, UUID.randomUUID().toString()).apply();
        callback.onResult(new AuthTypes.Result(0, null));
        return new AuthTypes.Result(0, null);
    }

    public boolean isLoggedIn() {
        return prefs.contains(ButtonResourceModel.KEY_TOKEN);
    }

    public AuthTypes.Result fetchToken(AuthTypes.TokenRequest request, AuthTypes.ResultCallback callback) {
        if (!isLoggedIn()) {
            return ErrorType.NOT_AVAILABLE.create("03");
        }
        callback.onResult(new AuthTypes.Result(0, prefs.getString(ButtonResourceModel.KEY_TOKEN, null)));
        return new AuthTypes.Result(0, null);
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
