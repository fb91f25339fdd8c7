/*
 * Shows and toggles whether the user allows usage logs to be collected, storing the choice as a
 * boolean in a private preference file. onCreate reads the stored flag (true when unset) into
 * analyticsEnabled and renders it through refreshLogText. Each button press goes through
 * onClickSetting, which reports a click event for the current state, flips the flag and commits it
 * synchronously. It then either re-renders with a toast or shows an alert whose button finishes
 * the screen.
 */
package com.lanretix.www.idpwmanagement.view.option;

import com.lanretix.android.welsavio.R;

import app.idpw.view.LockableActivity;
import com.lanretix.www.idpwmanagement.enumerate.ResultCode;
import app.autofill.DialogUtils;
import app.autofill.ToastUtil;
import app.autofill.UiConstants;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class IDPWLogConfigActivity extends LockableActivity {

    /** 収集許諾状態による分岐 */
    boolean analyticsEnabled;

    /** 保存失敗ダイアログのボタン押下時 */
    private void finishWithHistoryBack(final DialogInterface dialog,
            final int which) {
        // The dialog and button arguments are ignored; any press on the save-failure alert ends
        // the screen with the history-back result code.
        finishWithResult(ResultCode.RESULT_CODE_HISTORY_BACK);
    }

    /** 収集許諾状態により、画面表示を更新する */
    private void refreshLogText() {
        final TextView toggleLog = findViewById(R.id.log_config_text);
        final Button BtnSet = findViewById(R.id.log_config_button);
        // The message joins the header, the state-specific word, the shared body and the
        // state-specific footer in that order; only the second and fourth parts differ between the
        // two states.
        StringBuilder sb = new StringBuilder();
        if (analyticsEnabled) {
            // 許諾している場合
            toggleLog.setText(sb
                    .append(getResources().getString(R.string.log_text_header))
                    .append(getResources().getString(R.string.log_text_enabled))
                    .append(getResources().getString(R.string.log_text_body))
                    .append(getResources().getString(R.string.log_text_enabled_footer)));
            BtnSet.setText(R.string.log_button_turn_off);

        } else {
            // 許諾していない場合
            toggleLog.setText(sb
                    .append(getResources().getString(R.string.log_text_header))
                    .append(getResources().getString(R.string.log_text_disabled))
                    .append(getResources().getString(R.string.log_text_body))
                    .append(getResources().getString(R.string.log_text_disabled_footer)));
            BtnSet.setText(R.string.log_button_turn_on);
        }
    }

    /**
     * 画面表示のレポートを発行する
     */
    @Override
    protected void sendDefaultScreenView() {
        sendScreenView(currentScreenName(), null);
    }

    public void onClickSetting(View view) {
        // The event is chosen from the state before the toggle, so a press while enabled reports
        // the turn-off button.
        if (analyticsEnabled) {
            sendEvent(currentScreenName(), UiConstants.ClickType.CLICK,
                    UiConstants.ButtonId.LOG_PERMISSION_OFF, null, null);
        } else {
            sendEvent(currentScreenName(), UiConstants.ClickType.CLICK,
                    UiConstants.ButtonId.LOG_PERMISSION_ON, null, null);
        }
        analyticsEnabled = !analyticsEnabled;

        SharedPreferences pref = getSharedPreferences("au_key_chain_settings_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("google_analytics_setting_enabled",
                analyticsEnabled);

        DialogInterface.OnClickListener listener = (dialog, which) -> finishWithHistoryBack(dialog, which);
        // commit writes synchronously and returns whether the write succeeded, which decides
        // between the toast and the alert.
        if (editor.commit()) {
            // 成功時
            ToastUtil.showToast(this, getString(R.string.log_setting_saved));
            // 画面更新
            refreshLogText();
        } else {
            // 失敗時
            DialogUtils.showAlertDialog(this,
                    getString(R.string.log_setting_save_failed),
                    getString(R.string.alert_dialog_text),
                    listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示のレポートを収集
        sendDefaultScreenView();

        setContentView(R.layout.activity_log_config);

        boolean isHomeEnabled = true;
        setTitleAndButton(R.string.log_config_title, isHomeEnabled);

        SharedPreferences pref = getSharedPreferences("au_key_chain_settings_preferences",
                Context.MODE_PRIVATE);
        // Without a stored value collection counts as allowed, so a fresh install shows the
        // enabled text and the turn-off button.
        analyticsEnabled = pref.getBoolean(
                "google_analytics_setting_enabled", true);
        // 設定を反映
        refreshLogText();
    }
}
