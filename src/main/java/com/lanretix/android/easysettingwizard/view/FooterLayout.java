/*
 * A footer view that inflates a two-button layout into itself, stacks its children vertically, and
 * sets which of the left and right buttons show. That choice comes from a styled attribute or from
 * setButtonsVisibility. Both constructors inflate the binding before applyAttributes runs, because
 * applying the attribute touches the buttons. The click setters pass listeners straight to the
 * bound buttons.
 */
package com.lanretix.android.easysettingwizard.view;

import app.ui.binding.FooterLayoutBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.ResourceIdGroups;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.R;

public class FooterLayout extends LinearLayout {
    /**
     * Inflated once in the constructor and attached to this view; every button method goes through
     * it.
     */
    private final FooterLayoutBinding binding;

    public FooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.binding = FooterLayoutBinding.inflate(inflater, this, true);
        setOrientation(LinearLayout.VERTICAL);

        applyAttributes(context, attrs, defStyleAttr);
    }

    public FooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.binding = FooterLayoutBinding.inflate(inflater, this, true);
        setOrientation(LinearLayout.VERTICAL);

        // Without an explicit style argument, FooterLayoutStyle is passed both as the third
        // argument and as the default style resource.
        applyAttributes(context, attrs, R.style.FooterLayoutStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIdGroups.footerLayoutAttrs, defStyleAttr, R.style.FooterLayoutStyle);
        // getIndex returns the position within ResourceIdGroups.footerLayoutAttrs, not an attribute ID. Only
        // the entry at position 0 is handled, and it defaults to 0, meaning both buttons are
        // hidden.
        for(int index = 0; index<attributes.getIndexCount();index++) {
            try {
                int attrId = attributes.getIndex(index);

                if (attrId == 0) {
                    // A value outside 0 to 3 makes setButtonsVisibility throw
                    // IllegalArgumentException. The catch below logs it and leaves the buttons as
                    // the layout inflated them.
                    setButtonsVisibility(attributes.getInt(attrId, 0));
                }
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }
        // TypedArrayの参照の解放
        attributes.recycle();
    }

    public void setButtonsVisibility(int buttonsVisibility) {
        // 0:両方非表示, 1:右のみ非表示, 2:左のみ非表示, 3:両方表示
        switch (buttonsVisibility) {
            // INVISIBLE hides a button but keeps its space, so the other button stays in place.
            // Example: 2 hides the left button and shows the right one.
            case 3:
                binding.leftButton.setVisibility(View.VISIBLE);
                binding.rightButton.setVisibility(View.VISIBLE);
                break;

            case 2:
                binding.leftButton.setVisibility(View.INVISIBLE);
                binding.rightButton.setVisibility(View.VISIBLE);
                break;

            case 1:
                binding.leftButton.setVisibility(View.VISIBLE);
                binding.rightButton.setVisibility(View.INVISIBLE);
                break;

            case 0:
                binding.leftButton.setVisibility(View.INVISIBLE);
                binding.rightButton.setVisibility(View.INVISIBLE);
                break;

            default:
                // Any value other than 0 to 3, for example 4, is rejected rather than ignored.
                throw new IllegalArgumentException();
        }
    }

    public void setOnClickLeftListener(OnClickListener listener) {
        binding.leftButton.setOnClickListener(listener);
    }

    public void setOnClickRightListener(OnClickListener listener) {
        binding.rightButton.setOnClickListener(listener);
    }
}
