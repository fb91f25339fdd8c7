/*
 * A white bar inflated from ItemCardBinding, configured from XML attributes and then through
 * setters. Each constructor inflates the binding before applyAttributes, which reads it; the
 * attributes pick one of four title styles, whether the button shows and with what text, and the
 * text of textView3. Setters later change the button, arrow image, title icon, title text and root
 * clicks.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ItemCardBinding;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lanretix.android.welsavio.ResourceIdGroups;
import com.lanretix.android.welsavio.commons.StringUtils;

public class SectionBarView extends FrameLayout {
	final ItemCardBinding binding;

	public SectionBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		binding = inflateBinding(context);
		applyAttributes(context, attrs);
	}

	public SectionBarView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		binding = inflateBinding(context);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(final Context context, final AttributeSet attrs) {
		// imageView1 starts hidden whatever the attributes say; only setRightArrowVisibile shows
		// it.
		binding.imageView1.setVisibility(GONE);
		TypedArray typedArray = null;
		if (null != attrs) {
			final Resources.Theme theme = context.getTheme();
			if (null != theme) {
				typedArray = theme.obtainStyledAttributes(attrs, ResourceIdGroups.sectionBarViewAttrs, 0, 0);
			}
		}
		// With no attributes or theme, everything optional is hidden and textView3 is left
		// untouched.
		if (null == typedArray) {
			binding.button.setVisibility(GONE);
			binding.imageView2.setVisibility(GONE);
			binding.textView1.setVisibility(GONE);
			binding.textView2.setVisibility(GONE);
		} else {
			// Index 0 of sectionBarViewAttrs picks the style: 1 shows the image from index 2, 2
			// shows textView1 and textView2, 3 shows only textView1, and any other value hides all
			// three.
			final int titleType = typedArray.getInt(0, 0);
			if (titleType == 1) {
				binding.imageView2.setVisibility(VISIBLE);
				binding.textView1.setVisibility(GONE);
				binding.textView2.setVisibility(GONE);
				final int resource = typedArray.getResourceId(2, 0);
				binding.imageView2.setImageResource(resource);
			} else if (titleType == 2) {
				binding.imageView2.setVisibility(GONE);
				binding.textView1.setVisibility(VISIBLE);
				binding.textView2.setVisibility(VISIBLE);
			} else if (titleType == 3) {
				binding.imageView2.setVisibility(GONE);
				binding.textView1.setVisibility(VISIBLE);
				binding.textView2.setVisibility(GONE);
			} else {
				binding.imageView2.setVisibility(GONE);
				binding.textView1.setVisibility(GONE);
				binding.textView2.setVisibility(GONE);
			}
			// Index 3 shows the button, labelled with the string at index 1; otherwise it is GONE.
			final boolean buttonVisible = typedArray.getBoolean(3, false);
			if (buttonVisible) {
				binding.button.setVisibility(VISIBLE);
				final String buttonText = typedArray.getString(1);
				binding.button.setText(buttonText);
			} else {
				binding.button.setVisibility(GONE);
			}
			// Index 4 sets textView3; an unset index passes null.
			binding.textView3.setText(typedArray.getString(4));
			// Recycled only on this branch, the one that obtained the array.
			typedArray.recycle();
		}
	}

	protected ItemCardBinding inflateBinding(final Context context) {
		// attachToRoot is true, so the binding's root is added to this view here, with layout params
		// from this parent.
		final ItemCardBinding binding = ItemCardBinding.inflate(LayoutInflater.from(context), this, true);
		setBackgroundColor(Color.WHITE);

		return binding;
	}

	public void setButtonText(final String text) {
		if (StringUtils.isEmpty(text)) {
			// An empty text keeps the button's space with INVISIBLE, unlike the GONE used in
			// applyAttributes.
			binding.button.setVisibility(INVISIBLE);
		} else {
			binding.button.setText(text);
			binding.button.setVisibility(VISIBLE);
		}
	}

	public void setMoreButtonClickListener(final OnClickListener listener) {
		binding.button.setOnClickListener(listener);
	}

	public void setRightArrowVisibile(final boolean visibility) {
		// false uses GONE, freeing the arrow's space.
		final int visibilityInt = visibility ? VISIBLE : GONE;
		binding.imageView1.setVisibility(visibilityInt);
	}

	public void setRootClickListener(final OnClickListener listener) {
		binding.relativeLayout.setOnClickListener(listener);
	}

	public void setRootClickable(final boolean clickable) {
		binding.relativeLayout.setClickable(clickable);
	}

	public void setTitleIcon(final int resId) {
		// Shows imageView2 even when the title style hid it.
		binding.imageView2.setImageResource(resId);
		binding.imageView2.setVisibility(VISIBLE);
	}


	public void setTitleText(final String text) {
		binding.textView3.setText(text);
	}

	public void setTitleText(final int resId) {
		binding.textView3.setText(resId);
	}
}
