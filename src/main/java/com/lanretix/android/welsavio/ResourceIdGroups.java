package com.lanretix.android.welsavio;

/**
 * Each group is a fixed literal array shared by all callers; nothing is looked up at runtime.
 */
public abstract class ResourceIdGroups {
    public static final int[] menuIds = {2130968694, 2130969288, 2130969587, 2130969622};
    public static final int[] dialogIds = {2130969510, 2130969511, 2130969512};
    public static final int[] iconIds = {2130969104};
    public static final int[] colorIds = {2130969135, 2130969675};
    public static final int[] textIds = {2130969370};
    public static final int[] layoutIds = {2130968677, 2130968732, 2130969138, 2130969392, 2130969781};
}
