/*
 * Lays a chart view out at a fixed width and checks the pixel widths and visibility its bars get
 * from setData. Each test fills only the byte fields it needs and leaves the rest at zero.
 */
package com.lanretix.android.welsavio.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The deposit status screen's storage chart: bar widths follow each kind's share of the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class BarChartViewTest {

    /**
     * Measures and lays the view out at exactly the given width and 20 pixels high, so setData has
     * a known width to divide.
     */
    private static BarChartView laidOut(int width) {
        BarChartView view = new BarChartView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 20);
        return view;
    }

    @Test
    public void fullPlanFillsTheWidthAndHidesEmptyKinds() {
        BarChartView view = laidOut(1000);
        BarChartData data = new BarChartData();
        data.addressBookBytes = 1000;
        data.photoBytes = 1000;
        data.videoBytes = 1000;
        // Each kind is 1000 of 3000 bytes, so its bar is 1000 * 1000 / 3000 = 333 pixels after
        // truncation.
        data.maxBytes = 3000;
        data.usedBytes = 3000;

        view.setData(data);

        // 333 each; the first bar takes what is left of the width, after the two hidden bars'
        // half-percent (5 each) as well.
        assertEquals(324, view.binding.imageView1.getLayoutParams().width);
        assertEquals(333, view.binding.imageView2.getLayoutParams().width);
        assertEquals(333, view.binding.imageView3.getLayoutParams().width);
        assertEquals(View.GONE, view.binding.imageView4.getVisibility());
        assertEquals(View.GONE, view.binding.imageView5.getVisibility());
    }

    @Test
    public void aTinyShareStillShowsHalfAPercent() {
        BarChartView view = laidOut(1000);
        BarChartData data = new BarChartData();
        // Only otherBytes is set, and the fifth bar is the one that shows it.
        data.otherBytes = 1;
        data.maxBytes = 100000;
        data.usedBytes = 1;

        view.setData(data);

        assertEquals(View.VISIBLE, view.binding.imageView5.getVisibility());
        // 1 of 100000 bytes is 0.001 percent, far below one pixel; the bar is raised to half a
        // percent of 1000 pixels, which is 5.
        assertEquals(5, view.binding.imageView5.getLayoutParams().width);
    }
}
