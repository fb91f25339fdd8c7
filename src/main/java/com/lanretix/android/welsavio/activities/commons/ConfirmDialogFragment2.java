/*
 * Shows a title, a message and two buttons whose string resource ids newInstance stores in the
 * arguments; inflateBinding reads them back and wires the buttons. Either click dismisses the
 * dialog, then reports positive or negative to callback with requestCode and callbackArgs.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.DialogTitleMessageBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 選択ダイアログ。
 */
public class ConfirmDialogFragment2 extends MessageDialogFragment3 {
    public ConfirmDialogFragment2() {
        super(true);
    }

    /**
     * Holds the inflated layout only from inflateBinding until onDestroyView; it is null before and after.
     */
    DialogTitleMessageBinding binding = null;

    /**
     * Dismisses first, then notifies callback if one is set; with a null callback, a click only
     * closes the dialog.
     */
    private void onPositiveClicked(View view) {
        dismissSafely();
        if (callback != null) {
            callback.onPositive(requestCode, callbackArgs);
        }
    }

    private void onNegativeClicked(View view) {
        dismissSafely();
        if (callback != null) {
            callback.onNegative(requestCode, callbackArgs);
        }
    }

    /**
     * Each id must be a string resource id, because inflateBinding passes all four to
     * setText(int).
     */
    public static ConfirmDialogFragment2 newInstance(int title, int message, int positive, int negative, Fragment target, int requestCode) {
        final Bundle bundle = new Bundle();
        bundle.putInt("key_title", title);
        bundle.putInt("key_message", message);
        bundle.putInt("key_positive", positive);
        bundle.putInt("key_negative", negative);

        final ConfirmDialogFragment2 fragment = new ConfirmDialogFragment2();
        // The target and requestCode are held through setTargetFragment, not in the arguments
        // bundle.
        fragment.setTargetFragment(target, requestCode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here keeps the views from being held after onDestroyView.
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readRequestCode(savedInstanceState);
        return createBareDialog();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        binding = DialogTitleMessageBinding.inflate(inflater);

        Bundle bundle = getArguments();
        // Without arguments the views keep their layout defaults and neither button gets a click
        // listener.
        if (bundle == null) {
            return binding.getRoot();
        }

        int title = bundle.getInt("key_title");
        int message = bundle.getInt("key_message");
        int positive = bundle.getInt("key_positive");
        int negative = bundle.getInt("key_negative");

        binding.titleText.setText(title);
        binding.messageText.setText(message);
        binding.positiveButton.setText(positive);
        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setText(negative);
        binding.negativeButton.setOnClickListener(this::onNegativeClicked);

        return binding.getRoot();
    }
}
