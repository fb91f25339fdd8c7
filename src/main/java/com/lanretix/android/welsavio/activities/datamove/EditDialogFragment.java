/*
 * newInstance puts the title, starting text and request code into the arguments and keeps the
 * listener in a field; onCreateDialog builds an AlertDialog around a single-line EditText. The OK
 * and cancel buttons and onCancel all go through report, which calls the listener at most once per
 * instance.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Asks for one line of text, such as an album name. The title and the starting text come from
 * the caller; the listener gets the entered text, or canceled true when the dialog is closed
 * another way. The listener is held only by this instance, so a recreated dialog reports nothing.
 */
public class EditDialogFragment extends DialogFragment {

    public static final String TAG = "EditDialogFragment";

    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TEXT = "key_text";
    private static final String KEY_REQUEST_CODE = "key_request_code";

    public interface Listener {
        void onResult(int requestCode, boolean canceled, String text);
    }

    /**
     * Not kept in the arguments; while it is null, report drops every result.
     */
    private Listener listener = null;
    /**
     * Set by the first report, so whichever path reports first wins and later ones send nothing.
     */
    private boolean reported = false;

    public static EditDialogFragment newInstance(String title, String text, Fragment target, int requestCode, Listener listener) {
        EditDialogFragment fragment = new EditDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Captured by the button lambdas so they report with the caller's code.
        final int requestCode = args.getInt(KEY_REQUEST_CODE);
        final EditText editText = new EditText(requireContext());
        editText.setSingleLine(true);
        editText.setText(args.getString(KEY_TEXT));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(KEY_TITLE))
                .setView(editText)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> report(requestCode, false, editText.getText().toString()))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> report(requestCode, true, null))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog, for example with back, reports canceled with null text, just as
        // the cancel button does.
        report(requireArguments().getInt(KEY_REQUEST_CODE), true, null);
    }

    private void report(int requestCode, boolean canceled, String text) {
        if (reported || listener == null) {
            return;
        }
        reported = true;
        listener.onResult(requestCode, canceled, text);
    }
}
