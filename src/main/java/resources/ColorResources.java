package resources;

public abstract class ColorResources {
    /**
     * Compile-time constants are inlined into callers, so changing a value means recompiling them.
     */
    public static final int firstResId = 2131099750;
    public static final int secondResId = 2131099751;
}
