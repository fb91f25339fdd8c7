/*
 * Shows the OIDC authorization page in a Custom Tab and routes the outcome to OidcManager.
 * onCreate launches the URL from the intent, and redirect URIs forwarded by the receiver
 * activities arrive in onNewIntent, which either relaunches with a retry URL or finishes
 * authentication. onResume treats OidcManager's ResumeState as a toggle: a resume in INIT moves it
 * to WAIT_CANCEL, and a resume already in WAIT_CANCEL cancels authentication. With a foreground
 * callback registered, startAuthentication binds to the Custom Tabs service so that tab shown and
 * hidden events reach the manager, and releaseCustomTabs drops that binding.
 */
package com.lanretix.android.lola.client.oidc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import log.LolaLog;
import result.ResultCode;

/**
 * CustomTabs ActivityFlowを具現化し、CustomTabs画面を描画するためのActivity.
 */
public class OidcCustomTabsActivity extends OidcBaseActivity {
    /** 認証URL実行用CustomTabsサービスへの接続状態 */
    private boolean connectPending = true;
    /** CustomTabsサービスとの接続を引数に持つServiceConnectioオブジェクト */
    private CustomTabsServiceConnection customTabsConnection;

    /** CustomTabsサービスへの接続セッション */
    private CustomTabsSession customTabsSession;

    /** CustomTabサービスクライアント */
    private CustomTabsClient customTabsClient;

    /** CustomTabsIntentBuilderオブジェクト */
    private CustomTabsIntent.Builder customTabsIntentBuilder;

    /**
     * Starts authentication only on a fresh start. A restored instance returns at once. A start
     * while the manager is CANCELING, or with the finish extra set, reports a launch failure and
     * ends the flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LolaLog.start("");
        LolaLog.trace("OidcCustomTabsActivity onCreate");

        if (savedInstanceState != null) {
            LolaLog.end("savedInstanceState != null");
            // 本画面起動直後はnullになる。ユーザにより本画面が破棄された後再起動する際に、非nullになりうる。
            // 再起動を想定していない本クラスでは処理を行わない
            return;
        }

        Intent intent = getIntent();
        OidcManager.AuthenticationState state = null;
        // Only the read is done while holding the manager's mLockAuthenticationState monitor, so
        // the state may change right after it.
        synchronized (OidcManager.getInstance().mLockAuthenticationState) {
            state = OidcManager.getInstance().getAuthenticationState();
        }
        // The receiver activities set oidcCustomTabsFinish to true. If no running instance took
        // their intent in onNewIntent, the new instance lands in the else branch and does not open
        // the authorization page.
        if (OidcManager.AuthenticationState.CANCELING != state
                && !intent.getBooleanExtra("com.lanretix.android.lola.oidcCustomTabsFinish",
                        false)) {
            // キャンセル中でなく終了指示もなければ認証処理を開始する
            startAuthentication(
                    intent.getStringExtra("com.lanretix.android.lola.oidcAuthenticationUrl"), this);
            LolaLog.end("");
            return;
        } else {
            // CustomTabs Lunch Failedを通知する
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Notified on a new thread so that the manager's failure handling does not run
                    // on the main thread inside onCreate.
                    OidcManager.getInstance().lunchCustomTabsFailed();
                }
            }).start();
        }

        // Reached only from the else branch. A started authentication returns above and keeps this
        // activity alive while the tab is shown.
        finishActivityFlow();
    }

    /**
     * Handles a URI forwarded by a receiver activity. A retry URI whose state is SUCCESS restarts
     * authentication with the new URL and keeps this activity. An invalid retry, or any other URI,
     * is reported to the manager and ends the flow.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LolaLog.start("");
        LolaLog.trace("OidcCustomTabsActivity onNewIntent");

        if (OidcManager.getInstance().isRetryRequired(intent.getData())) {
            // リトライ指示Uriの場合

            // リトライURLを取り出す
            final OidcParam.RetryUrl retry = OidcManager.getInstance()
                    .getOidcAuthzAuReqRetryUrl(intent.getData());
            if (retry.state.getCode() == ResultCode.SUCCESS.getCode()) {
                // リトライフェーズに遷移
                OidcManager.getInstance().setResumeState(
                        OidcManager.ResumeState.INIT);
                startAuthentication(retry.url, this);

                // Zero animation resources suppress the transition; the call is made only up to
                // TIRAMISU (API 33).
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                    this.overridePendingTransition(0, 0);
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The rejected retry's own result state is handed to the manager.
                        OidcManager.getInstance().retryFailed(retry.state);
                        LolaLog.error("retry Url is inValid.");
                    }
                }).start();

                finishActivityFlow();
            }
        } else {
            // リトライ指示Uriではない場合

            // Login Finishingとして処理
            final Intent fintent = intent;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any URI that is not a retry instruction is passed to finishAuthentication as
                    // the login result.
                    OidcManager.getInstance().finishAuthentication(
                            fintent.getData());
                }
            }).start();

            finishActivityFlow();
        }
        LolaLog.end("");
    }

    /**
     * Hides the status bar and action bar on every resume, then advances the ResumeState toggle.
     * If the state is INIT, this resume sets WAIT_CANCEL. When the user later closes the tab and
     * this activity resumes with no redirect having ended the flow, the state is still
     * WAIT_CANCEL, so authentication is cancelled and the state goes back to INIT.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LolaLog.start("");
        LolaLog.trace("OidcCustomTabsActivity onResume");

        // ステータスバーを隠す
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Below API 30 (R) the fullscreen system UI flag is used. From R on, the
            // WindowInsetsController hides the status bars instead, and this is skipped if the
            // controller is null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                WindowInsetsController windowInsetsController = decorView.getWindowInsetsController();
                if (windowInsetsController != null) {
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        OidcManager.ResumeState rstate = OidcManager.getInstance().getResumeState();
        if (rstate.equals(OidcManager.ResumeState.INIT)) {
            // CustomTabsに遷移
            LolaLog.debug("ResumeState=INIT");

            // Custom Tab 遷移フラグ
            OidcManager.getInstance().setResumeState(
                    OidcManager.ResumeState.WAIT_CANCEL);

        } else {
            // 呼び出し元に戻る
            LolaLog.debug("ResumeState=WAIT_CANCEL");

            // 認証をキャンセルする
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance().cancelAuthentication();
                }
            }).start();

            // Custom Tab 遷移フラグ
            OidcManager.getInstance().setResumeState(
                    OidcManager.ResumeState.INIT);

            // The state was put back to INIT just above, so a later launch starts the toggle
            // afresh.
            finishActivityFlow();
        }
        LolaLog.end("");
    }

    @Override
    protected void onDestroy() {
        // The Custom Tabs service is unbound before the base class is destroyed. If
        // finishActivityFlow already released it, the connection is null and nothing is unbound
        // twice.
        releaseCustomTabs();
        super.onDestroy();
    }

    @Override
    protected void finishActivityFlow() {
        // The flow-ending paths in this class all go through here, so the binding is released
        // before the base class handles the finish.
        releaseCustomTabs();
        super.finishActivityFlow();
    }

    /**
     * 認証URL実行用CustomTabsサービスを開始する
     * 
     * @param authzUrl
     *            認証URL
     * @param activity
     *            CustomTabs Activity起動のためのActivityオブジェクト
     */
    private void startAuthentication(String authzUrl, final Activity activity) {
        // Launches authzUrl in a Custom Tab. Earlier binding state is released first, so every
        // call begins with connectPending true. Without a registered foreground callback, the tab
        // is launched directly. Otherwise the method binds to the service and launches from the
        // connection callback once a client and session exist.
        LolaLog.start("");

        // 前回の遷移分を解放する
        releaseCustomTabs();
        // With no foreground callback registered, tab shown and hidden events have no receiver, so
        // no session is made and CustomTabsLauncher gets a null builder.
        if (OidcManager.getInstance().isOnForegroundCallbackRegistered() == false) {
            // onForegroundCallbackの登録がない場合は
            // CustomTabsServiceConnectionを利用しないパターンに変更
            LolaLog.debug("skip CustomTabsServiceConnection");
            // On success nothing more happens here; the activity waits for onNewIntent or
            // onResume.
            if (!CustomTabsLauncher.launch(authzUrl, activity, null)) {
                // CustomTabs Lunch Failedを通知する
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OidcManager.getInstance().lunchCustomTabsFailed();
                    }
                }).start();

                finishActivityFlow();
            }
            LolaLog.end("");
            return;
        }

        final String doauthzUrl = authzUrl;
        customTabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name,
                    CustomTabsClient client) {
                // CustomTabsサービスへの接続が完了した場合に呼ばれる
                LolaLog.start("");

                // connectPending is true after releaseCustomTabs. Clearing it below means a
                // repeated connection callback on the same binding cannot launch the tab a second
                // time.
                if (!getConnectPending()) {
                    // 1度目以外の呼び出しは何もせず処理終了する
                    LolaLog.end("");
                    return;
                }
                setConnectPending(false);

                setCustomTabsClient(client);
                getCustomTabsClient().warmup(0L);

                // サービス接続後に呼ばれるため、IntentBuilderの初期化を行う
                setCustomTabsIntentBuilder(new CustomTabsIntent.Builder());

                // サービス接続後に呼ばれるため、setSessionの処理を行う
                setCustomTabsSession(getCustomTabsClient()
                        .newSession(new CustomTabsCallback() {
                                    // Maps tab visibility to the manager: TAB_SHOWN reports
                                    // foreground true and TAB_HIDDEN reports false. All other
                                    // navigation events are ignored.
                                    @Override
                                    public void onNavigationEvent(
                                            int navigationEvent,
                                            Bundle extras) {
                                        LolaLog.start("");

                                        switch (navigationEvent) {
                                        case CustomTabsCallback.TAB_SHOWN:
                                            LolaLog.debug("TAB_SHOWN");
                                            LolaLog.trace("CustomTabs SHOWN");

                                            // Foreground状態の変化を通知する
                                            OidcManager.getInstance()
                                                    .onForegroundChange(true);
                                            break;
                                        case CustomTabsCallback.TAB_HIDDEN:
                                            LolaLog.debug("TAB_HIDDEN");
                                            LolaLog.trace("CustomTabs HIDDEN");

                                            // Foreground状態の変化を通知する
                                            OidcManager.getInstance()
                                                    .onForegroundChange(false);
                                            break;
                                        default:
                                            break;
                                        }
                                        LolaLog.end("");
                                    }
                                }));

                try {
                    // newSession can return null. Without a session no navigation events would
                    // arrive, so this is reported as a foreground-callback configuration failure
                    // and the flow ends.
                    if (getCustomTabsSession() == null) {
                        // nullの場合、処理終了する
                        LolaLog.error("mCustomTabsSession is null");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OidcManager.getInstance()
                                        .ConfigOnForegroundCallbackFailed();
                            }
                        }).start();

                        finishActivityFlow();
                        LolaLog.end("");
                        return;
                    }

                    // Attaching the session ties the launched tab to the callback above, so its
                    // visibility changes reach the manager.
                    getCustomTabsIntentBuilder().setSession(
                            getCustomTabsSession());

                    // A launch failure is reported as lunchCustomTabsFailed, separately from the
                    // session problems reported as ConfigOnForegroundCallbackFailed.
                    if (!CustomTabsLauncher.launch(doauthzUrl,
                            activity, getCustomTabsIntentBuilder())) {
                        // CustomTabs Lunch Failedを通知する
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                OidcManager.getInstance()
                                        .lunchCustomTabsFailed();
                            }
                        }).start();

                        finishActivityFlow();
                        LolaLog.end("");
                        return;
                    }
                } catch (NullPointerException ex) {
                    // setSession呼び出しでNullPointerExceptionが返る事があるので対策
                    LolaLog.error("catch NullPointerException on setSession");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OidcManager.getInstance()
                                    .ConfigOnForegroundCallbackFailed();
                        }
                    }).start();

                    finishActivityFlow();
                }

                LolaLog.end("");
            }

            // Only the client is cleared and the manager is told the tab is not in the foreground.
            // The session, builder and binding stay until releaseCustomTabs.
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // システム等事由でServiceへの接続が切れた場合に呼ばれる
                LolaLog.start("");

                setCustomTabsClient(null);
                LolaLog.error("onServiceDisconnected");
                // Foreground状態の変化を通知する
                OidcManager.getInstance().onForegroundChange(false);
                LolaLog.end("");
            }
        };
        // The service is looked up in this single browser package. If it cannot be bound,
        // bindCustomTabsService returns false and the failure path below runs.
        String packageName = "com.android.chrome";

        boolean result = CustomTabsClient.bindCustomTabsService(
                this, packageName,
                customTabsConnection);

        // CustomTabs Serviceとのbindに失敗した場合
        if (!result) {
            LolaLog.error("bindCustomTabsService failed");
            // No connection callback will follow a failed bind, so the failure is reported and the
            // flow ended here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OidcManager.getInstance()
                            .ConfigOnForegroundCallbackFailed();
                }
            }).start();

            finishActivityFlow();
        }
        LolaLog.end("");
    }

    /**
     * CustomTabsサービスへの接続を開放する
     */
    private void releaseCustomTabs() {
        // Can be called repeatedly, because it unbinds only while a connection is held and nulls
        // it afterwards. This covers onDestroy running after finishActivityFlow. Resetting
        // connectPending lets the first connection callback of the next binding launch the tab.
        if (customTabsConnection != null) {
            unbindService(customTabsConnection);
            customTabsConnection = null;
        }
        customTabsClient = null;
        customTabsSession = null;
        customTabsIntentBuilder = null;
        connectPending = true;
    }

    /**
     * These accessors are used from inside the anonymous connection and session callbacks to read
     * and update this activity's Custom Tabs state.
     */
    private boolean getConnectPending() {
        return connectPending;
    }

    private void setConnectPending(boolean connectPending) {
        this.connectPending = connectPending;
    }

    private CustomTabsIntent.Builder getCustomTabsIntentBuilder() {
        return customTabsIntentBuilder;
    }

    private void setCustomTabsIntentBuilder(
            CustomTabsIntent.Builder customTabsIntentBuilder) {
        this.customTabsIntentBuilder = customTabsIntentBuilder;
    }

    private CustomTabsClient getCustomTabsClient() {
        return customTabsClient;
    }

    private void setCustomTabsClient(
            CustomTabsClient customTabsClient) {
        this.customTabsClient = customTabsClient;
    }

    private CustomTabsSession getCustomTabsSession() {
        return customTabsSession;
    }

    private void setCustomTabsSession(
            CustomTabsSession customTabsSession) {
        this.customTabsSession = customTabsSession;
    }

}
