/*
 * Static helpers that walk a view tree recursively. resetMargins zeroes margins throughout the
 * tree. applyFontToViews applies text size, colours and a typeface to every TextView while keeping
 * each view's current bold and italic style.
 */
package com.lanretix.android.welsavio.views;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretix.android.welsavio.commons.Logger;

public abstract class ViewFontUtils {
	public static void resetMargins(View view) {
	    ViewGroup.LayoutParams baseParams = view.getLayoutParams();
		Logger.debug("params=" + baseParams);
		
		if (baseParams instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) baseParams;
			Logger.debug("margin=" + params.leftMargin + ", " + params.topMargin
					+ ", " + params.rightMargin + ", " + params.bottomMargin);
			
			// Setting the changed params back requests a new layout. Views whose params have no
			// margins are skipped, but their children are still visited.
			params.setMargins(0, 0, 0, 0);
			
			view.setLayoutParams(params);
		}
		
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				
				resetMargins(child);
			}
		}
	}
	
	public static void applyFontToViews(Typeface tf, View view, int unitType, float textSize,
			int textColor, int defaultTextColor) {
		// A negative unitType skips sizing, and a colour of 0 skips that colour, so fully
		// transparent black cannot be set this way.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;

			if (unitType >= 0) {
				textView.setTextSize(unitType, textSize);
			}
			
			if (textColor != 0) {
				textView.setTextColor(textColor);
			}
			
			if (defaultTextColor != 0) {
				textView.setHintTextColor(defaultTextColor);
			}
			
			if (tf != null) {
				Typeface currentFont = textView.getTypeface();
				// A view with no current typeface keeps its font, even when tf is given.
				if (currentFont == null) {
					Logger.debug("system font");
				} else {
					// The current face's flags pick the style: bold and italic gives BOLD_ITALIC,
					// and bold alone gives BOLD.
					int styleFlag = Typeface.NORMAL;
					if (currentFont.isBold()) {
						if (currentFont.isItalic()) {
							styleFlag = Typeface.BOLD_ITALIC;
						} else {
							styleFlag = Typeface.BOLD;
						}
					} else if (currentFont.isItalic()) {
						styleFlag = Typeface.ITALIC;
					}
					
					applyTypefaceStyle(tf, textView, styleFlag);
					// This runs after any size change above. The extra spacing is half the text
					// size in pixels, so 32px text adds 16px per line.
					textView.setLineSpacing(textView.getTextSize() * 0.5f, 1);
					// spacing between char.
					textView.setLetterSpacing(0.05f);
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				
				applyFontToViews(tf, child, unitType, textSize,
						textColor, defaultTextColor);
			}
		}
	}
	
	private static void applyTypefaceStyle(Typeface tf, TextView textView, int styleFlag) {
		Typeface target = null;
		// A styled variant is built only when tf's style differs; otherwise tf is used as it is.
		if (tf.getStyle() != styleFlag) {
			target = Typeface.create(tf, styleFlag);
		} else {
			target = tf;
		}
		textView.setTypeface(target);
	}
}
