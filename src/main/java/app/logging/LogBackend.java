/*
 * Defines four levels of message sink and supplies one default that forwards each level to the
 * matching android.util.Log call under one fixed tag.
 */
package app.logging;

import android.util.Log;

/**
 * Where Logger sends the messages it lets through. The default writes them to logcat.
 */
public interface LogBackend {
    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    /**
     * Returns the shared singleton rather than a new object, so every caller of the default gets
     * the same instance.
     */
    static LogBackend getDefault() {
        return LogcatBackend.INSTANCE;
    }

    final class LogcatBackend implements LogBackend {
        static final LogcatBackend INSTANCE = new LogcatBackend();
        /**
         * Every message from this backend appears in logcat under this one tag, whatever its
         * level.
         */
        private static final String TAG = "crashreport";

        private LogcatBackend() {
        }

        @Override
        public void debug(String message) {
            Log.d(TAG, message);
        }

        @Override
        public void info(String message) {
            Log.i(TAG, message);
        }

        @Override
        public void warn(String message) {
            Log.w(TAG, message);
        }

        @Override
        public void error(String message) {
            Log.e(TAG, message);
        }
    }
}
