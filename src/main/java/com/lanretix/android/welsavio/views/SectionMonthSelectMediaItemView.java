/*
 * A section item view built on MonthSelectItemBinding; once inflated, its check and label are
 * passed to the inherited bindViews.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.MonthSelectItemBinding;

import android.content.Context;
import android.util.AttributeSet;

public class SectionMonthSelectMediaItemView extends BaseSectionItemView {
	 public SectionMonthSelectMediaItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	 public SectionMonthSelectMediaItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		// The superclass runs first, then this view's children are bound.
		super.onFinishInflate();
		final MonthSelectItemBinding binding = MonthSelectItemBinding.bind(this);
		bindViews(new SectionViews(binding.check, binding.label));
	}

}
