/*
 * Hosts a five-tab bottom navigation in which each tab is a fragment that stays in the fragment
 * manager. Switching tabs hides the others and shows the one that already exists, and a new
 * fragment is added only when none is found. navType records the chosen tab; back handling, menu
 * visibility, state saving and the token broadcast all key off it. When the OS is supported, the
 * activity binds to IdPwSyncService and registers a callback. A token request then loads the
 * contract status on a worker thread, and startSync chooses initial setting, a sync or the
 * password management screen. syncWait tracks a started sync, keeps the progress indicator in
 * step, and service callbacks clear it and may re-enter startSync.
 */
package com.lanretix.android.welsavio.activities.top;

import app.backup.TopMenuFragment;

import app.ui.binding.MainNavBinding;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.activities.datamove.TitleProvider;
import com.lanretix.android.welsavio.activities.status.DataDepositStatusFragment;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FontStyle;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.file.IdpwServiceListRequest;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IIdPwSyncService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;
import com.lanretix.android.welsavio.views.CustomFontTextView;
import com.lanretix.market.alml.lib.AuthHelper;
import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.pdt.PdtResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.AddressBookFragment;

import app.talrino.ErrorDialog;

import welsavio.top.TopFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TopActivity extends ToolbarActivity implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider,TitleProvider {
    private static final String TAG = "TopActivity";

    /**
     * NONE means nothing is pending. ACTIVITY_START is set when a sync or initialization was
     * started from startSync, startInitialSetting or a password-management click; when it clears,
     * startSync is entered again. ACTIVITY_END is set after the management screen reports a data
     * update, and clearing it opens nothing.
     */
    enum SyncWaitState {
        SYNC_WAIT_NONE,
        SYNC_WAIT_ACTIVITY_START,
        SYNC_WAIT_ACTIVITY_END
    }
    /**
     * Written only through setSyncWaitState in this class, so the progress indicator is always
     * shown exactly while a wait is pending.
     */
    private SyncWaitState syncWait = SyncWaitState.SYNC_WAIT_NONE;
    public CloudMediaCache cloudMediaCache = null;
    /**
     * Declaration order matches the bottom menu item indexes 0 to 4 used by selectNavItem and the
     * isChecked checks in onNavItemSelected.
     */
    public enum NavType {
        home, cloud, contacts, deposit, other
    }
    private boolean selectEnabled = false;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; stays null when the OS is
     * not supported, because no binding is made then.
     */
    private IIdPwSyncService idPwSyncService = null;
    private ServiceConnection serviceConnection = null;
    /**
     * Guards against registering or unregistering idPwCallback twice on the same binding; read and
     * written only under lock.
     */
    private boolean idPwCallbackRegistered = false;
    private final Object lock = new Object();
    /**
     * Set by beginAuTokenRequest and cleared in onSilentTokenResult; requestAuToken and isReady
     * read it.
     */
    private boolean tokenRequestInProgress = false;
    /**
     * Null means no contract status has been fetched yet, so startSync requests a token first. A
     * failed token result sets it back to null, and onSaveInstanceState carries it across
     * recreation.
     */
    private AuContractStatus auContract;
    private DataMoveTabFragment.ListMode cloudMode = DataMoveTabFragment.ListMode.NORMAL;
    MainNavBinding binding = null;
    NavType navType = null;
    /**
     * Toggled by onResume/onPause and exposed through isScreenResumed.
     */
    boolean resumed = false;
    private WelsavioPreferences preferences;

    /**
     * Decides whether closing the tutorial panel records it as done; set by showPageOne.
     */
    boolean tutorialDoneOnClose = false;

    public enum PageState {
        NONE, PAGE1, PAGE2;
        /**
         * Walks values() in declaration order and returns the entry after this one; the last entry
         * falls out of the loop and yields NONE. Example: NONE gives PAGE1, PAGE1 gives PAGE2,
         * PAGE2 gives NONE.
         */
        public PageState next(){
            boolean next = false;
            for(PageState state : values()){
                if(next) return state;
                if(state.equals(this)) next = true;
            }
            return PageState.NONE;
        }
    }

    /**
     * Tracks the tutorial page on screen; changed only by showPage, which assigns it after
     * updating the views.
     */
    PageState page = PageState.NONE;

    /**
     * Finds the fragment that matches navType, stopping at the first match, and passes its
     * visibility condition to updateMenuVisibility. With no match the condition stays null, which
     * leaves the menu visible. Both methods lock this activity, and the lock is re-entrant.
     */
    private synchronized void updateActiveFragmentCallback() {
        if (!areViewsBound()) return;
        BaseScreenFragment.VisibilityCondition mCallback = null;
        BaseScreenFragment active = null;
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseScreenFragment) {
                    if ((navType == NavType.home && fragment instanceof TopFragment) || (navType == NavType.cloud && fragment instanceof DataMoveTabFragment)
                            || (navType == NavType.contacts && fragment instanceof AddressBookFragment) || (navType == NavType.deposit && fragment instanceof DataDepositStatusFragment)
                            || (navType == NavType.other && fragment instanceof TopMenuFragment)) {
                        active = (BaseScreenFragment) fragment;
                        DebugLog.log("active=" + active);
                        break;
                    }
                }
            }
            if (active != null) mCallback = active.getVisibilityCondition();
        }
        updateMenuVisibility(mCallback);
    }

    /**
     * Receives events from the bound sync service. Only onError and setSilent act; they hop to the
     * UI thread through runOnUiThread before touching syncWait or showing dialogs, and the other
     * events are only logged.
     */
    private final IProcessServiceCallback idPwCallback = new IProcessServiceCallback.Stub() {

        // The message id is also stored under "message_res_id" so that getCallback's onPositive
        // can read it back as the analytics label. Request codes 1 and 2 both take that branch.
        private void showMessageDialog(@StringRes int id, int requestCode) {
            if (!areViewsBound()) return;
            AnalyticsTracker.trackScreenView("その他メニューエラーダイアログ");
            Bundle bundle = new Bundle();
            bundle.putInt("message_res_id", id);
            MessageDialogFragment3.newMessageBundleInstance(id, R.string.label_close, null, requestCode,bundle)
                    .show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
        }

        // Returns true when the flow may continue into startSync. DOWNLOAD, IMPORT and GET_LIST
        // continue only if the service already has items; otherwise dialog code 1 is shown. UPLOAD
        // and EXPORT always continue. Any other phase shows dialog code 2 and returns false.
        private boolean handleIdPwError(IdPwSyncService.IdPwErrorEvent event) {
            boolean result = false;
            switch (event.getPhase()) {
                case DOWNLOAD:
                case IMPORT:
                case GET_LIST:
                    if (IdPwSyncService.hasItems()) {
                        result = true;
                    } else {
                        showMessageDialog(R.string.message_idpw_sync_error_end, 1);
                    }
                    break;

                case UPLOAD:
                case EXPORT:          //復帰可能なエラー
                    result = true;
                    break;

                default:
                    showMessageDialog(R.string.message_idpw_sync_error_end_quit, 2);
            }
            return result;
        }

        // Runs after setSilent. If a wait was pending it is cleared, and when that wait was
        // ACTIVITY_START, startSync(false, null) follows. With a contract, a supported pattern and
        // initialized data, that call opens the management screen; without a contract it requests
        // a token first.
        private void clearSyncWait() {
            if (!areViewsBound()) return;
            DebugLog.log("mSyncWait=" + syncWait);
            if (isSyncWaiting()) {
                SyncWaitState oldState = syncWait;
                DebugLog.log("SYNC_WAIT_NONE");
                setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
                if (oldState == SyncWaitState.SYNC_WAIT_ACTIVITY_START) {
                    startSync(false, null);
                }
            }
        }

        private void handleErrorEvent(ErrorEvent event) {
            if (!areViewsBound()) return;
            DebugLog.log("mSyncWait=" + syncWait);
            // Captured before the reset, so the decision below uses the state the wait had when
            // the error arrived.
            SyncWaitState oldState = syncWait;
            // Any error event ends the wait, whatever its type.
            if (isSyncWaiting()) {
                DebugLog.log("SYNC_WAIT_NONE");
                setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
            }
            if (event instanceof IdPwSyncService.IdPwErrorEvent) {
                // Continues only for an IdPw error raised while an ACTIVITY_START wait was pending
                // and judged recoverable. In every other case the wait is just cleared and the
                // progress hidden.
                if (oldState == SyncWaitState.SYNC_WAIT_ACTIVITY_START && handleIdPwError((IdPwSyncService.IdPwErrorEvent) event)) {
                    startSync(false, null);
                }
            }
        }

        @Override
        public void onProgress(ProgressUpdateEvent event) {
            DebugLog.log("event=" + event);
        }

        @Override
        public void onStart(StartEvent event) {
            DebugLog.log("event=" + event);
        }

        @Override
        public void onError(ErrorEvent event) {
            DebugLog.log("event=" + event + " mSyncWait=" + syncWait);
            runOnUiThread(() -> handleErrorEvent(event));
        }

        @Override
        public void onFinish(FinishEvent event) {
            DebugLog.log("event=" + event);
        }

        // File info events carry nothing this screen uses and are ignored.
        @Override
        public void onFileInfo(BRTargetFileInfo fileInfo, String msg) {
        }

        @Override
        public void onFileInfoPair(BRTargetFileInfo localFileInfo, String localMesage, String serverMessage) {
        }

        @Override
        public void setSilent(boolean isCanceled) {
            DebugLog.log("isCanceled=" + isCanceled + " mSyncWait=" + syncWait);
            runOnUiThread(this::clearSyncWait);
        }
    };

    public boolean isScreenResumed() {
        return resumed;
    }

    /**
     * True while the tutorial panel shows one of its pages.
     */
    public boolean isPageActive() {
        return page != PageState.NONE;
    }

    public void setCloudMode(DataMoveTabFragment.ListMode mode){
        this.cloudMode = mode;
    }

    public DataMoveTabFragment.ListMode getCloudMode() {
        return this.cloudMode;
    }

    /**
     * False when no contract is known or its pattern is PATTERN_C or PATTERN_D; true for every
     * other pattern.
     */
    private  boolean isSyncSupportedPattern(){
        boolean result=false;
        if (auContract!= null){
            AuContractStatus.AccountPattern pattern =  auContract.getPattern();
            if( pattern != AuContractStatus.AccountPattern.PATTERN_C && pattern != AuContractStatus.AccountPattern.PATTERN_D){
                result = true;
            }
        }
        return result;
    }

    /**
     * Logging is the only side effect; callers decide what an unsupported OS means.
     */
    private boolean checkIdPwSupported() {
        boolean supported = IdPwSyncService.isSupportedOs();
        if (!supported) {
            DebugLog.log("Not support!!");
        }
        return supported;
    }

    private boolean isSyncWaiting() {
        return syncWait != SyncWaitState.SYNC_WAIT_NONE;
    }

    /**
     * logNavClick runs before navType changes, so it reports the tab being left. If the tapped
     * item is already checked (a reselect), nothing else happens. Otherwise selectFragmentForMenu
     * shows the existing fragment, or, when it finds none, a new one is added on top of the
     * fragments it has just hidden. Returning true lets the bottom navigation mark the item as
     * selected.
     */
    private boolean onNavItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_home) {
            logNavClick("【ナビゲーションメニュー】ホーム");
            navType = NavType.home;
            if (!binding.bottomNav.getMenu().getItem(0).isChecked()) {
                if (!selectFragmentForMenu(id)) showFragment(new TopFragment());
            }
        } else if (id == R.id.action_cloud) {
            logNavClick("【ナビゲーションメニュー】写真・動画");
            navType = NavType.cloud;
            if (!binding.bottomNav.getMenu().getItem(1).isChecked()) {
                if (!selectFragmentForMenu(id)) showFragment(new DataMoveTabFragment());
            }
        } else if (id == R.id.action_contacts) {
            logNavClick("【ナビゲーションメニュー】アドレス帳");
            navType = NavType.contacts;
            if (!binding.bottomNav.getMenu().getItem(2).isChecked()) {
                if (!selectFragmentForMenu(id)) showFragment(new AddressBookFragment());
            }
        } else if (id == R.id.action_deposit) {
            logNavClick("【ナビゲーションメニュー】データ一覧");
            navType = NavType.deposit;
            if (!binding.bottomNav.getMenu().getItem(3).isChecked()) {
                if (!selectFragmentForMenu(id)) showFragment(new DataDepositStatusFragment());
            }
        } else if (id == R.id.action_sonota) {
            logNavClick("【ナビゲーションメニュー】設定/その他");
            navType = NavType.other;
            if (!binding.bottomNav.getMenu().getItem(4).isChecked()) {
                if (!selectFragmentForMenu(id)) {
                    Fragment fragment = new TopMenuFragment();
                    Bundle bundle = new Bundle();
                    // Passes the current contract, which can be null, for the fragment to read
                    // from its arguments.
                    bundle.putSerializable("au_contract", auContract);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        }
        return true;
    }

    /**
     * resultCode 0 means success. On success the token is handed on, and it is masked in the logs.
     */
    private void onTokenResult(int requestCode, int resultCode, String token, String errorDescription, Map extras) {
        if (!areViewsBound()) return;
        DebugLog.log("ALML:トークン取得:" + resultCode);
        DebugLog.log("ALML:トークン:" + (token != null ? "****" : "null"));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);
        if (resultCode == 0) {
            // 認証完了
            fetchAuToken(token, requestCode);
        } else {
            auContract = null;
            AlmlErrorInfo almlErrorInfo = new AlmlErrorInfo(this, 1, resultCode, extras);
            if (!areViewsBound()) return;
            if (almlErrorInfo.hasAnyError()) {
                MessageDialogFragment.newInstance(this, almlErrorInfo, null, requestCode)
                        .show(getSupportFragmentManager());
            }
            DebugLog.log("progress(false)");
            runOnUiThread(this::hideProgress);
        }

    }

    /**
     * needsInitialSync is true until the service reports that the initial sync is done. The first
     * run therefore starts a sync, and later runs open the management screen.
     */
    private void startSyncAfterToken(String token) {
        // Hides the progress shown by requestAuToken; startSync may show it again through
        // setSyncWaitState if it starts a sync.
        hideProgress();
        startSync(!IdPwSyncService.hasSynced(), token);
    }

    /**
     * Same interactive request as the first attempt, flagged as a retry.
     */
    private void retryTokenRequest(int requestCode) {
        if (!areViewsBound()) return;
        requestAuToken(true, requestCode);
    }

    private void showSyncError() {
        if (!areViewsBound()) return;
        DebugLog.log("progress(false)");
        // Ending the wait also hides any progress before the login error dialog appears.
        setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
        FragmentManager manager = getSupportFragmentManager();
        MessageDialogFragment3 fragment = MessageDialogFragment3.newMessagePositiveInstance(R.string.message_alml_login_error, R.string.label_ok);
        fragment.show(manager, TAG);
    }

    /**
     * Checks run in this order: OS support, then token, then account pattern, then initialization.
     * Only after all of them does needsInitialSync choose between a background sync and the
     * management screen. With no contract yet, it requests a token with code 1. After the contract arrives, that
     * request leads back here through startSyncAfterToken.
     */
    public void startSync(boolean needsInitialSync,String token){
        DebugLog.log("init=" + needsInitialSync + " token=" + (token != null ? "****" : "null"));
        if (!checkIdPwSupported()) {
            setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
            return;
        }
        // Every later check needs the contract, so the method stops here. Code 1 makes the token
        // result download the service list and later re-enter startSync.
        if (auContract == null) {
            // 構成パターンがnull＝トークンを未取得
            requestAuToken(false, 1);
            return;
        }
        // An unsupported pattern offers the join dialog with request code 3; its negative button
        // leads to beginAuTokenRequest through getCallback.
        if(!isSyncSupportedPattern()){
            setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
            SmartPassJoinFragment.newInstanceIdpw(false, null, 3).show(getSupportFragmentManager(), TAG);
        }
        else  if (IdPwSyncService.isNotInitialized()) {
            // 独自のパスワード情報が初期化されていない場合
            DebugLog.log("startIdPwInitSettingActivity");
            startInitialSetting();
        } else if (needsInitialSync) {
            // 連動の起動
            DebugLog.log("startSync");
            // areViewsBound is checked again because this path is also reached from service
            // callbacks. The wait is set only when the service reports that the sync started, so a
            // refused start leaves no progress on screen.
            if (areViewsBound() && IdPwSyncService.startSync(TopActivity.this, token, preferences.getHashId(), false)) {
                DebugLog.log("SYNC_WAIT_ACTIVITY_START");
                setSyncWaitState(SyncWaitState.SYNC_WAIT_ACTIVITY_START);
            }
        } else {
            // 独自パスワード管理の起動
            DebugLog.log("startIdPwManagementActivity");
            startIdPwManagement();
        }
    }

    /**
     * Runs on the worker thread started by fetchAuToken and blocks on a network request; all UI
     * work is posted with runOnUiThread. A successful response ends in startSyncAfterToken, or
     * showSyncError when no contract is known. A retryable response retries the token with the
     * same code. A null or failed response, or any throwable, ends in showSyncError.
     */
    private void fetchContractStatus(String token,int requestCode) {
        if (!areViewsBound()) return;
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(getApplicationContext());
        try {
            // 契約状態の取得
            BackupGetContractStatusSynchronousRequest request = new BackupGetContractStatusSynchronousRequest(token, preferences.getSocketTimeout());
            BackupGetContractStatusResponse response = request.run();
            if (!areViewsBound()) return;
            if (response != null && response.isSuccess()) {
                BackupStatusResponse.Response res = response.getResponse();
                // レスポンスからau IDを取得
                String auId = res.getAuId();
                String isSPassMember = res.getSpassStatusString();
                DebugLog.log("auId : "+auId);
                DebugLog.log("res = "+res);
                boolean isAuIdMatch;
                // On a connection error flagged in the response, the previous auContract is kept,
                // which may be null.
                if(!response.isBiscuitConnectionError()) {
                    auContract = new AuContractStatus(res);
                    DebugLog.log("pattern = "+auContract.getPattern().name());
                    setAuContract(auContract);
                }
                if (auContract != null) {
                    // If the au ID in the response does not match the stored hash id, all backup
                    // data is cleared before the new id is stored.
                    isAuIdMatch = preferences.isAuIdMatchingHashId(auId);

                    if (!isAuIdMatch) {
                        DebugLog.log("auId change");
                        preferences.clearAllBackupData();
                    }
                    preferences.setHashId(auId);
                    // A fallback contract turns off every auto-backup target. Otherwise the
                    // membership flag is stored, and request code 1 (the interactive path) also
                    // downloads the service list file first.
                    if (auContract.isFallback()) {
                        preferences.setAllAutoBackupTargets(false);
                    } else {
                        // Code 2 comes from onSilentTokenResult, so a token obtained in the
                        // background skips the download.
                        if (requestCode == 1) {
                            downloadIdPwFile();
                        }
                        preferences.setSmartPassMember(isSPassMember);
                    }
                }
                if (auContract != null) {
                    runOnUiThread(()->{startSyncAfterToken(token);});
                } else {
                    runOnUiThread(this::showSyncError);
                }
                return;
            }
            if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThread(() -> retryTokenRequest(requestCode));
                return;
            }
        } catch (Throwable th) {
            DebugLog.logException(th);
        }
        runOnUiThread(this::showSyncError);
    }

    /**
     * Example: on PAGE1 the button moves to PAGE2, and on PAGE2 it moves to NONE, which hides the
     * panel.
     */
    private void onPageButtonClick(View view){
        PageState next = page.next();
        showPage(next);
    }

    /**
     * Always uses request code 1, so the dialog action in getMessageDialogListener retries through the
     * interactive path.
     */
    private void showAlmlError(int error_sso, Map extras) {
        AlmlErrorInfo almlErrorInfo = new AlmlErrorInfo(this, 1, error_sso, extras);
        // Hides the progress that beginAuTokenRequest showed before its request failed.
        hideProgress();
        if (almlErrorInfo.hasAnyError())
            MessageDialogFragment.newInstance(this, almlErrorInfo, null, 1).show(getSupportFragmentManager());
        DebugLog.log("progress(false)");
    }

    @Nullable
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        // A new listener is built on each call. Only onType1 acts, restarting the interactive
        // token request with the dialog's request code; the other types are ignored.
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {

            }

            @Override
            public void onType1(int requestCode, Bundle extras) {
                if (areViewsBound()) requestAuToken(false,requestCode);
            }

            @Override
            public void onType3() {

            }
        };
    }

    @NonNull
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // onPositive handles codes 1 and 2 from the sync error dialogs and only records analytics.
        // onNegative handles code 3 from the join dialog by starting a background token request.
        // Neutral and cancel do nothing.
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int requestCode, @Nullable Bundle extras) {
                if (!areViewsBound()) return;
                if (requestCode == 1 || requestCode == 2) {
                    // 設定/その他画面
                    String label = null;
                    if (extras != null) {
                        // 0 stands for a missing entry, so no label is logged when the bundle
                        // lacks a message id.
                        int resId = extras.getInt("message_res_id", 0);
                        if (resId != 0) {
                            label = getString(resId);
                        }
                    }
                    if (label != null) {
                        AnalyticsTracker.trackEvent("【Click】その他メニューTOP",
                                "【閉じる】",
                                label);
                    }
                }
            }

            @Override
            public void onNegative(int requestCode, @Nullable Bundle extras) {
                if (!areViewsBound()) return;
                if (requestCode == 3) {
                    // 新規トークンの取得
                    beginAuTokenRequest();
                }
            }

            @Override
            public void onNeutral(int requestCode, @Nullable Bundle extras) {

            }

            @Override
            public void onDialogCancelled(int requestCode, @Nullable Bundle extras) {

            }
        };
    }


    /**
     * Syncs server time first, then opens the key chain manager's initial setting screen in this
     * activity's font. A result with a non-negative code starts initialization, and if the service
     * accepts, the ACTIVITY_START wait makes a later setSilent re-enter startSync. A throwable at
     * launch is logged and leaves the state unchanged.
     */
    private void startInitialSetting() {
        if (!areViewsBound()) return;
        IdPwSyncService.syncServerTime();
        DebugLog.log("setInitialSettingActivity");
        try {
            AuKeyChainManager.getInstance().startInitialSettingActivity(this, getTypeface(), new PdtResponseListener() {
                @Override
                public void onResult(PdtResponse response) {
                    DebugLog.log("code=" + response.getResultCode2() + " resultCode=" + response.getResult() + " message=" + response.getMessage());
                    if (!areViewsBound()) return;
                    if ((response.getResultCode2() >= 0) && IdPwSyncService.startInitialize(TopActivity.this, null)) {
                        DebugLog.log("SYNC_WAIT_ACTIVITY_START");
                        setSyncWaitState(TopActivity.SyncWaitState.SYNC_WAIT_ACTIVITY_START);
                    }
                }

                @Override
                public void onResponse(PdtResponse response) {
                    DebugLog.log("code=" + response.getResultCode2() + " resultCode=" + response.getResult() + " message=" + response.getMessage());
                }
            });
        } catch (Throwable th) {
            DebugLog.logException(th);
        }
    }


    /**
     * A null condition counts as visible. The view is changed only when its state differs: VISIBLE
     * stays for visible and GONE stays for hidden. An INVISIBLE bar becomes VISIBLE or GONE.
     * Example: check() returns false on a VISIBLE bar, so it becomes GONE.
     */
    private synchronized void updateMenuVisibility(@Nullable BaseScreenFragment.VisibilityCondition mCallback){
        if (binding== null) return;
        boolean visible = mCallback== null || mCallback.check();
        DebugLog.log("callback=" + mCallback + " visibly=" + visible);
        int setting = View.VISIBLE;
        try {
            int currentVisibility = binding.bottomNav.getVisibility();
            if (visible && currentVisibility == View.VISIBLE) {
                DebugLog.log("already visible");
            } else if (!visible && currentVisibility == View.GONE) {
                DebugLog.log("already gone");
            } else {
                setting = (visible) ? View.VISIBLE : View.GONE;
                binding.bottomNav.setVisibility(setting);
                DebugLog.log("set visibly: " + ((visible) ? "visible" : "gone"));
            }
        } catch (Throwable th) {
            DebugLog.logException(th);
        }

    }

    /**
     * Hides every fragment in the manager, then shows the one whose type matches menuId and calls
     * its refresh hook. There is no break, so if several match, the last one is shown. The
     * transaction commits even when none matches; all fragments are then hidden and the false
     * return lets the caller add a new one. The menu visibility follows the matched fragment's
     * condition, or stays visible.
     */
    private boolean selectFragmentForMenu(int menuId) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        FragmentTransaction transaction = manager.beginTransaction();
        BaseScreenFragment active = null;
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
                if (menuId == R.id.action_home) {
                    if (fragment instanceof TopFragment) {
                        active = (BaseScreenFragment) fragment;
                        ((TopFragment) fragment).resumeRefresh();
                    }
                } else if (menuId == R.id.action_cloud) {
                    if (fragment instanceof DataMoveTabFragment) {
                        active = (BaseScreenFragment) fragment;
                        ((DataMoveTabFragment) fragment).refreshCurrentTab();
                    }
                } else if (menuId == R.id.action_contacts) {
                    if (fragment instanceof AddressBookFragment) {
                        active = (BaseScreenFragment) fragment;
                        ((AddressBookFragment) fragment).retryFromCallback();
                    }
                } else if (menuId == R.id.action_deposit) {
                    if (fragment instanceof DataDepositStatusFragment) {
                        active = (BaseScreenFragment) fragment;
                        ((DataDepositStatusFragment) fragment).onResumeRefresh();
                    }
                } else if (menuId == R.id.action_sonota) {
                    if (fragment instanceof TopMenuFragment) {
                        active = (BaseScreenFragment) fragment;
                        ((TopMenuFragment) fragment).reloadAuState();
                    }
                }
            }
        }
        if (active != null) {
            transaction.show(active);
        }
        transaction.commit();
        BaseScreenFragment.VisibilityCondition callback = null;
        if (active != null) callback = active.getVisibilityCondition();
        updateMenuVisibility(callback);
        return active != null;
    }




    public void setAuContract(AuContractStatus auContract) {
        this.auContract = auContract;
    }

    /**
     * Returns null when the views are unbound; the result is passed to the key chain manager's
     * screens.
     */
    private synchronized Typeface getTypeface() {
        if (!areViewsBound()) return null;
        Typeface typeface = CustomFontTextView.loadTypeface(this, FontStyle.CVPB, false);
        DebugLog.log("typeface=" + typeface);
        return typeface;
    }

    /**
     * Single entry point for changing syncWait, so the progress indicator follows it: shown while
     * a wait is pending and hidden at NONE.
     */
    private void setSyncWaitState(SyncWaitState state) {
        this.syncWait = state;
        if (isSyncWaiting()) showProgress();
        else hideProgress();
    }

    /**
     * The flag is set before the request, so isReady reports false and requestAuToken takes its
     * else branch until the result arrives. A successful result always continues with request code
     * 2.
     */
    private void beginAuTokenRequest() {
        DebugLog.log("progress(true)");
        showProgress();
        tokenRequestInProgress = true;
        AlmlClientWrapper wrapper = new AlmlClientWrapper();
        wrapper.requestToken((Context) this, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (resultCode, token, errorDescription, extras) -> onSilentTokenResult(resultCode, token, errorDescription, extras), false);
    }

    private void onSilentTokenResult(int resultCode, String token, String errorDescription, Map extras) {
        // Cleared before the bound check, so isReady recovers even when the views are already
        // gone.
        tokenRequestInProgress = false;
        if (!areViewsBound()) return;
        if (resultCode == 0) {
            DebugLog.log("ALML:トークン取得:" + resultCode);
            DebugLog.log("ALML:トークン:" + (token != null ? "****" : "null"));
            DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);
            fetchAuToken(token, 2);
        } else {
            runOnUiThread(() -> showAlmlError(resultCode, extras));
        }
    }

    /**
     * The callback routes the result to onTokenResult with the caller's requestCode. Both branches
     * pass the same arguments, so the choice shows only in the log.
     */
    private void requestAuToken(boolean isRetry, int requestCode) {
        if (!areViewsBound()) return;
        showProgress();
        AlmlClientWrapper wrapper = new AlmlClientWrapper();
        AuthHelper.AuthCallback callback = (resultCode, token, errorDescription, extras) -> onTokenResult(requestCode, resultCode, token, errorDescription, extras);
        // a silent request is still running or the silent path was asked for
        if (!tokenRequestInProgress && requestCode != 2) {
            DebugLog.log("getAuOneToken");
            wrapper.requestToken(this, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), callback, isRetry);
        } else {
            DebugLog.log("getAuOneTokenSilent");
            wrapper.requestToken((Context) this, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), callback, isRetry);
        }
    }

    /**
     * Adds rather than replaces, so earlier tab fragments stay in the manager; every tab uses the
     * same tag, and lookups go by type. commit() runs later, so getFragments does not list the new
     * fragment right away.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.content_frame, fragment, TAG);
        transaction.commit();
    }

    /**
     * Posts to the UI thread, so callers on any thread can ask for the menu visibility to be
     * re-evaluated.
     */
    public void updateActiveFragmentCallbackAsync(){
        if (areViewsBound()) runOnUiThread(this::updateActiveFragmentCallback);
    }

    @Override
    protected boolean handleBackPress(){
        // While the tutorial panel shows, back is consumed and nothing happens; the panel closes
        // only through its button.
        if(page != PageState.NONE){
            return true;
        }
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        BaseScreenFragment active = null;
        BaseScreenFragment.FinishAction mCallback = null;
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseScreenFragment) {
                    if ((navType == NavType.home && fragment instanceof TopFragment) || (navType == NavType.cloud && fragment instanceof DataMoveTabFragment)
                            || (navType == NavType.contacts && fragment instanceof AddressBookFragment) || (navType == NavType.deposit && fragment instanceof DataDepositStatusFragment)
                            || (navType == NavType.other && fragment instanceof TopMenuFragment)) {
                        active = (BaseScreenFragment) fragment;
                        DebugLog.log("active=" + active);
                        break;
                    }
                }
            }
            if (active != null) mCallback = active.getFinishAction();
        }
        DebugLog.log("callback=" + mCallback);
        // The active fragment's finish action replaces closing the activity; without one the
        // activity finishes. true is returned in every case.
        if (mCallback != null) mCallback.run();
        else finish();        return true;
    }

    private void unregisterTokenReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Uses the local broadcast manager, so only broadcasts from this process are received; paired
     * with unregisterTokenReceiver in onDestroy.
     */
    private void registerTokenReceiver(BroadcastReceiver receiver, String action){
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Registers idPwCallback once per binding, under lock. The support check after registering
     * only logs. If the launch intent carries "TRANS_ID_PW", an interactive token request starts
     * on each service connection, even when registration threw.
     */
    private void attachIdPwService() {
        synchronized (lock) {
            DebugLog.log("iIdPwSyncService=" + idPwSyncService + " mIdPwCallbackRegister=" + idPwCallbackRegistered);
            if ((idPwSyncService != null) && !idPwCallbackRegistered) {
                try {
                    idPwSyncService.registerCallback(idPwCallback);
                    idPwCallbackRegistered = true;
                    checkIdPwSupported();
                } catch (Throwable th) {
                    DebugLog.logException(th);
                }
            }
            DebugLog.log("progress(false)");
            if (getIntent().hasExtra("TRANS_ID_PW")) requestAuToken(false, 1);
        }
    }

    /**
     * Unregisters only when a registration is on record, so repeated calls from
     * onServiceDisconnected and onDestroy do nothing the second time.
     */
    private void detachIdPwCallback() {
        synchronized (lock) {
            DebugLog.log("iIdPwSyncService=" + idPwSyncService + " mIdPwCallbackRegister=" + idPwCallbackRegistered);
            if ((idPwSyncService != null) && idPwCallbackRegistered) {
                try {
                    idPwSyncService.unregisterCallback(idPwCallback);
                    idPwCallbackRegistered = false;
                } catch (Throwable th) {
                    DebugLog.logException(th);
                }
            }
        }
    }

    /**
     * Finds the index of the checked item, which is the tab being left, and maps it to a screen
     * name; 0 and any unlisted index map to the app top. Example: leaving contacts (index 2) logs
     * under the address book list name with the tapped target as action.
     */
    private void logNavClick(String management) {
        if (binding== null) return;
        int selected;
        for (selected = 0; !binding.bottomNav.getMenu().getItem(selected).isChecked(); selected++) {
            if (selected > 4) return;
        }
        String name;
        switch(selected){
            case 1: name = "【Click】写真・動画";
                break;
            case 2: name = "【Click】アドレス帳一覧";
                break;
            case 3: name = "【Click】データ一覧";
                break;
            case 4: name = "【Click】その他メニューTOP";
                break;
            default: name = "【Click】アプリTOP";
        }
        AnalyticsTracker.trackEvent(name,
                management,
                null);
    }

    /**
     * Always records the click with the contract's analytics dimensions, which are null without a
     * contract. With no contract the pattern check is skipped and the token path decides later. If
     * the service is already running a sync, only the ACTIVITY_START wait is set, so the sync's
     * setSilent continues into startSync; otherwise an interactive token request with code 1
     * starts.
     */
    public void onPasswordManagementClick() {
        AnalyticsTracker.trackEventWithValues("【Click】その他メニューTOP",
                "【パスワード管理】",
                null, getDimensionMap());

        if (!checkIdPwSupported()) return;
        if(auContract != null && !isSyncSupportedPattern()){
            setSyncWaitState(SyncWaitState.SYNC_WAIT_NONE);
            SmartPassJoinFragment.newInstanceIdpw(false, null, 3).show(getSupportFragmentManager(), TAG);
        }
        else {
            try {
                if (idPwSyncService != null && idPwSyncService.isRunning()) {
                    DebugLog.log("Running sync: SYNC_WAIT_ACTIVITY_START");
                    setSyncWaitState(SyncWaitState.SYNC_WAIT_ACTIVITY_START);
                } else {
                    DebugLog.log("start requestAuToken");
                    requestAuToken(false, 1);
                }
            } catch (Throwable th) {
                DebugLog.logException(th);
            }
        }
    }

    /**
     * Syncs server time, then opens the password management screen. On return the service status
     * is refreshed. A sync starts only when code2 is non-negative and the result is
     * SUCCESS_DATA_UPDATE, and its wait is ACTIVITY_END, so clearing it reopens nothing.
     */
    private void startIdPwManagement() {
        if (!areViewsBound()) return;
        IdPwSyncService.syncServerTime();
        DebugLog.enter();
        try {
            AuKeyChainManager.getInstance().startPasswordManagementActivity(this, getTypeface(), new PdtResponseListener() {
                @Override
                public void onResult(PdtResponse response) {
                    DebugLog.log("code=" + response.getResultCode2() + " resultCode=" + response.getResult() + " message=" + response.getMessage());
                    if (!areViewsBound()) return;
                    IdPwSyncService.refreshStatus();
                    if ((response.getResultCode2() >= 0) && (response.getResult() == PdtResponse.ResultCode.SUCCESS_DATA_UPDATE) && IdPwSyncService.startSync(TopActivity.this, null, null, false)) {
                        DebugLog.log("SYNC_WAIT_ACTIVITY_END");
                        setSyncWaitState(SyncWaitState.SYNC_WAIT_ACTIVITY_END);
                    }
                }

                @Override
                public void onResponse(PdtResponse response) {
                    DebugLog.log("code=" + response.getResultCode2() + " resultCode=" + response.getResult() + " message=" + response.getMessage());
                }
            });
        } catch (Throwable th) {
            DebugLog.logException(th);
        }
    }

    /**
     * Returns true without a download when preferences give no file. If the request throws, file
     * keeps its earlier non-null value and the result is still true; only a null result from run()
     * gives false.
     */
    private boolean downloadIdPwFile() {
        File file = preferences.getIdPasswordServiceListFile();
        if (file == null) return true;
        try {
            IdpwServiceListRequest request = new IdpwServiceListRequest(preferences.getSocketTimeout());
            file = request.run(file);
        } catch (Throwable th) {
            DebugLog.logException(th);
        }
        DebugLog.log("file = "+file);
        return file != null;
    }


    /**
     * True only with bound views and a VISIBLE bar; GONE and INVISIBLE both count as hidden.
     */
    public boolean isMenuVisible() {
        return areViewsBound() && binding != null && binding.bottomNav.getVisibility() == View.VISIBLE;
    }

    /**
     * On "changedAuToken", removes the fragments of every tab except the current one, so
     * revisiting a tab finds none and builds a fresh fragment. commitNowAllowingStateLoss applies
     * the removal at once, even after state was saved. An au ID view update is then requested.
     */
    private final BroadcastReceiver authTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.enter();
            // drop the fragments that belong to the other tabs
            FragmentManager manager = getSupportFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            FragmentTransaction transaction = manager.beginTransaction();
            if (!fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TopFragment && navType != NavType.home) {
                        transaction.remove(fragment);
                    }
                    if (fragment instanceof DataMoveTabFragment && navType != NavType.cloud) {
                        transaction.remove(fragment);
                    }
                    if (fragment instanceof AddressBookFragment && navType != NavType.contacts) {
                        transaction.remove(fragment);
                    }
                    if (fragment instanceof DataDepositStatusFragment && navType != NavType.deposit) {
                        transaction.remove(fragment);
                    }
                    if (fragment instanceof TopMenuFragment && navType != NavType.other) {
                        transaction.remove(fragment);
                    }
                }
            }
            transaction.commitNowAllowingStateLoss();
           if(context != null) new FragmentViewUpdater().requestAuIdUpdate(context);
        }
    };


    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    public boolean isSelectEnabled() {
        return selectEnabled;
    }

    /**
     * PAGE2 only swaps contents and relies on PAGE1 having made the panel visible. NONE hides and
     * clears the panel, and it marks the tutorial done only when tutorialDoneOnClose is set. page is
     * assigned last.
     */
    private void showPage(PageState pageState){
        // Does nothing before onCreate binds the views, so page keeps its old value then.
        if (binding == null || !areViewsBound()) return;
        switch(pageState){
            case NONE:
                binding.panelBinding.getRootLayout().setVisibility(View.GONE);
                binding.panelBinding.titleText.setImageDrawable(null);
                binding.panelBinding.subtitleText.setText(null);
                binding.panelBinding.headerLayout.setText(null);
                // Only the close step records the tutorial as done, and only when showPageOne
                // asked for it.
                if (tutorialDoneOnClose) WelsavioPreferences.getInstance(this).setFirstTutorial2405Done();
                break;
            case PAGE1:
                binding.panelBinding.getRootLayout().setVisibility(View.VISIBLE);
                binding.panelBinding.titleText.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.iv_dialog_title_1,null));
                binding.panelBinding.subtitleText.setText(R.string.tutorial2405_page2_subtitle);
                binding.panelBinding.headerLayout.setText(R.string.label_go_next);
                break;
            case PAGE2:
                binding.panelBinding.titleText.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.iv_dialog_title_2,null));
                binding.panelBinding.subtitleText.setText(R.string.message_first_tutorial_brief);
                binding.panelBinding.headerLayout.setText(R.string.label_done);
                break;
        }
        page = pageState;
    }

    /**
     * Wires the panel's page button to step through PageState; skipped when the binding is null.
     */
    private void setupPageButton(){
        if (binding!= null) binding.panelBinding.headerLayout.setOnClickListener(this::onPageButtonClick);
        // headerLayout is this panel's page button; the shared layout's nextButton is the auto-backup screen's.
        if (binding!= null) binding.panelBinding.nextButton.setVisibility(View.GONE);
    }

    /**
     * Re-enables every item, including the three that disableMenuItems turns off.
     */
    public void enableMenuItems(){
        if (areViewsBound() && binding!= null) {
            Menu menu = binding.bottomNav.getMenu();
            for(int idx = 0; idx < menu.size();idx++){
                menu.getItem(idx).setEnabled(true);
            }
        }
    }

    /**
     * Starts a new thread on each call because fetchContractStatus blocks on the network.
     * Concurrent calls run in parallel with no ordering between them.
     */
    protected void fetchAuToken(String auToken, int requestCode) {
        if (!areViewsBound()) return;
        new Thread(() -> fetchContractStatus(auToken,requestCode)).start();
    }

    /**
     * Disables only indexes 1 to 3 (cloud, contacts, deposit); home and the other menu stay
     * usable.
     */
    public void disableMenuItems(){
        if (areViewsBound() && binding!= null) {
            Menu menu = binding.bottomNav.getMenu();
            menu.getItem(1).setEnabled(false);
            menu.getItem(2).setEnabled(false);
            menu.getItem(3).setEnabled(false);
        }
    }

    /**
     * Maps the type to its menu index, falling back to home (index 0) for any unlisted value, and
     * checks that item.
     */
    public void selectNavItem(NavType type){
        if (areViewsBound() && binding!= null) {
            Menu menu = binding.bottomNav.getMenu();
            int idx;
            switch (type){
                default:
                case home:
                    idx =0;
                    break;
                case cloud:
                    idx =1;
                    break;
                case contacts:
                    idx =2;
                    break;
                case deposit:
                    idx =3;
                    break;
                case other:
                    idx =4;
                    break;
            }
            menu.getItem(idx).setChecked(true);
        }
    }

    /**
     * Null without a contract; otherwise the dimension map for the contract's pattern, used by
     * onPasswordManagementClick.
     */
    private HashMap getDimensionMap(){
        return auContract!=null? auContract.getPattern().getCustomDimension129Map(): null;
    }

    @Override
    public String getInstanceKey() {
        // Based on this instance's hash code, so a recreated activity gets a different key.
        return String.valueOf(this.hashCode());
    }
    /**
     * False while the views are unbound; afterwards navType is always set, because onCreate
     * defaults it to home.
     */
    public boolean isNavSelected(@NonNull NavType type){
        boolean res = false;
        if (areViewsBound()) {
            res = navType.equals(type);
        }
        return res;
    }

    /**
     * Order matters: the binding and bottom-nav listener are set first, then the service is bound.
     * Next navType is restored and the matching fragment is either re-shown or created. The
     * tutorial button and token receiver come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainNavBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(null,binding.fragmentFrame));
        updateOrientation();
        preferences = WelsavioPreferences.getInstance(this);
        binding.bottomNav.setOnItemSelectedListener(this::onNavItemSelected);
        if (IdPwSyncService.isSupportedOs()) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    DebugLog.enter();
                    if (!areViewsBound()) return;
                    idPwSyncService = IIdPwSyncService.Stub.asInterface(service);
                    attachIdPwService();
                    DebugLog.exit();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    DebugLog.enter();
                    if (!areViewsBound()) return;
                    detachIdPwCallback();
                    idPwSyncService = null;
                    DebugLog.exit();
                }
            };
            IdPwSyncService.bind(this, serviceConnection);
        }
        Intent intent = getIntent();
        // Saved state takes precedence over the launch extras, so a recreated activity returns to
        // the tab it last showed rather than the one it was launched with.
        Bundle stateOrExtras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        NavType navTypeSaved = null;
        if (stateOrExtras != null) {
            navTypeSaved = (NavType) stateOrExtras.getSerializable("NAV_TYPE");
        }
        // An absent or null entry defaults to the home tab, so the other branch is reached only
        // with a non-null bundle.
        if (navTypeSaved == null) navTypeSaved = NavType.home;
        navType = navTypeSaved;
        Bundle bundle = new Bundle();
        selectNavItem(navType);
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        Fragment active = null;
        // After recreation the fragment manager has already restored the old fragments, so reusing
        // a match avoids adding a duplicate. There is no break, so the last match wins.
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseScreenFragment) {
                    if ((navType == TopActivity.NavType.home && fragment instanceof TopFragment) || (navType == TopActivity.NavType.cloud && fragment instanceof DataMoveTabFragment)
                            || (navType == TopActivity.NavType.contacts && fragment instanceof AddressBookFragment) || (navType == TopActivity.NavType.deposit && fragment instanceof DataDepositStatusFragment)
                            || (navType == TopActivity.NavType.other && fragment instanceof TopMenuFragment)) {
                        active = fragment;
                        DebugLog.log("alive fragment=" + active);
                    }
                }
            }
        }
        if (active == null) {
            switch (navType) {
                case home:
                    showFragment(new TopFragment());
                    break;
                case cloud:
                    Fragment cloudFragment = new DataMoveTabFragment();
                    // A "tab" extra takes precedence; the screen mode and album id are copied only
                    // without it. The trash flag is read independently of both.
                    if (intent.hasExtra("tab")) {
                        bundle.putInt("tab", intent.getIntExtra("tab", DataMoveTabFragment.TabType.DATE_DATA.getIndex()));
                    } else if (intent.hasExtra(DataMoveTabFragment.EXTRA_KEY_SCREEN_MODE)) {
                        bundle.putSerializable(DataMoveTabFragment.EXTRA_KEY_SCREEN_MODE, intent.getSerializableExtra(DataMoveTabFragment.EXTRA_KEY_SCREEN_MODE));
                        bundle.putString(DataMoveTabFragment.EXTRA_KEY_ALBUM_ID, intent.getStringExtra(DataMoveTabFragment.EXTRA_KEY_ALBUM_ID));
                    }
                    if (intent.hasExtra(DataMoveTabFragment.EXTRA_KEY_TRASH)) {
                        ((DataMoveTabFragment) cloudFragment).setOpenTrashOnResume(intent.getBooleanExtra(DataMoveTabFragment.EXTRA_KEY_TRASH, false));
                    }
                    cloudFragment.setArguments(bundle);
                    showFragment(cloudFragment);
                    break;
                case contacts:
                    Fragment accountFragment = new AddressBookFragment();
                    showFragment(accountFragment);
                    break;
                case deposit:
                    Fragment depositFragment = new DataDepositStatusFragment();
                    showFragment(depositFragment);
                    break;
                case other:
                    Fragment otherFragment = new TopMenuFragment();
                    // auContract is still null at this point in onCreate, so the contract normally
                    // comes from the bundle. The bundle cannot be null here, because the other tab
                    // is only reached from a saved or passed NAV_TYPE.
                    AuContractStatus status = auContract;
                    if (status == null) {
                        status = (AuContractStatus) stateOrExtras.getSerializable("au_contract");
                    }
                    bundle.putSerializable("au_contract", status);
                    otherFragment.setArguments(bundle);
                    showFragment(otherFragment);
                    break;
            }
        } else {
            DebugLog.log("trans=" + navType + " fragment=" + active);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(active);
            transaction.commit();
        }
        setupPageButton();
        // Registered last, so the fragments exist before a token change can remove any.
        registerTokenReceiver(authTokenReceiver,"changedAuToken");
    }

    @Override
    public void onDestroy() {
        // The callback is unregistered before unbinding so the service stops calling into this
        // destroyed instance.
        if (serviceConnection != null) {
            detachIdPwCallback();
            unbindService(serviceConnection);
        }
        unregisterTokenReceiver(authTokenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectNavItem(navType);
        resumed = true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate from the saved bundle under the same keys.
        outState.putSerializable("NAV_TYPE", navType);
        outState.putSerializable("au_contract",auContract);
    }

    /**
     * Stores whether closing the panel should mark the tutorial done, then opens the panel on
     * PAGE1.
     */
    public void showPageOne(boolean tutorialDoneOnClose){
        this.tutorialDoneOnClose = tutorialDoneOnClose;
        showPage(PageState.PAGE1);
    }

    /** False while the start-up token request is running and its progress shows. */
    public boolean isReady() {
        return !tokenRequestInProgress;
    }
}
