/*
 * Obtains an ALML token for a screen and, depending on the request code, fetches auOneId info or
 * backup contract status before subclasses run. requestToken shows the loading view and asks
 * AlmlClientWrapper for a token. handleTokenResult stores the token and routes arg -100 to the
 * auOneId fetch, -201 to the backup contract fetch and any other value to onTokenReady. Both
 * fetches block on a new thread, update the stored hash id and backup settings, and post outcomes
 * back through runOnUiThreadSafely; retryable failures force a new token. Navigation goes through
 * a pausable handler, and setResult's values reach the target fragment in onDestroy.
 */
package com.lanretix.android.welsavio.activities.commons;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PausableHandler;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.Map;

import app.talrino.ErrorDialog;

/**
 * アカウント情報と契約状況を非同期に取得するフラグメントの基底クラス。
 */
public abstract class AccountRequestFragment extends BaseScreenFragment implements ResultListener, MessageDialogFragment.ToolbarProvider, MessageDialogFragment3.CallbackProvider {
    /**
     * Set from the "extra_key_for_result" argument in onCreate; while it is false, deliverResult
     * sends nothing.
     */
    private boolean resultRequested = false;

    /**
     * Reported to the target unless setResult replaces it, so a screen that never calls setResult
     * reports RESULT_CANCELLED with null data.
     */
    private ResultCode resultCode = ResultCode.RESULT_CANCELLED;
    private Bundle resultData = null;

    /**
     * Holds the token from the last successful handleTokenResult; onTokenReceived passes this
     * stored value on to onTokenReady.
     */
    protected String token = null;
    /**
     * Assigned in onCreate from the activity; fetchBackupContractStatus uses its own local
     * instance from the application context instead of this field.
     */
    protected WelsavioPreferences preferences = null;

    /**
     * Null until onCreate runs with an activity; sendFragmentMessage, onPause and onResume all
     * skip it while it is null.
     */
    private FragmentMessageHandler handler = null;

    /**
     * Fragment transactions are queued as messages on this handler, which onPause pauses and onResume
     * resumes.
     */
    private static class FragmentMessageHandler extends PausableHandler {
        /**
         * The fragment manager is looked up from this provider when a message is processed, not
         * when it is sent; if none is available, the message is dropped.
         */
        private final ActivityProvider owner;

        FragmentMessageHandler(ActivityProvider owner) {
            super();
            this.owner = owner;
        }

        @Override
        protected void processMessage(Message msg) {
            String tag = null;
            // The fragment's simple class name serves as both its tag and its back-stack name, so
            // a queued instance of a class named XFragment is tagged "XFragment".
            Fragment fragment = (Fragment) msg.obj;
            if (fragment != null) {
                tag = fragment.getClass().getSimpleName();
            }

            FragmentManager fragmentManager = owner.getActivityHelper().getFragmentManagerSafely();
            if (fragmentManager == null) {
                return;
            }

            // arg1 is the containerId given to sendFragmentMessage. Codes 1 and 2 call add and 3
            // and 4 call replace; 2 and 4 also pass the tag to addToBackStack. Any unknown code is
            // ignored.
            switch (msg.what) {
                case 1:
                    if (fragment != null) {
                        fragmentManager.beginTransaction().add(msg.arg1, fragment, tag)
                                .commit();
                    }
                    break;
                case 2:
                    if (fragment != null) {
                        fragmentManager.beginTransaction().add(msg.arg1, fragment, tag)
                                .addToBackStack(tag)
                                .commit();
                    }
                    break;
                case 3:
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(msg.arg1, fragment, tag)
                                .commit();
                    }
                    break;
                case 4:
                    if (fragment != null) {
                        fragmentManager.beginTransaction().replace(msg.arg1, fragment, tag)
                                .addToBackStack(tag)
                                .commit();
                    }
                    break;
                case 5:
                    // goBack sends code 5 with a null fragment, so it always takes the popBackStack()
                    // branch.
                    if (StringUtils.isEmpty(tag)) {
                        fragmentManager.popBackStack();
                    } else {
                        // With flag 0, popBackStack(tag, 0) pops the entries above the one named
                        // tag and leaves that entry on the stack.
                        fragmentManager.popBackStack(tag, 0);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                // Dialog callbacks can arrive after getActivity() has become null. They are ignored then.
                if (getActivity() == null) {
                    return;
                }

                goBack();
            }

            @Override
            public void onType1(int arg, Bundle bundle) {
                if (getActivity() == null) {
                    return;
                }

                // Retry path from the error dialog built by showErrorDialog: the same arg and
                // bundle go back into requestToken without forcing, so the original route (-100,
                // -201 or onTokenReady) runs again.
                requestToken(false, arg, bundle);
            }

            @Override
            public void onType3() {
                if (getActivity() == null) {
                    return;
                }

                // Subclasses may override onCancelRequested; the default behaves like onDefault
                // and goes back.
                onCancelRequested();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The handler is created only when getActivity() is non-null here. Otherwise sendFragmentMessage
        // drops every message.
        handler = new FragmentMessageHandler(this);
        preferences = WelsavioPreferences.getInstance(activity);
        final Bundle args = getArguments();

        // The current false is passed as the default, so a key holding a non-boolean value leaves
        // resultRequested false.
        if (args != null && args.containsKey("extra_key_for_result")) {
            resultRequested = args.getBoolean("extra_key_for_result", resultRequested);
        }
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // Buttons map as follows: positive to onDialogPositive, negative to onDialogNegative,
        // neutral to onDialogNeutral. Cancel is ignored, and the booleans the handlers return are
        // discarded.
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int arg, Bundle bundle) {
            }

            @Override
            public void onNeutral(int arg, Bundle bundle) {
                if (getActivity() == null) {
                    return;
                }

                onDialogNeutral(arg, bundle);
            }

            @Override
            public void onPositive(int arg, Bundle bundle) {
                if (getActivity() == null) {
                    return;
                }

                onDialogPositive(arg, bundle);
            }

            @Override
            public void onNegative(int arg, Bundle bundle) {
                if (getActivity() == null) {
                    return;
                }

                onDialogNegative(arg, bundle);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy delivers whatever setResult last stored.
        deliverResult();
    }

    private void deliverResult() {
        if (!resultRequested) {
            return;
        }

        ResultListener listener = null;
        // Only a target that implements ResultListener receives the result, keyed by getTargetRequestCode().
        Fragment target = getTargetFragment();
        if (target instanceof ResultListener) {
            listener = (ResultListener) target;
        }

        if (listener == null) {
            return;
        }

        // resultData may be null, either from the default or because setResult was last called
        // with null data.
        listener.onResult(getTargetRequestCode(), resultCode, resultData);
    }

    protected void onCancelRequested() {
        goBack();
    }

    protected boolean onDialogNegative(int arg, Bundle bundle) {
        return false;
    }

    protected boolean onDialogNeutral(int arg, Bundle bundle) {
        return false;
    }

    protected boolean onDialogPositive(int arg, Bundle bundle) {
        return false;
    }

    /**
     * Subclass entry point once a token is available: called directly from handleTokenResult for
     * request codes other than -100 and -201, or through onTokenReceived after the auOneId fetch
     * for -100.
     */
    protected abstract void onTokenReady(String token, int arg, Bundle bundle);

    protected void onTokenReceived(int arg, Bundle bundle) {
        onTokenReady(token, arg, bundle);
    }

    /**
     * Hook for request code -201 results; handleBackupStatus ignores the boolean it returns.
     */
    protected boolean onBackupStatusReceived(BackupStatusResponse.Response res, int arg) {
        return false;
    }

    protected void goBack() {
        final FragmentManager fmgr = getFragmentManagerSafely();
        // A null fragment manager counts as an empty back stack, so the activity is finished
        // instead.
        final int count = fmgr == null ? 0 : fmgr.getBackStackEntryCount();
        if (count > 0) {
            // 5: バックスタックを戻す
            sendFragmentMessage(5, 0, null);
        } else {
            if (getActivity() != null) {
                finishActivity();
            }
        }
    }

    protected void startAuOneIdRequest(String token, int arg, Bundle bundle) {
        // The request blocks, so each call starts a new thread for it; its outcome is posted back
        // through runOnUiThreadSafely.
        new Thread(() -> fetchAuOneIdInfo(token, arg, bundle)).start();
    }

    private void onAuOneIdFetched(GetAuOneIDInfoResponse res, int arg, Bundle bundle) {
        if (getActivity() == null) {
            return;
        }

        // A changed auOneId wipes the stored backup data before the new id is saved, so no data
        // from the previous id is kept.
        if (!preferences.isAuIdMatchingHashId(res.response.auOneId)) {
            DebugLog.debug("auID変更");
            preferences.clearAllBackupData();
        }

        preferences.setHashId(res.response.auOneId);
        // Control continues to onTokenReady with the token that handleTokenResult stored.
        onTokenReceived(arg, bundle);
    }

    private void onAuOneIdFailed(GetAuOneIDInfoResponse res, int arg, Bundle bundle, Activity activity) {
        if (getActivity() == null) {
            return;
        }

        dismissSafely();

        // A retryable response, logged as an expired token, gets a forced new token with the same
        // arg and bundle; for -100 that runs this fetch again.
        if (ErrorDialog.isRetryableResponse(res)) {
            DebugLog.warn("トークン期限切れ");
            requestToken(true, arg, bundle);
            return;
        }

        final FragmentManager fmgr = getFragmentManagerSafely();
        if (fmgr != null) {
            // Otherwise an error dialog for the response is shown, with this fragment and request
            // code 0.
            ErrorDialog.newResponseDialog(activity, res, this, 0).show(fmgr);
        }
    }

    private void onAuOneIdFinished() {
        if (getActivity() == null) {
            return;
        }

        dismissSafely();
    }

    private void fetchAuOneIdInfo(String token, int arg, Bundle bundle) {
        DebugLog.trace();

        // Captured before the request so that the failure lambdas below build their dialogs from
        // this reference.
        Activity activity = getActivity();
        if (activity == null) {
            DebugLog.debug("activity is null");
            return;
        }

        try {
            GetAuOneIDInfoResponse res = (new GetAuOneIDInfoSynchronousRequest(token, preferences.getSocketTimeout())).run();
            // getActivity() is checked again because it can become null while the blocking call runs.
            if (getActivity() == null) { // break condition
                return;
            }

            // A null response takes the failure path through onAuOneIdFailed.
            if (res != null && res.isSuccess()) {
                DebugLog.debug("success");
                runOnUiThreadSafely(() -> onAuOneIdFetched(res, arg, bundle));

                return;
            }

            runOnUiThreadSafely(() -> onAuOneIdFailed(res, arg, bundle, activity));
        } catch (HttpRequestException e) {
            DebugLog.exception(e);
            runOnUiThreadSafely(() -> {
                onAuOneIdFinished();
                final FragmentManager fmgr = getFragmentManagerSafely();
                if (fmgr != null) {
                    ErrorDialog.newExceptionDialog(activity, e, this, 0).show(fmgr);
                }
            });
        } catch (Throwable t) {
            // Throwables other than HttpRequestException are logged and the loading view is dismissed.
            DebugLog.exception(t);
            runOnUiThreadSafely(this::onAuOneIdFinished);
        }
    }

    /**
     * Callback from AlmlClientWrapper: result 0 means success, and any other value goes to
     * showErrorDialog with errors. message is not used.
     */
    private void handleTokenResult(int arg, Bundle bundle, int result, String token, String message, Map errors) {
        if (getActivity() == null) {
            return;
        }

        // If isAdded() is false, the token result is dropped without any dialog.
        if (!isAdded()) {
            return;
        }

        DebugLog.debug("ALML:トークン取得:" + result);
        // The token is logged only as "****" or null, never its value.
        DebugLog.debug("ALML:トークン:" + (token != null ? "****" : null));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
        if (result == 0) { // success
            this.token = token;

            // リクエストコードに応じて後続の処理を振り分ける
            switch (arg) {
                // -100: fetch the auOneId info first; onAuOneIdFetched then reaches onTokenReady.
                case -100:
                    startAuOneIdRequest(token, arg, bundle);
                    break;
                // -201: fetch the backup contract status; the result goes to
                // onBackupStatusReceived, not onTokenReady.
                case -201:
                    startBackupRequest(token, arg);
                    break;
                default:
                    onTokenReady(token, arg, bundle);
                    break;
            }

            return;
        }

        // showErrorDialog shows nothing when there is no context or when the error info reports no
        // error, but the loading view is dismissed either way.
        showErrorDialog(result, errors, arg, bundle);
        dismissSafely();
    }

    private void handleBackupStatus(BackupStatusResponse.Response res, int arg) {
        if (getActivity() == null) {
            return;
        }

        onBackupStatusReceived(res, arg);
    }

    private void onBackupContractFailed(int arg) {
        if (getActivity() == null) {
            return;
        }

        // Forces a new token for request code arg with a null bundle; for -201 this starts
        // fetchBackupContractStatus again.
        requestToken(true, arg, null);
    }

    private void onBackupRequestFinished() {
        if (getActivity() == null) {
            return;
        }

        dismissSafely();
    }

    private void fetchBackupContractStatus(String token, int arg) {
        Activity activity = getActivity();
        // Also returns when the fragment is not added, before any request is made.
        if (activity == null || !isAdded()) {
            return;
        }

        Context context = activity.getApplicationContext();
        if (context == null) {
            return;
        }

        // This local instance shadows the field for the rest of the method, so the method does not
        // depend on the field set in onCreate.
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);

        try {
            BackupGetContractStatusResponse res = (new BackupGetContractStatusSynchronousRequest(token, preferences.getSocketTimeout())).run();
            if (getActivity() == null) { // break condition
                return;
            }

            if (res != null && res.isSuccess()) {
                BackupStatusResponse.Response body = res.getResponse();
                final String auId = body.getAuId();

                final String spassStatus = body.getSpassStatusString();
                DebugLog.debug("auId : " + auId);
                DebugLog.debug("res = " + body);

                AuContractStatus contractStatus = new AuContractStatus(body);
                DebugLog.debug("pattern = " + contractStatus.getPattern().name());
                // Same id-change rule as onAuOneIdFetched: a differing auId clears the backup
                // data, then it becomes the stored hash id.
                if (!preferences.isAuIdMatchingHashId(auId)) {
                    DebugLog.debug("auId change");
                    preferences.clearAllBackupData();
                }

                preferences.setHashId(auId);

                // For a fallback contract status every auto-backup target is turned off and the
                // spass status is not stored; otherwise only the spass status is stored.
                if (contractStatus.isFallback()) {
                    preferences.setAllAutoBackupTargets(false);
                } else {
                    preferences.setSmartPassMember(spassStatus);
                }

                // The success path returns here, so onBackupRequestFinished and its dismissSafely
                // are skipped on success.
                runOnUiThreadSafely(() -> handleBackupStatus(body, arg));
                return;
            }

            // A retryable failure hands off to onBackupContractFailed and also skips
            // onBackupRequestFinished; a non-retryable response shows its dialog and then falls
            // through to it.
            if (ErrorDialog.isRetryableResponse(res)) {
                runOnUiThreadSafely(() -> onBackupContractFailed(arg));
                return;
            } else {
                final FragmentManager fmgr = getFragmentManagerSafely();
                if (fmgr != null) {
                    ErrorDialog.newResponseDialog(context, res, null, 0)
                            .show(fmgr);
                }
            }
        } catch (HttpRequestException e) {
            DebugLog.exception(e);

            final FragmentManager fmgr = getFragmentManagerSafely();
            if (fmgr != null) {
                ErrorDialog.newExceptionDialog(context, e, null, 0)
                        .show(fmgr);
            }
        } catch (Throwable t) {
            // Other throwables are only logged; the code then reaches onBackupRequestFinished like
            // the other failure paths.
            DebugLog.exception(t);
        }

        runOnUiThreadSafely(this::onBackupRequestFinished);
    }

    protected void startBackupRequest(String token, int arg) {
        DebugLog.debug("requestCode = " + arg);
        // The loading view is shown before the thread starts; in fetchBackupContractStatus only
        // the non-retryable and exception paths reach onBackupRequestFinished.
        showViewSafely();
        new Thread(() -> fetchBackupContractStatus(token, arg)).start();
    }

    protected void requestToken(boolean force, int arg, Bundle bundle) {
        // The loading view is shown even when the activity is already gone and the method returns
        // without making a request.
        showViewSafely();

        AlmlClientWrapper client = new AlmlClientWrapper();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // force is passed through: callers use true after a retryable failure and false for the
        // dialog retry in onType1. The lambda keeps arg and bundle for handleTokenResult.
        client.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (result, token, message, errors) -> handleTokenResult(arg, bundle, result, token, message, errors), force);
    }

    protected void setResult(ResultCode resultCode, Bundle resultData) {
        // A null resultCode keeps the previous code, but resultData is replaced even when it is
        // null.
        if (resultCode != null) {
            this.resultCode = resultCode;
        }

        this.resultData = resultData;
    }

    protected void showErrorDialog(int result, Map errors, int arg, Bundle bundle) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Builds error info from the ALML result and the errors map; the dialog carries arg and
        // bundle so that its onType1 button can retry through requestToken.
        AlmlErrorInfo errorInfo = new AlmlErrorInfo(context, 1, result, errors);
        final FragmentManager fmgr = getFragmentManagerSafely();
        if (errorInfo.hasAnyError() && fmgr != null) {
            MessageDialogFragment.newInstanceWithExtra(context, errorInfo, this, arg, bundle)
                    .show(fmgr);
        }
    }

    public void sendFragmentMessage(int operation, int containerId, Fragment addingFragment) {
        if (handler == null) {
            return;
        }

        // Sets what to the operation code (1 to 5, see FragmentMessageHandler), arg1 to
        // containerId and obj to the fragment. For example, sendFragmentMessage(4, containerId, f)
        // replaces the container with f and adds it to the back stack under its class name.
        Message message = handler.obtainMessage(operation, containerId, 0, addingFragment);
        handler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            handler.resume();
        }
    }
}
