package com.lanretix.android.welsavio.views;

/**
 * Byte counts behind a {@link BarChartView}: one bar per kind of data, drawn against maxBytes.
 * usedBytes is the sum of the kinds.
 */
public class BarChartData {
    public long addressBookBytes;
    public long photoBytes;
    public long videoBytes;
    /** Data outside the main kinds, such as the trash. */
    public long extraBytes;
    public long otherBytes;
    public long usedBytes;
    public long maxBytes;
    /** True until the first real figures arrive. */
    public boolean isInitial;
}
