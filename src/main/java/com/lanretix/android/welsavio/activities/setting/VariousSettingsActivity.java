/*
 * Drives a settings screen with three rows: a push-notification switch stored locally, a
 * data-analysis switch whose state lives on a backend, and a row that opens another screen. On
 * each resume the analysis switch starts disabled. loadTermsOfService gets an access token through
 * AlmlClientWrapper when none is held, then fetches the terms-of-service record on a background
 * thread and enables the switch with the server's flag. Changing the flag also runs a synchronous
 * request on a new thread; it reloads the terms on success and reverts the switch on failure.
 * Results return through runOnUiThread, and request codes tell the shared token callback and the
 * dialogs which step to continue.
 */
package com.lanretix.android.welsavio.activities.setting;

import app.ui.binding.SettingsDetailBinding;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetTermsOfServiceResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetTermsOfServiceSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupSetAutomaticAnalysisResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupSetAutomaticAnalysisSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.services.NotificationAlarms;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.Map;

import app.talrino.ErrorDialog;

public class VariousSettingsActivity extends ToolbarActivity implements DataDefenderToolbar.ToolbarListener, MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider, ErrorDialog.ListenerProvider {

    SettingsDetailBinding binding = null;//設定
    /**
     * Set in onCreate and cleared on the first onResume, so the bottom and middle row listeners
     * are attached once rather than on every resume.
     */
    private boolean listenersPending = false;

    /**
     * Request codes for the two confirmation dialogs; onPositive and onNegative switch on them to
     * tell the notification dialog from the analysis one.
     */
    private static final int REQUEST_DIALOG_NOTIFICATION = 1001;
    private static final int REQUEST_DIALOG_ANALYSIS = 1002;
    /**
     * Request codes passed through the token request; dispatchAfterToken uses them to either
     * reload the terms (101) or resend the analysis flag (102).
     */
    private static final int REQUEST_PROCESS = 101;
    private static final int REQUEST_UPDATE = 102;
    /**
     * Bundle key that carries the wanted analysis flag across a forced token refresh;
     * dispatchAfterToken reads it back.
     */
    private static final String KEY_EXTRA_SET_ANALYZE = "key_param_set_auto_analysis";

    private NotificationStore notificationPreferences;
    private WelsavioPreferences preferences;
    /**
     * Access token from the last successful token request; null means loadTermsOfService must
     * fetch one first. It is written in the token callback, read by the background request
     * threads, and cleared when a flag update gets a retryable response.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SettingsDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(binding.actionsBinding.getRoot(), binding.linearLayout));
        updateOrientation();

        Context context = getApplicationContext();
        notificationPreferences = NotificationStore.getInstance(context);//通知設定
        preferences = WelsavioPreferences.getInstance(context);

        DataDefenderToolbar toolbar = bindToolbar();
        // Without a toolbar, setup stops here, so listenersPending stays false and onResume never
        // attaches the two row listeners.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.title_alm_activity_settings);//設定
        toolbar.setOnToolbarListener(this);
        toolbar.setRefreshButtonVisible(false);

        listenersPending = true;

        binding.topLayout.setOnClickListener(this::onGatherInfoClick);//情報取得機能
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreenView("各種設定");//各種設定
        // Runs on every resume, so the analysis switch reflects a fresh server fetch; it shows
        // progress and may first request a token.
        loadTermsOfService();
        if (binding == null) {
            return;
        }

        binding.secondSwitch.setChecked(notificationPreferences.isPushAvailable());
        // Stays disabled until applyTermsOfServiceResponse enables it with the server flag, so the
        // user cannot toggle a stale state.
        binding.toggleSwitch.setEnabled(false);

        if (!listenersPending) {
            return;
        }

        listenersPending = false;

        binding.bottomLayout.setOnClickListener(this::onNotificationToggle);//通知設定
        binding.middleLayout.setOnClickListener(this::onAnalysisToggle);//解析機能ON/OFF
    }

    @Override
    public void onToolbarButtonClicked(DataDefenderToolbar.ToolbarButton which) {
        if (which == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    /**
     * 【Android】通知設定タップ押下時
     * @param view view
     */
    private void onNotificationToggle(View view) {
        // A tap means the opposite of the current state. With the switch off, isOn is true and
        // notifications are enabled at once. With it on, only a confirmation dialog is shown, and
        // onPositive does the disabling.
        final boolean isOn = binding == null || !binding.secondSwitch.isChecked();//スイッチがOFFならONにする
        AnalyticsTracker.trackEvent("【Click】各種設定", "【通知設定】（Androidのみ）", isOn ? "ON" : "OFF");

        if (isOn) {
            notificationPreferences.setPushAvailable(true);
            NotificationAlarms.scheduleFirstGetInformation(this);

            binding.secondSwitch.setChecked(true);
        } else {
            AnalyticsTracker.trackScreenView("通知設定食い下がりダイアログ（Androidのみ）");
            showConfirmDialog(R.string.notification_push_alert_off, REQUEST_DIALOG_NOTIFICATION);
        }
    }

    /**
     * 【Click】解析機能ON/OFFタップ押下時
     */
    private void onAnalysisToggle(View view) {
        // Same inverted logic as the notification row: turning analysis on goes straight to the
        // server, while turning it off first asks via REQUEST_DIALOG_ANALYSIS. The switch is not
        // changed here; the terms reload after a successful request updates it.
        final boolean isOn = binding == null || !binding.toggleSwitch.isChecked();
        AnalyticsTracker.trackEvent("【Click】各種設定", "【データ解析機能】", isOn ? "ON" : "OFF");

        if (isOn) {
            updateAutomaticAnalysis(true);
        } else {
            AnalyticsTracker.trackScreenView("解析機能食い下がりダイアログ");
            showConfirmDialog(R.string.setting_off_alert, REQUEST_DIALOG_ANALYSIS);
        }
    }

    /**
     * Receives the retry code from ErrorDialog and does nothing with it.
     */
    private static void ignoreResult(int requestCode) { }

    /**
     * Callback for requestToken. On resultCode 0 the token is stored before dispatchAfterToken
     * runs, because both follow-up requests read the field. On any other code, the error info may
     * show a dialog carrying the same requestCode and params, so onType1 can repeat the step;
     * progress is hidden either way.
     */
    private void onTokenResult(final int requestCode, final Bundle params, final int resultCode, final String token, final String extraInfo, final Map responseErrors) {
        if (!areViewsBound()) {
            return;
        }

        Logger.log("ALML:トークン取得:" + resultCode);
        // Logs only whether a token arrived, never its value.
        Logger.log("ALML:トークン:" + (token != null ? "****" : "null"));
        Logger.log("ALML:osVersion:" + Build.VERSION.RELEASE);

        if (resultCode == 0) {
            this.token = token;
            dispatchAfterToken(requestCode, params);
        } else {
            AlmlErrorInfo info = new AlmlErrorInfo(this, 1, resultCode, responseErrors);
            if (info.hasAnyError()) {
                MessageDialogFragment.newInstanceWithExtra(this, info, null, requestCode, params).show(getSupportFragmentManager());
            }
            hideProgress();
        }
    }

    /**
     * Background thread)
     * 同期でAPI実行
     */
    private void requestTermsOfService() {
        if (!areViewsBound()) {
            return;
        }
        try {
            BackupGetTermsOfServiceResponse response =
                    new BackupGetTermsOfServiceSynchronousRequest(token, preferences.getSocketTimeout()).run();

            // Checked again after the blocking call because the activity may have been torn down
            // while the request ran.
            if (!areViewsBound()) {
                return;
            }

            if (response != null && response.isSuccess()) {
                runOnUiThread(() -> applyTermsOfServiceResponse(response));
                return;
            }

            // A retryable result leads to renewing the token: retryTermsOfService forces a new
            // token and, through REQUEST_PROCESS, fetches the terms again.
            if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThread(this::retryTermsOfService);
                return;
            }

            // A non-retryable failure shows the response dialog and then falls through to
            // disableAnalysisSwitch below, as do both exception branches.
            runOnUiThread(() -> ErrorDialog.newResponseDialog(this, response, null, 0).show(getSupportFragmentManager()));

        } catch (HttpRequestException exception) {
            Logger.logError(exception);
            runOnUiThread(() -> ErrorDialog.newExceptionDialog(this, exception, null, 0).show(getSupportFragmentManager()));
        } catch (Throwable exception) {
            Logger.logError(exception);
        }

        // Reached only on failure, since the success and retry paths returned above.
        if (areViewsBound()) {
            runOnUiThread(this::disableAnalysisSwitch);
        }
    }

    /**
     * UIthread)
     * 利用規約取得が成功した場合
     * 解析機能ON/OFFスイッチを活性化し、状態を反映
     * @param response
     */
    private void applyTermsOfServiceResponse(BackupGetTermsOfServiceResponse response) {
        if (!areViewsBound() || binding == null) {
            return;
        }

        hideProgress();

        binding.toggleSwitch.setEnabled(true);
        // Only the exact string "1" counts as on; any other value, null included, leaves the
        // switch off.
        boolean isChecked = "1".equals(response.response.analyzeFlg);
        binding.toggleSwitch.setChecked(isChecked);
    }

    /**
     * 利用規約取得の結果が即時リトライ対象の場合、ここを実行
     */
    private void retryTermsOfService() {
        if (!areViewsBound()) {
            return;
        }

        // force true asks for a new token instead of the cached one.
        requestToken(true, REQUEST_PROCESS, null);
    }

    /**
     * 利用規約取得が失敗した場合、ここを実行
     * UIthread)
     */
    private void disableAnalysisSwitch() {
        if (!areViewsBound() || binding == null) {
            return;
        }

        hideProgress();
        binding.toggleSwitch.setEnabled(false);
    }

    /**
     * Background thread)
     * 同期でAPI実行
     * @param update 解析機能ON/OFFスイッチ状態
     */
    private void requestSetAutomaticAnalysis(final boolean update) {
        if (!areViewsBound()) {
            return;
        }

        try {
            BackupSetAutomaticAnalysisResponse response =
                    new BackupSetAutomaticAnalysisSynchronousRequest(token, preferences.getSocketTimeout())
                    .setAnalyzeFlag(update).run();

            if (!areViewsBound()) {
                return;
            }

            if (response != null && response.isSuccess()) {
                // On success the terms are fetched again, so the switch shows the flag the server
                // stored and is re-enabled.
                runOnUiThread(this::loadTermsOfService);
            } else {
                runOnUiThread(() -> onSetAnalysisResponse(update, response));
            }
        } catch (HttpRequestException exception) {
            Logger.logError(exception);
            if (areViewsBound()) {
                runOnUiThread(() -> onSetAnalysisError(update, exception));
            }
        } catch (Throwable exception) {
            Logger.logError(exception);
            if (areViewsBound()) {
                // A non-HTTP error is handled like a failed response with no body.
                runOnUiThread(() -> onSetAnalysisResponse(update, null));
            }
        }
    }

    /**
     * 解析機能設定が失敗した場合、ここを実行
     * 即時リトライ対象ならTokenを取得し直す
     * UIthread)
     */
    private void onSetAnalysisResponse(boolean update, BackupSetAutomaticAnalysisResponse response) {
        if (!areViewsBound() || binding == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putBoolean(KEY_EXTRA_SET_ANALYZE, update);

        hideProgress();
        // update is the value that was requested, so !update restores the state the switch had
        // before the tap.
        binding.toggleSwitch.setChecked(!update);

        if (ErrorDialog.isRetryableResponse(response)) {
            // Clears the token and forces a new one. extras holds the requested flag, so
            // dispatchAfterToken can resend it under REQUEST_UPDATE once the token arrives.
            token = null;
            requestToken(true, REQUEST_UPDATE, extras);
        } else {
            ErrorDialog.newResponseDialog(this, response, null, 0).show(getSupportFragmentManager());
        }
    }

    private void onSetAnalysisError(final boolean update, HttpRequestException exception) {
        if (!areViewsBound() || binding == null) {
            return;
        }

        hideProgress();
        binding.toggleSwitch.setChecked(!update);
        ErrorDialog.newExceptionDialog(this, exception, null, 0).show(getSupportFragmentManager());
    }

    /**
     * Token取得後に実行される処理
     * @param requestCode REQUEST_PROCESS、REQUEST_UPDATE
     * @param params
     */
    private void dispatchAfterToken(final int requestCode, final Bundle params) {
        switch (requestCode) {
            case REQUEST_PROCESS:
                // The terms are reloaded only if agreement to them has been sent; otherwise
                // nothing more happens.
                if (preferences.isSentAgreedTerms()) {
                    loadTermsOfService();
                }
                break;
            case REQUEST_UPDATE:
                // params is read without a null check, so a REQUEST_UPDATE token request must
                // carry the extras bundle built in onSetAnalysisResponse.
                boolean update = params.getBoolean(KEY_EXTRA_SET_ANALYZE);
                updateAutomaticAnalysis(update);
                break;
            default:
                break;
        }
    }

    /**
     * @param force trueの場合、Tokenを新しく取得。
     * 失敗した場合はエラー用ダイアログを表示し、リトライできるようにする
     * @param requestCode REQUEST_PROCESS、REQUEST_UPDATE
     * @param params
     */
    private void requestToken(final boolean force, final int requestCode, final Bundle params) {
        showProgress();

        // The token arrives asynchronously through the lambda, which carries requestCode and
        // params on to onTokenResult.
        new AlmlClientWrapper().requestToken(this,
                ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
                (resultCode, token, extraInfo, responseErrors) ->
                        onTokenResult(requestCode, params, resultCode, token, extraInfo, responseErrors), force);
    }

    /**
     * Tokenが未取得なら取得し、取得済みなら利用規約を取得
     */
    private void loadTermsOfService() {
        if (!areViewsBound()) {
            return;
        }

        showProgress();

        // Example: on the first resume token is null, so a cached token is requested with
        // REQUEST_PROCESS. onTokenResult stores it and calls back here, and this time the else
        // branch starts the background fetch.
        if (token == null) {
            requestToken(false, REQUEST_PROCESS, null);
        } else {
            new Thread(this::requestTermsOfService).start();
        }
    }

    /**
     * 解析機能ON/OFFをバックグラウンドで設定
     * @param update update
     */
    private void updateAutomaticAnalysis(final boolean update) {
        if (!areViewsBound()) {
            return;
        }

        showProgress();

        // The blocking request runs on its own thread; its result returns to the UI thread through
        // runOnUiThread.
        new Thread(() -> requestSetAutomaticAnalysis(update)).start();
    }

    private void showConfirmDialog(int message, int requestCode) {
        if (!areViewsBound()) {
            return;
        }

        // Both dialogs use OK as the positive button and cancel as the negative one; requestCode
        // comes back to the callbacks from getCallback.
        MessageDialogFragment3.newMessageNegativeInstance(message,
                R.string.dialogs_error_alert_btn_ok, R.string.dialog_message_cancel,
                null, requestCode).show(getSupportFragmentManager(), null);
    }

    /**
     * 【Click】情報取得機能
     */
    private void onGatherInfoClick(View view) {
        openGatherInformation();
    }

    void openGatherInformation() {
        AnalyticsTracker.trackEvent("【Click】各種設定", "【情報取得機能】", null);//情報取得機能
        GatherInformationActivity.launch(this);
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        // Listener for the token error dialog raised in onTokenResult; the default action closes
        // the screen.
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                if (!areViewsBound()) {
                    return;
                }
                finish();
            }

            @Override
            public void onType1(int requestCode, Bundle extras) {
                if (!areViewsBound()) {
                    return;
                }
                // Retries the token request with the same requestCode and extras, allowing a
                // cached token (force false).
                requestTokenFromOutside(VariousSettingsActivity.this, false, requestCode, extras);
            }

            @Override
            public void onType3() { }
        };
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onNeutral(int requestCode, Bundle params) { }

            @Override
            public void onDialogCancelled(int requestCode, Bundle params) { }

            @Override
            public void onPositive(int requestCode, Bundle params) {
                if (!areViewsBound() || binding == null) {
                    return;
                }

                switch (requestCode) {
                    case REQUEST_DIALOG_NOTIFICATION:
                        AnalyticsTracker.trackEvent("【Click】通知設定食い下がりダイアログ（Androidのみ）", "【OK】", null);

                        // Disabling clears the stored flag, cancels all scheduled alarms and
                        // unchecks the switch; enabling, in onNotificationToggle, schedules the
                        // first alarm again.
                        getNotificationPreferences(VariousSettingsActivity.this).setPushAvailable(false);
                        NotificationAlarms.cancelAllAlarms(VariousSettingsActivity.this);
                        binding.secondSwitch.setChecked(false);
                        break;

                    case REQUEST_DIALOG_ANALYSIS:
                        AnalyticsTracker.trackEvent("【Click】解析機能食い下がりダイアログ", "【OK】", null);

                        // Sends the off flag to the server; the switch changes only when the terms
                        // reload or the failure handler reverts it.
                        updateAnalysisFromOutside(VariousSettingsActivity.this, false);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle params) {
                // Cancel only records analytics; neither switch was changed, so nothing needs
                // reverting.
                if (!areViewsBound()) {
                    return;
                }

                switch (requestCode) {
                    case REQUEST_DIALOG_NOTIFICATION:
                        AnalyticsTracker.trackEvent("【Click】通知設定食い下がりダイアログ（Androidのみ）", "【キャンセル】", null);//通知設定食い下がりダイアログ（Androidのみ）
                        break;

                    case REQUEST_DIALOG_ANALYSIS:
                        AnalyticsTracker.trackEvent("【Click】解析機能食い下がりダイアログ", "【キャンセル】", null);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public ErrorDialog.RetryListener getListener() {
        return code -> ignoreResult(code);
    }

    /**
     * Static forwarders that the anonymous dialog callbacks use to reach this instance's store and
     * private methods.
     */
    static NotificationStore getNotificationPreferences(VariousSettingsActivity act) {
        return act.notificationPreferences;
    }

    static void requestTokenFromOutside(VariousSettingsActivity act, boolean force, int requestCode, Bundle params) {
        act.requestToken(force, requestCode, params);
    }

    static void updateAnalysisFromOutside(VariousSettingsActivity act, boolean update) {
        act.updateAutomaticAnalysis(update);
    }

}
