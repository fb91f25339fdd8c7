/*
 * Confirmation dialog whose message and button labels come from its arguments: a message string or
 * resource, a positive button that is always shown, and negative and option buttons that appear
 * only when their keys are present. Each button dismisses the dialog and then reports to the
 * inherited callback with the request code and the bundle stored under "bundle".
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.FourTextBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.StringUtils;

public class ConfirmDialogFragment extends MessageDialogFragment3 {

    public ConfirmDialogFragment() {
        super(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // callbackArgs is also set in bindContent from the same "bundle" entry, so the click
        // handlers see the same value either way.
        Bundle args = getArguments();
        if (args != null) {
            callbackArgs = (Bundle) args.getParcelable("bundle");
        }

        readRequestCode(savedInstanceState);
        return createBareDialog();
    }

    /**
     * Each handler calls dismiss() first and then the callback, which may be null.
     */
    private void onPositiveClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onPositive(requestCode, callbackArgs);
        }
    }

    private void onNegativeClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onNegative(requestCode, callbackArgs);
        }
    }

    private void onOptionClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onNeutral(requestCode, callbackArgs);
        }
    }

    @Override
    protected void bindContent(FourTextBinding binding) {
        Bundle args = getArguments();
        String messageStr = null;
        // -1 marks that no message resource was given. messageStr takes precedence, and the
        // resource is used only when the string is absent. For example, a null messageStr with
        // messageRes set gives getString(messageRes); with both missing, the message view is left
        // as it was.
        int messageRes = -1;
        int positiveId = R.string.common_ok;
        if (args != null) {
            messageStr = args.getString("messageStr", null);
            messageRes = args.getInt("messageRes", -1);
            positiveId = args.getInt("positiveId", R.string.common_ok);
            callbackArgs = (Bundle) args.getParcelable("bundle");
        }

        String message = messageStr;
        if (message == null && messageRes != -1) {
            message = getString(messageRes);
        }
        if (StringUtils.isString(message)) {
            int start = message.indexOf("<a href=");
            int end = message.indexOf("</a>");
            int font = message.indexOf("<font");
            // HTML is used when an "<a href=" starts before a "</a>", or when "<font" appears
            // anywhere in the message, including at index 0.
            if ((start >= 0 && end > 0 && start < end)
                    || (font >= 0)) {
                binding.fourth.setText(Html.fromHtml(message));
                binding.fourth.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                binding.fourth.setText(message);
            }
        }

        // The positive button is always bound. The other two depend on containsKey, so a key
        // stored with any value, even the default resource, still shows its button.
        binding.third.setText(positiveId);
        binding.third.setOnClickListener(view -> onPositiveClick(view));
        if (args != null && args.containsKey("negativeId")) {
            int negativeId = args.getInt("negativeId", R.string.common_cancel);
            binding.first.setText(negativeId);
            binding.first.setOnClickListener(view -> onNegativeClick(view));
        } else {
            binding.first.setVisibility(View.GONE);
        }
        if (args != null && args.containsKey("optionId")) {
            binding.second.setVisibility(View.VISIBLE);
            int optionId = args.getInt("optionId", R.string.common_option);
            binding.second.setText(optionId);
            binding.second.setOnClickListener(this::onOptionClick);
        } else {
            binding.second.setVisibility(View.GONE);
        }
    }

}
