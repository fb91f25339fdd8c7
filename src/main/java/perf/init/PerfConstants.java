/*
 * Holds a fixed library name, a version string and a default-off enabled flag.
 */
package perf.init;

public abstract class PerfConstants {
    public static final String VERSION = "21.0.2";
    public static final String LIBRARY_NAME = "FIREPERF";
    public static final Boolean ENABLED_DEFAULT = Boolean.FALSE;
}
