/*
 * Shared settings and state for the log file writers: stored retention days, save comment and
 * logcat switch, a clock shifted by an adjustable offset, and the log_files directory under the
 * app's files dir. Each instance adds itself to a static list that rollOverAll walks to make every
 * writer start a new file on its next write. Preferences load once, from whichever context first
 * asks, and that load also sets the shared retention.
 */
package app.logsave;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class LogSaver {
    /**
     * Set by rollOverAll and cleared when a subclass closes its writer.
     */
    protected boolean needNewFile;

    /**
     * Shared retention, 604,800,000 ms or 7 days by default, for writers without their own.
     */
    protected static long retentionMillis = 604800000L;

    protected static final ArrayList instances;

    private static SharedPreferences prefs;

    private static long timeOffset = 0L;

    public LogSaver(Context context) {
        needNewFile = false;
        getPrefs(context);
        instances.add(this);
    }

    protected static long now() {
        return System.currentTimeMillis() + timeOffset;
    }

    public static String getSaveComment(Context context) {
        return getPrefs(context).getString("save_comment", "");
    }

    public static File getLogDirectory(Context context) {
        return new File(context.getFilesDir(), "log_files");
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("log_saver", Context.MODE_PRIVATE);
            // Runs once with the first preferences load, e.g. a stored 3 gives 259,200,000 ms.
            retentionMillis = prefs.getInt("save_days", 7) * 86400000L;
        }
        return prefs;
    }

    public static int getSaveDays(Context context) {
        return getPrefs(context).getInt("save_days", 7);
    }

    public static boolean isRunLogcat(Context context) {
        return getPrefs(context).getBoolean("run_logcat", true);
    }

    public static void rollOverAll() {
        Iterator it = instances.iterator();
        while (it.hasNext()) {
            ((LogSaver) it.next()).needNewFile = true;
        }
    }

    public static void setSaveComment(Context context, String comment) {
        getPrefs(context).edit().putString("save_comment", comment).apply();
    }

    public static void setRunLogcat(Context context, boolean runLogcat) {
        getPrefs(context).edit().putBoolean("run_logcat", runLogcat).apply();
    }

    public static void setSaveDays(Context context, int days) {
        getPrefs(context).edit().putInt("save_days", days).apply();
        retentionMillis = days * 86400000L;
    }

    // The offset is given in seconds and subtracted from the current time.
    public static void setTimeOffset(long offsetSeconds) {
        // For example, offsetSeconds = 3600 gives -3,600,000 ms, so now() runs one hour behind the clock.
        timeOffset = -1000 * offsetSeconds;
    }

    static {
        instances = new ArrayList();
    }
}
