// Stand-in for the client manager of the login SDK (LOLa), which no registry serves, and for its
// sign-in server, which is not reachable here: no host is asked. requestAuthentication signs the
// person in at once (a random token made then is kept in the app's private preferences) and calls
// back success; while signed in, refreshTokenExists is true and getAuthToken / refreshAuthToken
// call back with that token (no id token); deleteData signs out. The secure string is kept in the
// same preferences. The sign-in button's art is a plain placeholder under assets (PathInfo).
package model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ButtonResourceModel {
    /** Code of a token request made while nobody is signed in. */
    public static final int NOT_SIGNED_IN = 56;
    /** Where the sign-in is kept; core.AuthService shares it. */
    public static final String PREFS = "lola_stand_in";
    public static final String KEY_TOKEN = "token";
    private static final String KEY_SECURE = "secure_string";

    private SharedPreferences prefs;

    /** Result of a call; code 0 is success. */
    public static class OperationResult {
        private final int code;
        private final String message;

        public OperationResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class SecureString {
        private final String data;
        private final OperationResult result;

        public SecureString(String data, OperationResult result) {
            this.data = data;
            this.result = result;
        }

        public String getData() {
            return data;
        }

        public OperationResult getResult() {
            return result;
        }
    }

    /** Where the app wants to return after the login. */
    public static class LoginUrlBase {
        public String url;
    }

    public interface LoginCallback {
        void onSuccess(Uri uri);

        void onError(OperationResult result);
    }

    public interface TokenCallback {
        void onSuccess(String accessToken, long limit, String idToken, String auOneToken, String auOneUrl);

        void onError(OperationResult result);
    }

    /** Location of the login button images: 1 under assets, 2 under the app's files. */
    public static class PathInfo {
        public String imageButtonPath;
        public int pathType;
        public String version;

        public Drawable getDrawable(Context context, String fileName) {
            String path = imageButtonPath + "/" + fileName;
            try (InputStream in = pathType == 1 ? context.getAssets().open(path)
                    : new FileInputStream(new File(context.getFilesDir(), path))) {
                return Drawable.createFromStream(in, fileName);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return "PathInfo{imageButtonPath='" + imageButtonPath + "', pathType=" + pathType + ", version='" + version + "'}";
        }
    }

    private static OperationResult ok() {
        return new OperationResult(0, null);
    }

    /** Calls back with the token made at sign-in, valid for an hour. */
    private OperationResult handOutToken(TokenCallback callback) {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return new OperationResult(NOT_SIGNED_IN, "not signed in");
        }
        callback.onSuccess(token, 3600, null, token, null);
        return ok();
    }

    public OperationResult init(Context context, String appEdition) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return ok();
    }

    public OperationResult storeSecureString(String value) {
        prefs.edit().putString(KEY_SECURE, value).apply();
        return ok();
    }

    public SecureString getSecureString() {
        return new SecureString(prefs.getString(KEY_SECURE, ""), ok());
    }

    public boolean refreshTokenExists() {
        return prefs.contains(KEY_TOKEN);
    }

    public OperationResult getAuthToken(String locationExt, TokenCallback callback) {
        return handOutToken(callback);
    }

    public OperationResult refreshAuthToken(TokenCallback callback) {
        return handOutToken(callback);
    }

    public OperationResult requestAuthentication(Activity activity, LoginUrlBase loginUrl, LoginCallback callback) {
        prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        callback.onSuccess(Uri.parse(loginUrl.url));
        return ok();
    }

    public OperationResult deleteData() {
        prefs.edit().clear().apply();
        return ok();
    }

    public PathInfo getImageButton() {
        PathInfo info = new PathInfo();
        info.imageButtonPath = "lola_stand_in";
        info.pathType = 1;
        info.version = getVersion();
        return info;
    }

    public String getVersion() {
        return "stand-in";
    }
}
