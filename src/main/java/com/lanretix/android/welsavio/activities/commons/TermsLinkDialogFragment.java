/*
 * Shows a fixed dialog whose title, message and button labels all come from string resources, with
 * the message's link word made tappable. inflateBinding builds the message through
 * setSpannableStyle and enables LinkMovementMethod so the spans receive taps. The positive and
 * cancel buttons dismiss the dialog, then report to callback with requestCode and callbackArgs.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.DialogLinkMessageBinding;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.lanretix.android.welsavio.R;

public class TermsLinkDialogFragment extends MessageDialogFragment3 {
    public TermsLinkDialogFragment() {
        super(true);
    }

    DialogLinkMessageBinding binding = null;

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
     * No arguments are set; the target fragment and request code are the only configuration.
     */
    public static MessageDialogFragment3 newInstance(Fragment target, int requestCode) {
        TermsLinkDialogFragment fragment = new TermsLinkDialogFragment();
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
        binding = DialogLinkMessageBinding.inflate(inflater);

        binding.titleText.setText(R.string.terms_link_dialog_title_text);
        binding.positiveButton.setText(R.string.terms_link_dialog_positive_button);
        binding.negativeButton.setText(R.string.dialog_cancel);
        binding.messageText.setText(setSpannableStyle(getString(R.string.terms_link_dialog_message_text)));
        // Without this movement method, the ClickableSpan set in setSpannableStyle would not
        // respond to taps.
        binding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.positiveButton.setOnClickListener(this::onPositiveClicked);
        binding.negativeButton.setOnClickListener(this::onNegativeClicked);

        return binding.getRoot();
    }

    // Makes every occurrence of the link word clickable; tapping it opens the Wi-Fi settings.
    private SpannableString setSpannableStyle(String message) {
        final SpannableString result = new SpannableString(message);
        // The pattern is matched as literal text in the message resource; if the message lacks it,
        // no span is added and the text is not clickable.
        final Pattern pattern = Pattern.compile("\u3053\u3061\u3089");
        final Matcher matcher = pattern.matcher(result);

        while (matcher.find()) {
            result.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link color comes from R.color.link_text, and the underline is removed.
                    ds.setColor(getResources().getColor(R.color.link_text));
                    ds.setUnderlineText(false);
                }
            },matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }
}
