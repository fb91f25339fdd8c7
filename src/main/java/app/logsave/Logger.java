package app.logsave;

import android.util.Log;

/**
 * The log saver's own diagnostics. They go to logcat only, never into the log files, so writing a
 * record cannot queue another one; they are printed while the app's log switch is on.
 */
final class Logger {
    private Logger() {
    }

    static boolean isDebug() {
        return com.lanretix.android.welsavio.commons.Logger.isEnabled();
    }

    static void debug(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, message);
        }
    }

    static void info(String tag, String message) {
        if (isDebug()) {
            Log.i(tag, message);
        }
    }

    static void error(String tag, String message, Throwable tr) {
        if (isDebug()) {
            Log.e(tag, message, tr);
        }
    }
}
