/*
 * Gives the app one static logging class with many method names. Each is a one-line call to either
 * log(level, message, throwable) or logTagged(level, tag, message, throwable), both inherited from
 * Logger, with the level fixed by the method. Untagged forms leave the tag to Logger's caller
 * lookup, which the static block prepares by registering this class; tagged forms pass the
 * caller's tag. configure should run before the other calls, since it supplies the application
 * context and sets whether anything is written.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.util.Log;

/**
 * The app's debug log: the name most callers use for {@link Logger}, whose calls it inherits, plus
 * the other forms the callers write. Output goes to logcat (and the log files) only while logging
 * is enabled; configure() sets that flag at start-up and setLogEnabled() switches it.
 */
@SuppressWarnings("unused")
public final class DebugLog extends Logger {

    static {
        // Frames of this class are skipped when the caller's tag is looked up.
        registerClass(DebugLog.class);
    }

    /**
     * Only static members are used, so no instance is made.
     */
    private DebugLog() {
    }

    /** Called once by the Application: isDebug enables logging, buffer starts the file writer. */
    public static void configure(Context context, boolean isDebug, boolean buffer) {
        // Falls back to the passed context when it has no application context; the supplier then
        // keeps that context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        init(() -> appContext, isDebug, buffer);
    }

    /** Registers a logging wrapper class, so the tag names its caller rather than the wrapper. */
    public static void init(Class<?> wrapper) {
        registerClass(wrapper);
    }

    /**
     * Despite the name, both no-argument forms only log the Start entry marker; set-up is done by
     * configure.
     */
    public static void init() {
        enter();
    }

    public static void initialize() {
        enter();
    }

    /**
     * Four names give one answer: each returns the enabled flag set by configure or setLogEnabled.
     */
    public static boolean isLogEnabled() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static boolean isDebuggable() {
        return isEnabled();
    }

    public static boolean isLoggable() {
        return isEnabled();
    }

    public static void setLogEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** While the log files are being deleted, the file writer holds its records back. */
    public static void setClearingLogs(boolean clearing) {
        setWaitMode(clearing);
    }

    /**
     * Entry marker at DEBUG; enter("load") writes "Start: load".
     */
    public static void enter() {
        log(Log.DEBUG, "Start", null);
    }

    public static void enter(String message) {
        log(Log.DEBUG, "Start: " + message, null);
    }

    /**
     * enterWithMessage and startWith do the same as enter(message).
     */
    public static void enterWithMessage(String message) {
        enter(message);
    }

    public static void startWith(String message) {
        enter(message);
    }

    /**
     * logEntry through methodIn each log the plain Start marker.
     */
    public static void logEntry() {
        enter();
    }

    public static void logMethodEntry() {
        enter();
    }

    public static void logBegin() {
        enter();
    }

    public static void beginSection() {
        enter();
    }

    public static void methodIn() {
        enter();
    }

    /**
     * Exit marker at DEBUG, pairing with enter; exit("load") writes "End: load".
     */
    public static void exit() {
        log(Log.DEBUG, "End", null);
    }

    public static void exit(String message) {
        log(Log.DEBUG, "End: " + message, null);
    }

    public static void exitWithMessage(String message) {
        exit(message);
    }

    public static void endWith(String message) {
        exit(message);
    }

    /**
     * leave through methodOut each log the plain End marker.
     */
    public static void leave() {
        exit();
    }

    public static void logEnd() {
        exit();
    }

    public static void endSection() {
        exit();
    }

    public static void methodOut() {
        exit();
    }

    /** Logs the calling method with the stack that led to it. */
    public static void traceCaller() {
        // The Throwable is created, not thrown, so the record carries the stack of this call at
        // DEBUG level.
        log(Log.DEBUG, "", new Throwable("caller"));
    }

    public static void dumpState() {
        // Writes an empty DEBUG message.
        log(Log.DEBUG, "", null);
    }

    public static void logReviewDialogShown() {
        log(Log.DEBUG, "review dialog shown", null);
    }

    /**
     * Same ERROR level and arguments as e(tag, msg).
     */
    public static void alert(String tag, String msg) {
        logTagged(Log.ERROR, tag, msg, null);
    }

    /**
     * Tagged DEBUG forms; debugWithThrowable keeps DEBUG even with a throwable.
     */
    public static void debugWithTag(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void debugWithThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.DEBUG, tag, msg, tr);
    }

    /**
     * Short names follow android.util.Log: e is ERROR, i is INFO and w is WARN.
     */
    public static void e(String tag, String msg) {
        logTagged(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    /**
     * Logs the throwable at ERROR with an empty message.
     */
    public static void e(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    /**
     * The error forms from here to fatalThrowable differ only in name and argument order, and all
     * log at ERROR.
     */
    public static void errorThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void errorThrowable(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithTag(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithTrace(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void exception(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * Also ERROR, the highest level this class uses.
     */
    public static void fatalThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void fine(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void i(String tag, String msg) {
        logTagged(Log.INFO, tag, msg, null);
    }

    /**
     * This two-argument log takes a caller-given tag at DEBUG; the three-argument log it overloads
     * is the untagged form used throughout.
     */
    public static void log(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void logError(String tag, String msg) {
        logTagged(Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    /**
     * Throwable first, message second; untagged, at ERROR.
     */
    public static void logError(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void logErrorMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * Tagged ERROR, like logError(tag, msg, tr).
     */
    public static void logErrorWithCause(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void logErrorWithMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void logErrorWithTag(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * logException has a tagged and an untagged form, both at ERROR.
     */
    public static void logException(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    public static void logException(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void logExceptionWithMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * logMarker, logMessage and logSection with one argument are plain DEBUG messages.
     */
    public static void logMarker(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logMessage(String message) {
        log(Log.DEBUG, message, null);
    }

    public static void logMessage(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void logSection(String message) {
        log(Log.DEBUG, message, null);
    }

    /**
     * Like traceCaller but at ERROR, recording the current stack without any exception having
     * happened.
     */
    public static void logStack() {
        log(Log.ERROR, "", new Throwable("stack"));
    }

    public static void logStackTrace(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * Two-argument overload of the inherited four-argument logTagged, at DEBUG.
     */
    public static void logTagged(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.ERROR, tag, msg, tr);
    }

    /**
     * Untagged ERROR with an empty message, like e(Throwable).
     */
    public static void logThrowable(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void logThrowableMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void logThrowableWithMessage(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * logWarn and every logWarning overload log at WARN; logWarning(Throwable) gives an empty
     * message.
     */
    public static void logWarn(String tag, String msg) {
        logTagged(Log.WARN, tag, msg, null);
    }

    public static void logWarning(String message) {
        log(Log.WARN, message, null);
    }

    public static void logWarning(String tag, String msg) {
        logTagged(Log.WARN, tag, msg, null);
    }

    public static void logWarning(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void logWarning(Throwable tr) {
        log(Log.WARN, "", tr);
    }

    public static void logWarning(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    /**
     * Logs the message and throwable at WARN, the same as logWarning(tr, message).
     */
    public static void logWithCaller(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    /**
     * logWithTag is DEBUG, like log(tag, msg).
     */
    public static void logWithTag(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void message(String message) {
        log(Log.DEBUG, message, null);
    }

    /**
     * note and notice log at INFO, while message and print log at DEBUG.
     */
    public static void note(String message) {
        log(Log.INFO, message, null);
    }

    public static void notice(String message) {
        log(Log.INFO, message, null);
    }

    public static void print(String message) {
        log(Log.DEBUG, message, null);
    }

    /**
     * The printing and reporting forms from here to stackTrace all log at ERROR.
     */
    public static void printError(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void printStackTrace(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void printThrowable(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void printThrowable(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void report(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    public static void reportError(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void reportThrowable(Throwable tr) {
        log(Log.ERROR, "", tr);
    }

    public static void stackTrace(Throwable tr, String message) {
        log(Log.ERROR, message, tr);
    }

    /**
     * trace stays at DEBUG even with a throwable, unlike most other throwable forms, which use
     * WARN or ERROR.
     */
    public static void trace(String tag, String msg) {
        logTagged(Log.DEBUG, tag, msg, null);
    }

    public static void trace(Throwable tr, String message) {
        log(Log.DEBUG, message, tr);
    }

    public static void w(String tag, String msg) {
        logTagged(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    /**
     * Logs the throwable at WARN with an empty message.
     */
    public static void w(Throwable tr) {
        log(Log.WARN, "", tr);
    }

    /**
     * The remaining tagged and untagged warn forms all log at WARN, with or without a throwable.
     */
    public static void warnError(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void warnException(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    /**
     * Untagged WARN form with an empty message, like w(Throwable).
     */
    public static void warnException(Throwable tr) {
        log(Log.WARN, "", tr);
    }

    public static void warnException(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    public static void warnMessage(String message) {
        log(Log.WARN, message, null);
    }

    public static void warnTagged(String tag, String msg) {
        logTagged(Log.WARN, tag, msg, null);
    }

    public static void warnThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void warnThrowable(Throwable tr) {
        log(Log.WARN, "", tr);
    }

    public static void warnThrowable(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    public static void warnWithException(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void warnWithMessage(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }

    public static void warnWithStack(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    public static void warnWithTrace(String tag, String msg, Throwable tr) {
        logTagged(Log.WARN, tag, msg, tr);
    }

    /**
     * warning(message) matches warnMessage and logWarning(message).
     */
    public static void warning(String message) {
        log(Log.WARN, message, null);
    }

    /**
     * warning(tr, message) matches warnThrowable(tr, message).
     */
    public static void warning(Throwable tr, String message) {
        log(Log.WARN, message, tr);
    }
}
