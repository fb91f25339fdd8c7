package com.lanretix.android.welsavio.activities.aui.history;

import android.os.Bundle;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ConfirmDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;

/**
 * The one-time guide shown on the first visit to the address book backup history.
 */
public class AuiHistoryManualDialog extends ConfirmDialogFragment {

    public static MessageDialogFragment3 newInstance() {
        Bundle args = new Bundle();
        // The same text as the help screen's title, which the guide points to.
        args.putInt("messageRes", R.string.aui_history_help_title);
        args.putInt("positiveId", R.string.common_ok);
        AuiHistoryManualDialog dialog = new AuiHistoryManualDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
