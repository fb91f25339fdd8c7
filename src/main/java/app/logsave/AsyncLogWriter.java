/*
 * Writes log records from any thread to files through one background worker that drains a static
 * queue. enqueueLog snapshots a record on the caller's thread, queues it under the queue lock and
 * either starts the worker or counts down its latch. The worker writes every queued record through
 * a shared LogFileWriter, then waits up to 60 seconds and ends on timeout, starting a successor if
 * records arrived meanwhile. setWaitMode(true) stops the worker and closes the file while records
 * keep queuing, and setWaitMode(false) resumes; until init sets a provider, enqueueLog and
 * setWaitMode only log a notice.
 */
package app.logsave;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncLogWriter extends Thread {
    private static final String TAG = "k";
    private static ContextProvider contextProvider = null;
    private static boolean useAppPrefix = true;
    /**
     * FIFO of LogRecord objects, and also the lock that guards instance replacement and every
     * wakeSignal handoff.
     */
    private static final LinkedList queue = new LinkedList();
    private static AsyncLogWriter instance = null;
    private static boolean running = false;
    /**
     * While set, enqueueLog still queues records but neither starts nor wakes a worker, and an
     * exiting worker starts no successor.
     */
    private static boolean waiting = false;
    /**
     * Created once by the first constructor that sees a provider and shared by every later worker;
     * setWaitMode(true) closes its file but keeps the object.
     */
    private static LogFileWriter logWriter = null;
    /**
     * Latch the worker waits on; created under the queue lock only when the queue is empty and set
     * to null after each wait, so producers only signal a live wait.
     */
    private CountDownLatch wakeSignal = null;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN);

    private static class LogRecord {
        final Date time;
        final String level;
        final String tag;
        final String message;
        Throwable throwable;
        String processInfo;

        LogRecord(int priority, String tag2, String msg, Throwable tr) {
            String str;
            time = new Date(System.currentTimeMillis());
            if (priority == android.util.Log.ASSERT) {
                str = "A";
            } else if (priority == android.util.Log.ERROR) {
                str = "E";
            } else if (priority == android.util.Log.WARN) {
                str = "W";
            } else if (priority == android.util.Log.INFO) {
                str = "I";
            } else if (priority == android.util.Log.DEBUG) {
                str = "D";
            } else if (priority == android.util.Log.VERBOSE) {
                str = "V";
            } else {
                str = "?";
            }
            level = str;
            tag = tag2;
            message = msg;
            throwable = tr;
            // Pid and tid of the calling thread, each right-aligned in five columns, e.g. 812 and
            // 9 give "  812     9".
            processInfo = String.format(Locale.JAPAN, "%5d %5d", android.os.Process.myPid(), android.os.Process.myTid());
        }
    }

    /**
     * The AppLog set passes retention 0, so its writer falls back to the saved day count; the RLog
     * set keeps files for 30 days.
     */
    private AsyncLogWriter() {
        if (contextProvider == null) {
            Logger.info(TAG, "[LogSave] gate null.");
        } else if (logWriter == null) {
            logWriter = new LogFileWriter(contextProvider, useAppPrefix ? "AppLog" : "RLog", useAppPrefix ? 0 : 30);
        }
    }

    /**
     * The latch is armed in the same critical section as the empty check, so a producer adding a
     * record right afterwards finds the latch and wakes the worker.
     */
    private boolean hasQueuedRecords() {
        boolean hasQueued;
        synchronized (queue) {
            if (queue.isEmpty()) {
                hasQueued = false;
                wakeSignal = new CountDownLatch(1);
            } else {
                hasQueued = true;
            }
        }
        return hasQueued;
    }

    public static File[] listLogFiles(Context context) {
        File[] files = LogSaver.getLogDirectory(context).listFiles(file -> isAppLogFile(file));
        return files == null ? new File[0] : files;
    }

    /**
     * Header "time pid tid level tag: " with the tag padded to eight columns, e.g. level E and tag
     * Net give "... E Net     : "; stack-trace rows reuse the same header.
     */
    private static String formatRecordHeader(LogRecord record) {
        return String.format(Locale.JAPAN, "%s %s %s %-8s: " ,
                timeFormat.format(record.time),
                record.processInfo,
                record.level,
                record.tag);
    }

    public static void init(ContextProvider contextProvider2, boolean useAppPrefix2) {
        contextProvider = contextProvider2;
        useAppPrefix = useAppPrefix2;
    }

    private static boolean isAppLogFile(File file) {
        return file.isFile() && file.getName().startsWith(useAppPrefix ? "AppLog" : "RLog");
    }

    public static void enqueueLog(int priority, String tag, String message, Throwable throwable) {
        if (contextProvider == null) {
            Logger.info(TAG, "[log] gate null.");
            return;
        }
        LogRecord record = new LogRecord(priority, tag, message, throwable);
        synchronized (queue) {
            queue.add(record);
            Logger.debug(TAG, "[log] add size(" + queue.size() + ")");
            // A live worker without a latch is either draining or about to re-check the queue, so
            // it needs no signal.
            if (!waiting) {
                if (instance == null) {
                    instance = new AsyncLogWriter();
                    Logger.debug(TAG, "[log] start thread");
                    instance.start();
                } else if (instance.wakeSignal != null) {
                    instance.wakeSignal.countDown();
                }
            }
        }
    }

    public static void setWaitMode(boolean wait) {
        if (contextProvider == null) {
            Logger.info(TAG, "[logSaveWaitMode] gate null.");
        } else if (wait) {
            if (!waiting) {
                Logger.debug(TAG, "[logSaveWaitMode] stop thread");
                waiting = true;
                // The loop re-clears running and re-signals on each pass because the worker may
                // arm a fresh latch after an earlier signal.
                while (instance != null) {
                    running = false;
                    synchronized (queue) {
                        if (instance != null && instance.wakeSignal != null) {
                            instance.wakeSignal.countDown();
                        }
                    }
                    try {
                        Thread.sleep((long) 200);
                    } catch (Throwable th) {
                    }
                }
                if (logWriter != null) {
                    logWriter.closeWriter();
                }
            }
        } else if (waiting) {
            synchronized (queue) {
                waiting = false;
                if (instance == null && !queue.isEmpty()) {
                    instance = new AsyncLogWriter();
                    Logger.debug(TAG, "[logSaveWaitMode] start thread");
                    instance.start();
                }
            }
        }
    }

    public void run() {
        int qs;
        running = true;
        Logger.debug(TAG, "[LogSave] thread run: thread start");
        while (running) {
            while (hasQueuedRecords()) {
                Logger.debug(TAG, "[LogSave] thread run: size(" + queue.size() + ")");
                LogRecord record = null;
                synchronized (queue) {
                    record = (LogRecord) queue.remove();
                }
                // A failure while formatting or writing drops only that record, and the loop goes
                // on.
                try {
                    String prefix = formatRecordHeader(record);
                    logWriter.writeLine(prefix + record.message);
                    if (record.throwable != null) {
                        for (String row : android.util.Log.getStackTraceString(record.throwable).split("\n")) {
                            logWriter.writeLine(prefix + row);
                        }
                    }
                } catch (Throwable th) {
                    Logger.error(TAG, "[LogSave]", th);
                }
            }
            try {
                Logger.debug(TAG, "[LogSave] thread run: wait 60s");
                // A countdown before 60 s gives a nonzero qs and another drain pass; a timeout
                // gives 0 and ends the thread.
                qs = wakeSignal.await(60, TimeUnit.SECONDS) ? android.util.Log.VERBOSE : 0;
                synchronized (queue) {
                    wakeSignal = null;
                }
                if (qs == 0) {
                    Logger.debug(TAG, "[LogSave] thread run: timeout 60s");
                    break;
                }
                Logger.debug(TAG, "[LogSave] thread run: wait end");
            } catch (Throwable e) {
                synchronized (queue) {
                    wakeSignal = null;
                }
                Logger.error(TAG, "[LogSave]", e);
                break;
            }
        }
        // A record queued after the last drain, e.g. during the timeout, would otherwise wait for
        // the next enqueueLog, so the exiting worker starts a successor unless wait mode holds the
        // queue.
        synchronized (queue) {
            instance = null;
            Logger.debug(TAG, "[LogSave] thread run: thread end");
            if (!waiting && !queue.isEmpty()) {
                instance = new AsyncLogWriter();
                Logger.debug(TAG, "[LogSave] thread run: start thread");
                instance.start();
            }
        }
    }


}
