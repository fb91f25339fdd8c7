/*
 * Base for confirmation dialogs. Subclasses pass a TextView to setupConfirmButton, which labels it
 * OK and wires it so that a tap first dismisses the dialog and then, if a listener was registered,
 * reports BUTTON_POSITIVE to it.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.talrino.BaseDialogFragment;
import app.ui.binding.FourTextBinding;
import com.lanretix.android.welsavio.R;

public abstract class AbstractConfirmFragment extends BaseDialogFragment {
    protected DialogInterface.OnClickListener clickListener = null;

    public AbstractConfirmFragment() {
        super(true);
    }

    private void onConfirmClicked(View view) {
        dismissAllowingStateLoss();
        // The listener gets a null dialog argument, so it must rely only on the button code.
        if(clickListener != null)
            clickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    protected void setupConfirmButton(TextView button) {
        button.setText(R.string.dialog_ok);
        button.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    protected void bindContent(FourTextBinding binding) {
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }
}
