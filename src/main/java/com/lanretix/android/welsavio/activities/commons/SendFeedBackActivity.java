/*
 * Feedback form screen built on OpinionRequestActivity's input, confirm and done states, tracked
 * in screenState. bindViews inflates this screen's layout and hands its views and title to
 * setupViews. onNextClicked advances by state: 1 validates the input and shows the confirm screen,
 * 2 sends, and 3 closes. On the done screen the back key also closes.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.ui.binding.AccountDetailBinding;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.others.OpinionRequestActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;

/**
 * アプリに関するご意見の送信画面
 */
public class SendFeedBackActivity extends OpinionRequestActivity {


    public static void start(final Context context) {
        final Intent startIntent = new Intent(context, SendFeedBackActivity.class);
        context.startActivity(startIntent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 完了画面ではバックキーで閉じる
        if(keyCode == event.KEYCODE_BACK && screenState== 3) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void bindViews() {
        AccountDetailBinding binding = AccountDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews(new Views(binding.footerBinding.getRoot(),
            binding.frameBlock, binding.blockFour, binding.blockTwo,
            binding.blockFive, binding.headerBinding.getRoot(),
            binding.headerBinding.editText, binding.blockOne,
            binding.footerText, binding.avatarImage, binding.captionText,
            binding.subtitleText, binding.titleText),R.string.title_settings_opinion_request);
    }

    @Override
    protected void onNextClicked() {
        switch(screenState) {
            case 1: // 入力
                AnalyticsTracker.trackEvent("【Click】アプリに関するご意見＿入力", "【入力内容を確認する】", null);
                // Drops focus from the input before validation.
                if(views!=null&& views.cautionInput.hasFocus()){
                    views.cautionInput.clearFocus();
                }


                // The confirm screen is shown only when validateInput accepts the input; otherwise
                // the form stays in state 1.
                if(validateInput()) {
                    showConfirmScreen();
                }
                break;
            case 2: // 確認
                AnalyticsTracker.trackEvent("【Click】アプリに関するご意見＿確認", "【送信する】", null);
                fetchToken(false, 2);
                break;
            case 3: // 完了
                AnalyticsTracker.trackEvent("【Click】アプリに関するご意見＿完了", "【戻る】", null);
                finish();
                break;
        }
    }
}
