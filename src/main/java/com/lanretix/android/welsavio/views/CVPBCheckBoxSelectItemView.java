/*
 * Variant of SimpleCheckBoxSelectItemView whose initViews binds its holder from the
 * CheckBoxSelectItemBinding layout.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CheckBoxSelectItemBinding;

import android.content.Context;
import android.util.AttributeSet;

public class CVPBCheckBoxSelectItemView extends SimpleCheckBoxSelectItemView {

    public CVPBCheckBoxSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CVPBCheckBoxSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** {@inheritDoc} */
    @Override
    protected void initViews() {
        CheckBoxSelectItemBinding viewHolder = CheckBoxSelectItemBinding.bind(this);
        // The binding has nothing for the fifth slot, so null is passed there. Any code reading
        // that ItemViews field for this view must allow null.
        bindViews(new ItemViews(
                viewHolder.root,
                viewHolder.checkBox,
                viewHolder.icon,
                viewHolder.title,
                null,
                viewHolder.textButton,
                viewHolder.textButtonTitle)
        );
    }
}
