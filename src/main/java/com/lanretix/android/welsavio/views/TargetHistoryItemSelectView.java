/*
 * A two-option radio row that, once its children are inflated, passes its first and second radio
 * buttons to BaseRadioLayout.bindViews, with false as the second argument. The binding object is
 * not kept; only the buttons handed over at that point are used.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.TargetHistorySelectBinding;

import android.content.Context;
import android.util.AttributeSet;

public class TargetHistoryItemSelectView extends BaseRadioLayout {
    public TargetHistoryItemSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TargetHistoryItemSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        TargetHistorySelectBinding binding = TargetHistorySelectBinding.bind(this);
        bindViews(new RadioViews(binding.firstRadioButton, binding.secondRadioButton), false);
    }

}
