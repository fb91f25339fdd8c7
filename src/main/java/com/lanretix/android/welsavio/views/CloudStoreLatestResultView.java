/*
 * Builds the summary of one stored backup process. setProcessCode loads a ProcessResult from
 * CloudBackupPrefs, puts the formatted process time in the title and the backup method in the
 * value text. It then refills the content layout with one CloudStoreLatestResultItemView per
 * auto-backup target that has both a result and a dialog result not marked DISABLE. When no target
 * qualifies, a single row shows the header for the process's error code instead. The link text
 * handed to each row opens ProcessErrorActivity and records an analytics event for the tapped
 * row's target.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudStoreLatestResultItemBinding;
import app.ui.binding.LatestResultBinding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.activities.commons.processerror.ProcessErrorActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.preferences.ProcessResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.lanretix.android.welsavio.R;

public class CloudStoreLatestResultView extends LinearLayout {
    LatestResultBinding binding;

    /**
     * Reads the second underscore-separated part of code and compares it with the string form of
     * AUTO_BACKUP's value. The code must have at least two parts, otherwise process[1] throws
     * ArrayIndexOutOfBoundsException. With split limit 0, trailing empty parts are dropped, so a
     * code that ends right after its first underscore also throws.
     */
    private boolean isAutoBackup(String code) {
        String[] process = code.split("_", 0);
        String targetCode = process[1];

        return Objects.equals(targetCode, BackupStatus.BackupType.AUTO_BACKUP.getValue().toString());
    }

    /**
     * Targets without a case send no event.
     */
    private void logClick(BackupTarget target) {
        switch (target) {
            case CALENDAR:
                AnalyticsTracker.trackEvent("【Click】カレンダー内容を確認する", "【内容を確認する】", null);
                break;
            case IMAGE:
                AnalyticsTracker.trackEvent("【Click】写真内容を確認する", "【内容を確認する】", null);
                break;
            case VIDEO:
                AnalyticsTracker.trackEvent("【Click】動画内容を確認する", "【内容を確認する】", null);
                break;
            case SMS:
                AnalyticsTracker.trackEvent("【Click】プラスメッセージ内容を確認する", "【内容を確認する】", null);
                break;
            case ADDRESS_BOOK:
                AnalyticsTracker.trackEvent("【Click】アドレス帳内容を確認する", "【内容を確認する】", null);
                break;
            case MAIL:
                AnalyticsTracker.trackEvent("【Click】メール内容を確認する", "【内容を確認する】", null);
                break;
        }
    }

    /**
     * Wraps every occurrence of the keyword in the localized link string with the same
     * ClickableSpan; processCode is captured for ProcessErrorActivity.
     */
    private SpannableString createLinkText(Context context, String processCode) {
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The target is read from the tapped text view, which bindTarget set through
                // setTarget, so the span needs no target of its own; taps on any other view type
                // are ignored.
                if (!(view instanceof CVPBFontTextViewImpl)) {
                    return;
                }

                CVPBFontTextViewImpl viewImpl = (CVPBFontTextViewImpl)view;
                BackupTarget target = viewImpl.getTarget();
                logClick(target);
                // The cast requires this view's context to be an Activity.
                ProcessErrorActivity.startActivity((Activity)context, BackupStatus.StorageType.CLOUD, BackupStatus.BackupType.AUTO_BACKUP, processCode, target.toModuleType());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }

        };

        SpannableString spannable = new SpannableString(context.getString(R.string.cloud_store_latest_result_view_spannable));
        String keyword = "こちら";
        // The keyword has no regex metacharacters, so the pattern matches it literally.
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(spannable);
        while(matcher.find()) {
            spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Does nothing before inflation, without a context, or when no stored result exists for
     * processCode.
     */
    public void setProcessCode(String processCode) {
        if (binding == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        CloudBackupPrefs prefs = CloudBackupPrefs.getInstance(context);

        ProcessResult processResult = prefs.loadInfoWithResults(processCode);
        if (processResult == null) {
            return;
        }

        // The stored process code is parsed as epoch milliseconds for the title, so it must be a
        // decimal long; it is also the code later passed to ProcessErrorActivity.
        String backupTime = processResult.getProcessCode();
        DateFormat formatter = new SimpleDateFormat(context.getString(R.string.cloud_store_latest_result_view_formatter), Locale.getDefault());
        binding.titleView.setText(formatter.format(new Date(Long.parseLong(backupTime))));

        // The method label comes from the processCode argument, not from the stored code.
        String backupMethod = isAutoBackup(processCode) ? context.getString(R.string.cloud_store_latest_result_view_backup_method) : context.getString(R.string.cloud_store_latest_result_view_backup_method_2);
        String valueText = context.getString(R.string.cloud_store_latest_result_view_value_text, backupMethod);
        binding.valueView.setText(valueText);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Clears rows from an earlier call so that repeated calls do not stack them.
        binding.contentLayout.removeAllViews();

        BackupTarget[] targets = BackupTarget.valuesOfCloudAutoBackup();

        // Stays true only while no row has been added; the first qualifying target clears it.
        boolean showErrorContent = true;

        for (BackupTarget target : targets) {
            if (target == null)
                continue;

            BackupResult result = null;
            DialogResult dialog = null;

            switch (target) {
                case IMAGE:
                    result = processResult.getImageResult();
                    dialog = processResult.getImageError();
                    break;
                case VIDEO:
                    result = processResult.getVideoResult();
                    dialog = processResult.getVideoError();
                    break;
                case CALENDAR:
                    result = processResult.getCalendarResult();
                    dialog = processResult.getCalendarError();
                    break;
                case MAIL:
                    result = processResult.getMailResult();
                    dialog = processResult.getEmailError();
                    break;
                case SMS:
                    result = processResult.getSmsResult();
                    dialog = processResult.getSmsError();
                    break;
                case ADDRESS_BOOK:
                    result = processResult.getAddressResult();
                    dialog = processResult.getAddressError();
                    break;
            }

            // DISABLE targets, and targets missing either result, are left out entirely. Each row
            // gets its own link text built from backupTime.
            if ((null != result) && (null != dialog) && (dialog.getDialogErrorType() != DialogResult.DialogErrorType.DISABLE)) {
                SpannableString errorMessageString = createLinkText(context, backupTime);

                // Inflated without attaching, so the row can be bound before addView.
                CloudStoreLatestResultItemBinding itemBinding = CloudStoreLatestResultItemBinding.inflate(inflater, binding.contentLayout, false);
                CloudStoreLatestResultItemView itemView = itemBinding.getRoot();

                itemView.bindTarget(target, result, dialog, errorMessageString);

                binding.contentLayout.addView(itemView);
                showErrorContent = false;
            }
        }

        // Reached when every target was skipped. setErrorCode returns early on a null code and
        // shows no header for an unknown one, leaving that row's header as inflated.
        if (showErrorContent) {
            String errorCode = processResult.getErrorCode();

            CloudStoreLatestResultItemBinding itemBinding = CloudStoreLatestResultItemBinding.inflate(inflater, binding.contentLayout, false);
            CloudStoreLatestResultItemView itemView = itemBinding.getRoot();

            itemView.setErrorCode(errorCode);

            binding.contentLayout.addView(itemView);
        }
    }

    public CloudStoreLatestResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudStoreLatestResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = LatestResultBinding.bind(this);
    }
}
