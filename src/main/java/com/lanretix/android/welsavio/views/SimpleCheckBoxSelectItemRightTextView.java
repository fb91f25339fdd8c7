/*
 * Keeps the parent check-box item behaviour with another layout: initViews binds
 * CheckBoxItemBinding2 and hands its views to bindViews.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CheckBoxItemBinding2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * SimpleCheckBoxSelectItemView の派生とする
 *
 */
public class SimpleCheckBoxSelectItemRightTextView extends SimpleCheckBoxSelectItemView {
    public SimpleCheckBoxSelectItemRightTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    };

    public SimpleCheckBoxSelectItemRightTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        final CheckBoxItemBinding2 binding = CheckBoxItemBinding2.bind(this);
        // Every ItemViews slot but the fifth is filled from the binding; the fifth gets null.
        bindViews(new ItemViews(binding.contentLayout, binding.checkBox, binding.icon, binding.secondaryText, null, binding.textLayout, binding.primaryText));
    }
}
