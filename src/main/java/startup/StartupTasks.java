package startup;

/**
 * Work the Application runs once in onCreate, between the debug bridge and the environment
 * settings. This build registers no such work, so run() has nothing to do.
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run() {
    }
}
