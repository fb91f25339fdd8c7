/*
 * Holds a progress row bound in onFinishInflate. Its max starts at 1 and is replaced by setMax.
 * Nothing shown here reads max or writes to the bound views.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.StoreTargetProgressItemBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StoreTargetProgressItemView extends RelativeLayout {
	StoreTargetProgressItemBinding binding = null;
	private long max = 1;

	public StoreTargetProgressItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreTargetProgressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		binding = StoreTargetProgressItemBinding.bind(this);
	}

	public void setMax(long value) {
		max = value;
	}
}
