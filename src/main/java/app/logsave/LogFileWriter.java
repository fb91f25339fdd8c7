/*
 * Appends text lines to numbered, dated files in the app's log directory and deletes files past
 * their retention. Each instance owns one name prefix; writeLine opens
 * prefix_NNNNNNNNN_YYYYMMDD.txt numbered one above the highest existing number. It moves to a new
 * file when rollOverAll flags it, when the counted size reaches 10 MiB, or after a write error.
 * Opening a file on a new UTC day also starts a background deletion of this prefix's expired
 * files, and the constructor first renumbers files whose second name field is eight characters
 * into this scheme.
 */
package app.logsave;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class LogFileWriter extends LogSaver {
    private static final String TAG = "h";

    /**
     * Also the lock that serializes deleteExpiredLogs across all instances, which keeps this
     * shared SimpleDateFormat off concurrent threads.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);

    private final ContextProvider contextProvider;

    private File logDir;
    private final String filePrefix;
    private File currentFile;
    private PrintWriter writer;
    /**
     * Characters written plus one per line for the newline, not encoded bytes; reset whenever the
     * writer closes.
     */
    private long bytesWritten;
    /**
     * UTC epoch day of the last successful open; starting at 0 makes the first open also run
     * cleanup.
     */
    private long lastWriteDay;
    /**
     * 0 means fall back to the shared retentionMillis in LogSaver.
     */
    private final long ownRetentionMillis;

    public LogFileWriter(ContextProvider contextProvider, String baseName, final int retentionDays) {
        super(contextProvider.getContext());

        lastWriteDay = 0;
        logDir = null;
        currentFile = null;
        writer = null;
        bytesWritten = 0;

        this.contextProvider = contextProvider;
        filePrefix = baseName + "_";
        // The long literal keeps the product in long arithmetic; 30 days give 2,592,000,000 ms,
        // past int range.
        ownRetentionMillis = retentionDays * 86400000L;

        Context context = contextProvider.getContext();
        if (logDir == null) {
            logDir = LogSaver.getLogDirectory(context);
        }
        if (logDir.exists()) {
            // Matching files are sorted by name and renamed with indexes from 0, keeping the old
            // second field as the date; e.g. a first file AppLog_12345678_1.txt becomes
            // AppLog_000000000_12345678.txt.
            File[] files = logDir.listFiles(file -> isValidLogFile(baseName, file));
            if (files != null) {
                List<File> list = Arrays.asList(files);
                Collections.sort(list, (o1, o2) -> compareByName(o1, o2));
                long i = 0;
                for (File child : list) {
                    String[] splits = child.getName().split("_");
                    File nextFile = new File(logDir, filePrefix + String.format(Locale.JAPAN, "%09d", Long.valueOf(i)) + "_" + splits[1] + ".txt");
                    child.renameTo(nextFile);
                    i++;
                }
            }
        }
    }

    private void cleanAsync(boolean passedDay) {
        if (passedDay) {
            new Thread(() -> deleteExpiredLogs()).start();
        }
    }

    /**
     * The third name field is parsed as yyyyMMdd at midnight in the default time zone; parse
     * ignores the trailing ".txt", and a field that fails to parse keeps the file.
     */
    private boolean isExpiredLog(long nowMillis, File file) {
        String name = file.getName();
        if (file.isFile() && name.startsWith(filePrefix) && name.endsWith(".txt")) {
            String[] split = name.split("_");
            if (split.length >= 3 && !split[2].isEmpty()) {
                try {
                    Date parse;
                    parse = sDateFormat.parse(split[2]);
                    if (parse != null) {
                        long time = parse.getTime();
                        if (time < nowMillis) {
                            if (Logger.isDebug()) {
                                Logger.debug(TAG, "[deleteLog] delete=" + file + "\n\tbefore=" + nowMillis + ":" + new Date(nowMillis) + "\n\tnow=" + time + ":" + parse);
                            }
                            return true;
                        }
                    }
                } catch (Throwable th) {
                }
            }
        }
        return false;
    }

    private void deleteExpiredLogs() {
        synchronized (sDateFormat) {
            long nowMillis = LogSaver.now();
            // Cutoff is midnight UTC of the current day minus the retention; with 7 days and now
            // anywhere in day D, files whose parsed date lies before midnight UTC of day D-7 are
            // deleted.
            long nowMillis24h = (86400000 * (nowMillis / 86400000) - (ownRetentionMillis > 0 ? ownRetentionMillis : retentionMillis));
            File[] files = logDir.listFiles(file -> isExpiredLog(nowMillis24h, file));
            if (files != null) {
                for (File file : files) {
                    boolean result = file.delete();
                    Logger.debug(TAG, "[deleteLog] delete file=" + file + " result=" + result);
                }
            }
        }
    }

    /**
     * Needs at least three underscore fields with a second field of exactly eight characters;
     * baseName is matched without its underscore.
     */
    private static boolean isValidLogFile(String baseName, File file) {
        String name = file.getName();
        boolean isValid = false;
        if (file.isFile() && name.startsWith(baseName) && name.endsWith(".txt")) {
            String[] split = name.split("_");
            if (split.length >= 3 && split[1].length() == 8 && !split[2].isEmpty()) {
                isValid = true;
            }
        }
        return isValid;
    }

    private static int compareByName(File file1, File file2) {
        String name1 = file1.getName();
        String name2 = file2.getName();
        return name1.compareTo(name2);
    }

    private boolean isOwnLogFile(File file) {
        return file.isFile() && file.getName().startsWith(filePrefix);
    }

    /**
     * Resets all per-file state, the rollover flag included, so the next writeLine opens a new
     * file; with no writer open it only resets the fields.
     */
    public void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (Throwable th) {
                Logger.error(TAG, "[close]", th);
            }
        }
        writer = null;
        needNewFile = false;
        bytesWritten = 0;
        currentFile = null;
    }

    public synchronized void writeLine(String str) {
        long nowMillis = LogSaver.now();
        // The size check runs before writing, so the line that crosses 10 MiB (10,485,760) still
        // goes into the old file.
        if (needNewFile ||
                currentFile == null ||
                writer == null ||
                bytesWritten >= (long) (10 * 1024 * 1024)) {

            Logger.debug(TAG, "[write] newFile=" + needNewFile +
                    "\n\tfile=" + currentFile +
                    "\n\twriter=" + writer +
                    "\n\tlength=" + bytesWritten);
            closeWriter();

            Context context = contextProvider.getContext();
            if (logDir == null) {
                logDir = LogSaver.getLogDirectory(context);
            }

            boolean passedDay = false;
            long nowDay = (nowMillis / 86400000);
            if (logDir.exists()) {
                // Cleanup runs only when the directory already existed and the day differs from
                // the last open.
                if (lastWriteDay != nowDay) {
                    passedDay = true;
                }
                cleanAsync(passedDay);
            } else if (!logDir.mkdirs()) {
                Logger.info(TAG, "Cannot mkdirs: " + logDir);
            }

            // The number is read between the prefix and the last underscore, e.g.
            // AppLog_000000041_YYYYMMDD.txt gives 41 so the next file is 42; with no files it
            // starts at 1.
            long maxNumber = 0;
            File[] files = logDir.listFiles(file -> isOwnLogFile(file));
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    int i = name.lastIndexOf("_");
                    if (i > 0) {
                        String sequenceText = name.substring(filePrefix.length(), i);
                        if (!sequenceText.isEmpty()) {
                            try {
                                long sequence = Long.parseLong(sequenceText);
                                if (sequence > maxNumber) {
                                    maxNumber = sequence;
                                }
                            } catch (Throwable th) {
                                Logger.info(TAG, "[write] cannot parse integer: " + sequenceText);
                            }
                        }
                    }
                }
            }

            // Next sequence number, wrapping to zero once it exceeds nine digits
            long newNumber = maxNumber + 1;
            if (newNumber >= 1000000000) {
                newNumber = 0;
            }

            Locale locale = Locale.JAPAN;
            Calendar calendar = Calendar.getInstance(locale);
            // Calendar uses the default time zone, and MONTH is zero-based, hence the +1 in the
            // name.
            calendar.setTimeInMillis(nowMillis);
            if (Logger.isDebug()) {
                Date date = new Date(nowMillis);
                Logger.debug(TAG, "[write] millis=" + nowMillis + "\n\tdate=" + date + "\n\tcalendar=" + calendar);
            }
            currentFile = new File(logDir, filePrefix + String.format(locale, "%09d", Long.valueOf(newNumber)) + "_" + String.format(locale, "%04d%02d%02d", Integer.valueOf(calendar.get(Calendar.YEAR)), Integer.valueOf(calendar.get(Calendar.MONTH) + 1), Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) + ".txt");
            Logger.debug(TAG, "[write] create file=" + currentFile);
            try {
                // Autoflush makes each println reach the file; FileWriter truncates any existing
                // file of that name.
                writer = new PrintWriter(new BufferedWriter(new FileWriter(currentFile)), true);
                lastWriteDay = nowDay;
            } catch (Throwable e) {
                Logger.error(TAG, "[write] " + currentFile, e);
                // With no writer the current line is dropped, and the next call retries the open.
                currentFile = null;
            }
        }
        if (writer != null) {
            try {
                writer.println(str);
                // PrintWriter swallows IO exceptions, so checkError, which also flushes, is how a
                // failed write is noticed.
                if (writer.checkError()) {
                    throw new IOException("write error");
                }
                bytesWritten += (long) (str.length() + 1);
            } catch (Throwable e) {
                Logger.error(TAG, "[write] " + currentFile, e);
                try {
                    writer.close();
                } catch (Throwable ignored) {
                }
                // Dropping the writer makes the next call open a new file.
                writer = null;
                currentFile = null;
            }
        }
    }
}
