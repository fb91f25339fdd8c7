/*
 * Writes this module's log lines through DebugLog, each prefixed with "<idpw_management> ". The
 * varargs methods join their tags as "tag:" pieces, so logDebug("A", "B") logs "<idpw_management>
 * A:B:". The other methods pass the same prefix straight to DebugLog.
 */
package app.autofill;

import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class IdpwLog {

    private enum LogLevel {
        VERBOSE,
        INFO,
        DEBUG,
        HEAP,
        WARN,
        ERROR
    }

    public static void logDebug(String... tags) {
        log(LogLevel.DEBUG, tags);
    }

    public static void logThrowable(Throwable e) {
        DebugLog.logThrowable(e, "<idpw_management> ");
    }

    public static void logError(String... tags) {
        log(LogLevel.ERROR, tags);
    }

    public static void logMarker() {
        DebugLog.logMarker("<idpw_management> ");
    }

    public static void logHeap(String... tags) {
        log(LogLevel.HEAP, tags);
    }

    public static void initLogger() {
        DebugLog.init(IdpwLog.class);
    }

    public static boolean isLoggingEnabled() {
        return DebugLog.isEnabled();
    }

    private static void log(LogLevel level, String... tags) {
        // Checked first, so no string is built while logging is off.
        if (!DebugLog.isEnabled()) {
            return;
        }

        StringBuilder message = new StringBuilder("<idpw_management> ");
        for (String tag : tags) {
            message.append(tag).append(":");
        }

        switch (level) {
            case VERBOSE:
                DebugLog.verbose(message.toString());
                break;
            case INFO:
                DebugLog.info(message.toString());
                break;
            // HEAP appends free, total, used (total minus free) and max memory in KB, then falls
            // through to DEBUG to emit the line; total 8192 KB with free 2048 KB gives used 6144
            // KB.
            case HEAP:
                Runtime runtime = Runtime.getRuntime();
                long freeMemory = runtime.freeMemory();
                long totalMemory = runtime.totalMemory();
                long maxMemory = runtime.maxMemory();
                message.append("[Memory(KB) : free(").append((int) (freeMemory / 1024)).append(")");
                message.append(" = total(").append((int) (totalMemory / 1024)).append(")");
                message.append(" - used(").append(((int)((totalMemory - freeMemory) / 1024))).append(")");
                message.append(" : max(").append((int) (maxMemory / 1024)).append(")]");
                // fall through
            case DEBUG:
                DebugLog.debug(message.toString());
                break;
            case WARN:
                DebugLog.warn(message.toString());
                break;
            case ERROR:
                DebugLog.error(message.toString());
                break;
        }
    }

    public static void logSection() {
        DebugLog.logSection("<idpw_management> ");
    }

    public static void logThrowableWithMessage(Throwable e, String message) {
        DebugLog.logThrowableWithMessage(e, "<idpw_management> " + message);
    }
}
