package config;

/**
 * Fixed flags of this build.
 */
public final class AppFlags {

    /**
     * True only in a build that works on dummy data instead of the real servers; it picks the
     * message shown when a download could not be finished. Off in this build.
     */
    public static final boolean isDummy = false;

    private AppFlags() {
    }
}
