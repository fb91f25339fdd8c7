/*
 * Runs the startup sequence. InitTask sets up fonts and assets off the main thread, then calls
 * onInitComplete. loadWelsavioInfo takes the common info from an available response or fetches it
 * on a worker thread, writes its items into WelsavioPreferences and lets the stored update data
 * decide whether a forced or optional update dialog halts the flow. Contact account and calendar
 * support data follow the same pattern: available response first, then a network fetch with one
 * retry, with saving done back on the UI thread. The calendar step ends in showNextDisplay, which
 * picks the onboarding agreement screen, if any. dialogType and receivedIntent are saved so that
 * an open update dialog can be rebuilt after recreation.
 */
package com.lanretix.android.welsavio.activities;

import onboarding.ui.BaseOnboardingFragment;
import onboarding.ui.OnboardingFragment;

import app.ui.binding.MainScreenBinding2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.commons.FontStyle;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.FragmentHost;
import com.lanretix.android.welsavio.connection.file.AccountInfoRequest;
import com.lanretix.android.welsavio.connection.file.AccountInfoResponse;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoRequest;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.welsavio.connection.file.DeviceInfoRequest;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoRequest;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;

public abstract class StartupBaseActivity extends ToolbarActivity {

    private static final String TAG = StartupBaseActivity.class.getSimpleName();


    /**
     * Inflated in onCreate and used by showAgreementFragment to hide frame and container; while it
     * is null that method does nothing.
     */
    protected MainScreenBinding2 binding = null;

    /**
     * 受け取った Intent を取っておく.
     */
    protected Intent receivedIntent;
    /**
     * Records which blocking dialog is open, so onSaveInstanceState can persist it and onCreate
     * can rebuild it. It is reset to NONE when a dialog button moves the flow on.
     */
    protected DialogType dialogType = DialogType.NONE;
    /**
     * The update dialog currently shown. onDestroy dismisses it if it is still showing, and
     * onOptUpdateConfirmed dismisses it by hand because its positive button does not close it
     * automatically.
     */
    protected AlertDialog dialog;

    /**
     * 状態の退避・復帰に使う key 群をまとめておく.
     */
    private static final String KEY_DIALOG_TYPE = "key_dialog_type";
    private static final String KEY_RECEIVED_INTENT = "key_received_intent";

    /**
     * Set by onUserLeaveHint and cleared by onResume; while true, showNextDisplay finishes the
     * activity instead of showing an agreement screen.
     */
    private boolean inBackground;

    /**
     * Assigned in onCreate before any load starts; the update and agreement decisions read and
     * write through it, and the worker threads read the socket timeout from it.
     */
    protected WelsavioPreferences prefs;

    /**
     * Subclass hook: called from {@link InitTask#onPostExecute} after fonts and
     * assets are initialized.
     */
    protected abstract void onInitComplete();

    /**
     * Subclass hook: called at the start of the agreement checks in
     * {@link #showNextDisplay()}.
     *
     * @return {@code true} if no further next-display handling should occur.
     */
    protected abstract boolean handleStartupRedirect();

    /**
     * Subclass hook: called after the common xml has been applied and no
     * update dialog is shown.
     */
    protected abstract void onStartupReady();

    /**
     * Keeps the FragmentHost rather than the activity and asks it for the host activity in each
     * callback, so work is skipped when the host is not a StartupBaseActivity. doInBackground runs
     * initFontsAndAssets on a background thread with the application context, and onPostExecute
     * then calls onInitComplete on the main thread.
     */
    protected static class InitTask extends AsyncTask<Void, Void, Void> {

        private final FragmentHost contextProvider;

        InitTask(FragmentHost contextProvider){
            this.contextProvider = contextProvider;
        }

        @Override
        protected Void doInBackground(Void... args) {
            FragmentActivity fragmentHost = this.contextProvider.getHostActivity();
            // instanceof is false for null, so a host that is gone simply skips the call.
            if (fragmentHost instanceof StartupBaseActivity) {
                ((StartupBaseActivity) fragmentHost).initFontsAndAssets(fragmentHost.getApplicationContext());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            FragmentActivity fragmentHost = this.contextProvider.getHostActivity();
            if (fragmentHost instanceof StartupBaseActivity) {
                ((StartupBaseActivity) fragmentHost).onInitComplete();
            }
        }
    }

    /**
     * Font and asset initialization.
     */
    protected void initFontsAndAssets(Context applicationContext) {
        // Runs on the InitTask worker thread, which is why it receives the application context.
        // Both initializers complete before onInitComplete is called.
        FontStyle.initFont(applicationContext);
        DeviceInfoRequest.assetsInit(applicationContext);
    }

    /**
     * Stored with putSerializable in onSaveInstanceState; onCreate switches on the restored value
     * to rebuild the matching dialog, and NONE rebuilds nothing.
     */
    protected enum DialogType {
        FORCE_UPDATE,   // 強制バージョンアップ
        OPT_UPDATE,     // 半強制バージョンアップ
        AU_CLOUD_SERVER_SELECT,     // talriNoServerセレクトダイアログ
        NONE,           // なし
    }

    /**
     * 共通xmlより基本情報を保存する.
     */
    protected void saveBaseItems(WelsavioInfoResponse response) {
        // SettingsHolder is loaded only when the URL list is present; a response without one
        // leaves its earlier settings untouched.
        if (response.items.getUrlList() != null) {
            SettingsHolder.getInstance().loadItems(response.items);
        }
    }

    /**
     * 共通 xml取得
     */
    protected void loadWelsavioInfo() {
        // getResponse on a request built with timeout 0 supplies an already available response.
        // When it returns one, that response is applied right here and no thread is started.
        WelsavioInfoResponse item = new WelsavioInfoRequest(0).getResponse();
        if (item != null) {
            handleWelsavioInfoResponse(item);
            return;
        }

        // When offline, the decision falls back to update data stored from an earlier response. A
        // forced update comes first, then an optional one, and only when neither dialog appears
        // does the flow go on to showNextDisplay.
        if (!NetworkUtils.isOnline(this)) {
            if (prefs.isUpdateAvailable()) {
                DebugLog.d(TAG, "[requestXml] バージョンアップ判定 = true");
                showForceUpdateFromPrefs();
                return;
            } else if (showOptionalUpdateDialog()) {
                return;
            }
            showNextDisplay();
            return;
        }
        // The fetch blocks, so it runs on a new thread; requestWelsavioInfo posts its outcome back
        // to the UI thread.
        new Thread(StartupBaseActivity.this::requestWelsavioInfo).start();
    }

    private void requestWelsavioInfo() {
        // areViewsBound is checked before and after the blocking call, so a torn-down activity
        // neither starts a request nor posts its result.
        if (!areViewsBound()) {
            return;
        }
        WelsavioInfoResponse item = null;
        try{
            item = new WelsavioInfoRequest(prefs.getSocketTimeout()).run();
            if (!areViewsBound()) {
                return;
            }
            // Only a non-null response whose isSuccess is true counts. A null or unsuccessful
            // result, or a thrown HttpRequestException, falls through to handleWelsavioInfoError.
            if ((item != null) && item.isSuccess()) {
                final WelsavioInfoResponse response = item;
                runOnUiThread(() -> applyWelsavioInfo(response));
                DebugLog.d(TAG, "[requestXml] success");
                return;
            }
        }catch (HttpRequestException e){
            DebugLog.logException(TAG, "[requestXml]", e);
        }
        DebugLog.d(TAG, "[requestXml] fail");
        // Failure is handled on the UI thread because it may build dialogs.
        runOnUiThread(this::handleWelsavioInfoError);
    }

    @UiThread
    private void applyWelsavioInfo(WelsavioInfoResponse response) {
        handleWelsavioInfoResponse(response);
    }

    @UiThread
    private void handleWelsavioInfoError() {
        // The activity may have been destroyed while the request ran; in that case nothing is
        // shown.
        if(isDestroyed()) return;
        // 取得失敗時は保存済みの情報でバージョンアップを判定する
        if (prefs.isUpdateAvailable()) {
            DebugLog.d(TAG, "[requestXmlError] バージョンアップ判定 = true");
            showForceUpdateFromPrefs();
            return;
        } else if (showOptionalUpdateDialog()) {
            return;
        }
        // Unlike the offline branch of loadWelsavioInfo, which goes straight to showNextDisplay, a
        // failed fetch runs the version-check hook and onStartupReady, just as a successful
        // response does.
        onVersionCheckPassed();
        onStartupReady();
    }

    @UiThread
    private void handleWelsavioInfoResponse(WelsavioInfoResponse response) {
        // xml用のモデルから SharedPreferences に保存
        if (applyWelsavioInfoItems(response)) {
            // Both hooks run only when applyWelsavioInfoItems reports that no update dialog
            // appeared; otherwise the dialog's buttons decide what comes next.
            onVersionCheckPassed();

            onStartupReady();
        }
    }

    /**
     * 共通xml を適用
     *
     * @return
     *          true :次の処理に進む, false: ダイアログ表示などのため、次の処理に進まない
     */
    protected boolean applyWelsavioInfoItems(WelsavioInfoResponse response) {
        // Returns false without saving anything once the activity is destroyed, so the caller
        // stops as well.
        if(isDestroyed()) return false;
        // 利用規約
        final BaseItems.Terms term = response.items.getTerms();
        if (term != null) {
            prefs.saveTerms(term.getVersion(), term.getMinorVersion(), term.getUrl());
        }

        // プライバシーポリシー
        final BaseItems.Policy policy = response.items.getPolicy();
        if (policy != null) {
            prefs.savePrivacyPolicy(policy.getVersion(), policy.getMinorVersion(), policy.getUrl());
        }
        // お知らせ
        prefs.saveAppInformation(response.items.getInformationList());

        // 半強制アップデート情報
        prefs.saveAppliOpt(response.items.getAppliOpt());
        // auメール障害時間
        prefs.saveAuMailErrorTime(response.items.getAuMailErrorTime());
        // ベース情報
        saveBaseItems(response);

        // バージョンアップ情報
        final BaseItems.Appli appli = response.items.getAppli();
        // saveAppUpdate has to run before isUpdateAvailable, which judges from the stored values.
        // The app URL is saved only after the forced-update check has passed.
        if (appli != null) {
            // アプリのバージョンアップ情報を保存
            prefs.saveAppUpdate(appli.getVersion(), appli.getUrl(), appli.getMessage(), appli.getChoice());
            if (prefs.isUpdateAvailable()) {
                DebugLog.d(TAG, "[requestXml] バージョンアップ判定 = true");
                showForceUpdateFromPrefs();
                return false;
            }
            DebugLog.d(TAG, "[requestXml] バージョンアップ判定 = false");
            prefs.setAppUrl(appli.getUrl());
        }

        // Also reached when the response has no app entry. The optional update dialog is then the
        // last thing that can halt the flow, and negating its result makes true mean "proceed".
        return !showOptionalUpdateDialog();
    }

    /**
     * 半強制アップデートの情報があれば表示
     *
     * @return true ダイアログを表示, false ダイアログ表示なし
     */
    @UiThread
    private boolean showOptionalUpdateDialog() {
        // 半強制アップデートダイアログ
        BaseItems.AppliOpt appliOpt = prefs.getAppliOpt();
        DebugLog.d(TAG, "showAppOptVerUp appliOpt : " + appliOpt);

        boolean result = false;

        // ダイアログ表示可否の判定
        if (appliOpt != null && appliOpt.canDisplay()) {
            // トラッキング
            AnalyticsTracker.trackScreenView("半強制バージョンアップ");

            // The dialog is rate-limited per appliOpt id and shows once last plus interval is at
            // or before now. Example: last shown at 1,000,000 ms with an interval of 86,400,000 ms
            // gives next = 87,400,000, so any earlier now returns false.
            long last = prefs.getAppliOptShownTime(appliOpt.getId());
            long interval = appliOpt.getIntervalMillis();
            long now = System.currentTimeMillis();
            long next = last + interval;
            // The show time is stored before the dialog is built. A recreation while the dialog is
            // open therefore finds it still inside its interval.
            DebugLog.d(TAG, "showAppOptVerUp next : " + next + " now : " + now);
            // next が現在時刻を過ぎていたら, ダイアログを表示する
            if (next <= now) {
                // 現在時刻を保存する
                prefs.setAppliOptShownTime(appliOpt.getId(), now);
                // ダイアログの作成と表示
                final AlertDialog.Builder builder = new AlertDialog.Builder(StartupBaseActivity.this)
                        .setMessage(appliOpt.getMessage());
                final String rightChoice = appliOpt.getRightChoice();
                final String leftChoice = appliOpt.getLeftChoice();
                final String url = appliOpt.getUrl();
                final DialogInterface.OnClickListener onNoneUrl  = (dialogInterface, i) -> onOptUpdateDeclined(dialogInterface, i);
                // With a right choice there are two buttons: the right one calls
                // onOptUpdateConfirmed with the URL and the left one declines. Without a right
                // choice, a single positive button labelled with the left choice declines.
                if (StringUtils.isNotEmpty(rightChoice)) {
                    final View.OnClickListener yesButtonClickListener = view -> onOptUpdateConfirmed(url, view);
                    // Because the dialog stays open after the URL is opened, it is still there
                    // when the user returns; onOptUpdateConfirmed dismisses it itself only when
                    // there is no URL.
                    builder.setPositiveButton(rightChoice, null);
                    builder.setNegativeButton(leftChoice, onNoneUrl);
                    // Not cancelable, so the back key cannot skip it; the buttons are the only way
                    // forward.
                    dialog = builder.setCancelable(false).show();
                    // POSITIVE ボタンは押下時に自動で閉じないよう、表示後にリスナーを設定する
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(yesButtonClickListener);
                } else {
                    builder.setPositiveButton(leftChoice, onNoneUrl);
                    dialog = builder.setCancelable(false).show();
                }
                dialogType = DialogType.OPT_UPDATE;
                result = true;
            }
        }
        return result;
    }

    /**
     * The builder's button listener has already closed the dialog, so only the reference and the
     * type are cleared before the flow resumes at showNextDisplay.
     */
    private void onOptUpdateDeclined(DialogInterface dialogInterface, int i) {
        AnalyticsTracker.trackEvent("【Click】半強制バージョンアップ", "【NO】", null);
        dialogType = DialogType.NONE;
        dialog = null;
        showNextDisplay();
    }

    private void onOptUpdateConfirmed(String url, View view) {
        AnalyticsTracker.trackEvent("【Click】半強制バージョンアップ", "【OK】", null);
        // With a URL, the dialog stays up and the flow does not continue. An empty URL acts as a
        // plain confirm that closes the dialog and resumes.
        if (StringUtils.isNotEmpty(url))  {
            // URLがある場合はURL表示
            StorageUtils.openCustomTab(this, url);
        } else {
            dialogType = DialogType.NONE;
            dialog.dismiss();
            dialog = null;
            showNextDisplay();
        }
    }

    /**
     * 保存済みの情報で強制アップデートダイアログを表示
     */
    private void showForceUpdateFromPrefs() {
        // Uses the message and button text stored by saveAppUpdate, so the dialog can be rebuilt
        // offline, after a failed fetch or after recreation.
        showForceUpdateDialog(prefs.getAppUpdateMessage(), prefs.getAppUpdateChoice());
    }

    /**
     * 強制アップデートダイアログの表示
     *
     * @param appliForceVerUpMessage ダイアログに表示するメッセージ
     * @param appliForceVerUpChoice  OKボタンの文言
     */
    @UiThread
    private void showForceUpdateDialog(String appliForceVerUpMessage, String appliForceVerUpChoice) {
        // 強制アップデートダイアログ

        AnalyticsTracker.trackScreenView("強制バージョンアップ");
        // ダイアログの作成と表示
        dialog = new AlertDialog.Builder(StartupBaseActivity.this)
                .setMessage(appliForceVerUpMessage)
                .setPositiveButton(appliForceVerUpChoice, (dialogInterface, i) -> onForceUpdateConfirmed(dialogInterface, i))
                .setCancelable(false)
                .show();
        // A notification is also posted with the fixed id 700 when
        // NotificationBuilderBase.canNotify allows it. Posting again with the same id replaces it
        // rather than adding another.
        dialogType = DialogType.FORCE_UPDATE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(NotificationBuilderBase.canNotify(notificationManager)) {
            notificationManager.notify(700,
                    NotificationBuilderBase.buildServiceNotification(getApplicationContext()));
        }

    }

    /**
     * The activity finishes after this tap whether the view intent starts or fails with a toast,
     * so the user cannot continue past this screen.
     */
    private void onForceUpdateConfirmed(DialogInterface dialogInterface, int i) {
        AnalyticsTracker.trackEvent("【Click】強制バージョンアップ", "【OK】", null);
        dialogType = DialogType.NONE;
        dialog = null;
        // アプリのダウンロードURLへ飛ぶ
        final Uri uri = Uri.parse(prefs.getDefaultAppUrl());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK starts the viewer outside this task, which is finished right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception exception) {
            Toast.makeText(StartupBaseActivity.this, R.string.splash_activity_no_client_launch, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * バージョンアップ判定後の処理
     */
    protected abstract void onVersionCheckPassed();

    /**
     * 遷移先ダイアログ判定・表示
     */
    @CallSuper
    protected boolean showNextDisplay() {
        // The first check that applies wins, in this order: background finish, the subclass
        // redirect, then the agreement screens. The result is true when something took over and
        // false when nothing applied, which lets an overriding subclass go on after calling super.
        if(!areViewsBound()) return false;
        if (inBackground) {
            DebugLog.d(TAG, "[showNextDisplay] enter background. finish");
            // Leaving the app mid-startup ends the activity instead of opening an agreement screen
            // while it is in the background.
            finish();
            return true;
        }
        if (handleStartupRedirect()) return true;

        if (prefs.isTermsAndPolicyAgreed()) {
            // 最初の同意ダイアログ表示
            showAgreementFragment(BaseOnboardingFragment.AgreeType.FIRST_AGREE);
            return true;
        }
        // 利用規約同意のステータスチェック
        if (!prefs.isTermsUpToDate() && !prefs.isPolicyUpToDate()) {
            // 何も同意されていない場合は利用規約・プライバシポリシーの同意ダイアログを表示
            showAgreementFragment(BaseOnboardingFragment.AgreeType.TERMS_AND_POLICY);
            return true;
        } else if (!prefs.isTermsUpToDate()) {
            // 利用規約の再同意を要求する場合のダイアログ表示
            showAgreementFragment(BaseOnboardingFragment.AgreeType.TERMS);
            return true;
        }

        // Reached only with the terms up to date. Opt-out is checked before a policy that alone is
        // out of date, so when both are pending the OPT_OUT screen is shown first.
        if (prefs.isOptOut()) {
            // オプションアウトのダイアログ表示
            showAgreementFragment(BaseOnboardingFragment.AgreeType.OPT_OUT);
            return true;
        } else if (!prefs.isPolicyUpToDate()) {
            // プライバシーポリシーの再同意を要求する場合のダイアログ表示
            showAgreementFragment(BaseOnboardingFragment.AgreeType.POLICY);
            return true;
        }
        final String debugLaunchClass = receivedIntent.getStringExtra("debug_launch_class");
        return false;
    }

    /**
     * au Cloud サーバー選択ダイアログの表示判定
     *
     * @return au Cloud サーバー選択ダイアログ表示 -> true, 次の処理に進む -> false
     */
    protected abstract boolean selectTalriNoServer();

    /**
     * 課金調査同期 contact.xml 再取得
     */
    @UiThread
    protected void startContactAccountRequest() {
        // Second attempt at the contact account fetch, started after requestContactAccountInfo
        // fails. If this attempt also fails, the chain moves on to the calendar step, so the fetch
        // is tried at most twice.
        if(!areViewsBound()) return;
        new Thread(this::requestContactAccountInfoRetry).start();
    }

    private void requestContactAccountInfoRetry() {
        if(!areViewsBound()) return;
        try{
            // Only successful fetches are saved; a failed retry continues to
            // loadCalendarSupportInfo, so this data never blocks startup.
            final AccountInfoResponse item = new AccountInfoRequest(prefs.getSocketTimeout()).run();
            if(!areViewsBound()) return;
            if ((item != null) && item.isSuccess()) {
                runOnUiThread(() -> applyContactAccountRetry(item));
                DebugLog.d(TAG, "[requestContactXml] success");
                return;
            }
        }catch(HttpRequestException e){
            DebugLog.logException(TAG, "[requestContactXml]", e);
        }
        DebugLog.d(TAG, "[requestContactXml] fail");
        runOnUiThread(this::loadCalendarSupportInfo);
    }

    @UiThread
    private void applyContactAccountRetry(AccountInfoResponse response) {
        saveContactAccount(response);
    }

    /**
     * 課金調査同期 contact.xml
     */
    protected void loadContactAccount() {
        // An available response from a zero-timeout request is saved directly. Otherwise the
        // network is used only when prefs say the stored accounts need a refresh; when none is
        // needed, the chain goes straight to the calendar step.
        AccountInfoResponse cachedResponse = new AccountInfoRequest(0).getResponse();
        if (cachedResponse != null) {
            saveContactAccount(cachedResponse);
            return;
        }

        if (prefs.needsContactAccountRefresh()) {
            new Thread(StartupBaseActivity.this::requestContactAccountInfo).start();
        } else {
            loadCalendarSupportInfo();
        }
    }

    private void requestContactAccountInfo() {
        if(!areViewsBound()) return;
        try{
            final AccountInfoResponse item = new AccountInfoRequest(prefs.getSocketTimeout()).run();
            if ((item != null) && item.isSuccess()) {
                runOnUiThread(() -> applyContactAccount(item));
                DebugLog.d(TAG, "[requestContactXml] success");
                return;
            }
        }catch(HttpRequestException e){
            DebugLog.logException(TAG, "[requestContactXml]", e);
        }
        DebugLog.d(TAG, "[requestContactXml] fail");
        // The first failure hands over to startContactAccountRequest on the UI thread, which
        // starts the single retry.
        runOnUiThread(StartupBaseActivity.this::startContactAccountRequest);
    }

    @UiThread
    private void applyContactAccount(AccountInfoResponse response) {
        saveContactAccount(response);
    }

    /**
     * Every successful contact path, whether from an available response, the first fetch or the
     * retry, ends here. It stores the accounts with the current time in milliseconds, then
     * continues with the calendar support load.
     */
    private void saveContactAccount(AccountInfoResponse item) {
        if(isDestroyed()) return;
        prefs.saveContactAccounts(item.getContactAccount(), System.currentTimeMillis());
        loadCalendarSupportInfo();
    }

    /**
     * カレンダー対応情報の取得 キャッシュ確認
     */
    protected void loadCalendarSupportInfo(){
        // Mirrors loadContactAccount, but when no refresh is needed the chain ends at
        // showNextDisplay.
        if(!areViewsBound()) return;
        CalendarSupportInfoResponse cachedResponse = new CalendarSupportInfoRequest(0).getResponse();
        if (cachedResponse != null) {
            saveCalendarSupportInfo(cachedResponse);
            return;
        }
        if (prefs.needsCalendarSupportRefresh()) {
            new Thread(this::requestCalendarSupportInfoAsync).start();
        } else {
            showNextDisplay();
        }
    }

    /**
     * カレンダー対応情報の再取得
     */
    @UiThread
    protected void startCalendarSupportRequest(){
        if(!areViewsBound()) return;
        new Thread(this::requestCalendarSupportInfo).start();
    }

    /**
     * First calendar attempt; failure posts startCalendarSupportRequest, whose
     * requestCalendarSupportInfo is the single retry.
     */
    private void requestCalendarSupportInfoAsync() {
        if(!areViewsBound()) return;
        try {
            final CalendarSupportInfoResponse response = new CalendarSupportInfoRequest(prefs.getSocketTimeout()).run();
            if(!areViewsBound()) return;
            if (response != null && response.isSuccess()) {
                runOnUiThread(() -> applyCalendarSupportInfo(response));
                DebugLog.d(TAG, "[requestCalendarSupportInfoJson] success");
                return;
            }
        } catch (CalendarSupportInfoRequest.CalendarSupportInfoException exception) {
            DebugLog.logException(TAG, "[requestCalendarSupportInfoJson]", exception);
        }
        DebugLog.d(TAG, "[requestCalendarSupportInfoJson] fail");
        runOnUiThread(this::startCalendarSupportRequest);
    }

    private void requestCalendarSupportInfo(){
        if(!areViewsBound()) return;
        try {
            final CalendarSupportInfoResponse response = new CalendarSupportInfoRequest(prefs.getSocketTimeout()).run();
            if(!areViewsBound()) return;
            if (response != null && response.isSuccess()) {
                runOnUiThread(() -> applyCalendarSupportInfoOnUi(response));
                DebugLog.d(TAG, "[requestCalendarSupportInfoJson] success");
                return;
            }
        } catch (CalendarSupportInfoRequest.CalendarSupportInfoException exception) {
            DebugLog.logException(TAG, "[requestCalendarSupportInfoJson]", exception);
        }
        DebugLog.d(TAG, "[requestCalendarSupportInfoJson] fail");
        // After the second failure the flow goes on without calendar support data instead of
        // blocking startup.
        runOnUiThread(StartupBaseActivity.this::showNextDisplay);
    }

    @UiThread
    private void applyCalendarSupportInfo(CalendarSupportInfoResponse response) {
        if(!areViewsBound()) return;
        saveCalendarSupportInfo(response);
    }

    @UiThread
    private void applyCalendarSupportInfoOnUi(CalendarSupportInfoResponse data) {
        if(!areViewsBound()) return;
        saveCalendarSupportInfo(data);
    }

    /**
     * Common end of the calendar step for both available and fetched responses: it stores the data
     * with the current time, then asks showNextDisplay what to show.
     */
    private void saveCalendarSupportInfo(CalendarSupportInfoResponse item){
        if(!areViewsBound()) return;
        prefs.saveCalendarSupportInfo(item, System.currentTimeMillis());
        showNextDisplay();
    }

    /**
     * 同意画面のフラグメントを表示する
     */
    @MainThread
    private void showAgreementFragment(BaseOnboardingFragment.AgreeType agreeType) {
        // Returns before touching the layout if onCreate has not inflated the binding.
        if(binding == null)return;
        {
            // 既存の表示を隠す
            binding.frame.setVisibility(View.GONE);
            binding.container.setVisibility(View.GONE);
        }

        OnboardingFragment fragment = OnboardingFragment.newInstance(agreeType);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replacing android.R.id.content puts the onboarding fragment over the whole content area,
        // and the tag lets it be found later.
        ft.replace(android.R.id.content, fragment, BaseOnboardingFragment.TAG);
        // This can be reached from a result posted by a worker thread after state was saved.
        // commitAllowingStateLoss keeps that from throwing, at the cost that the change may be
        // lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "[onCreate]");
        // The content is set first so that binding exists for the guards used by later steps.
        binding = MainScreenBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(null, null));
        updateOrientation();
        prefs = WelsavioPreferences.getInstance(this);
        // A fresh start keeps the launch intent and runs InitTask, unless the subclass reports
        // that it has shown its server selection dialog; in that case InitTask is skipped.
        if (savedInstanceState == null) {
            this.receivedIntent = getIntent();
            if (selectTalriNoServer()) {
                // au Cloud サーバー選択ダイアログを表示した場合は初期化処理を行わない
                return;
            }
            new InitTask(this).execute();
        } else {
            // On recreation no InitTask runs; only the frame is hidden and any dialog recorded in
            // dialogType is rebuilt.
            binding.frame.setVisibility(View.GONE);
            this.receivedIntent = savedInstanceState.getParcelable(KEY_RECEIVED_INTENT);
            try {
                // Wrapped so that an unexpected saved value cannot crash startup. On an exception
                // dialogType keeps NONE, and a null value skips the switch below.
                this.dialogType = (DialogType) savedInstanceState.getSerializable(KEY_DIALOG_TYPE);
            } catch (Exception e) {
                DebugLog.logException(TAG, "Get DialogType from savedInstanceState", e);
            }
            if (dialogType != null) {
                switch (dialogType) {
                    case FORCE_UPDATE:
                        // The dialog instance does not survive recreation, so it is rebuilt from
                        // the values stored in prefs.
                        showForceUpdateFromPrefs();
                        break;
                    // The show time saved when the dialog first appeared normally keeps it from
                    // showing again until the interval elapses, so this branch clears the type and
                    // moves to showNextDisplay.
                    case OPT_UPDATE:
                        // 再表示できない場合は次の画面へ進む
                        if (!showOptionalUpdateDialog()) {
                            dialogType = DialogType.NONE;
                            showNextDisplay();
                        }
                        break;
                    case AU_CLOUD_SERVER_SELECT:
                        // au Cloud サーバー選択ダイアログを再表示する
                        selectTalriNoServer();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent is replaced; the startup flow is not restarted.
        this.receivedIntent = intent;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the destroyed activity, and the
        // reference is cleared too.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    @UiThread
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 初期化処理をリトライする
        if(requestCode == 9999) {
            // Request code 9999 reruns InitTask whatever the grant results are; other codes go to
            // the default handling.
            new InitTask(this).execute();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register and unregister are paired with onStart and onStop.
        SingletonHolder.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        SingletonHolder.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        // onUserLeaveHint runs when the user chooses to leave, for example with Home, not on every
        // pause, so only that case makes showNextDisplay finish.
        inBackground = true;
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both are saved so onCreate can rebuild the open dialog and restore receivedIntent,
        // including one replaced by onNewIntent, instead of reading getIntent again.
        outState.putSerializable(KEY_DIALOG_TYPE, dialogType);
        outState.putParcelable(KEY_RECEIVED_INTENT, receivedIntent);
        super.onSaveInstanceState(outState);
    }

}
