/*
 * One row of the cloud backup history, with an icon, a category subtitle and a date title.
 * setContent works only after onFinishInflate has bound the views.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.HistoryResultItemBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CloudStoreHistoryResultItemView extends LinearLayout {

    HistoryResultItemBinding binding;

    public CloudStoreHistoryResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls made before binding are dropped silently. The datetime goes into the title view and
     * the category into the subtitle view.
     */
    public void setContent(int resId, String category, String datetime) {
        if (binding == null) {
            return;
        }

        binding.iconView.setImageResource(resId);
        binding.subtitleView.setText(category);
        binding.titleView.setText(datetime);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = HistoryResultItemBinding.bind(this);
    }

    public CloudStoreHistoryResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
