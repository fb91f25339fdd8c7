/*
 * Shows a guide screen for the separate SD card backup app, with a layout that depends on whether
 * that app is installed. onCreate builds the view and toolbar, then wires both buttons to
 * AppLauncher.launchAusdbackup. updateButtons picks the message text and which of the two buttons
 * is visible. It runs again on every resume, so the screen follows an install made while it was in
 * the background.
 */
package com.lanretix.android.welsavio.activities.others;

import app.ui.binding.ScrollImageBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.ausdbackup.process.sdbackup.AppLauncher;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

public class IntroduceAuSdBackupActivity extends ToolbarActivity
{
    ScrollImageBinding binding = null;
    /**
     * この画面を起動する
     */
    public static void start(@NonNull Context context)
    {
        Intent intent = new Intent(context, IntroduceAuSdBackupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = ScrollImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(binding.includedLayout.getRoot(), null));
        updateOrientation();
        final DataDefenderToolbar toolbar = bindToolbar();
        // If no toolbar is bound, setup stops here: the click listeners are never attached, and
        // the buttons keep their layout state until updateButtons runs from onResume.
        if (toolbar == null) return;
        toolbar.setTitle(R.string.sd_card_dedicated_backup_title);
        toolbar.setRefreshButtonVisible(false);
        binding.titleText.setOnClickListener(this::onOpenSdCardClick);
        binding.icon.setOnClickListener(this::onDownloadClick);
        updateButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.trackScreenViewIndexed("ＳＤカード専用・データお預かりアプリのご案内", 34,
                                                AppLauncher.isAusdbackupInstalled(this) ? "1" : "0");
        updateButtons();
    }

    private void onOpenSdCardClick(View view)
    {
        AnalyticsTracker.trackEvent("【Click】SDカード専用を開く",
                "【SDカード専用を開く】", null);
        AppLauncher.launchAusdbackup(this);
    }

    private void onDownloadClick(View view)
    {
        AnalyticsTracker.trackEvent("【Click】SDカード専用をダウンロード",
                "【SDカード専用をダウンロード】", null);
        // The download icon makes the same launchAusdbackup call as the open button; only the
        // tracked event differs.
        AppLauncher.launchAusdbackup(this);
    }

    private void updateButtons()
    {
        // binding is null only before onCreate has inflated the layout.
        if (binding == null)
        {
            return;
        }
        boolean isInstalled = AppLauncher.isAusdbackupInstalled(this);
        // When installed, this shows the open-app message and the open button and hides the
        // download icon; otherwise it does the reverse and shows the install description.
        if (isInstalled)
        {
            binding.messageText.setText(R.string.sd_card_dedicated_backup_description_open_app);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.icon.setVisibility(View.GONE);
        }
        else
        {
            binding.messageText.setText(R.string.sd_card_dedicated_backup_description);
            binding.titleText.setVisibility(View.GONE);
            binding.icon.setVisibility(View.VISIBLE);
        }
    }
}
