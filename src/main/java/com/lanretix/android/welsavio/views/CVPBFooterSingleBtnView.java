/*
 * Footer holding a single label button that is bound on inflation. setEnabled, setOnClickListener
 * and setText forward to that label and are ignored until onFinishInflate has bound it.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.SingleButtonFooterBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CVPBFooterSingleBtnView extends RelativeLayout {

    SingleButtonFooterBinding binding = null;

    public CVPBFooterSingleBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CVPBFooterSingleBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = SingleButtonFooterBinding.bind(this);
    }


    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        if (binding == null) {
            return;
        }
        // Only the label changes. super.setEnabled is not called, so the layout's own enabled
        // state stays as it was.
        binding.labelText.setEnabled(enabled);
    }

    /** {@inheritDoc} */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the label, not on this layout. A call made before inflation is
        // dropped, not kept for later.
        if (binding == null) {
            return;
        }
        binding.labelText.setOnClickListener(l);
    }


    public void setText(int resId) {
        if (binding == null) {
            return;
        }
        binding.labelText.setText(resId);
    }
}
