/*
 * Caps a RelativeLayout's width at 400 dp: when the offered width is larger, it measures with the
 * 400 dp pixel width as an exact size, and otherwise it measures as offered.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.RelativeLayout;

public class MaxWidthLayout extends RelativeLayout {

    public MaxWidthLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        final int measureWidthSpec = MeasureSpec.getSize(widthSpec);
        final Display display = getDisplay();
        // getDisplay returns null until the view is attached to a window, so the specs pass
        // through unchanged.
        if (display == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        display.getRealMetrics(metrics);
        // At density 2.0, 400 dp is 800 px; an offered 1080 px becomes EXACTLY 800, while 720 px
        // is kept.
        final int maxWidthSpec = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, metrics);
        if (measureWidthSpec > maxWidthSpec) {
            final int newWidthSpec = maxWidthSpec | MeasureSpec.EXACTLY;
            super.onMeasure(newWidthSpec, heightSpec);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    DisplayMetrics metrics = new DisplayMetrics();
}
