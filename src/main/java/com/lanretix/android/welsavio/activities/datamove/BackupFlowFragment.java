/*
 * Runs the pre-backup sequence for a data-move screen as numbered steps: confirm, check cloud
 * storage, fetch backup status and remaining capacity, check Wi-Fi, check media-server load, then
 * hand off to subclasses through onTokenReady. Each network step first gets an access token with
 * an action code; dispatchTokenAction maps that code to a blocking request on a new thread, whose
 * result is posted back to the UI thread. Dialog buttons and activity results feed back into
 * advanceBackupStep, so control loops between dialogs, token requests and worker threads. A bound
 * backup service reports whether a cloud-media upload is already running, which lets several steps
 * be skipped.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog.DepositStatus;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog.DepositStatus.NeedState;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog.DepositStatus.CapacityState;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog.DepositStatus.Membership;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.TermsLinkDialogFragment;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.BackupProcessInterface;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;

import app.talrino.ErrorDialog;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.contacts.StorageUtils;

import java.util.Map;

public abstract class BackupFlowFragment extends AccountRequestFragment
        implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider, BackupStatusMessageDialog.DepositAction, ErrorDialog.ListenerProvider {
    /**
     * Used as the fragment tag when the Wi-Fi recommendation dialog is shown in step 3.
     */
    private static final String TAG = "f2";
    /**
     * Holds the last token from a successful token result (error 0); it stays null until then.
     */
    protected String accessToken = null;
    protected MediaStoreManager provider = null;
    /**
     * Set by onActivityResult and cleared in onResume, so a result retries only once.
     */
    private boolean needRetry = false;
    /**
     * Filled from the backup-status response and read later when dialog code 4 picks which URL key
     * to open.
     */
    private boolean smartPassMember = false;
    /**
     * Non-null only between onServiceConnected and disconnect or stopBackupService; every use
     * checks for null first.
     */
    private BackupProcessInterface backupService;

    /**
     * Cleared when dialog code 5 restarts the flow at step 0; nothing else in this class writes
     * it.
     */
    public boolean uploadSkipped = false;

    /**
     * For request code 100, any result other than cancel marks a retry. onResume consumes it and resumes
     * at step 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode != Activity.RESULT_CANCELED) {
                    needRetry = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the shared singleton when the fragment is created, not when it is
        // constructed.
        provider = MediaStoreManager.getInstance();
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // Each call builds a new callback that routes positive buttons by dialog code; codes with
        // no case, and any press while the host activity is gone, do nothing.
        return new MessageDialogFragment3.DialogCallback() {

            @Override
            public void onDialogCancelled(int code, Bundle extras) {

            }

            @Override
            public void onPositive(int code, Bundle params) {
                 final FragmentActivity activity = getHostActivity();

                if(activity != null) {
                    switch (code) {
                        // Code 1 goes straight to the media-server check at step 4, which skips
                        // the Wi-Fi check in step 3.
                        case 1:
                            advanceBackupStep(4);
                            break;
                        // Code 3 comes from the cloud-storage dialog; the service is started
                        // before step 2 re-reads backup status.
                        case 3:
                            BackupProcessService.startBackupProcess(activity);
                            advanceBackupStep(2);
                            break;
                        // Code 5 comes from showErrorDialog's positive button and restarts the
                        // whole sequence at step 0.
                        case 5:
                            uploadSkipped = false;
                            advanceBackupStep(0);

                            break;
                        case 4:
                            // Any failure while resolving or opening the URL is logged and
                            // swallowed, so the dialog action simply does nothing.
                            try {
                                StorageUtils.openCustomTab(activity, SettingsHolder.getInstance().getUrl(smartPassMember ? "additional_storage" : "join_smartpass_member"));
                            } catch (Throwable th) {
                                DebugLog.exception(th);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onNegative(int code, Bundle params) {

            }


            @Override
            public void onNeutral(int code, Bundle params) {

            }
        };
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        // Type 1 retries token acquisition for the action the error dialog was built with,
        // non-silently and with Boolean.TRUE as info; the default type closes the activity.
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType3() {

            }

            @Override
            public void onDefault() {
                finishActivity();
            }

            @Override
            public void onType1(int action, Bundle info) {
                if (getHostActivity() != null) {
                    requestAuthToken(false, action, Boolean.TRUE);
                }
            }
        };
    }

    @Override
    public ErrorDialog.RetryListener getListener() {
        // Every error-dialog dismissal ends the activity, whatever the action code.
        return this::onStatusDismissed;
    }

    private void onStatusDismissed(int action) {
        finishActivity();
    }


    @Override
    public BackupStatusMessageDialog.CapacityNeed getStatusListener() {
        // Each button passes the action the status object holds for it into handleDepositAction,
        // which decides what happens next.
        return new BackupStatusMessageDialog.CapacityNeed() {
            @Override
            public void onSecondaryAction(BackupStatusMessageDialog.DepositStatus status, int action) {
                handleDepositAction(status.getPrimaryActionTarget());
            }

            @Override
            public void onPrimaryAction(BackupStatusMessageDialog.DepositStatus status, int action) {
                handleDepositAction(status.getSecondaryAction());
            }

            @Override
            public void onTertiaryAction(BackupStatusMessageDialog.DepositStatus status, int action) {
                handleDepositAction(status.getPrimaryAction());

            }


        };
    }

    /**
     * Shown by needsStorageUpgrade with dialog code 3, whose positive button starts the backup
     * service and resumes at step 2.
     */
    @SuppressWarnings("null")
    private void showCloudStorageDialog() {
        final FragmentManager fa = getFragmentManagerSafely();
        if (null != fa) {
            MessageDialogFragment3.newMessageNegativeInstance(R.string.MESSAGE_TITLE_NEED_CLOUD_STORAGE, R.string.MESSAGE_BODY_NEED_CLOUD_STORAGE, R.string.MESSAGE_GO_TO_TOP, this, 3).show(fa, MessageDialogFragment3.TAG);
        }
    }

    @SuppressWarnings("null")
    private void onMediaCheckResponse(MediaCheckServerStatusResponse response) {
        final FragmentActivity fragmentActivity = getHostActivity();
        if (null == fragmentActivity) {
            return;
        }
        // The response is stored in preferences before the busy check, so it is saved even when
        // the busy dialog follows.
        MediaCheckServerStatusRequest.setPreference(preferences, response);
        dismissSafely();

        // A busy server stops the flow at a non-cancelable dialog; otherwise step 5 fetches a
        // token for action 1 and ends in onTokenReady.
        if (response.getResponse().isBusy()) {
            showBusyDialog();
        } else {
            advanceBackupStep(5);
        }
    }

    private void showConfirmDialog() {
        // 確認ダイアログ
        final FragmentManager fa = getFragmentManagerSafely();
        if (null != fa) {
            // Uses dialog code 2.
            MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.DATA_MOVE_CONFIRM_TITLE, R.string.DATA_MOVE_CONFIRM_MESSAGE, this, 2).show(fa, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Reached for a failed non-retryable response, a null response or any exception, so every such
     * failure is shown as the busy dialog.
     */
    private void onMediaCheckFailed() {
        if (null == getHostActivity()) {
            return;
        }
        // 失敗時
        showBusyDialog();
        dismissSafely();
    }

    private void onTokenExpired() {
        // Asks again with action 6 and true as the first argument, so a new token re-runs the
        // media-server check.
        requestToken(true, 6, null);
    }

    @SuppressWarnings("null")
    protected boolean needsStorageUpgrade() {
        final FragmentActivity fragmentActivity = getHostActivity();
        if (null != fragmentActivity && CloudBackupPrefs.getInstance(fragmentActivity).getTypeStatus(ModuleType.CLOUD_MEDIA) == 2 && !isCloudMediaUploading()) {
            showCloudStorageDialog();
            return true;
        }
        return false;
    }

    private void checkMediaServerStatusAsync(String accessToken) {
        // The request blocks, so it runs on a new thread; results come back through
        // runOnUiThreadSafely.
        new Thread(() -> checkMediaServerStatus(accessToken)).start();
    }

    private void checkMediaServerStatus(String accessToken) {
        // Checked before and after the blocking call, since the fragment can be detached while it
        // waits.
        if (null == getHostActivity() || !isAdded()) {
            return;
        }

        try {
            final MediaCheckServerStatusResponse response = new MediaCheckServerStatusSynchronousRequest(accessToken, preferences.getSocketTimeout()).run(false);

            if (null == getHostActivity() || !isAdded()) {
                return;
            }

            if (null != response && response.isSuccess()) {
                runOnUiThreadSafely(() -> onMediaCheckResponse(response));
                return;
            } else if (ErrorDialog.isRetryableResponse(response)) {
                DebugLog.warn("トークン期限切れ");
                // トークンエラー時
                runOnUiThreadSafely(this::onTokenExpired);
                return;
            }
        } catch (Throwable th) {
            DebugLog.exception(th);
        }

        // Reached only when neither branch above returned, including after a caught exception.
        runOnUiThreadSafely(this::onMediaCheckFailed);
    }

    private void showBusyDialog() {
        // Uses dialog code 8 and cannot be cancelled, so it closes only through its button.
        final MessageDialogFragment3 dialog = MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.DATA_STATUS_BUSY_TITLE, R.string.DATA_MOVE_CONFIRM_MESSAGE, this, 8);
        dialog.setCancelable(false);
        final FragmentManager fa = getFragmentManagerSafely();
        if (null != fa) {
            dialog.show(fa, MessageDialogFragment3.TAG);
        }
    }

    @SuppressWarnings("null")
    private void onTokenResult(int action, @Nullable Object info, Activity activity, int error, String accessToken, String userId, Map<String, String> errorInfo) {
        if (null == getHostActivity()) {
            return;
        }
        DebugLog.log("ALML:トークン取得:" + error);
        // Only whether a token exists is logged; its value is masked.
        DebugLog.log("ALML:トークン:" + (null != accessToken ? "****" : null));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);

        if (error == 0) {
            this.accessToken = accessToken;

            dispatchTokenAction(accessToken, action, info);
        } else {
            final AlmlErrorInfo almlErrorInfo = new AlmlErrorInfo(getContext(), 1, error, errorInfo);
            // The error dialog appears only when AlmlErrorInfo reports an error; the progress view
            // is dismissed either way.
            if (almlErrorInfo.hasAnyError()) {
                FragmentManager fragmentManagerSafely = getFragmentManagerSafely();
                if (fragmentManagerSafely != null) {
                    MessageDialogFragment.newInstance(activity, almlErrorInfo, this, action).show(fragmentManagerSafely);
                }
            }
            dismissSafely();
        }

    }

    /**
     * Runs on a worker thread. Success hands the response to the UI thread and returns early,
     * leaving the progress dismissal to showBackupStatusDialog. Every other outcome, including a
     * caught exception, falls through to the dismissal at the end.
     */
    private void requestBackupStatus(String accessToken) {
        if (null == getHostActivity()) {
            return;
        }

        try {
            final BackupStatusResponse response = new BackupStatusSynchronousRequest(accessToken, preferences.getSocketTimeout()).run();


            // The host is read again after the blocking call and captured for the dialogs built
            // later on the UI thread.
            final FragmentActivity activity = getHostActivity();
            if (null == activity) {
                return;
            }

            if (null != response && response.isSuccess()) {

                runOnUiThreadSafely(() -> onBackupStatusReceived(response));
                return;
            } else if (ErrorDialog.isRetryableResponse(response)) {
                // Retryable errors request a token again with action 3, which repeats this status
                // request.
                runOnUiThreadSafely(this::showCapacityPrompt);
            } else {
                runOnUiThreadSafely(() -> {
                    FragmentManager fragmentManagerSafely = getFragmentManagerSafely();

                    if (fragmentManagerSafely != null) {
                        ErrorDialog.newResponseDialog(activity, response, this, 0).show(fragmentManagerSafely);
                    }
                });
            }
        } catch (HttpRequestException e1) {
            DebugLog.exception(e1);
            final FragmentActivity activity = getHostActivity();
            if (null != activity) {
                runOnUiThreadSafely(() -> {
                    FragmentManager fragmentManagerSafely = getFragmentManagerSafely();

                    if (fragmentManagerSafely != null) {
                        ErrorDialog.newExceptionDialog(activity, e1, this, 0).show(fragmentManagerSafely);
                    }
                });
            }
        } catch (Throwable e) {
            // エラー
            DebugLog.exception(e);
        }

        runOnUiThreadSafely(this::dismissSafely);
    }

    private void showCapacityPrompt() {
        requestToken(true, 3, null);
    }

    @SuppressWarnings("null")
    private void onBackupStatusReceived(BackupStatusResponse response) {
        showBackupStatusDialog(response);
    }

    @SuppressWarnings("null")
    private void showBackupStatusDialog(final BackupStatusResponse response) {
        if (null == getHostActivity()) {
            return;
        }
        final DepositStatus status = new DepositStatus();
        smartPassMember = response.getResponse().isSmartPassMember();
        DebugLog.log("スマパス会員:" + smartPassMember);
        status.membership = smartPassMember ? Membership.MEMBER : Membership.NO_MEMBER;

        // 空き容量のチェックは後で行うのでここは通過
        status.capacityNeed = NeedState.NOT_NEED;
        status.capacityStatus = CapacityState.NEED;

        final long fileSize = getBackupSizeBytes();
        final long freeSize = response.getResponse().getRemainingBytes();
        DebugLog.log("空き容量:" + freeSize + ", ファイル容量:" + fileSize);

        // Despite the name, true means the backup does not fit; for example fileSize 5,000,000 and
        // freeSize 3,000,000 give true.
        final boolean isFreeGreaterThanBackupVolume = fileSize > freeSize;
        DebugLog.log("バックアップ容量不足:" + isFreeGreaterThanBackupVolume);
        if (isFreeGreaterThanBackupVolume) {
            status.capacityStatus = CapacityState.NEED_MAX_CAPACITY_CLOUD_MEDIA;
        }

        // ダイアログを閉じる
        dismissSafely();

        // The message resource from the status decides the path; a zero resource means nothing to
        // show, and the flow moves on to the Wi-Fi check.
        if (status.getMessageRes() != 0) {
            final FragmentManager fa = getFragmentManagerSafely();
            if (null != fa) {
                // The third argument is the shortfall; with the numbers above it is 2,000,000
                // bytes, and it is negative when space is enough.
                final BackupStatusMessageDialog dialog = BackupStatusMessageDialog.newInstance(this, status, fileSize - freeSize);
                dialog.show(fa, BackupStatusMessageDialog.TAG);
            }
        } else {
            // 空き容量が足りている場合、バックアップ準備へ
            advanceBackupStep(3);
        }
    }

    private void requestBackupStatusAsync(String accessToken) {
        new Thread(() -> this.requestBackupStatus(accessToken)).start();
    }

    /**
     * @see #advanceBackupStep(int)
     */
    protected boolean dispatchTokenAction(String accessToken, int action, Object info) {
        // Maps a token action code to the step it unlocks: 1 hands off to the subclass, 3 fetches
        // backup status and 6 checks the media server. Any other code returns false so an override
        // can handle it.
        switch (action) {
            case 1:
                dismissSafely();
                onTokenReady();
                break;
            case 3:
                requestBackupStatusAsync(accessToken);
                break;
            case 6:
                checkMediaServerStatusAsync(accessToken);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Hook for subclasses; reached by step 5 once the server check has passed and the progress
     * view has been dismissed.
     */
    protected void onTokenReady() {
    }

    private void handleDepositAction(DepositStatus.ButtonAction action) {
        final FragmentActivity fragmentActivity = getHostActivity();
        if (null == fragmentActivity) {
            return;
        }
        // NEXT continues at the Wi-Fi check; the two capacity actions only open a web page and
        // leave the flow paused. Other values do nothing.
        switch (action) {
            case NEXT:
                advanceBackupStep(3);
                break;
            case ADD_CAPACITY_MEMBER:
                try {
                    StorageUtils.openCustomTab(fragmentActivity, SettingsHolder.getInstance().getUrl("additional_storage"));
                } catch (Throwable th) {
                    DebugLog.exception(th);
                }

                break;
            case ADD_CAPACITY_NO_MEMBER:
                try {
                    StorageUtils.openCustomTab(fragmentActivity, SettingsHolder.getInstance().getUrl("join_smartpass_member"));
                } catch (Throwable th) {
                    DebugLog.exception(th);
                }

                break;
        }
    }

    protected boolean isCloudMediaUploading() {
        return hasFeature(CloudAwareProcess.CloudProcessType.CLOUD_MEDIA_UL);
    }

    /**
     * Returns false when no service is bound or the remote call throws, so an unbound service
     * counts as no process running.
     */
    protected boolean hasFeature(BaseProcess.ProcessType type) {
        if (null != backupService) {
            try {
                return backupService.isBackupRunning(type.name());
            } catch (Throwable e) {
                DebugLog.exception(e);
            }
        }
        return false;
    }

    protected void requestAuthToken(final boolean silent, int action, @Nullable Object info) {
        // Needs a live host activity; without one no token request is made and no callback
        // follows. The activity captured here is passed to onTokenResult for building its error
        // dialog.
        final AlmlClientWrapper almlClientWrapper = new AlmlClientWrapper();
        final Activity activity = getHostActivity();

        if (null == activity) {
            return;
        }
        almlClientWrapper.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(), (errorCode, accessToken, userId, errorInfo) -> onTokenResult(action, info, activity, errorCode, accessToken, userId, errorInfo), silent);
    }

    /**
     * Subclasses report the byte size of the data to back up, which is compared with the server's
     * remaining bytes.
     */
    abstract protected long getBackupSizeBytes();

    abstract protected String getStatusMessage();

    /**
     * Called on every resume, so the screen view is tracked each time the fragment returns to the
     * foreground.
     */
    protected void logBackupMessage() {
        AnalyticsTracker.trackScreenView(getStatusMessage());
    }

    protected void showErrorDialog() {
        final FragmentManager fa = getFragmentManagerSafely();
        if (null != fa) {
            // Uses dialog code 5, whose positive button restarts the flow at step 0.
            MessageDialogFragment3.newTitledInstance(R.string.dropbox_error_title, R.string.dropbox_error_message, R.string.dropbox_error_button, R.string.common_cancel, this, 5).show(fa, MessageDialogFragment3.TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A retry after request code 100 skips the earlier steps and resumes at the Wi-Fi check.
        if (needRetry) {
            needRetry = false;
            advanceBackupStep(3);
        }

        logBackupMessage();
    }

    /**
     * Called once the service is bound and the callback registered, and only if a host activity
     * still exists.
     */
    protected abstract void onBackupConnected();

    protected void startBackupService() {
        final android.content.Context context = getHostActivity();
        if (null != context) {
            // BIND_AUTO_CREATE lets the bind create the service; backupService stays null until
            // onServiceConnected runs.
            context.bindService(new Intent(context, BackupProcessService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected void stopBackupService() {
        // Does nothing when not connected, which also keeps unbindService from being called twice.
        if (null == backupService) {
            return;
        }
        try {
            final IProcessServiceCallback.Stub backupCallback = createBackupCallback();
            if (backupCallback != null) {
                backupService.unregisterCallback(backupCallback);
            }
        } catch (Throwable e) {
            DebugLog.exception(e);
        }
        // Cleared before unbinding, so a later onServiceDisconnected returns early instead of
        // unregistering again.
        backupService = null;
        final android.content.Context context = getHostActivity();
        if (null != context) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Called on every register and unregister, so what gets unregistered is whatever this returns
     * at that moment; returning null skips both calls.
     */
    protected abstract IProcessServiceCallback.Stub createBackupCallback();

    /**
     * Drives the flow as a small state machine: a step either opens a dialog and waits for its
     * button or calls the next step directly.
     */
    protected void advanceBackupStep(int action) {
        final FragmentActivity fragmentActivity = getHostActivity();
        if (null == fragmentActivity) {
            return;
        }
        switch (action) {
            case 0:
                // While a cloud-media upload runs, or when the device check fails, the
                // confirmation is skipped.
                if (!isCloudMediaUploading() && DeviceAvailability.isAvailable(fragmentActivity)) {
                    showConfirmDialog();
                } else {
                    advanceBackupStep(1);
                }
                break;

            case 1:
                // Short-circuit order matters: needsStorageUpgrade is called only when no upload
                // is running, and when it returns true it has opened its dialog, so the flow waits
                // there.
                if (isCloudMediaUploading() || !needsStorageUpgrade()) {
                    advanceBackupStep(2);
                }
                break;
            case 2:
                // Shows the view and requests a token with action 3, which leads to the
                // backup-status request.
                resetBackupStatus();
                break;

            case 3: {

                // Without Wi-Fi the flow pauses at a recommendation dialog with code 10; with
                // Wi-Fi it goes straight to step 4.
                if (!NetworkUtils.isWifiConnected(fragmentActivity)) {
                    AnalyticsTracker.trackScreenView("Wi-Fi接続推奨ダイアログ＿預ける実行前");
                    final FragmentManager fa = getFragmentManagerSafely();
                    if (null != fa) {
                        TermsLinkDialogFragment.newInstance(this, 10).show(fa, TAG);
                    }
                } else {
                    advanceBackupStep(4);
                }
            }
            break;
            case 4:
                // Action 6 leads to the media-server check, which on a non-busy answer continues
                // at step 5.
                requestToken(false, 6, null);
                break;
            case 5:
                requestToken(false, 1, null);
                break;
        }
    }

    private void resetBackupStatus() {
        showViewSafely();
        requestToken(false, 3, null);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is converted to the remote interface; a null result leaves the fragment
            // unconnected and skips onBackupConnected.
            backupService = BackupProcessInterface.Stub.asInterface(service);
            if (null == backupService) {
                return;
            }

            try {
                final IProcessServiceCallback.Stub backupCallback = createBackupCallback();
                if (backupCallback != null) {
                    backupService.registerCallback(backupCallback);
                }
            } catch (Throwable e) {
                DebugLog.error(e);
            }

            if (null != getHostActivity()) {
                onBackupConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Skipped when stopBackupService has already cleared the reference.
            if (null == backupService) {
                return;
            }

            try {
                final IProcessServiceCallback.Stub backupCallback = createBackupCallback();
                if (backupCallback != null) {
                    backupService.unregisterCallback(backupCallback);
                }
            } catch (Throwable e) {
                DebugLog.error(e);
            }

            // Cleared so hasFeature and isCloudMediaUploading report false until the service binds
            // again.
            backupService = null;
        }
    };
}
