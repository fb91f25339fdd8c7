/*
 * Row of an icon and a label that inflates its layout into itself, then applies the label text and
 * icon from styled attributes. Padding calls, through the overridden setPadding or the per-side
 * helpers, go to the label rather than to this layout.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ImageTextRowBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.ResourceIdGroups;

public class IconTextButton extends RelativeLayout {
	final ImageTextRowBinding binding;

	public IconTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The binding must exist before applyAttributes runs, because setText and setIcon write
		// into it.
		binding = createBinding(context);
		applyAttributes(context.obtainStyledAttributes(attrs, ResourceIdGroups.iconTextButtonAttrs));
	}

	protected void applyAttributes(TypedArray arr) {
		if (arr == null) {
			return;
		}

		String labelStr = arr.getString(1);
		// -1 marks a missing icon resource, which leaves the icon's visibility as inflated. A
		// missing label sets null text.
		int iconId = arr.getResourceId(0, -1);
		arr.recycle();

		setText(labelStr);
		if (iconId != -1) {
			setIcon(iconId);
		}
	}

	protected ImageTextRowBinding createBinding(Context context) {
		return ImageTextRowBinding.inflate(LayoutInflater.from(context), this, true);
	}

	public void setIcon(int iconId) {
		binding.iconImage.setImageResource(iconId);
		binding.iconImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		this.binding.labelText.setPadding(left, top, right, bottom);
	}

	/**
	 * Each per-side setter reads the label's other three paddings and replaces one: with (4, 8, 4,
	 * 8), setPaddingTop(0) gives (4, 0, 4, 8).
	 */
	public void setPaddingBottom(int padding) {
		binding.labelText.setPadding(binding.labelText.getPaddingLeft(),
				binding.labelText.getPaddingTop(), binding.labelText.getPaddingRight(), padding);
	}

	public void setPaddingLeft(int padding) {
		binding.labelText.setPadding(padding, binding.labelText.getPaddingTop(),
				binding.labelText.getPaddingRight(), binding.labelText.getPaddingBottom());
	}

	public void setPaddingRight(int padding) {
		binding.labelText.setPadding(binding.labelText.getPaddingLeft(), binding.labelText.getPaddingTop(),
				padding, binding.labelText.getPaddingBottom());
	}

	public void setPaddingTop(int padding) {
		binding.labelText.setPadding(binding.labelText.getPaddingLeft(), padding,
				binding.labelText.getPaddingRight(), binding.labelText.getPaddingBottom());
	}

	public void setText(String text) {
		binding.labelText.setText(text);
	}

	public void setText(int resId) {
		binding.labelText.setText(resId);
	}

	public IconTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		binding = createBinding(context);
		applyAttributes(context.obtainStyledAttributes(attrs, ResourceIdGroups.iconTextButtonAttrs, defStyle, 0));
	}
}
