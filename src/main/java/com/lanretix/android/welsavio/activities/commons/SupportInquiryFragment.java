/*
 * Dialog that formats a message from an app name and an action phrase, and turns a fixed phrase
 * inside it into a link. onCreateView builds its own two-text layout from the arguments set by
 * newInstance. The action phrase is chosen by storage target and backup-versus-restore. Each match
 * of the link phrase gets a ClickableSpan that opens the support page in a custom tab. The title
 * view, labelled as a close button, dismisses the dialog and reports onPositive.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.contacts.StorageUtils;
import app.ui.binding.TwoTextBinding;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.SettingsHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportInquiryFragment extends ConfirmDialogFragment {

    private static final String PREF_APP_NAME = "appNameStr";
    private static final String PREF_IS_BACKUP = "isBackup";
    private static final String PREF_ACTION_TYPE = "actionType";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view here instead of through bindContent, so the parent's layout and button
        // wiring are not used. With no arguments, only the title text is set and no click listener
        // is attached.
        final TwoTextBinding binding = TwoTextBinding.inflate(inflater);
        binding.title.setText(getString(R.string.common_close));
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return binding.getRoot();
        }
        final String appName = bundle.getString(PREF_APP_NAME);
        final boolean isBackup = bundle.getBoolean(PREF_IS_BACKUP);
        // A null action type becomes "null" because a switch on a null String throws
        // NullPointerException. Any value other than "sd" or "cloud" leaves actionStr empty.
        String moveTo = bundle.getString(PREF_ACTION_TYPE);
        if (moveTo == null) {
            moveTo = "null";
        }
        String actionStr = "";
        switch (moveTo) {
            case "sd":
                actionStr = getString(isBackup ? R.string.word_app_sd_backup_action : R.string.word_app_sd_restore_action);
                break;
            case "cloud":
                actionStr = getString(isBackup ? R.string.word_app_cloud_backup_action : R.string.word_app_cloud_restore_action);
                break;
        }
        readRequestCode(savedInstanceState);

        // appName is passed for the first two format arguments and actionStr for the third.
        final SpannableString subtitle = new SpannableString(getString(R.string.au_message_backup_zip_upload_fail_b2a, appName, appName, actionStr));
        Pattern pattern = Pattern.compile("お問い合わせページ");
        Matcher matcher = pattern.matcher(subtitle);

        // Each occurrence of the phrase gets its own span, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link. If the message lacks the phrase, no link is
        // added.
        while (matcher.find()) {
            subtitle.setSpan(new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    try {
                        StorageUtils.openCustomTab(getContext(), SettingsHolder.getInstance().getUrl("au_support_inquiry_page"));
                    } catch (Throwable e) {
                        DebugLog.error(e);
                    }
                }

                @Override
                public void updateDrawState(@NonNull final TextPaint ds) {
                    // Draws the link in the app's blue without an underline, replacing
                    // ClickableSpan's default styling.
                    ds.setColor(getResources().getColor(R.color.az_blue_100));
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        binding.subtitle.setText(subtitle);
        // Without LinkMovementMethod the spans would not respond to taps.
        binding.subtitle.setMovementMethod(LinkMovementMethod.getInstance());

        binding.title.setOnClickListener(this::onSupportClick);
        return binding.getRoot();
    }

    public static SupportInquiryFragment newInstance(final String appName, final boolean isBackup, final String actionType) {
        final Bundle args = new Bundle();
        args.putString(PREF_APP_NAME, appName);
        args.putBoolean(PREF_IS_BACKUP, isBackup);
        args.putString(PREF_ACTION_TYPE, actionType);
        final SupportInquiryFragment fragment = new SupportInquiryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The close-labelled title reports onPositive, not onNegative, after dismissing.
     */
    private void onSupportClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onPositive(requestCode, callbackArgs);
        }
    }
}
