/*
 * Shows a list of news items: onFinishInflate binds InformationBinding once the children exist,
 * and setItems then clears contentLayout and refills it through the inherited addItem.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.InformationBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.commons.NewsItem;

import java.util.List;

public class InformationLayout extends BaseInformationLayout {
	InformationBinding binding = null;

	public InformationLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public InformationLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setItems(final List<NewsItem> items) {
		// Calls made before inflation finishes are dropped.
		if (binding == null) {
			return;
		}
		binding.contentLayout.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// The flag is true for every item but the last; with three items it is true, true,
			// false.
			addItem(binding.contentLayout, items.get(i), i != items.size() - 1);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		binding = InformationBinding.bind(this);
	}
}
