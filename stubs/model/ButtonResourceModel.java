// Stand-in for the client manager of the login SDK (LOLa), which no registry serves. No sign-in
// server is reachable here: init succeeds, no refresh token exists (nobody is logged in), and
// every request that needs the server fails with NOT_AVAILABLE without calling back. The secure
// string is kept in the app's private preferences. The button image comes from assets or the
// app's files (PathInfo); the stand-in has none to offer.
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

public class ButtonResourceModel {
    /** Code of every request that would need the sign-in server. */
    public static final int NOT_AVAILABLE = 1;
    private static final String PREFS = "lola_stand_in";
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

    private static OperationResult notAvailable() {
        return new OperationResult(NOT_AVAILABLE, "sign-in service not available");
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
        return false;
    }

    public OperationResult getAuthToken(String locationExt, TokenCallback callback) {
        return notAvailable();
    }

    public OperationResult refreshAuthToken(TokenCallback callback) {
        return notAvailable();
    }

    public OperationResult requestAuthentication(Activity activity, LoginUrlBase loginUrl, LoginCallback callback) {
        return notAvailable();
    }

    public OperationResult deleteData() {
        prefs.edit().clear().apply();
        return ok();
    }

    public PathInfo getImageButton() {
        return null;
    }

    public String getVersion() {
        return "stand-in";
    }
}
