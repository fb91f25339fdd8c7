package settings;

/**
 * Which wake lock the worker services hold while they run: a partial lock unless the screen-dim
 * lock is switched on.
 */
public abstract class WakeLockSettings {
    public static boolean useScreenDimLock = false;
}
