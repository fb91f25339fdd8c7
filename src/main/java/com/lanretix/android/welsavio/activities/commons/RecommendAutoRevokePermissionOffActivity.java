/*
 * Recommends turning off the system's automatic permission removal for this app and sends the user
 * to the matching settings page. Tapping the title text launches ACTION_AUTO_REVOKE_PERMISSIONS
 * through an ActivityResultLauncher. When settings returns, onSettingsResult checks the setting on
 * a new thread and finishes with RESULT_OK once it is off. A launch failure is logged and shown in
 * an error dialog.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.SimpleItemBinding;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import android.content.Intent;
import android.net.Uri;

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.receivers.AutoRevokePermissionReceiver;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

/**
 * 権限の自動削除オフ推奨画面
 */
public class RecommendAutoRevokePermissionOffActivity extends ToolbarActivity {
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    ActivityResultLauncher permissionSettingsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

     /**
      * Does nothing unless views are bound; an error from the status check is only logged, and the
      * screen stays open.
      */
     private void checkAutoRevokeStatus(){
        if(!areViewsBound()) {
            return;
        }
        try {
            boolean status= AutoRevokePermissionReceiver.isAutoRevokePermissionEnabled(this);
            if(!status){
                setResult(RESULT_OK);
                finish();
            }
        }
        catch(Throwable e) {

            Logger.error(e);
        }
    }
    private void onSettingsResult(ActivityResult result) {
        new Thread(()->checkAutoRevokeStatus()).start();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SimpleItemBinding binding=SimpleItemBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        setToolbarViews(new ToolbarViews(
            binding.footerBinding.getRoot(),null));

        updateOrientation();

        DataDefenderToolbar mToolbar=bindToolbar();
        if(mToolbar== null) {
            return;
        }
        mToolbar.setTitle(getString(R.string.title_recommend_autorevoke));
        mToolbar.setBackButtonVisible(true);
        mToolbar.setRefreshButtonVisible(false);

        //テキスト設定
        String summary=getString(R.string.summary_last_autorevoke);
        // The FROM_HTML_MODE_LEGACY overload is used from API 24; older devices use the
        // single-argument form.
        if(StorageUtils.API_AT_LEAST_24) {
            binding.summaryText.setText(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            binding.summaryText.setText(Html.fromHtml(summary));
        }
        //クリックでアプリの設定に遷移
        binding.titleText.setOnClickListener((v)->{
            onOpenAppSettingsClicked(v);
        });

        AnalyticsTracker.trackScreenView("自動お預かり詳細設定＿権限削除オフ推奨画面");
    }




    private void onOpenAppSettingsClicked(View v) {
        openAppSettings();

    }



    private void showSettingsErrorDialog() {
        MessageDialogFragment3.newMessagePositiveTargetInstance(
            R.string.title_settings_error,
            R.string.message_settings_error,
            null,0).show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }
    
    public void openAppSettings() {
        try {
            AnalyticsTracker.trackEvent("【Click】アプリの設定を開く", "【アプリの設定を開く】", null);

            // The package Uri points the settings page at this app's own auto-revoke setting.
            permissionSettingsLauncher.launch(new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.fromParts("package", getPackageName(), null)));
        }
        catch(Throwable e) {
            Logger.error(e);
            showSettingsErrorDialog();
        }
    }

}
