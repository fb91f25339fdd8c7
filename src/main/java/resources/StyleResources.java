package resources;

public abstract class StyleResources {
    /**
     * Compile-time constant inlined into callers, so changing it means recompiling them.
     */
    public static final int styleResId = 2131951952;
}
