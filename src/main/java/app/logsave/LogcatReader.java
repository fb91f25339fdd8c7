/*
 * Copies the device's logcat output into logcat-prefixed files on a background thread. run first
 * starts plain logcat and reads up to ten non-empty lines looking for an HH:mm:ss.SSS field; if
 * none is found the capture uses "logcat -v time" instead. The capture process's non-empty lines
 * go through a LogFileWriter until the stream ends or cancel is called, and the writer is closed
 * at the end. The constructor registers itself in a static reference; an object built while
 * another is registered gets no writer, and its run returns at once.
 */
package app.logsave;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogcatReader extends Thread {
    private LogFileWriter writer = null;
    private static LogcatReader instance = null;
    private static final String[] logcatCommand = {"logcat"};
    private static final String[] timedLogcatCommand = {"logcat", "-v", "time"};
    private boolean running = false;
    /**
     * Volatile since cancel sets it on another thread while run polls it between reads.
     */
    private volatile boolean cancelled = false;
    private static final SimpleDateFormat timeParser = new SimpleDateFormat("HH:mm:ss.SSS", Locale.JAPAN);

    public LogcatReader(ContextProvider contextProvider) {
        if (instance != null) {
            Logger.info("logcat", "[Logcat] already running");
            return;
        }
        // Registered here rather than in start, and cleared only when run finishes.
        instance = this;
        writer = new LogFileWriter(contextProvider, "logcat", 0);
        Logger.debug("logcat", "[Logcat] to start");
    }

    public static void cancel() {
        if (instance == null) {
            Logger.info("logcat", "[cancel] not running");
            return;
        }
        instance.cancelled = true;
        Logger.debug("logcat", "[cancel] to end");
    }

    public static boolean isRunning() {
        // Needs both a registered instance and a run that is currently past its start.
        return instance != null && instance.running;
    }

    public void run() {
        Logger.debug("logcat", "[run] Start");
        // A duplicate reader has no writer and leaves without touching the registration.
        if (writer == null) return;
        running = true;
        try {
            // Probe whether plain logcat output already carries timestamps
            Logger.info("logcat", "[run] Test logcat");
            String[] logcatCmd = logcatCommand;
            Process logcatProc = Runtime.getRuntime().exec(logcatCmd);
            boolean checked = false;
            int count = 0;

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 0x1000)) {
                String line;
                // The probe reads up to ten non-empty lines. End of stream or a read error ends
                // it; an empty line leads to a 200 ms sleep and a retry until cancel.
                while (!cancelled && count < 10 && !checked) {
                    line = null;
                    try {
                        line = reader.readLine();
                    } catch (Throwable e) {
                    }
                    if (line == null) {
                        break;
                    }
                    if (!line.isEmpty()) {
                        count++;
                        // The first four space-separated fields are tried; e.g. a second field of
                        // 12:34:56.789 parses and sets checked.
                        String[] argv = line.split(" ", 4);
                        for (String arg : argv) {
                            try {
                                if (timeParser.parse(arg) != null) {
                                    checked = true;
                                    break;
                                }
                            } catch (Throwable e) {
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (Throwable e) {
                        }
                    }
                }
                if (!checked) {
                    // No parsed time, even when the probe stream ended early, selects the timed
                    // format.
                    logcatCmd = timedLogcatCommand;
                }
            }
            try {
                // The probe process is stopped once its output has been examined.
                logcatProc.destroy();
            } catch (Throwable e) {
            }
            if (!cancelled) {
                Logger.info("logcat", "[run] logcat!!");
                Process proc = Runtime.getRuntime().exec(logcatCmd);

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()), 0x1000)) {
                    while (!cancelled) {
                        String line = null;
                        try {
                            line = reader.readLine();
                        } catch (Throwable e) {
                        }
                        // End of stream or a read error ends the loop; an empty line leads to a
                        // 200 ms sleep and a retry until cancel. The process is not restarted.
                        if (line == null) {
                            break;
                        }
                        if (!line.isEmpty()) {
                            try {
                                // Write failures are ignored so capture keeps going.
                                writer.writeLine(line);
                            } catch (Throwable e) {
                            }
                            continue;
                        }
                        try {
                            Thread.sleep(200);
                        } catch (Throwable e) {
                        }
                    }
                    Logger.info("logcat", "[run] cancel");
                } finally {
                    proc.destroy();
                }
            }
        } catch (Throwable e) {
        } finally {
            // Runs after errors too, clearing the registration so a new reader can be built.
            running = false;
            instance = null;
            Logger.info("logcat", "[run] End");
            writer.closeWriter();
        }
    }

}
