/*
 * Radio option row that inflates its own layout into itself and fills it from styled attributes.
 * Each constructor passes the attributes to initFromAttributes, which reads the checked state,
 * title and subtitle. It then calls inflateLayout to attach the layout, hand its two radio views
 * to bindViews and hide both texts.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.RadioOptionsBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lanretix.android.welsavio.ResourceIdGroups;

public class CustomRadioButtonView extends BaseRadioLayout {
    final RadioOptionsBinding binding;

	public CustomRadioButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
        binding = initFromAttributes(context, context.obtainStyledAttributes(attrs, ResourceIdGroups.customRadioButtonViewAttrs));
	}

	protected RadioOptionsBinding initFromAttributes(Context context, TypedArray arr) {
		// The texts are read before recycle(). Each text is made visible only when its attribute
		// is set, so if only a title is given, the subtitle stays GONE.
		String subText = arr.getString(2);
		String mainText = arr.getString(1);
		boolean checked = arr.getBoolean(0, false);
		arr.recycle();

		RadioOptionsBinding b = inflateLayout(context, checked);
		if (subText != null) {
			b.subtitleText.setText(subText);
			b.subtitleText.setVisibility(VISIBLE);
		}

		if (mainText != null) {
            b.titleText.setText(mainText);
            b.titleText.setVisibility(VISIBLE);
		}
		return b;
	}

	protected RadioOptionsBinding inflateLayout(Context context, boolean checked) {
        RadioOptionsBinding b = RadioOptionsBinding.inflate(LayoutInflater.from(context), this, true);
        bindViews(new RadioViews(b.secondaryRadio, b.primaryRadio), checked);
        b.subtitleText.setVisibility(View.GONE);
        b.titleText.setVisibility(View.GONE);

		return b;
	}

	public CustomRadioButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        binding = initFromAttributes(context, context.obtainStyledAttributes(attrs, ResourceIdGroups.customRadioButtonViewAttrs, defStyle, 0));
	}
}
