/*
 * A section item view whose check and label come from CloudBrowseItemBinding, handed to the
 * inherited bindViews once inflation finishes.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudBrowseItemBinding;

import android.content.Context;
import android.util.AttributeSet;

public class SectionItemCloudBrowse extends BaseSectionItemView {
    public SectionItemCloudBrowse(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionItemCloudBrowse(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits for onFinishInflate because the child views exist only after inflation.
        final CloudBrowseItemBinding binding = CloudBrowseItemBinding.bind(this);
        bindViews(new SectionViews(binding.check, binding.label));
    }

}
