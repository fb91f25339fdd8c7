// Stand-in for the log helper of the login SDK (LOLa), which no registry serves: writes to
// android.util.Log under the tag "LOLa".
package log;

import android.util.Log;

public final class LolaLog {
    private static final String TAG = "LOLa";

    private LolaLog() {
    }

    public static void start(String message) {
        Log.v(TAG, "start " + message);
    }

    public static void end(String message) {
        Log.v(TAG, "end " + message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void trace(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
