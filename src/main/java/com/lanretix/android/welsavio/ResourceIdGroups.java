package com.lanretix.android.welsavio;

/**
 * The attribute arrays the custom views pass to obtainStyledAttributes, one per view. Each group
 * is a fixed literal array shared by all callers; nothing is looked up at runtime.
 */
public abstract class ResourceIdGroups {
    public static final int[] customFontTextViewAttrs = {2130968694, 2130969288, 2130969587, 2130969622};
    public static final int[] customRadioButtonViewAttrs = {2130969510, 2130969511, 2130969512};
    public static final int[] footerLayoutAttrs = {2130969104};
    public static final int[] iconTextButtonAttrs = {2130969135, 2130969675};
    public static final int[] maxHeightRecyclerViewAttrs = {2130969370};
    public static final int[] sectionBarViewAttrs = {2130968677, 2130968732, 2130969138, 2130969392, 2130969781};
}
