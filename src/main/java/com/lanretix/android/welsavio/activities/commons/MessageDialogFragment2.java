/*
 * Shows a message, an optional value row and up to three buttons, all set from the arguments
 * bundle. The message comes from messageStr or else the messageRes string resource, and it is
 * rendered as HTML with clickable links only when an "<a href=" comes before a "</a>". The
 * negative and option buttons appear only when their keys are present. Each button dismisses the
 * dialog and reports positive, negative or neutral to callback with requestCode and callbackArgs,
 * which is read from the "bundle" argument.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.MessageDialogBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.R;

/**
 * リンク付きの選択ダイアログ。
 */
public class MessageDialogFragment2 extends MessageDialogFragment3 {
    public MessageDialogFragment2() {
        super(true);
    }

    MessageDialogBinding binding = null;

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

    private void onOptionClicked(View view) {
        dismissSafely();
        if (callback != null) {
            callback.onNeutral(requestCode, callbackArgs);
        }
    }

    /**
     * Stores only messageRes, valueStr, positiveId and negativeId. A dialog built only from these
     * always shows the negative button, never the option button, and has a null "bundle" argument.
     */
    public static MessageDialogFragment2 newInstance(int message, String value, int positiveId, int negativeId, Fragment target, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("messageRes", message);
        bundle.putString("valueStr", value);
        bundle.putInt("positiveId", positiveId);
        bundle.putInt("negativeId", negativeId);

        final MessageDialogFragment2 fragment = new MessageDialogFragment2();
        fragment.setTargetFragment(target, requestCode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // callbackArgs is loaded here and again in inflateBinding, from the same argument.
            callbackArgs = bundle.getParcelable("bundle");
        }

        readRequestCode(savedInstanceState);
        return createBareDialog();
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        binding = MessageDialogBinding.inflate(inflater, container, false);
        String messageStr = null;
        // -1 means no message resource. R.string.dialog_ok is the positive label used when no bundle or
        // key supplies one.
        int messageId = -1;
        String value = null;
        int positiveId = R.string.dialog_ok;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A present messageStr takes precedence over messageRes.
            messageStr = bundle.getString("messageStr", null);
            messageId = bundle.getInt("messageRes", -1);
            value = bundle.getString("valueStr", null);
            positiveId = bundle.getInt("positiveId", R.string.dialog_ok);
            callbackArgs = bundle.getParcelable("bundle");
        }

        if (messageStr == null && messageId != -1) {
            messageStr = getString(messageId);
        }

        if (StringUtils.isNotEmpty(messageStr)) {
            // メッセージに aタグ が含まれる場合は HTML として表示し、リンクを有効にする。
            // aタグの存在確認
            int idx = messageStr.indexOf("<a href=");
            int idxLast = messageStr.indexOf("</a>");
            // Example: "see <a href=\"x\">here</a>" gives idx 4 and a larger idxLast, so it is
            // parsed as HTML. A string with "</a>" but no "<a href=", or with "</a>" first, is
            // shown as plain text.
            if (idx < 0 || idxLast <= 0 || idx >= idxLast) {
                binding.messageText.setText(messageStr);
            } else {
                binding.messageText.setText(Html.fromHtml(messageStr));
                // LinkMovementMethod makes taps on the parsed link spans open them.
                binding.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // An empty or missing value hides the whole value row.
        if (StringUtils.isEmpty(value)) {
            binding.valueLayout.setVisibility(View.GONE);
        } else {
            binding.valueText.setText(value);
            binding.valueLayout.setVisibility(View.VISIBLE);
        }

        binding.positiveButton.setText(positiveId);
        binding.positiveButton.setOnClickListener(this::onPositiveClicked);

        if (bundle != null && bundle.containsKey("negativeId")) {
            // The key is known to be present here, so the cancel default applies only if the
            // stored value is not an int.
            int negativeId = bundle.getInt("negativeId", R.string.dialog_cancel);
            binding.negativeButton.setText(negativeId);
            binding.negativeButton.setOnClickListener(this::onNegativeClicked);
        } else {
            binding.negativeButton.setVisibility(View.GONE);
        }

        if (bundle != null && bundle.containsKey("optionId")) {
            binding.optionButton.setVisibility(View.VISIBLE);
            int optionId = bundle.getInt("optionId", R.string.message_dialog_option_id);
            binding.optionButton.setText(optionId);
            binding.optionButton.setOnClickListener(this::onOptionClicked);
        } else {
            binding.optionButton.setVisibility(View.GONE);
        }

        return binding.getRoot();
    }
}
