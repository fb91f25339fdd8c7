/*
 * Binds SectionItemBinding after inflation and passes its check and label to the inherited
 * bindViews.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.SectionItemBinding;

import android.content.Context;
import android.util.AttributeSet;

public class SectionItemView extends BaseSectionItemView {
	public SectionItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// bind(this) needs the inflated children, hence onFinishInflate.
		final SectionItemBinding binding = SectionItemBinding.bind(this);
		bindViews(new SectionViews(binding.check, binding.label));
	}

}
