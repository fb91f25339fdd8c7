package crashreport;

import android.util.Log;

/**
 * The crash reporter's logger: one shared instance writing to the Android log under one tag.
 */
public final class Logger {
  private static final String TAG = "FirebaseCrashlytics";
  private static final Logger INSTANCE = new Logger();

  private Logger() {
  }

  public static Logger getInstance() {
    return INSTANCE;
  }

  public void debug(String text) {
    Log.d(TAG, text);
  }

  public void info(String text) {
    Log.i(TAG, text);
  }

  public void warn(String text) {
    Log.w(TAG, text);
  }
}
