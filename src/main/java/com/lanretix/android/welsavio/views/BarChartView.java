/*
 * Horizontal stacked bar of five image segments for address book, extra, video, other and photo
 * bytes. setData sizes each segment as its share of maxBytes times the root's current pixel width.
 * Segments with zero bytes are hidden, and any share below 0.5 percent is raised to it. Once
 * usedBytes reaches maxBytes, the largest segment absorbs the rounding so the widths add up to the
 * full width.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.FiveImageBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BarChartView extends LinearLayout {
    final FiveImageBinding binding;
    /**
     * Re-read from the root on every setData. Before layout the width is 0, so every segment gets
     * width 0.
     */
    int totalWidth = 0;

    private int computeBarWidth(View barView,
                                final long dataBytes,
                                final long totalBytes) {
        // A zero-byte segment becomes GONE, but it still gets the minimum width below. That width
        // is still counted in the sum check in setData.
        barView.setVisibility(dataBytes == 0 ? GONE : VISIBLE);
        float rate = (float)dataBytes / totalBytes;
        // Example with a width of 1000: 2 of 1000 bytes is a rate of 0.002, which is raised to
        // 0.005 and gives 5 px.
        if (rate < 0.005) {
            rate = (float)0.005;
        }
        // The cast truncates; for example, 1000 × 0.3336 gives 333.
        return (int)(totalWidth * rate);
    }

    private void setBarWidth(View barView, int width) {
        final ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
        layoutParams.width = width;
        barView.setLayoutParams(layoutParams);
    }

    private FiveImageBinding inflateBinding(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return FiveImageBinding.inflate(inflater, this, true);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = inflateBinding(context);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        binding = inflateBinding(context);
    }

    public void setData(BarChartData data) {
        // Null data or a negative maxBytes leaves the current widths unchanged.
        if (data == null || data.maxBytes < 0) {
            return;
        }

        totalWidth = binding.getRoot().getWidth();
        int w1 = computeBarWidth(binding.imageView1, data.addressBookBytes, data.maxBytes);
        int w4 = computeBarWidth(binding.imageView4, data.extraBytes, data.maxBytes);
        int w3 = computeBarWidth(binding.imageView3, data.videoBytes, data.maxBytes);
        int w5 = computeBarWidth(binding.imageView5, data.otherBytes, data.maxBytes);
        int w2 = computeBarWidth(binding.imageView2, data.photoBytes, data.maxBytes);

        if (data.usedBytes >= data.maxBytes) {
            //Data division when transfer is complete.
            // Make sure the sum of the data matches the width
            int wSum = w1 + w4 + w3 + w5 + w2;
            // Example with a width of 1000: w1, w4 and w3 are each 333 and w5 and w2 are 5 each,
            // so the sum is 1009. w1 is then set to 1000 − 676 = 324.
            if (wSum != totalWidth) {
                // Ties go to the first segment in the order w1, w4, w3, w5, w2.
                if (w1 >= w4 && w1 >= w3 && w1 >= w5 && w1 >= w2) {
                    w1 = totalWidth - (w4 + w3 + w5 + w2);
                } else if (w4 >= w1 && w4 >= w3 && w4 >= w5 && w4 >= w2) {
                    w4 = totalWidth - (w1 + w3 + w5 + w2);
                } else if (w3 >= w1 && w3 >= w4 && w3 >= w5 && w3 >= w2) {
                    w3 = totalWidth - (w1 + w4 + w5 + w2);
                } else if (w5 >= w1 && w5 >= w4 && w5 >= w3 && w5 >= w2) {
                    w5 = totalWidth - (w1 + w4 + w3 + w2);
                } else {
                    w2 = totalWidth - (w1 + w4 + w3 + w5);
                }
            }
        }

        // setBarWidth reuses the layout params the inflated views already have, so each view must
        // have params when this runs.
        setBarWidth(binding.imageView1, w1);
        setBarWidth(binding.imageView4, w4);
        setBarWidth(binding.imageView3, w3);
        setBarWidth(binding.imageView5, w5);
        setBarWidth(binding.imageView2, w2);
    }
}
