/*
 * Static logging front end over android.util.Log that also queues each entry to AsyncLogWriter and
 * can start or stop a LogcatReader. init must run first: it stores the context provider and the
 * enabled flag, and write drops everything while the provider is null. Untagged calls go through
 * log, which checks enabled, then write, which finds the calling class and method on the stack to
 * build the tag and prefix. Tagged calls split long text into chunks for Log and enqueue the whole
 * text once.
 */
package com.lanretix.android.welsavio.commons;

import android.util.Log;

import app.logsave.AsyncLogWriter;
import app.logsave.ContextProvider;
import app.logsave.LogSaver;
import app.logsave.LogcatReader;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("unused")
public abstract class Logger {
    /**
     * Longest chunk, in chars, that splitMessage hands to a single Log call.
     */
    private static final int MAX_LEN = 2048;
    /**
     * Preferred break characters; splitMessage cuts after the latest of these found within the
     * first MAX_LEN chars.
     */
    private static final int[] primarySplitChars = new int[]{
            '\n', '>', ',', '}', ']'
    };
    /**
     * Fallback break characters, tried in this order; the first one found wins, not the latest.
     */
    private static final int[] secondarySplitChars = new int[]{
            ' ', ':', '"'
    };

    /**
     * Class names whose frames write treats as logger frames when looking for the caller.
     * Duplicates do no harm, since only contains is used.
     */
    private static final ArrayList loggerClassNames = new ArrayList();

    /**
     * Does nothing when disabled or before init. Saves the logcat setting through LogSaver, then
     * starts or cancels the LogcatReader. It blocks the calling thread, polling every 100 ms,
     * until LogcatReader.isRunning reports the requested state.
     */
    public static void setRunning(boolean runLogCat) {
        if (!enabled)
            return;

        debug("run=" + runLogCat);
        if (contextProvider == null) {
            warn("gate null");
            return;
        }

        LogSaver.setRunLogcat(contextProvider.getContext(), runLogCat);
        if (runLogCat) {
            if (LogcatReader.isRunning()) {
                debug("Already start");
            } else {
                new LogcatReader(contextProvider).start();
                // Waits for the new reader thread to report running; interrupts during the sleep
                // are swallowed and the loop goes on.
                while (!LogcatReader.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {
                        // nop
                    }
                }
            }
        } else {
            if (!LogcatReader.isRunning()) {
                debug("Not running");
            } else {
                LogcatReader.cancel();
                while (LogcatReader.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (Throwable e) {
                        // nop
                    }
                }
            }
        }
    }

    public static void start() {
        log(Log.DEBUG, "Start", null);
    }

    public static void start(String method) {
        log(Log.DEBUG, "Start: " + method, null);
    }

    public static void verbose(String message) {
        log(Log.VERBOSE, message, null);
    }

    /**
     * Tagged forms like this take the tag as given, skip the stack lookup and log nothing while
     * disabled. A long message goes to Log as several chunks but is enqueued once, whole.
     */
    public static void verbose(String tag, String msg) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.v(tag, msg);
            } else {
                for (String v : vector) {
                    Log.v(tag, v);
                }
            }
            AsyncLogWriter.enqueueLog(Log.VERBOSE, tag, msg, null);
        }
    }

    /**
     * The throwable is attached only to the last chunk, so its stack trace prints after the full
     * message.
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.v(tag, msg, tr);
            } else {
                for (int i = 0; i < vector.size(); i++) {
                    if ((i + 1) < vector.size()) {
                        Log.v(tag, vector.get(i));
                    } else {
                        Log.v(tag, vector.get(i), tr);
                    }
                }
            }
            AsyncLogWriter.enqueueLog(Log.VERBOSE, tag, msg, tr);
        }
    }

    public static void warn(String message) {
        log(Log.WARN, message, null);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.w(tag, msg);
            } else {
                for (String v : vector) {
                    Log.w(tag, v);
                }
            }
            AsyncLogWriter.enqueueLog(Log.WARN, tag, msg, null);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.w(tag, msg, tr);
            } else {
                for (int i = 0; i < vector.size(); i++) {
                    if ((i + 1) < vector.size()) {
                        Log.w(tag, vector.get(i));
                    } else {
                        Log.w(tag, vector.get(i), tr);
                    }
                }
            }
            AsyncLogWriter.enqueueLog(Log.WARN, tag, msg, tr);
        }
    }

    public static void warn(Throwable tr) {
        log(Log.WARN, "", tr);
    }

    public static void warn(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    /**
     * Passed straight to AsyncLogWriter.
     */
    public static void setWaitMode(boolean on) {
        AsyncLogWriter.setWaitMode(on);
    }

    /**
     * Frames of a registered class are skipped when write looks for the caller, so a wrapper class
     * registered here makes its own caller the one reported.
     */
    public static void registerClass(Class cls) {
        loggerClassNames.add(cls.getName());
    }

    /**
     * Returns null when the message is null or at most MAX_LEN chars, or when splitting throws; in
     * each case callers log it in one call. Each chunk ends just after its break character, so
     * joining the chunks gives back the message. Example: 5000 chars with no break characters give
     * chunks of 2048, 2048 and 904.
     */
    private static ArrayList splitMessage(String message) {
        ArrayList result = null;
        try {
            if ((message != null) && (message.length() > MAX_LEN)) {
                String msg = message;
                result = new ArrayList();
                while (msg.length() > MAX_LEN) {
                    int d = -1;
                    for (int c : primarySplitChars) {
                        int i = msg.lastIndexOf(c, MAX_LEN - 1);
                        // i > 0 ignores a break at index 0, which would make a one-char chunk.
                        if ((i > 0) && (i > d)) {
                            d = i;
                        }
                    }
                    if (d < 0) {
                        for (int c : secondarySplitChars) {
                            int i = msg.lastIndexOf(c, MAX_LEN - 1);
                            if (i > 0) {
                                d = i;
                                break;
                            }
                        }
                    }
                    if (d < 0) {
                        // No break character in range, so the cut is forced; after the increment
                        // below this chunk is exactly MAX_LEN chars.
                        d = MAX_LEN - 1;
                    }
                    // Keeps the break character at the end of this chunk rather than the start of
                    // the next.
                    d = d + 1;

                    result.add(msg.substring(0, d));
                    if (msg.length() > d) {
                        msg = msg.substring(d);
                    } else {
                        msg = "";
                    }
                }
                if (!msg.isEmpty()) {
                    result.add(msg);
                }
            }
        } catch (Throwable e) {
            // On failure callers fall back to one unsplit Log call.
            result = null;
            if (enabled) {
                Log.w("DebugLog", "[checkMaxLength]", e);
                AsyncLogWriter.enqueueLog(Log.WARN, "DebugLog", "[checkMaxLength]", e);
            }
        }
        return result;
    }

    /**
     * Set by init and setEnabled; every path except the force methods checks it.
     */
    private static boolean enabled = false;
    private static ContextProvider contextProvider = null;

    public static void debug(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.d(tag, msg);
            } else {
                for (String v : vector) {
                    Log.d(tag, v);
                }
            }
            AsyncLogWriter.enqueueLog(Log.DEBUG, tag, msg, null);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.d(tag, msg, tr);
            } else {
                for (int i = 0; i < vector.size(); i++) {
                    if ((i + 1) < vector.size()) {
                        Log.d(tag, vector.get(i));
                    } else {
                        Log.d(tag, vector.get(i), tr);
                    }
                }
            }
            AsyncLogWriter.enqueueLog(Log.DEBUG, tag, msg, tr);
        }
    }

    public static void debug(Throwable tr) {
        log(Log.DEBUG, "", tr);
    }

    public static void debug(Throwable tr, String message) {
        log(Log.DEBUG, message, tr);
    }

    /**
     * Returns the stack unchanged, so write searches every frame.
     */
    private static StackTraceElement[] filterStack(StackTraceElement[] stack) {
        return stack;
    }

    public static void error(String message) {
        log(Log.ERROR, message, null);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.e(tag, msg);
            } else {
                for (String v : vector) {
                    Log.e(tag, v);
                }
            }
            AsyncLogWriter.enqueueLog(Log.ERROR, tag, msg, null);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.e(tag, msg, tr);
            } else {
                for (int i = 0; i < vector.size(); i++) {
                    if ((i + 1) < vector.size()) {
                        Log.e(tag, vector.get(i));
                    } else {
                        Log.e(tag, vector.get(i), tr);
                    }
                }
            }
            AsyncLogWriter.enqueueLog(Log.ERROR, tag, msg, tr);
        }
    }

    public static void error(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void error(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void end() {
        log(Log.DEBUG, "End", null);
    }

    public static void end(String method) {
        log(Log.DEBUG, "End: " + method, null);
    }

    public static void info(String message) {
        log(Log.INFO, message, null);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.i(tag, msg);
            } else {
                for (String v : vector) {
                    Log.i(tag, v);
                }
            }
            AsyncLogWriter.enqueueLog(Log.INFO, tag, msg, null);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (enabled) {
            ArrayList<String> vector = splitMessage(msg);
            if (vector == null) {
                Log.i(tag, msg, tr);
            } else {
                for (int i = 0; i < vector.size(); i++) {
                    if ((i + 1) < vector.size()) {
                        Log.i(tag, vector.get(i));
                    } else {
                        Log.i(tag, vector.get(i), tr);
                    }
                }
            }
            AsyncLogWriter.enqueueLog(Log.INFO, tag, msg, tr);
        }
    }

    /**
     * provider must be non-null whenever isDebug or buffer is true, because it is dereferenced on
     * those paths. Logger is registered before start() so the stack search skips Logger's own
     * frames.
     */
    public static void init(ContextProvider provider, boolean isDebug, boolean buffer) {
        // Stored first, since write returns early while it is null.
        contextProvider = provider;
        enabled = isDebug;

        if (isDebug) {
            // Restarts the logcat reader only if LogSaver holds the running state saved by
            // setRunning.
            if (LogSaver.isRunLogcat(provider.getContext())) {
                new LogcatReader(provider).start();
            }
        }

        // Without buffer, AsyncLogWriter is not initialised here, though every logging path still
        // enqueues to it.
        if (buffer) {
            AsyncLogWriter.init(provider, isDebug);
        }

        registerClass(Logger.class);

        start();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True only when logging is enabled and the logcat reader is running.
     */
    public static boolean isRunning() {
        boolean running = enabled;
        if (running) {
            running = LogcatReader.isRunning();
        }
        return running;
    }

    /**
     * Entry point for every untagged call. While disabled it returns at once, so no stack walk
     * happens, though callers have already built their message strings.
     */
    static void log(int level, String message, Throwable tr) {
        if (enabled) {
            write(level, message, tr);
        }
    }

    /**
     * The force methods call write directly, bypassing the enabled check; the forceLog step in
     * write decides what still gets recorded.
     */
    public static void forceDebug(String message) {
        write(Log.DEBUG, message, null);
    }

    public static void forceError(Throwable tr) {
        write(Log.ERROR, "", tr);
    }

    public static void forceInfo(String message) {
        write(Log.INFO, message, null);
    }

    /**
     * Builds the tag from the caller's simple class name and line number, prefixes the message
     * with the method name, then hands off to the tagged method for the level.
     */
    private static void write(int level, String message, Throwable tr) {
        if (contextProvider == null) {
            return;
        }

        StackTraceElement info = null;
        do {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            stack = filterStack(stack);

            {
                // the caller is the frame just after the outermost logger frame
                for (int i = stack.length - 1; i >= 0; i--) {
                    // Index 0 is the innermost frame, so scanning down from the end meets the
                    // outermost logger frame first. If that frame is the last one, info stays
                    // null.
                    if (loggerClassNames.contains(stack[i].getClassName())) {
                        if (((i + 1) < stack.length)) {
                            info = stack[i + 1];
                        }
                        break;
                    }
                }
            }
            String tag = "unknown";
            String[] components = null;
            if ((info != null) && !StringUtils.isNullOrEmpty(info.getClassName())) {
                components = info.getClassName().split("\\.");
            }
            if (components != null) {
                tag = components[components.length - 1];
            }
            String line = (info == null) ? "" : String.format(Locale.JAPANESE, "(%1$4d)", info.getLineNumber());
            tag = tag + line;
            if (info != null) {
                message = "[" + info.getMethodName() + "] " + message;
            }

            // forceLog marks the entries queued even while disabled: DEBUG and INFO without a
            // throwable, and ERROR or above with one.
            boolean forceLog = false;
            if (tr == null) {
                // ERROR and ASSERT both take the error path.
                if (level >= Log.ERROR) {
                    Logger.error(tag, message);
                } else if (level == Log.WARN) {
                    Logger.warn(tag, message);
                } else if (level == Log.INFO) {
                    Logger.info(tag, message);
                    forceLog = true;
                } else if (level != Log.DEBUG) {
                    // Any level not matched above, VERBOSE included, is logged as verbose.
                    Logger.verbose(tag, message);
                } else {
                    Logger.debug(tag, message);
                    forceLog = true;
                }
            } else {
                if (level >= Log.ERROR) {
                    Logger.error(tag, message, tr);
                    forceLog = true;
                } else if (level == Log.WARN) {
                    Logger.warn(tag, message, tr);
                } else if (level == Log.INFO) {
                    Logger.info(tag, message, tr);
                } else if (level == Log.DEBUG) {
                    Logger.debug(tag, message, tr);
                } else {
                    Logger.verbose(tag, message, tr);
                }
            }

            // When enabled, the tagged method has already enqueued the entry, so this covers only
            // the disabled case.
            if (!enabled && forceLog) {
                AsyncLogWriter.enqueueLog(level, tag, message, tr);
            }
        } while (false);
    }

    // Forms of the calls above under the other names the callers use.

    static void setEnabled(boolean on) {
        // Changes only the flag; the logcat reader and AsyncLogWriter are left as they are.
        enabled = on;
    }

    /** Logs under the caller's own tag, at the given level. */
    static void logTagged(int level, String tag, String msg, Throwable tr) {
        // Maps levels the same way write does, but uses the tag as given and so logs nothing while
        // disabled.
        if (level >= Log.ERROR) {
            error(tag, msg, tr);
        } else if (level == Log.WARN) {
            warn(tag, msg, tr);
        } else if (level == Log.INFO) {
            info(tag, msg, tr);
        } else if (level == Log.DEBUG) {
            debug(tag, msg, tr);
        } else {
            verbose(tag, msg, tr);
        }
    }

    /**
     * Same value as isEnabled.
     */
    public static boolean isDebug() {
        return enabled;
    }

    public static void clear() {
        log(Log.DEBUG, "Clear", null);
    }

    public static void methodStart() {
        log(Log.DEBUG, "Start", null);
    }

    public static void methodStartWithMessage(String message) {
        log(Log.DEBUG, "Start: " + message, null);
    }

    public static void methodEnd() {
        log(Log.DEBUG, "End", null);
    }

    public static void traceEnd() {
        log(Log.DEBUG, "End", null);
    }

    /**
     * Like debugTagged below, this uses the given tag with no stack lookup.
     */
    public static void d(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void debugTagged(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void errorWithMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void exception(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    /**
     * Public one-argument overload of the package-private log(int, String, Throwable); it logs at
     * DEBUG.
     */
    public static void log(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logDebug(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logError(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void logException(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void logStack(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void logThrowable(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void recordException(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void report(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void trace() {
        log(Log.DEBUG, "", null);
    }

    public static void trace(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void trace(Throwable tr) {
        log(Log.DEBUG, "", tr);
    }
}
