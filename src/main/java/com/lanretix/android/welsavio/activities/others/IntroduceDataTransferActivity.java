/*
 * Shows a guide screen for a separate data transfer app, switching between an open button and a
 * download icon depending on whether DataTransferHelper reports the app as installed. The static
 * createIntent builds the launch intent and copies in any given extras. onCreate sets up the view
 * and toolbar and wires the buttons, and onResume logs the screen and refreshes the buttons, so an
 * install made while away is reflected.
 */
package com.lanretix.android.welsavio.activities.others;

import app.ui.binding.DetailPanelBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import transfer.DataTransferHelper;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

public class IntroduceDataTransferActivity extends ToolbarActivity
{

    DetailPanelBinding binding = null;

    /**
     * データ移行アプリの紹介画面を開くIntentを作成する
     *
     * @param from Intentに追加するextras
     */
    public static Intent createIntent(@NonNull Context context, final @Nullable Bundle from)
    {
        Intent intent = new Intent(context, IntroduceDataTransferActivity.class);
        // A null bundle yields a plain intent with no extras.
        if (from != null)
        {
            intent.putExtras(from);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DetailPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(binding.headerBinding.getRoot(), null));
        updateOrientation();
        final DataDefenderToolbar toolbar = bindToolbar();
        // Without a toolbar, setup ends before the listeners are attached; the buttons are then
        // refreshed only from onResume.
        if (toolbar == null) return;
        toolbar.setTitle(R.string.data_transfer_title);
        toolbar.setRefreshButtonVisible(false);

        binding.titleText.setOnClickListener(this::onOpenAppClick);
        binding.leftIcon.setOnClickListener(this::onDownloadClick);
        updateButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.trackScreenViewIndexed("データ移行_データお引っ越しアプリの紹介", 33,
                                                DataTransferHelper.isDataTransferInstalled(this) ? "1" : "0");
        updateButtons();
    }

    private void onDownloadClick(View view)
    {
        AnalyticsTracker.trackEvent("【Click】データお引っ越しアプリをダウンロード",
                "【データお引っ越しアプリをダウンロード】", null);
        // The download icon passes true and the open button passes false; the helper decides what
        // each value launches.
        DataTransferHelper.launchDataTransferApp(this, true);
    }

    private void onOpenAppClick(View view)
    {
        AnalyticsTracker.trackEvent("【Click】データお引っ越しアプリを開く",
                "【データお引っ越しアプリを開く】", null);
        DataTransferHelper.launchDataTransferApp(this, false);
    }

    /**
     * Only visibility changes here; the message text stays as the layout sets it.
     */
    private void updateButtons()
    {
        if (binding == null) return;
        boolean isInstalled = DataTransferHelper.isDataTransferInstalled(this);
        if (isInstalled)
        {
            binding.titleText.setVisibility(View.VISIBLE);
            binding.leftIcon.setVisibility(View.GONE);
        }
        else
        {
            binding.titleText.setVisibility(View.GONE);
            binding.leftIcon.setVisibility(View.VISIBLE);
        }
    }
}
