/*
 * Settings screen with three rows: two open account web pages in a custom tab, and one asks for
 * logout confirmation. URLs come from SettingsHolder by key, and any Throwable while opening one
 * is logged, not thrown. Confirming logout sets RESULT_OK and finishes, which is how the caller
 * learns of the logout; cancelling only logs an event and stays on screen. Toolbar back finishes
 * without setting a result.
 */
package com.lanretix.android.welsavio.activities.setting;

import app.ui.binding.ImageRowBinding;
import app.contacts.StorageUtils;

import android.os.Bundle;
import android.view.View;

import com.lanretix.android.welsavio.activities.commons.ConfirmDialogFragment2;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.R;

public class AuIdSettingsActivity extends ToolbarActivity implements DataDefenderToolbar.ToolbarListener, MessageDialogFragment3.CallbackProvider {
    private void onUserInfoButtonClick(View v) {
        openUserInfoPage();
    }

    private void onCancelButtonClick(View v) {
        openCancelPage();
    }

    private void onLogoutButtonClick(View v) {
        logout();
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onNeutral(int which, Bundle extra) {
            }

            @Override
            public void onDialogCancelled(int which, Bundle extra) {
            }

            @Override
            public void onPositive(int which, Bundle extra) {
                // The dialog id is not checked; any positive answer here, so far only the id 1
                // logout confirmation, ends the screen with RESULT_OK.
                if (!areViewsBound()) {
                    return;
                }
                setResult(RESULT_OK);
                AnalyticsTracker.trackEvent("【Click】au ID設定画面のログアウトダイアログ", "【ログアウトする】", null);
                finish();
            }

            @Override
            public void onNegative(int which, Bundle extra) {
                if (!areViewsBound()) {
                    return;
                }
                AnalyticsTracker.trackEvent("【Click】au ID設定画面のログアウトダイアログ", "【キャンセル】", null);
            }
        };
    }

    private void showLogoutConfirm() {
        // The screen view for the dialog is logged only when views are still bound.
        if (!areViewsBound()) {
            return;
        }
        AnalyticsTracker.trackScreenView("au ID設定画面のログアウトダイアログ");
        ConfirmDialogFragment2.newInstance(R.string.au_id_settings_dialog_message_4, R.string.au_id_settings_dialog_message, R.string.au_id_settings_dialog_message_3, R.string.au_id_settings_dialog_message_2, null, 1)
				.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    public void openCancelPage() {
        AnalyticsTracker.trackEvent("【Click】au ID設定画面", "【au IDを解約するには？】", null);
        // Catching Throwable means any failure to get the URL or open the tab is only logged and
        // the screen stays up.
        try {
            StorageUtils.openCustomTab(this, SettingsHolder.getInstance().getUrl("lola_auid_cancel"));
        } catch (Throwable t) {
            Logger.logError(t);
        }
    }

    public void logout() {
        AnalyticsTracker.trackEvent("【Click】au ID設定画面", "【ログアウト】", null);
        showLogoutConfirm();
    }

    public void openUserInfoPage() {
        AnalyticsTracker.trackEvent("【Click】au ID設定画面", "【au ID会員情報の確認・変更】", null);
        try {
            StorageUtils.openCustomTab(this, SettingsHolder.getInstance().getUrl("lola_auid_userinfo"));
        } catch (Throwable t) {
            Logger.logError(t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageRowBinding binding = ImageRowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setToolbarViews(new ToolbarViews(binding.footer.getRoot(), null));
        updateOrientation();
        AnalyticsTracker.trackScreenView("au ID設定画面");

        DataDefenderToolbar tb = bindToolbar();
        // Without a toolbar the rows get no click listeners, though the screen view was already
        // logged.
        if (tb == null) {
            return;
        }

        tb.setTitle(R.string.au_id_settings_title);
        tb.setOnToolbarListener(this);
        tb.setRefreshButtonVisible(false);

        binding.layout3.setOnClickListener(this::onUserInfoButtonClick);
        binding.layout1.setOnClickListener(this::onCancelButtonClick);
        binding.layout2.setOnClickListener(this::onLogoutButtonClick);
    }
}
