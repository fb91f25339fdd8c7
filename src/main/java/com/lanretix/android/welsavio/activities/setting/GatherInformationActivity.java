/*
 * Screen that lets the user stop or keep the app's information gathering, with a privacy text in
 * which each keyword match is a tappable link to the remote policy page. Stopping sends a stop to
 * WorkerIntentService, sets the stopped flag and clears gathered data in WelsavioPreferences. It
 * then finishes and removes every app task and starts TopActivity with CLEAR_TOP and a finish_top
 * extra. Keep and toolbar back just finish. preferences is set in onCreate only after the toolbar
 * is bound, and both the link and the stop button read it.
 */
package com.lanretix.android.welsavio.activities.setting;

import app.contacts.StorageUtils;
import app.ui.binding.RelativeRowBinding;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.WorkerIntentService;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.lanretix.android.welsavio.R;

public class GatherInformationActivity extends ToolbarActivity implements DataDefenderToolbar.ToolbarListener {
    private WelsavioPreferences preferences;

    /**
     * Static accessor through which the ClickableSpan reads preferences.
     */
    static WelsavioPreferences getPreferences(GatherInformationActivity activity) {
        return activity.preferences;
    }

    private SpannableString buildPrivacyText(int resId) {
        String full = getString(resId);
        SpannableString spannable = new SpannableString(full);
        String keyword = getString(R.string.gather_information_keyword);
        // The keyword is compiled as a regular expression, so any regex metacharacters in it act
        // as pattern syntax. Each match gets its own span; a keyword that appears twice gives two
        // links to the same policy URL.
        Matcher matcher = Pattern.compile(keyword).matcher(spannable);
        while (matcher.find()) {
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of a
            // match is not part of the link.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    try {
                        StorageUtils.openCustomTab(GatherInformationActivity.this, getPreferences(GatherInformationActivity.this).getRemotePolicy());
                    } catch (Throwable t) {
                        Logger.logError(t);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The resource link color with no underline replaces the default link look.
                    ds.setColor(getResources().getColor(R.color.link_text));
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), 33);
        }
        return spannable;
    }

    private void onStopCollectionClick(View view) {
        stopCollectingInfo();
    }

    private void onKeepCollectionClick(View view) {
        keepCollectingInfo();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, GatherInformationActivity.class);
        context.startActivity(intent);
    }

    void keepCollectingInfo() {
        AnalyticsTracker.trackEvent("【Click】停止しない", "【情報取得機能を停止しない】", null);
        finish();
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton b) {
        if (b == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    void stopCollectingInfo() {
        AnalyticsTracker.trackEvent("【Click】情報取得機能を停止する", "【情報取得機能を停止】", null);
        WorkerIntentService.sendStop(this);
        // The flag is written and gathered data set to an empty string only after the stop is sent
        // to the service.
        preferences.setInfoGatheringStopped(true);
        preferences.setInfoGatheringData("");
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getAppTasks is checked for null before looping, and each of this app's tasks, including
        // the current one, is finished and removed.
        if ((am != null) && (am.getAppTasks() != null)) {
            for (ActivityManager.AppTask at : am.getAppTasks()) {
                at.finishAndRemoveTask();
            }
        }
        // TopActivity is started from the application context with CLEAR_TOP and the finish_top
        // extra after the tasks are removed.
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("finish_top", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeRowBinding binding = RelativeRowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(binding.includedLayout.getRoot(), null));
        updateOrientation();

        DataDefenderToolbar tb = bindToolbar();
        // Returning here leaves preferences null and both buttons without listeners.
        if (tb == null) {
            return;
        }

        tb.setTitle(R.string.gather_information_title);
        tb.setOnToolbarListener(this);
        tb.setRefreshButtonVisible(false);
        preferences = WelsavioPreferences.getInstance(this);
        binding.valueText.setText(buildPrivacyText(R.string.gather_information_value_text));
        binding.valueText.setMovementMethod(LinkMovementMethod.getInstance());
        binding.titleText.setOnClickListener(this::onStopCollectionClick);
        binding.subtitleText.setOnClickListener(this::onKeepCollectionClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView("情報取得機能");
    }

}
