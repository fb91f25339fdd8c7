// Stand-in for the internal logger of the login SDK (LOLa), which no registry serves: writes to
// android.util.Log under the tag "LOLa".
package util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "LOLa";

    private Logger() {
    }

    public static void methodStart(String message) {
        Log.v(TAG, "start " + message);
    }

    public static void methodEnd(String message) {
        Log.v(TAG, "end " + message);
    }

    public static void start(String message) {
        Log.v(TAG, "start " + message);
    }

    public static void end(String message) {
        Log.v(TAG, "end " + message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /**
     * The stand-in allows every environment that EnvConfig lists.
     */
    public static boolean isEnvAllowed(String serverEnv) {
        return serverEnv != null;
    }
}
