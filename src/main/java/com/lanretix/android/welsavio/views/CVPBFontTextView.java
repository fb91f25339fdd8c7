/*
 * Text view drawn in the CVPB font that also implements Checkable, adding state_checked to its
 * drawable state so selectors can react to it. applyTypedArray reads bold, letter spacing and
 * line-spacing scale from typed-array indices 0, 1 and 2, recycles the array, then picks a
 * typeface. Regular and bold typefaces are cached in static fields, so every instance shares them
 * after the first load.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.lanretix.android.welsavio.commons.FontStyle;

public class CVPBFontTextView extends CustomFontTextView implements Checkable {
	
	/**
	 * Static caches shared by all instances; once set they are never reloaded.
	 */
	private static Typeface defaultTypeface;
	private static Typeface boldTypeface;
	
	public CVPBFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CVPBFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/* implementation for Checkable interface */
	private boolean checked = false;
	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
	/** {@inheritDoc} */
	@Override
	public boolean isChecked() {
		return this.checked;
	}

	/** {@inheritDoc} */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // extraSpace + 1 reserves room for the checked state merged below.
	    final int[] stateSet = super.onCreateDrawableState(extraSpace + 1);
	    if (this.isChecked()){
	        View.mergeDrawableStates(stateSet, CHECKED_STATE);
	    }
	    return stateSet;
	}

	/** {@inheritDoc} */
	@Override
	public void setChecked(boolean checked) {
	    // Returning early skips refreshing the drawable state when nothing changes.
	    if (this.checked == checked) {
	        return;
	    }
	    this.checked = checked;
	    this.refreshDrawableState();
	}

	/** {@inheritDoc} */
	@Override
	public void toggle() {
	    this.setChecked(!this.checked);
	}


    /** {@inheritDoc} */
    @Override
    protected void applyTypedArray(TypedArray a) {
        // Values are read by position before recycle, because the TypedArray cannot be used after
        // it is recycled.
        final boolean isBold = a.getBoolean(0, false);
        final float lineSpacingScale = a.getFloat(2, 0.5f);
        final float letterSpacing = a.getFloat(1, 0.0f);
        a.recycle();

        final Context context = getContext();
        Typeface typeface;
        // In the layout editor no font is loaded: the default typeface is taken from the view's
        // current one, and bold is derived from it with Typeface.create.
        if (isInEditMode()) {// for Design
            typeface = defaultTypeface;
            if (typeface == null) {
                defaultTypeface = getTypeface();
                typeface = boldTypeface;
            }
            if (isBold) {
                if (boldTypeface == null) {
                    boldTypeface = Typeface.create(defaultTypeface, Typeface.BOLD);
                }
                typeface = boldTypeface;
            }
        } else {// for Runtime
            if (isBold) {
                if (boldTypeface == null){
                    // Loaded only on first use; later bold views reuse the cached instance.
                    boldTypeface = loadTypeface(context, FontStyle.CVPB, true);
                }
                typeface = boldTypeface;
            } else {
                if (defaultTypeface == null) {
                    defaultTypeface = loadTypeface(context, FontStyle.CVPB, false);
                }
                typeface = defaultTypeface;
            }
        }
        // for both Design and Runtime
        if ((typeface != null)) {
            setTypeface(typeface);
        }
        // Extra spacing equals text size times the scale, with the multiplier at 1.0. For example,
        // 20 px text with the default 0.5 gets 10 px extra.
        setLineSpacing(getTextSize() * lineSpacingScale, 1.0f);
        setLetterSpacing(letterSpacing);
    }
}
