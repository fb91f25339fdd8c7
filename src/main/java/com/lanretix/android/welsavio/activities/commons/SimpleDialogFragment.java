/*
 * Shows a fixed two-button layout that takes no arguments; each button click dismisses the dialog,
 * then goes to callback's onPositive or onNegative with requestCode and callbackArgs.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.SimpleDialogBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * ボタンが二つあるだけのダイアログ。
 */
public class SimpleDialogFragment extends MessageDialogFragment3 {
    public SimpleDialogFragment() {
        super(true);
    }

    SimpleDialogBinding binding = null;

    /**
     * If callback is null, the click only dismisses the dialog.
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
     * Sets no arguments, so the layout's own texts are shown; the request code travels with the
     * target fragment.
     */
    public static MessageDialogFragment3 newInstance(Fragment target, int requestCode) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setTargetFragment(target, requestCode);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readRequestCode(savedInstanceState);
        return createBareDialog();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        binding = SimpleDialogBinding.inflate(inflater);

        // Only the listeners are set here; the button labels come from the layout.
        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setOnClickListener(this::onNegativeClicked);

        return binding.getRoot();
    }
}
