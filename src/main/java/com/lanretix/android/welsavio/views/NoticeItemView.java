/*
 * A single tappable notice row: onFinishInflate binds NoticeItemBinding, and bind fills it from a
 * NewsItem, wires the click listener and shows the trailing icon unless the row is last.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.NoticeItemBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.commons.NewsItem;

public class NoticeItemView extends LinearLayout {
	NoticeItemBinding binding = null;
	
	public NoticeItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoticeItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	public void bind(final NewsItem item, final OnClickListener clickListener, final boolean lastChildView) {
		// Calls made before inflation finishes are dropped.
		if (binding == null) {
			return;
		}
		
		binding.titleText.setText(item.getDate());
		binding.bodyText.setText(item.getTitle());
		
		binding.noticeItem.setOnClickListener(clickListener);
		setSeparatorVisible(!lastChildView);
	}

	public void setSeparatorVisible(final boolean visible) {
		if (null != binding) {
			// INVISIBLE rather than GONE keeps the icon's space, so the last row lines up with the
			// others.
			binding.trailingIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		binding = NoticeItemBinding.bind(this);
	}

}
