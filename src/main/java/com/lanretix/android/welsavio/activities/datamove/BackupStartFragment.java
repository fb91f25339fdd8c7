/*
 * Backs up images and videos shared into the app to cloud storage. The share Intent stored by
 * newInstance is parsed on a background thread by IntentFileLoadTask into a BRTargetFileInfo,
 * which becomes targetFileInfo and is shown as selectable items through onTargetRemoved. Pressing
 * the start view requests a token, and onTokenResult routes it by request code, first to the
 * contract status and later to the server status. A contract status that handleStatusError accepts
 * starts advanceStep, a chain of checks: device, running backup or restore, capacity, Wi-Fi, and
 * server busy. Dialog answers re-enter the chain through getCallback until startCloudBackup swaps
 * in the progress fragment.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;
import app.ui.binding.DetailScreenBinding3;
import app.ui.binding.StoreTargetItemBinding2;
import app.talrino.ErrorDialog;
import api.ApiException;
import errors.BackupException;
import loader.FileInfoLoader;
import app.autobackup.ui.BackupProgressFragment;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog;
import com.lanretix.android.welsavio.activities.commons.BackupStatusMessageDialog.DepositStatus;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.commons.TermsLinkDialogFragment;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;
import com.lanretix.android.welsavio.services.modules.BaseContactsModule;
import com.lanretix.android.welsavio.services.modules.BaseImageModule;
import com.lanretix.android.welsavio.services.modules.BaseVideoModule;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemViewBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.lanretix.android.welsavio.R;

/**
 * The fragment is passed as the callback target to the message, status and join dialogs it shows,
 * and to IntentFileLoadTask as a BackupTargetListener. User answers and load results therefore
 * come back into this class.
 */
public class BackupStartFragment extends
        TargetSelectFragment<StoreTargetSelectItemView> implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider, BackupStatusMessageDialog.DepositAction, BackupTargetListener {
    /**
     * Used as the FragmentManager tag for the Wi-Fi, join and data-error dialogs shown here.
     */
    private static final String TAG = "L2";

    /**
     * Set in onAttach, so isStepReady can read the running backup and restore states before any
     * step runs.
     */
    private CloudBackupPrefs cloudBackupPrefs = null;
    /**
     * Assigned only in handleStatusError, when the account pattern is not A, C or D.
     * showDepositStatus dereferences it, so the deposit step must never run before that
     * assignment.
     */
    private BackupGetContractStatusResponse contractStatusResponse;
    private boolean pendingBackupStart = false;
    DetailScreenBinding3 binding = null;
    /**
     * Built with this fragment's LoaderCallbackImpl, so module and completion results flow into
     * setFileInfoForModule and handleLoadedInfo. Released in onDestroyView, and cleared at the
     * start of handleLoadedInfo.
     */
    private final FileInfoLoader loaderHelper = new FileInfoLoader(this, new LoaderCallbackImpl(this), 201);

    /**
     * Toolbar listener installed by setupToolbar. Only the BACK button acts: it logs the click and
     * leaves the screen through popBackOrFinish.
     */
    private void onToolbarBack(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            AnalyticsTracker.trackEvent(getScreenName(), "戻る", null);
            popBackOrFinish();

        }
    }

    /**
     * Runs on the worker thread started in onActivityCreated, so the contacts-account scan does
     * not block the main thread.
     */
    private void researchContacts() {
        Context context = requireContext();
        if (context != null) {
            BaseContactsModule.researchContactsAccount(context, true, true);
        }
    }

    /**
     * Click handler of binding.titleText, wired in onCreateView, so tapping that view starts the
     * whole backup flow.
     */
    private void onStartClicked(View v) {
        onStartAction();
    }

    /**
     * Callback of the token request started in showResult, which captures the requestCode it was
     * started with. A returnCode of 0 means success, and the token is handed on by request code.
     * Any other code shows an error dialog built from returnCode and dump.
     */
    private void onTokenResult(int requestCode, int returnCode, String token, String msg, Map dump) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        DebugLog.debug("ALML:トークン取得" + returnCode);
        DebugLog.debug("ALML:トークン:" + token);
        if (returnCode == 0) {
            DebugLog.debug("SUCCESS!!");
            // Request code 0 comes from onStartAction and loadItems and leads to the
            // contract-status check. Code 4 comes from isAddressBookOnly and leads to the
            // server-status check. Other codes are ignored on success.
            switch (requestCode) {
                case 0:
                    requestContractStatus(token, requestCode);
                    break;
                case 4:
                    requestStatusInBackground(token, requestCode);
                    break;
                default:
                    break;
            }
        } else {
            DebugLog.debug("error!!");
            // The progress view is closed before the error dialog so that the two do not stack.
            dismissSafely();
            AlmlErrorInfo error = new AlmlErrorInfo(requireContext(), 0, returnCode, dump);
            if (error.hasAnyError()) {
                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    // The dialog keeps requestCode, and getMessageDialogListener's onType1 passes
                    // it back to showResult. The same token request can therefore be retried from
                    // the dialog.
                    MessageDialogFragment.newInstance(activity, error, this, requestCode).show(fm);
                }
            }
        }
    }

    /**
     * Steps handled by advanceStep, run in declaration order. The values are used only as switch
     * labels in advanceStep and isStepReady.
     */
    private static final int STEP_RESEARCH_CONTACTS = 0;
    private static final int STEP_CHECK_EXIST_BACKUP = 1;
    private static final int STEP_CHECK_EXIST_RESTORE = 2;
    private static final int STEP_CHECK_WIFI = 5;
    private static final int STEP_CHECK_ONLY_ADDRESS_BOOK = 6;
    private static final int STEP_START_BACKUP = 7;

    /**
     * Main-thread handler for a successful server-status reply. The reply is saved into
     * preferences before the progress view closes.
     */
    private void onStatusResponse(MediaCheckServerStatusResponse response, int requestCode) {
        if (getActivity() == null || isAdded() == false) {
            return;
        }

        MediaCheckServerStatusRequest.setPreference(preferences, response);
        dismissSafely();
        // Only request code 4 acts on the reply. A busy server shows the non-cancelable retry
        // dialog, otherwise the chain jumps straight to STEP_START_BACKUP.
        if (requestCode == 4) {
            if (response.getResponse().isBusy()) {
                showRetryDialog();
            } else {
                advanceStep(STEP_START_BACKUP);
            }
        }
        
    }

    private void showResultFromStatus(int requestCode) {
        showResult(true, requestCode);
    }

    /**
     * Blocking server-status call, run only on the thread started by requestStatusInBackground. It
     * bails out if the fragment is already detached.
     */
    private void requestStatusSync(String token, final int requestCode) {
        if (getActivity() == null || isAdded() == false) {
            return;
        }

        try {
            MediaCheckServerStatusResponse response = new MediaCheckServerStatusSynchronousRequest(token, preferences.getSocketTimeout()).run(false);

            FragmentActivity activity = getActivity();
            if (activity == null) return;

            if (response != null && response.isSuccess()) {

                // Success is handed to the main thread. The early return skips the final dismiss,
                // because onStatusResponse closes the progress view itself.
                runOnUiThreadSafely(() -> onStatusResponse(response, requestCode));
                return;

            } else if (ErrorDialog.isRetryableResponse(response)) {

                // A retryable reply asks for the token again with bCache true and the same
                // requestCode. The progress view stays up, so this path also returns early.
                runOnUiThreadSafely(() -> showResultFromStatus(requestCode));
                return;
            } else {

                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    ErrorDialog.newResponseDialog(activity, response, this, 0).show(fm);
                }

            }

        } catch (HttpRequestException e) {

            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    // HTTP failures show an error dialog with request code 0. Any other Throwable
                    // is only logged.
                    ErrorDialog.newExceptionDialog(activity, e, this, 0).show(fm);
                }
            }
        } catch (Throwable e) {
            DebugLog.error(e);
        }
        // Reached only on the error paths: the progress view is closed on the main thread.
        runOnUiThreadSafely(this::dismissSafely);
    }

    /**
     * The share Intent is stored under the "intent" argument, which startFromIntent reads back. A
     * null Intent makes startFromIntent send the task to the back and finish.
     */
    public static BackupStartFragment newInstance(Intent data) {
        final Bundle args = new Bundle();
        args.putParcelable("intent", data);
        final BackupStartFragment fragment = new BackupStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestStatusInBackground(final String token, final int requestCode) {
        // A plain thread is used because requestStatusSync blocks on the network.
        new Thread(() -> requestStatusSync(token, requestCode)).start();
    }


    private void trackLanding() {
        AnalyticsTracker.trackScreenView("ギャラリー経由_お預かり確認");
    }

    private void showNegativeDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        // Asks about the backup process that isStepReady found in state 2. getCallback's
        // onPositive handles code 30 by starting BackupProcessService and then checking the
        // restore state.
        MessageDialogFragment3.newMessageNegativeInstance(R.string.auto_backup_settings_dialog, R.string.dialog_yes, R.string.dialog_no, this, 30)
                .show(fm, MessageDialogFragment3.TAG);
    }

    private void showPositiveDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        // Shown from STEP_RESEARCH_CONTACTS when DeviceAvailability reports the device available,
        // with request code 20.
        MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.auto_backup_settings_dialog_message, R.string.dialog_ok, this, 20)
                .show(fm, MessageDialogFragment3.TAG);
    }


    private void showNegativeDialogRestore() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        // Asks about the restore process that isStepReady found in state 2. getCallback's
        // onPositive handles code 100 by stopping RestoreProcessService and continuing with the
        // deposit check.
        MessageDialogFragment3.newMessageNegativeInstance(R.string.auto_backup_settings_dialog_message_5, R.string.dialog_yes, R.string.dialog_no, this, 100)
                .show(fm, MessageDialogFragment3.TAG);
    }

    private void showRetryDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        // Busy-server dialog with request code 80. It is made non-cancelable below, so it can only
        // be closed with its OK button.
        final MessageDialogFragment3 fragment = MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.backup_start_fragment, R.string.dialog_ok, this, 80);
        fragment.setCancelable(false);
        fragment.show(fm, MessageDialogFragment3.TAG);
    }

    /**
     * Final step of the chain. It needs both the activity and a FragmentManager, clears the item
     * list, and tells CloudBackupPrefs that a run is starting. It then replaces the whole content
     * view with a cloud BackupProgressFragment built from the selected targets.
     */
    private void startCloudBackup() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = getFragmentManagerSafely();
        if (activity == null || fm == null) return;

        clearAllItems();
        CloudBackupPrefs.getInstance(activity).onStart();

        BRTargetFileInfo info = buildTargetInfo(targetFileInfo);
        AnalyticsTracker.trackCloudTransferClickInfo(true, info.getInfos());
        BackupProgressFragment fragment = BackupProgressFragment.newInstanceForCloud(activity, info);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(android.R.id.content, fragment, BackupProgressFragment.TAG);
        transaction.commit();
    }

    /**
     * Re-read on every call, so onActivityResult can rerun it after permissions are granted.
     * Missing arguments finish the activity.
     */
    private void startFromIntent() {
        Bundle args = getArguments();
        if (args == null) {
            finishActivity();
            return;
        }
        showViewSafely();
        Intent data = args.getParcelable("intent");
        if (data == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            activity.moveTaskToBack(true);
            finishActivity();
        } else new IntentFileLoadTask(this, data).execute();
    }

    /**
     * 事前の空き容量チェック
     **/
    private void showDepositStatus() {
        // Decides from the contract-status reply whether the selection fits the remaining cloud
        // space. Either a capacity dialog is shown, or the chain continues to the Wi-Fi check.
        if (getActivity() == null) return;

        DepositStatus status = new DepositStatus();

        // Requires contractStatusResponse, which is only set by handleStatusError before it calls
        // advanceStep.
        BackupStatusResponse.Response response = contractStatusResponse.getResponse();

        boolean isMember = response.isSmartPassMember();
        DebugLog.debug("スマパス会員:" + isMember);
        status.membership = isMember ? DepositStatus.Membership.MEMBER
                : DepositStatus.Membership.NO_MEMBER;

        BRTargetFileInfo info = buildTargetInfo(targetFileInfo);
        List<ModuleType> order = info.getOrder();

        BRInfo brInfo;
        status.capacityNeed = DepositStatus.NeedState.NOT_NEED;
        status.capacityStatus = DepositStatus.CapacityState.NEED;

        boolean bMaxCapRequired = false;
        boolean bPartOfBackup = false;
        long totalSize = info.getTotalSize();
        long freeSpace = response.getRemainingBytes();
        // The first module in the target order decides whether a partial backup is possible. order
        // must therefore hold at least one module.
        ModuleType firstDataType = order.get(0);
        brInfo = info.getInfo(firstDataType);
        long firstDataSize = brInfo.getFirstSize();

        DebugLog.debug("最初のお預かりデータ:" + firstDataType.name());
        DebugLog.debug("空き容量" + freeSpace + ", 全体容量" + totalSize + " , 最初の容量" + firstDataSize);

        // Example: with total 1000 and free 600, a first module of 400 gives NEED_PAT_CAPACITY,
        // while a first module of 700 gives NEED_MAX_CAPACITY. A total of 500 fits and keeps the
        // default CapacityState.NEED.
        if (totalSize <= freeSpace) {
            //空き容量でOK
        } else {
            bPartOfBackup = true;
            if (firstDataSize <= freeSpace) {
                //追加容量不要でに一部のみバックアップ
                status.capacityStatus = DepositStatus.CapacityState.NEED_PAT_CAPACITY;
            } else {
                //追加容量必要
                status.capacityStatus = DepositStatus.CapacityState.NEED_MAX_CAPACITY;
                bPartOfBackup = false;
                bMaxCapRequired = true;
            }
        }
        DebugLog.debug("バックアップ容量不足:" + bMaxCapRequired);
        DebugLog.debug("1部バックアップ可能:" + bPartOfBackup);
        dismissSafely();
        // Whether a message exists comes from the DepositStatus built above. When it does, the
        // shortfall totalSize - freeSpace (400 in the example) goes to the dialog, whose buttons
        // come back through getStatusListener.
        if (status.getMessageRes() != 0) {
            FragmentManager fm = getFragmentManagerSafely();
            if (fm == null) return;
            BackupStatusMessageDialog
                    .newInstance(this, status, totalSize - freeSpace)
                    .show(fm, BackupStatusMessageDialog.TAG);
        } else {
            advanceStep(STEP_CHECK_WIFI);
        }
    }

    /**
     * Returns true when a server-status check was started, meaning the selection is not just the
     * address book, so the caller must stop. Returns false only for an address-book-only
     * selection, which needs no status check.
     */
    private boolean isAddressBookOnly() {
        BRTargetFileInfo info = buildTargetInfo(targetFileInfo);
        List<ModuleType> order = info.getOrder();

        boolean result = (order.size() == 1 && order.contains(ModuleType.ADDRESS_BOOK));
        DebugLog.debug("アドレス帳のみバックアップ:" + result);

        if (result == false) {
            // アドレス帳単体の場合を除き、サーバー状況を確認する
            showResult(false, 4);
        }
        return !result;
    }

    /**
     * Leaves this screen: it pops the back stack if there is an entry, otherwise finishes the
     * activity. It does nothing without a FragmentManager.
     */
    private void popBackOrFinish() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finishActivity();
        }
    }

    private void checkDeposit() {
        showDepositStatus();
    }

    /**
     * When isResumed() is false, the start is deferred: pendingBackupStart is set, and onResume() starts the
     * backup when it runs.
     */
    private void startBackupIfReady() {
        // The fragment transaction in startCloudBackup is only issued while the fragment is
        // resumed.
        if (isResumed()) {
            startCloudBackup();
        } else {
            pendingBackupStart = true;
        }
    }

    /**
     * State machine of the pre-backup checks. A step either shows a dialog, whose answer later
     * calls back in with a later step, or recurses straight into the next step. Nothing happens
     * once the activity is gone.
     */
    private void advanceStep(int step) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        switch (step) {
            case STEP_RESEARCH_CONTACTS:
                // An available device stops at the dialog with code 20. Otherwise the chain goes
                // on to the running-process checks.
                if (DeviceAvailability.isAvailable(activity)) {
                    showPositiveDialog();
                } else {
                    advanceStep(STEP_CHECK_EXIST_BACKUP);
                }
                break;
            case STEP_CHECK_EXIST_BACKUP:
                // A running backup is asked about first. Only when it is not running is a running
                // restore checked, and when neither is running the deposit check follows.
                if (isStepReady(STEP_CHECK_EXIST_BACKUP)) {
                    showNegativeDialog();
                } else if (isStepReady(STEP_CHECK_EXIST_RESTORE)) {
                    showNegativeDialogRestore();
                } else {
                    advanceStep(STEP_CHECK_EXIST_RESTORE);
                }
                break;
            case STEP_CHECK_EXIST_RESTORE:
                // Deposit check: showDepositStatus either shows a capacity dialog or continues
                // with STEP_CHECK_WIFI.
                checkDeposit();
                break;
            case STEP_CHECK_WIFI:
                // On Wi-Fi the chain continues. Otherwise the recommendation dialog with request
                // code 1 is shown, and its positive answer continues at
                // STEP_CHECK_ONLY_ADDRESS_BOOK.
                if (NetworkUtils.isWifiConnected(activity)) {
                    advanceStep(STEP_CHECK_ONLY_ADDRESS_BOOK);
                } else {
                    AnalyticsTracker.trackScreenView("Wi-Fi接続推奨ダイアログ＿預ける実行前");
                    FragmentManager fm = getFragmentManagerSafely();
                    if (fm != null) {
                        TermsLinkDialogFragment.newInstance(this, 1).show(fm, TAG);
                    }
                }
                break;
            case STEP_CHECK_ONLY_ADDRESS_BOOK:
                // No break when isAddressBookOnly returns false: control falls through into
                // STEP_START_BACKUP. An address-book-only selection therefore starts the backup
                // directly.
                if (isAddressBookOnly()) break;
            case STEP_START_BACKUP:
                startBackupIfReady();
                break;
        }
    }

    private String getStartLabel() {
        return "開始";
    }

    private String getScreenName() {
        return "【Click】ギャラリー経由_お預かり確認";
    }

    private String getNoLabel() {
        // Passed as the third analytics value in onStartAction, so that event carries no extra
        // label.
        return null;
    }

    /**
     * Handles a button of the capacity dialog. NEXT continues with the Wi-Fi check. The two
     * add-capacity actions open the configured URL for their case in a custom tab, and any failure
     * there is only logged.
     */
    private void handleDepositAction(DepositStatus.ButtonAction type) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        switch (type) {
            case NEXT:
                advanceStep(STEP_CHECK_WIFI);
                break;
            case ADD_CAPACITY_NO_MEMBER:
            case ADD_CAPACITY_MEMBER:
                try {
                    StorageUtils.openCustomTab(activity, SettingsHolder.getInstance().getUrl(
                            type == DepositStatus.ButtonAction.ADD_CAPACITY_NO_MEMBER ?
                                    "join_smartpass_member" : "additional_storage")
                    );
                } catch (Throwable e) {
                    DebugLog.error(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected DataDefenderToolbar setupToolbar() {
        // The base toolbar may be null, in which case nothing is set up and null is returned.
        DataDefenderToolbar toolbar = super.setupToolbar();
        if (toolbar == null) return null;

        toolbar.setTitle(getString(R.string.auto_backup_settings_title_2));
        toolbar.setBackButtonVisible(true);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarBack);
        return toolbar;
    }

    private void resetViews() {
        // Puts the list into its initial, not-ready state before any files are loaded;
        // onTargetRemoved later sets it ready.
        setupAccordion(false);
        setupCheckboxes();
        setReady(false);
        final DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setRefreshButtonVisible(false);
        }
    }

    /**
     * Only the two process-check steps are answered, true when the stored running state equals 2.
     * Every other step yields false.
     */
    private boolean isStepReady(int step) {
        switch (step) {
            case STEP_CHECK_EXIST_BACKUP:
                return (cloudBackupPrefs.getBackupProcessRunning() == 2);
            case STEP_CHECK_EXIST_RESTORE:
                return (cloudBackupPrefs.getRestoreProcessRunning() == 2);
        }
        return false;
    }

    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        // Listener for the token error dialog shown by onTokenResult.
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType3() {

            }

            @Override
            public void onType1(int requestType, Bundle args) {
                // Retries the token request that failed, with bCache false and the original
                // request code.
                showResult(false, requestType);
            }

            @Override
            public void onDefault() {
                // Same exit as popBackOrFinish.
                FragmentManager fm = getFragmentManagerSafely();
                if (fm == null) return;
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    finishActivity();
                }
            }
        };
    }

    @Override
    protected void updateRefreshButton() {
        if (binding != null) {
            // titleText is both the start button and the view whose enabled state follows
            // isRefreshEnabled. It is ignored before onCreateView and after onDestroyView.
            binding.titleText.setEnabled(isRefreshEnabled());
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        setupToolbar();
        resetViews();
        // The contacts scan runs on its own thread, controlled by a preference.
        if (preferences.isSendAccountsGaBackup()) {
            new Thread(this::researchContacts).start();
        }
        // Shows the price line for a size of 0 until the shared files are counted.
        showTotalSize(0);

        FragmentActivity activity = getActivity();
        if (activity == null || binding == null) return;

        // When permissions are missing and PermissionCheckActivity is launched, loading waits for
        // its result. Otherwise the shared Intent is processed right away.
        if (!PermissionGroupResolver.hasAllPermissions(activity) && PermissionCheckActivity.startIfNeeded(this, null)) {
            DebugLog.debug("Permission agree start");
        } else {
            startFromIntent();
        }
    }

    @Override
    public BackupStatusMessageDialog.CapacityNeed getStatusListener() {
        // Each button of the capacity dialog forwards one DepositStatus action to
        // handleDepositAction. position is not used.
        return new BackupStatusMessageDialog.CapacityNeed() {

            @Override
            public void onSecondaryAction(DepositStatus info, int position) {
                handleDepositAction(info.getPrimaryActionTarget());
            }

            @Override
            public void onPrimaryAction(DepositStatus info, int position) {
                handleDepositAction(info.getSecondaryAction());
            }

            @Override
            public void onTertiaryAction(DepositStatus info, int position) {
                handleDepositAction(info.getPrimaryAction());
            }

        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug("requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        switch (requestCode) {
            case 18756:
                if (resultCode == Activity.RESULT_OK) {
                    // Resumes the chain at the deposit check only on RESULT_OK. Any other result
                    // leaves the chain where it was.
                    advanceStep(STEP_CHECK_EXIST_RESTORE);
                }
                break;
            case 20547:
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK reruns startFromIntent, and any other result closes the activity.
                    startFromIntent();
                } else {
                    finishActivity();
                }
                break;
            case 20548:
                if (resultCode == Activity.RESULT_OK) {
                    // Result of the storage permission screen started from onTextButtonClicked.
                    // Loading is restarted only when it was granted.
                    onStartLoading();
                }
                break;
            case 20549:
                // Reloads whatever the result code is.
                onStartLoading();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken as early as possible, since isStepReady reads these prefs without a null check.
        cloudBackupPrefs = CloudBackupPrefs.getInstance(activity);
    }

    @Override
    protected BRTargetFileInfo buildTargetInfo(BRTargetFileInfo baseInfo) {
        return super.buildTargetInfo(baseInfo);
    }

    @Override
    protected void onTextButtonClicked(StoreTargetSelectItemView itemView, BackupTarget target) {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;

        BRInfo.BRInfoState state = itemView.getState();

        // An item with a data consistency error only shows a message. The return skips the
        // permission handling below.
        if (BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR == state) {
            // データ整合性エラー
            MessageDialogFragment3
                    .newMessagePositiveInstance(R.string.backup_start_dialog_message, R.string.dialog_ok)
                    .show(fm, TAG);
            return;
        }

        switch (target) {
            case IMAGE:
            case VIDEO:
                if (BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION == state) {
                    // Request code 20548 brings the result back to onActivityResult, which reloads
                    // on RESULT_OK.
                    PermissionCheckActivity.startForResult(this, 1, 4096, 20548);
                }
                break;
        }
    }

    /**
     * Entry point of the flow. A low-memory warning cancels it, otherwise a token is requested
     * with code 0 for the contract-status check.
     */
    public void onStartAction() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (LowMemoryChecker.checkAndNotifyLowMemory(activity)) return;

        AnalyticsTracker.trackEvent(getScreenName(), getStartLabel(), getNoLabel());
        showResult(false, 0);
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // Handles all MessageDialogFragment3 and Wi-Fi dialogs that pass this fragment, by request
        // code. Codes not listed in a callback are ignored there.
        return new MessageDialogFragment3.DialogCallback() {
            private void logInfo(FileInfoLoader.LoadInfo info) {
                DebugLog.debug("info=" + info);
            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle args) {
                // Only the dialog with code 50 closes the activity when cancelled.
                if (getActivity() != null && requestCode == 50) {
                    finishActivity();
                }
            }

            @Override
            public void onNeutral(int requestCode, Bundle args) {

            }

            @Override
            public void onPositive(int requestCode, Bundle args) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;

                if (requestCode == 1) {
                    AnalyticsTracker.trackEvent("【Click】Wi-Fi接続推奨ダイアログ＿預ける実行前", "【開始する】", null);
                    // Code 1 is the Wi-Fi recommendation dialog: continuing skips the Wi-Fi check
                    // and goes on to the address-book check.
                    advanceStep(STEP_CHECK_ONLY_ADDRESS_BOOK);
                } else if (requestCode == 50 || requestCode == 52) {
                    finishActivity();
                } else if (requestCode == 30) {
                    // Code 30 answers the running-backup dialog. The backup process service is
                    // started and the restore state is then checked, as in
                    // STEP_CHECK_EXIST_BACKUP.
                    BackupProcessService.startBackupProcess(activity);
                    if (isStepReady(STEP_CHECK_EXIST_RESTORE)) {
                        showNegativeDialogRestore();
                    } else {
                        advanceStep(STEP_CHECK_EXIST_RESTORE);
                    }
                } else if (requestCode == 100) {
                    // Code 100 answers the running-restore dialog. RestoreProcessService is
                    // stopped and the chain moves to the deposit check.
                    RestoreProcessService.stop(activity);
                    advanceStep(STEP_CHECK_EXIST_RESTORE);
                } else if (requestCode == 60) {
                    advanceStep(STEP_CHECK_EXIST_RESTORE);
                } else if (requestCode == 200) {
                    // Code 200 asks loaderHelper for its info and only logs what comes back. Code
                    // 201 leaves the screen.
                    loaderHelper.fetchInfo(info -> logInfo(info));
                } else if (requestCode == 201) {
                    popBackOrFinish();
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle args) {
                FragmentActivity activity = getActivity();
                if (activity == null) return;

                // Codes 50 and 51 open the support page in a custom tab. Only 50 also finishes the
                // activity, and a failure to open is only logged.
                if (requestCode == 50 || requestCode == 51) {
                    try {
                        StorageUtils.openCustomTab(activity, SettingsHolder.getInstance().getUrl("au_support_inquiry_page"));
                        if (requestCode == 50) {
                            finishActivity();
                        }
                    } catch (Throwable e) {
                        DebugLog.error(e);
                    }
                } else if (requestCode == 53) {
                    // Code 53 is the mixed valid and invalid files dialog from IntentFileLoadTask:
                    // cancelling it closes the activity.
                    finishActivity();
                } else if (requestCode == 1) {
                    AnalyticsTracker.trackEvent("【Click】Wi-Fi接続推奨ダイアログ＿預ける実行前", "【キャンセル】", null);
                } else if (requestCode == 200) {
                    popBackOrFinish();
                }
            }
        };
    }

    @Override
    protected void loadItems() {
        final DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setRefreshButtonVisible(false);
        }
        // Reloading restarts the token and contract-status request with code 0, as onStartAction
        // does.
        showResult(false, 0);
    }

    /**
     * Receives results from loaderHelper's CloudBackupFileInfoLoadService. Errors go back to
     * loaderHelper, and finished results go to handleLoadedInfo together with bChoice.
     */
    private class LoaderCallbackImpl extends FileInfoLoader.LoaderCallback {
        /**
         * When true, per-module results are skipped and handleLoadedInfo updates every item at the
         * end instead.
         */
        boolean bChoice = false;

        LoaderCallbackImpl(ActivityProvider activityProvider) {
            super(activityProvider, CloudBackupFileInfoLoadService.class);
        }

        @Override
        protected void onLoadFinished(BRTargetFileInfo info, boolean error, ErrorInfo errorInfo) {
            if (error) {
                // Errors are handed back to loaderHelper rather than handled here.
                loaderHelper.onLoadError();
            } else {
                handleLoadedInfo(info, bChoice);
            }
        }

        @Override
        protected void onModuleLoaded(BRTargetFileInfo info, ModuleType type) {
            if (!bChoice) {
                // Each module's info is shown as soon as it arrives, unless bChoice defers it to
                // the final update.
                setFileInfoForModule(info, type);
            }
        }

        @Override
        protected void onInfoAdded(FileInfoLoader.LoadInfo info) {

        }

        @Override
        protected void onInfoListLoaded(List infos) {

        }

        @Override
        protected void onInfoUpdated(FileInfoLoader.LoadInfo info) {
        }

        @Override
        public String toString() {
            return "LoaderCallback{" +
                    "bChoice=" + bChoice +
                    "}\nparent=" + super.toString();
        }
    }

    @Override
    protected boolean items(StoreTargetSelectItemView itemView, BackupTarget target, BRInfo brInfo) {
        return itemView.refreshWithInfo(brInfo, 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is kept in a field until onDestroyView. Its views feed the toolbar holder,
        // and titleText serves as the start button.
        binding = DetailScreenBinding3.inflate(inflater, container, false);
        setToolbarHolder(new TargetSelectFragment.Views(binding.statusBar.getRoot(), binding.listLayout, binding.scrollView, null, binding.bodyLayout, null, null, null, null, null, null, null, null));

        binding.titleText.setOnClickListener(this::onStartClicked);
        return binding.getRoot();
    }

    @Override
    protected StoreTargetSelectItemView inflateItemView(LayoutInflater inflater, ViewGroup parent) {

        return StoreTargetItemBinding2.inflate(inflater, parent, false).getRoot();
    }

    @Override
    public WelsavioPreferences getPreferences() {
        return preferences;
    }

    @Override
    protected BackupTarget[] getTargets() {
        // Decides which item rows the base class builds for this screen.
        return BackupTarget.valuesOfCloudBackupRestore(true);
    }

    @Override
    public void onTargetSelected(BRTargetFileInfo targetInfo) {
        // Called from IntentFileLoadTask.buildResult on the task's worker thread, before
        // onPostExecute runs. Later steps read targetFileInfo through buildTargetInfo.
        targetFileInfo = targetInfo;
    }

    @Override
    public void onDestroyView() {
        // loaderHelper is released before super.onDestroyView(), and binding is nulled last. Every other use of
        // binding checks for null.
        loaderHelper.release();
        super.onDestroyView();
        binding = null;
    }

    @Override
    protected void showTotalSize(long totalSize) {
        if (binding != null) {
            // Writes the formatted total into priceText. It is skipped when no view exists.
            binding.priceText.setText(getString(R.string.backup_start_price_text, StringUtils.formatSize(totalSize, null)));
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, matching the registration in onResume.
        SingletonHolder.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void refreshItem(StoreTargetSelectItemView itemView) {
        // Marks the row as loading: the row stays enabled, its text button is disabled, and a
        // progress indicator is shown.
        setItemEnabled(itemView, true);
        itemView.setEnableTextButton(false);
        itemView.setViewProgress(true);
    }

    @Override
    protected void bindItem(StoreTargetSelectItemView itemView, BackupTarget target, boolean checked, BRInfo brInfo, StoreTargetSelectItemViewBase.CheckChangeListener listener) {
        itemView.bindWithCount(target, checked, brInfo, listener, 5);
    }

    /**
     * Main-thread result of IntentFileLoadTask.showResultDialog when at least one file was
     * collected. It rebuilds the rows for the media types present, image before video, fills them
     * from fileInfo and marks the screen ready.
     */
    @Override
    public void onTargetRemoved(BRTargetFileInfo fileInfo) {

        dismissSafely();

        List<BackupTarget> itemList = new ArrayList<>();

        if (fileInfo.getInfo(ModuleType.IMAGE) != null) {
            itemList.add(BackupTarget.IMAGE);
        }
        if (fileInfo.getInfo(ModuleType.VIDEO) != null) {
            itemList.add(BackupTarget.VIDEO);
        }
        // Only module types that got an info in buildResult get a row. For example, a share with
        // two images and no video yields a single IMAGE row.
        populateMainItems(itemList.toArray(new BackupTarget[0]), null);

        setupCheckboxes();
        setFileInfo(fileInfo);
        setTextButtonEnabled(true);
        setReady(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackLanding();

        // Registered here and unregistered in onPause, so the registration lasts from onResume to onPause.
        SingletonHolder.getInstance().register(this);

        // Runs a start that startBackupIfReady put off while the fragment was not resumed.
        if (pendingBackupStart) {
            startCloudBackup();
        }
    }

    @Override
    protected void showResult(boolean bCache, int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        showViewSafely();

        new AlmlClientWrapper().requestToken(
                activity,
                ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
                (loginResult, token, msg, dump) -> onTokenResult(requestCode, loginResult, token, msg, dump),
                bCache
        );
    }

    /**
     * Checks the contract status received with the token. Patterns A, C and D show the join dialog
     * (the first with true, the others with false) and return false. Any other pattern stores the
     * response for showDepositStatus and starts the pre-backup chain.
     */
    @Override
    protected boolean handleStatusError(String token, BackupGetContractStatusResponse response, int requestCode) {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return false;

        AuContractStatus.AccountPattern accountPattern = new AuContractStatus(
                response.getResponse()).getPattern();
        if (accountPattern == AuContractStatus.AccountPattern.PATTERN_A) {
            SmartPassJoinFragment
                    .newInstance(true, "auサーバーに預ける")
                    .show(fm, TAG);
            return false;
        } else if (accountPattern == AuContractStatus.AccountPattern.PATTERN_C
                || accountPattern == AuContractStatus.AccountPattern.PATTERN_D) {
            SmartPassJoinFragment
                    .newInstance(false, "auサーバーに預ける")
                    .show(fm, TAG);
            return false;
        } else {
            this.contractStatusResponse = response;
            advanceStep(STEP_RESEARCH_CONTACTS);
            return true;
        }
    }

    /**
     * Final handler for the loader's result. A storage exception in fileInfo either triggers a
     * token retry or shows an error dialog and leaves the screen not ready. Otherwise loading ends
     * and the screen becomes ready.
     */
    public void handleLoadedInfo(BRTargetFileInfo fileInfo, boolean bChoice) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        loaderHelper.clear();
        if (fileInfo.hasStorage()) {
            DebugLog.debug("action error");
            BackupException e = fileInfo.getStorage();
            TalriNoApiResponse response = null;
            // Only an ApiException carries a server response. For any other exception response
            // stays null, and that null is passed to isRetryableResponse and the error dialog.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                if (apiException.getResponse() != null) {
                    response = apiException.getResponse();
                }
            }
            if (ErrorDialog.isRetryableResponse(response)) {
                DebugLog.warn("トークン期限切れ");
                // A retryable response asks for the token again with bCache true and request code
                // 0, which restarts the contract-status check.
                showResult(true, 0);
            } else {
                dismissSafely();
                setReady(false);
                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    ErrorDialog
                            .newResponseDialog(activity, response, this, 1)
                            .show(fm);
                }
            }
        } else {
            onFinishLoading();
            setReady(true);

            if (bChoice) {
                // Every loaded module type that maps to a BackupTarget updates its row. Types with
                // no BackupTarget are skipped.
                for (ModuleType type : (Set<ModuleType>) fileInfo.getInfos().keySet()) {
                    final BackupTarget target = BackupTarget.valueOfModuleType(type);
                    if (target != null) {
                        updateItem(target, fileInfo.getInfo(type), true);
                    }
                }
            } else {
                // Without bChoice the rows are already filled by onModuleLoaded, so only the text
                // buttons are enabled.
                setTextButtonEnabled(true);
            }
        }
    }

    /**
     * Turns the share Intent into a BRTargetFileInfo. The constructor picks the URIs, and
     * buildResult classifies each one on the worker thread. Files above the preference size limit
     * are counted apart from those within it, while both end up in the item lists. onPostExecute
     * shows any warning dialog on the main thread.
     */
    private static class IntentFileLoadTask extends AsyncTask<Void, Void, BRTargetFileInfo> {
        final ActivityProvider activityProvider;
        final BackupTargetListener listener;
        ArrayList<Uri> uris;
        final ArrayList<MediaInfo> imageItems = new ArrayList<>();
        final ArrayList<MediaInfo> videoItems = new ArrayList<>();

        /**
         * Files within the limit. The *Over* counters and byte sums hold the files above it.
         */
        public int imageCount, videoCount;
        int uriCount = 0;
        long imageBytes, videoBytes, imageOverBytes, videoOverBytes;
        /**
         * Stay 0 when the provider is not a BackupTargetListener, so every file of positive size
         * is counted as over the limit.
         */
        private long imageLimit = 0;
        private long videoLimit = 0;

        int imageOverCount, videoOverCount;
        boolean bError = false;
        private long firstImageSize = 0, firstVideoSize = 0;

        private IntentFileLoadTask(ActivityProvider activityProvider, Intent data) {
            this.activityProvider = activityProvider;
            // The listener is used both for the size limits and to send results back, and may be
            // null.
            this.listener = activityProvider instanceof BackupTargetListener ? (BackupTargetListener) activityProvider : null;
            if (this.listener != null) {
                final WelsavioPreferences preferences = listener.getPreferences();
                imageLimit = preferences.getUploadImageLimitSpecSize();
                videoLimit = preferences.getUploadVideoLimitSpecSize();
            }
            String action = data.getAction();
            DebugLog.debug("action=" + action);
            // ACTION_SEND carries a single URI in EXTRA_STREAM. A missing URI leaves uris null,
            // and buildResult then returns null.
            if (Intent.ACTION_SEND.equals(action)) {
                // シェアが呼ばれた時
                Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
                DebugLog.debug("ACTION_SEND EXTRA_STREAM=" + uri);
                if (uri != null) {
                    uris = new ArrayList<>();
                    uris.add(uri);
                    uriCount = 1;
                } else {
                    uris = null;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // シェアが呼ばれた時
                uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                DebugLog.debug("ACTION_SEND_MULTIPLE EXTRA_STREAM=" + uris);
                if (uris != null) {
                    uriCount = uris.size();
                }
            } else {
                // Any other action is treated as having no files.
                uris = null;
            }
        }


        /**
         * Tries the media data lookup first and falls back to reading the plain file path. Returns
         * null only when both give an empty MediaInfo.
         */
        private MediaInfo toMediaInfo(String filepath, MediaType type) {
            MediaInfo mediaInfo = MediaInfo.fromDataPath(activityProvider.asContext(), filepath, type);
            if (mediaInfo.isEmpty()) {
                mediaInfo = MediaInfo.fromFilePath(filepath);
                if (mediaInfo.isEmpty()) {
                    return null;
                }
            }
            return mediaInfo;
        }

        /**
         * For content URIs the DATA column of the first row is returned, and query failures are
         * logged and give null. File URIs return their path, and any other scheme gives null.
         */
        private String getFilePathFromUri(Uri uri) {
            String scheme = uri.getScheme();
            if (StringUtils.isEmpty(scheme)) return null;
            if (scheme.equals("content")) {
                try (Cursor c = activityProvider.asContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                        null, null, null)) {
                    if (c != null) {
                        if (c.moveToFirst()) {
                            return c.getString(0);
                        }
                    }
                } catch (Throwable e) {
                    DebugLog.exception(e);
                }
            } else if (scheme.equals("file")) {
                return uri.getPath();
            }
            return null;
        }

        /**
         * Returns the text after the last dot. For example "a.tar.gz" gives "gz", while a name
         * without a dot or a directory gives null.
         */
        private String getFileExtension(File file) {
            if (file.isDirectory()) return null;
            final String filename = file.getName();
            final int index = filename.lastIndexOf(".");
            return index == -1 ? null : filename.substring(index + 1);
        }

        /**
         * Routes each URI by scheme. An unknown scheme is only logged: it does not set bError and
         * adds no item.
         */
        private void dispatchScheme(Uri uri) {
            DebugLog.debug("uri=" + uri);
            String scheme = uri.getScheme();
            if (StringUtils.isEmpty(scheme)) {
                DebugLog.debug("Schemeが指定されていない");
                return;
            }
            switch (scheme) {
                case "file":
                    handleFileUri(uri);
                    break;
                case "content":
                    handleContentUri(uri);
                    break;
                default:
                    DebugLog.debug("指定されたSchemeが認識できない:" + scheme);
                    break;
            }
        }

        /**
         * Each failed check sets bError and skips the file. The checks run in this order: API
         * level, path, existence, extension, size, media type, and MediaInfo.
         */
        private void handleFileUri(Uri uri) {
            if (StorageUtils.API_AT_LEAST_29){
                DebugLog.debug("Q以降の端末");
                bError = true;
                return;
            }
            String filePath = getFilePathFromUri(uri);
            if (StringUtils.isEmpty(filePath)) {
                DebugLog.debug("FilePath取得できない");
                bError = true;
                return;
            }

            final File file = new File(filePath);
            if (!file.exists()) {
                DebugLog.debug("ファイルが存在しない");
                bError = true;
                return;
            }

            final String extension = getFileExtension(file);
            if (StringUtils.isEmpty(extension)) {
                DebugLog.debug("拡張子が付いていない");
                bError = true;
                return;
            }

            // A zero-length file is rejected, so the counters below only ever add positive sizes.
            final long size = file.length();
            if (size <= 0) {
                DebugLog.debug("サイズ無し:" + size);
                bError = true;
                return;
            }

            final String filename = file.getName();
            // The type is decided from the file name. A name that is neither image nor video is an
            // error, and the check picks the image or video limit.
            final boolean isImage = MediaStoreManager.isImageFile(filename);
            final long limit;
            if (isImage) {
                limit = imageLimit;
            } else {
                if (!MediaStoreManager.isVideoFile(filename)) {
                    DebugLog.debug("対応していない拡張子:" + filename);
                    bError = true;
                    return;
                }
                limit = videoLimit;
            }

            MediaInfo mediaInfo = toMediaInfo(filePath, isImage ? MediaType.IMAGE : MediaType.VIDEO);
            if (mediaInfo == null) {
                DebugLog.debug("MediaInfoが生成できない");
                bError = true;
                return;
            }

            if (isImage) {
                // Only a size strictly above the limit is over. For example, with a 10 MB limit a
                // 12 MB file counts as over, while a file of exactly 10 MB is within it.
                if (limit < size) {
                    DebugLog.debug("容量制限 size = " + size);
                    imageOverCount++;
                    imageOverBytes += size;
                } else {
                    imageCount++;
                    imageBytes += size;
                    if (firstImageSize == 0) {
                        firstImageSize = size;
                    }
                }
                // The file is listed whether or not it was over the limit.
                imageItems.add(mediaInfo);
            } else {
                if (limit < size) {
                    DebugLog.debug("容量制限 size = " + size);
                    videoOverCount++;
                    videoOverBytes += size;
                } else {
                    videoCount++;
                    videoBytes += size;
                    if (firstVideoSize == 0) {
                        firstVideoSize = size;
                    }
                }
                videoItems.add(mediaInfo);
            }
        }

        /**
         * Same classification as handleFileUri, but the type and size come from the MediaInfo
         * resolved for the content URI. Anything that is not video is treated as an image.
         */
        private void handleContentUri(Uri uri) {
            MediaInfo mediaInfo = MediaInfo.fromUri(activityProvider.asContext(), uri);
            if (mediaInfo.isEmpty()) {
                DebugLog.debug("MediaInfoが生成できない");
                bError = true;
                return;
            }
            long size = mediaInfo.getSize();
            if (size <= 0) {
                DebugLog.debug("サイズ無し:" + size);
                bError = true;
                return;
            }

            boolean bVideo = mediaInfo.isVideo();
            long limit = bVideo ? videoLimit : imageLimit;

            if (bVideo) {
                if (limit < size) {
                    DebugLog.debug("容量制限 size = " + size);
                    videoOverCount++;
                    videoOverBytes += size;
                } else {
                    videoCount++;
                    videoBytes += size;
                    if (firstVideoSize == 0) {
                        firstVideoSize = size;
                    }
                }
                videoItems.add(mediaInfo);
            } else {
                if (limit < size) {
                    DebugLog.debug("容量制限 size = " + size);
                    imageOverCount++;
                    imageOverBytes += size;
                } else {
                    imageCount++;
                    imageBytes += size;
                    if (firstImageSize == 0) {
                        firstImageSize = size;
                    }
                }
                imageItems.add(mediaInfo);
            }
        }

        @Override
        protected BRTargetFileInfo doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread. The result is passed to onPostExecute.
            return buildResult(params);
        }

        protected BRTargetFileInfo buildResult(Void... params) {
            // A detached activity or a share with no URIs gives null, which showResultDialog
            // reports as no files given.
            if (activityProvider.getActivity() == null || uris == null) return null;
            // The media store data is refreshed first, so the lookups in dispatchScheme see
            // current entries.
            MediaStoreManager.getInstance().updateAllMediaData();

            for (final Uri uri : uris) {
                dispatchScheme(uri);
            }

            BRTargetFileInfo fileInfo = new BRTargetFileInfo();
            // The overall length counts only files within the limits. Example: images of 3 MB and
            // 20 MB with a 10 MB limit give 3 MB here.
            fileInfo.setTotalLength(videoBytes + imageBytes);

            if (imageCount + imageOverCount > 0) {
                fileInfo.addType(ModuleType.IMAGE);

                BaseImageModule.ImageBRInfo info;

                long imageTotalSize = imageBytes + imageOverBytes;
                // The module info starts from the within-limit bytes and count. The size and count
                // are then replaced by totals that include over-limit files: in the example 23 MB
                // and 2 files.
                info = (BaseImageModule.ImageBRInfo) ModuleHelper.createBRInfoWithData(ModuleType.IMAGE, imageBytes, imageCount);
                info.setSizeAndCount(imageTotalSize, imageCount + imageOverCount);
                info.setShareImageList(imageItems);

                fileInfo.putInfo(ModuleType.IMAGE, info);
            }

            if (videoCount + videoOverCount > 0) {
                fileInfo.addType(ModuleType.VIDEO);

                BaseVideoModule.VideoBRInfo info;

                long videoTotalSize = videoBytes + videoOverBytes;
                info = (BaseVideoModule.VideoBRInfo) ModuleHelper.createBRInfoWithData(ModuleType.VIDEO, videoBytes, videoCount);
                info.setSizeAndCount(videoTotalSize, videoCount + videoOverCount);
                info.setShareVideoList(videoItems);

                fileInfo.putInfo(ModuleType.VIDEO, info);
            }

            if (listener != null) {
                // Hands the selection to the fragment from this worker thread, before the dialog
                // logic in onPostExecute runs.
                listener.onTargetSelected(fileInfo);
            }
            return fileInfo;
        }

        protected void showResultDialog(BRTargetFileInfo info) {
            FragmentManager fragmentManager = activityProvider.getActivityHelper().getFragmentManagerSafely();
            if (fragmentManager == null) return;

            MessageDialogFragment3 fragment = null;
            // True when at least one file was listed, including files over the limit.
            boolean bResult = imageItems.size() + videoItems.size() >= 1;

            if (info == null) {
                // ファイルが指定されていない
                fragment = MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.backup_start_fragment_4, R.string.dialog_ok, activityProvider.getActivityHelper(), 52);
                bResult = false;
            } else if (!bResult && bError) {
                // 有効なファイルがなかった場合
                fragment = MessageDialogFragment3.newMessagePositiveTargetInstance(R.string.backup_start_fragment_2, R.string.dialog_ok, activityProvider.getActivityHelper(), 52);
            } else if (bResult && bError) {
                // 有効なファイルと無効なファイルが混ざっている場合
                fragment = MessageDialogFragment3.newMessageNegativeInstance(R.string.backup_start_fragment_3, R.string.dialog_ok, R.string.dialog_cancel, activityProvider.getActivityHelper(), 53);
            }
            // All three dialogs are made non-cancelable. When info is present, no file was listed
            // and nothing failed (for example all URIs had unknown schemes), no dialog is shown
            // and no rows are built.
            if (fragment != null) {
                fragment.setCancelable(false);
                fragment.show(fragmentManager, MessageDialogFragment3.TAG);
            }

            // Rows are built even when a mixed-result dialog is shown. Cancelling that dialog with
            // code 53 closes the activity.
            if (bResult) {     // 1つ以上ファイルの指定がある
                if (listener != null) {
                    listener.onTargetRemoved(info);
                }
            }
        }

        @Override
        protected void onPostExecute(BRTargetFileInfo info) {
            // Runs on the main thread, so dialogs and the listener callback are safe to touch
            // views from here.
            showResultDialog(info);
        }
    }
}
