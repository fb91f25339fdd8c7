/*
 * Forwards debug, info, warn and error messages to a LogBackend, but only while the per-instance
 * enabled flag is true, and the flag starts false. The *Format variants build their text with
 * String.format only after that check, so a disabled logger skips the formatting. getInstance
 * lazily creates one shared Logger on the default backend, using double-checked locking on the
 * class.
 */
package app.logging;

import java.util.Locale;

public class Logger {
    // Messages are only passed on to the backend while logging is enabled.
    private boolean enabled = false;
    /**
     * Volatile so the unlocked first read in getInstance sees a fully built Logger.
     */
    private static volatile Logger instance;
    private final LogBackend backend;
    public Logger(LogBackend backend) {
        // A null backend falls back to LogBackend.getDefault(), which is how the private no-arg
        // constructor used by getInstance gets its backend.
        this.backend = backend == null ? LogBackend.getDefault() : backend;
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void debug(String message) {
        if (enabled) backend.debug(message);
    }

    public void debugFormat(String message, Object... params) {
        // Locale.ENGLISH keeps formatted numbers the same whatever the device locale is.
        if (enabled) backend.debug(String.format(Locale.ENGLISH, message, params));
    }

    public void info(String message) {
        if (enabled) backend.info(message);
    }

    public void infoFormat(String message, Object... params) {
        if (enabled) backend.info(String.format(Locale.ENGLISH, message, params));
    }

    public void warn(String message) {
        if (enabled) backend.warn(message);
    }

    public void warnFormat(String message, Object... params) {
        if (enabled) backend.warn(String.format(Locale.ENGLISH, message, params));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void error(String message) {
        if (enabled) backend.error(message);
    }

    public void errorFormat(String message, Object... params) {
        if (enabled) backend.error(String.format(Locale.ENGLISH, message, params));
    }

    private Logger() {
        this(null);
    }
}
