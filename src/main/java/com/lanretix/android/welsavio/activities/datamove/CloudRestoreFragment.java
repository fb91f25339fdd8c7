/*
 * Drives the screen that restores backed-up data from the cloud. A token request through
 * AlmlClientWrapper leads to a contract-status check, then a background notification fetch, then a
 * FileInfoLoader load run by CloudRestoreFileInfoLoadService. RestoreLoaderCallback passes each
 * module's result back and, when loading ends, startRestoreFlowFromInfo either rebuilds the whole
 * target list or updates single items. The restore button walks runRestoreStep through network,
 * mail/SMS status, storage, permission and Wi-Fi checks before swapping in
 * RestoreProgressFragment. Dialog and activity results come back through integer request codes
 * handled in onActivityResult and the listener factories.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.SettingsScreenBinding;
import app.ui.binding.StoreTargetItemBinding2;

import app.backup.modules.ModuleType;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.ausdbackup.process.sdbackup.BRMail;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.welsavio.activities.commons.ConfirmDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.commons.SupportInquiryFragment;
import com.lanretix.android.welsavio.activities.commons.TermsLinkDialogFragment;
import com.lanretix.android.welsavio.activities.unnecessary.UnnecessaryMediaActivity;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.BaseHistoryPage;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.DeviceHistoryFragment;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.NotificationPicker;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.ActionKind;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.DataMoveAccountPrefs;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.BaseCalendarModule;
import com.lanretix.android.welsavio.services.modules.BaseContactsModule;
import com.lanretix.android.welsavio.services.modules.BaseMailModule;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemViewBase;

import app.talrino.AccountSelectFragment;
import app.talrino.AppActionDialog;
import app.talrino.ButtonDialogFragment;
import app.talrino.ErrorDialog;
import app.talrino.MailRestoreDialog;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import app.sms.backup.BackupBroadcaster;
import app.sms.backup.CmailSupport;

import mail.backup.MailAppBroadcaster;
import mail.backup.MailAppRegistry;

import loader.FileInfoLoader;
import api.ApiException;
import errors.BackupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.lanretix.android.welsavio.R;

public class CloudRestoreFragment extends TargetSelectFragment<StoreTargetSelectItemView> implements MessageDialogFragment.ToolbarProvider, ConfirmDialogFragment.CallbackProvider, MailRestoreDialog.ListenerProvider, AppActionDialog.ActionListenerProvider, ButtonDialogFragment.ListenerHolder {
    /**
     * Set together in checkPermissionsForRestore from the checked targets.
     * startPendingPermissionRequest clears each flag just before launching its permission
     * activity, so the next call moves on to the other one.
     */
    private boolean needMailPermission;
    private boolean needSmsPermission;
    /**
     * Assigned in onAttach and null before it; isStepDone reads the mail and SMS type status from
     * it, and permission results are written back to it.
     */
    private CloudBackupPrefs backupSettings;
    /**
     * Holds the "type" argument given to newInstance (0 when absent); read in onAttach and handed
     * on to RestoreProgressFragment.
     */
    private int bFromTimeline;
    /**
     * Filled by the loader callback when the APP_SETTINGS module arrives and cleared by loadItems
     * before each new load; startRestoreFlow adds it to the target info without counting its size.
     */
    private BRInfo appSettingsInfo;
    SettingsScreenBinding binding;
    /**
     * Tag used for most dialogs this fragment shows, as well as the fragment's own tag constant.
     */
    public static final String FRAGMENT_TAG = "p1";
    private final int defaultType;
    /**
     * Created once per fragment object and released in onDestroyView; shared by the cloud flow,
     * the single-module mail/SMS flows and the retry in getCallback.
     */
    private final FileInfoLoader loaderManager;

    public CloudRestoreFragment() {
        needMailPermission = false;
        needSmsPermission = false;
        backupSettings = null;
        bFromTimeline = 0;
        appSettingsInfo = null;
        binding = null;
        defaultType = 0;
        // The callback is bound to this fragment, so module results and finish events land back in
        // setFileInfoForModule and startRestoreFlowFromInfo.
        loaderManager = new FileInfoLoader(this, new RestoreLoaderCallback(this), 201);
    }

    /**
     * Runs on the worker thread started in onActivityCreated; a detached fragment has no context
     * and skips the account scan.
     */
    private void loadContactsModule() {
        Context context = getContext();
        if (context != null) {
            BaseContactsModule.researchContactsAccount(context, false, true);
        }
    }

    /**
     * Thin adapters so the click lambdas in onCreateView reach the public actions; the View
     * argument is ignored.
     */
    private void onPhotoBackClick(View view) {
        openPhotoRestore();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    private void onUnnecessaryMediaClick(View view) {
        openUnnecessaryMedia();
    }

    private void onRestoreTargetsClick(View view) {
        onRestoreClick();
    }

    /**
     * Callback for every token request made by showResult. On success the request code chooses the
     * next step: 0 runs the contract-status check for the full cloud flow, 8 and 9 load only the
     * mail or SMS module, and any other code does nothing. On failure the progress is dismissed
     * and the error dialog keeps the same request code, so its onType1 retry asks for a token for
     * the same flow.
     */
    private void onTokenResult(int requestCode, int resultCode, String token, String s1, Map map) {
        FragmentActivity activity;
        if ((activity = this.getActivity()) == null) {
            return;
        }

        // Only the result code and whether a token came back are logged; the token itself is
        // masked.
        DebugLog.log("ALML:\u30c8\u30fc\u30af\u30f3\u53d6\u5f97:" + resultCode);
        DebugLog.log("ALML:\u30c8\u30fc\u30af\u30f3:" + (token == null ? "null" : "****"));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);
        if (resultCode == 0) {
            DebugLog.log("SUCCESS!!");
            switch (requestCode) {
                case 0:
                    this.requestContractStatus(token, requestCode);
                    break;
                case 8:
                    this.startLocalRestore(token, ModuleType.MAIL);
                    break;
                case 9:
                    this.startLocalRestore(token, ModuleType.SMS);
            }
        } else {
            this.dismissSafely();
            DebugLog.log("Error!!");
            AlmlErrorInfo errorInfo = new AlmlErrorInfo(activity, 1, resultCode, map);
            FragmentManager manager = this.getFragmentManagerSafely();
            if (errorInfo.hasAnyError() && manager != null) {
                MessageDialogFragment.newInstance(activity, errorInfo, this, requestCode).show(manager);
            }
        }

    }

    /**
     * Runs on the thread started by fetchNotificationInBackground, because the request is
     * synchronous. Every UI change is posted back with runOnUiThreadSafely. A retryable response
     * restarts the token request and returns early, so the loading state is left as it is. Any
     * other outcome, success included, ends by posting hideLoadingState.
     */
    private void fetchNotificationInfo(String token) {
        if (this.getActivity() != null && this.isAdded()) {
            try {
                GetNotificationInfoSynchronousRequest infoRequest = new GetNotificationInfoSynchronousRequest(token, this.preferences.getSocketTimeout());
                GetNotificationInfoResponse response = infoRequest.run();
                // Checked again because the fragment may have detached while the blocking request
                // ran.
                if (this.getActivity() == null) {
                    return;
                }

                if (response != null && response.isSuccess()) {
                    // Posted before hideLoadingState, so the load starts first and the ready flag
                    // is then set to false; startRestoreFlow sets it back to true once loading
                    // finishes.
                    this.runOnUiThreadSafely(() -> this.applyNotificationInfo(response, token));
                } else if (ErrorDialog.isRetryableResponse(response)) {
                    this.runOnUiThreadSafely(this::retryLoadRestoreInfo);
                    return;
                } else {
                    this.runOnUiThreadSafely(() -> {
                        FragmentActivity activity = this.getActivity();
                        if (activity != null) {
                            FragmentManager manager = this.getFragmentManagerSafely();
                            if (manager != null) {
                                ErrorDialog.newResponseDialog(activity, response, this, 0).show(manager);
                            }
                        }
                    });
                }
            } catch (HttpRequestException e) {
                // Network failures get an exception dialog with request code 0; other throwables
                // are only logged, and the loading state is still cleared afterwards.
                DebugLog.logException(e);
                this.runOnUiThreadSafely(() -> {
                    FragmentActivity activity;
                    if ((activity = this.getActivity()) != null) {
                        FragmentManager manager;
                        if ((manager = this.getFragmentManagerSafely()) != null) {
                            ErrorDialog.newExceptionDialog(activity, e, this, 0).show(manager);
                        }
                    }
                });
            } catch (Throwable e) {
                DebugLog.logException(e);
            }

            this.runOnUiThreadSafely(this::hideLoadingState);
        }

    }

    /**
     * Runs on the UI thread after a successful notification fetch. It updates the banner from the
     * returned list and then starts loading the restore targets with the same token.
     */
    private void applyNotificationInfo(GetNotificationInfoResponse response, String token) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        } else {
            NotificationPicker notificationPicker = new NotificationPicker(activity, response.getResponse().getNotificationList());
            this.updateNotificationBanner(notificationPicker);
            this.startCloudRestore(token);
        }
    }

    /**
     * Requests a fresh token with progress shown; request code 0 sends it through the
     * contract-status check again.
     */
    private void retryLoadRestoreInfo() {
        this.showResult(true, 0);
    }

    /**
     * Removes the progress and marks the list not ready, which leaves restore actions off until a
     * load completes.
     */
    private void hideLoadingState() {
        if (this.getActivity() == null) {
            return;
        } else {
            this.dismissSafely();
            this.setReady(false);
        }
    }

    /**
     * The "type" key written here is read back in onAttach.
     */
    public static CloudRestoreFragment newInstance(int type) {
        Bundle bundle;
        (bundle = new Bundle()).putInt("type", type);
        CloudRestoreFragment fragment;
        (fragment = new CloudRestoreFragment()).setArguments(bundle);
        return fragment;
    }

    /**
     * Called when a permission activity returns with anything other than cancel. It launches the
     * next pending permission activity if one is still flagged; otherwise the restore chain
     * resumes at step 5, the Wi-Fi check.
     */
    private void continueAfterPermissions() {
        this.dismissSafely();
        if (!this.startPendingPermissionRequest()) {
            this.runRestoreStep(5);
        }

    }

    /**
     * Returns true only when a permission activity was started; its result arrives in
     * onActivityResult under 300 (mail) or 301 (SMS). If starting the mail activity throws, it
     * falls through to SMS. SMS is skipped when CmailSupport.hasRcsVersion() is true. When nothing
     * was launched, the view shown at the start is dismissed again and the method returns false.
     */
    private boolean startPendingPermissionRequest() {
        if (this.getActivity() == null) {
            return false;
        } else {
            if (this.needMailPermission | this.needSmsPermission) {
                this.showViewSafely();
                if (this.needMailPermission) {
                    this.needMailPermission = false;

                    try {
                        this.startActivityForResult(MailAppBroadcaster.createAcquirePermissionIntent(), 300);
                        return true;
                    } catch (Throwable e) {
                        DebugLog.logException(e);
                    }
                }

                if (this.needSmsPermission && !CmailSupport.hasRcsVersion()) {
                    this.needSmsPermission = false;

                    try {
                        this.startActivityForResult(BackupBroadcaster.createPermissionCheckIntent(), 301);
                        return true;
                    } catch (Throwable e) {
                        DebugLog.logException(e);
                    }
                }

                this.dismissSafely();
            }

            return false;
        }
    }

    /**
     * Only on API 23 through 28 inclusive; on other versions it returns false and step 4 goes
     * straight to step 5. For example, on API 29 no mail or SMS permission activity is launched.
     */
    private boolean checkPermissionsForRestore() {
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
            this.needMailPermission = this.isTargetEnabled(BackupTarget.MAIL);
            this.needSmsPermission = this.isTargetEnabled(BackupTarget.SMS);
            return this.startPendingPermissionRequest();
        } else {
            return false;
        }
    }

    /**
     * Each call starts a new thread, because fetchNotificationInfo blocks on the network.
     */
    private void fetchNotificationInBackground(String token) {
        (new Thread(() -> this.fetchNotificationInfo(token))).start();
    }

    /**
     * Rebuilds the target checkboxes, clears the items, then collects every cloud-restore module,
     * including APP_SETTINGS, and ID_PASSWORD only when IdPwSyncService supports the OS.
     * choice=false makes the loader callback push each module into its item as it arrives. The
     * service is started only if the loader accepts the request.
     */
    private void startCloudRestore(String token) {
        if (this.getActivity() == null) {
            return;
        }

        this.updateTargetSelection();
        this.clearAllItems();
        ArrayList<String> moduleNames = new ArrayList<>();

        for (BackupTarget target : this.getTargets()) {
            if (target.isCloudTarget(ActionKind.Restore) && (!BackupTarget.ID_PASSWORD.equals(target) || IdPwSyncService.isSupportedOs())) {
                moduleNames.add(target.toModuleType().name());
            }
        }

        if (this.loaderManager.start(new LoadStartInfo(token, moduleNames, false))) {
            this.dismissSafely();
            this.loadRestoreFileInfo(token, moduleNames);
        }
    }

    /**
     * Loads a single module (mail or SMS after a token request with code 8 or 9). choice=true
     * makes the callback skip per-module updates and, at finish, update only the loaded items
     * instead of rebuilding the restore flow.
     */
    private void startLocalRestore(String token, ModuleType modeType) {
        if (this.getActivity() == null) {
            return;
        }

        ArrayList<String> moduleNames = new ArrayList<>();
        moduleNames.add(modeType.name());
        if (this.loaderManager.start(new LoadStartInfo(token, moduleNames, true))) {
            this.dismissSafely();
            this.loadRestoreFileInfo(token, moduleNames);
        }
    }

    /**
     * Hides refresh while loading; startRestoreFlowFromInfo shows it again. The module names and
     * token are handed to CloudRestoreFileInfoLoadService with the settings helper.
     */
    private void loadRestoreFileInfo(String token, ArrayList moduleNames) {
        DataDefenderToolbar toolbar;
        if ((toolbar = this.getToolbar()) != null) {
            toolbar.setRefreshButtonVisible(false);
        }

        FragmentActivity activity;
        if ((activity = this.getActivity()) != null) {
            CloudRestoreFileInfoLoadService.startLoad(activity, moduleNames, token, this.getSettingsHelper());
        }
    }

    /**
     * Targets in BackupTarget.valuesOfCloudRestoreOnlyWhenDataExist() are hidden when their loaded
     * size is zero or less and shown otherwise. For example, a size of 0 gives GONE and a size of
     * 1 gives VISIBLE. Other targets are left as they are. Nothing happens until both the items
     * and targetFileInfo exist.
     */
    private void updateTargetVisibility() {
        if (this.mainItems != null && this.targetFileInfo != null) {
            List targets = Arrays.asList(BackupTarget.valuesOfCloudRestoreOnlyWhenDataExist());
            for (BackupTarget target : (Set<BackupTarget>) this.mainItems.keySet()) {
                if (targets.contains(target)) {
                    View itemView = (StoreTargetSelectItemView) this.mainItems.get(target);
                    if (itemView != null) {
                        boolean hasNoFiles = 0L >= this.targetFileInfo.getInfo(target.toModuleType()).getSize();
                        itemView.setVisibility(hasNoFiles ? View.GONE : View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Yes/no dialog with code 80, shown from step 1 when the mail type status is 2; its positive
     * answer is handled in getCallback.
     */
    private void showStorageWarningDialog() {
        FragmentManager manager;
        if ((manager = this.getFragmentManagerSafely()) != null) {
            ConfirmDialogFragment.newMessageNegativeInstance(R.string.auto_backup_settings_dialog, R.string.dialog_yes, R.string.dialog_no, this, 80).show(manager, ConfirmDialogFragment.TAG);
        }

    }

    /**
     * Shown from step 0 when DeviceAvailability.isAvailable returns true. Code 20 has no case in
     * getCallback, so the restore chain stops at this dialog.
     */
    private void showNoNetworkDialog() {
        FragmentManager manager;
        if ((manager = this.getFragmentManagerSafely()) != null) {
            ConfirmDialogFragment.newMessagePositiveTargetInstance(R.string.auto_backup_settings_dialog_message, R.string.dialog_ok, this, 20).show(manager, ConfirmDialogFragment.TAG);
        }

    }

    /**
     * Yes/no dialog with code 30, shown when the SMS type status is 2. Yes stops
     * RestoreProcessService and resumes the chain at step 2.
     */
    private void showRestoreChoiceDialog() {
        FragmentManager manager;
        if ((manager = this.getFragmentManagerSafely()) != null) {
            ConfirmDialogFragment.newMessageNegativeInstance(R.string.auto_backup_settings_dialog_message_5, R.string.dialog_yes, R.string.dialog_no, this, 30).show(manager, ConfirmDialogFragment.TAG);
        }

    }

    /**
     * Package-level static accessors used by the inner listener and callback classes to reach
     * private members.
     */
    static FileInfoLoader getLoaderManager(CloudRestoreFragment fragment) {
        return fragment.loaderManager;
    }

    static void setAppSettingsInfo(CloudRestoreFragment fragment, BRInfo info) {
        fragment.appSettingsInfo = info;
    }

    /**
     * The banner (progressSection) is shown only when NotificationStore reports that the
     * media-deletion interval has passed and the picker returns a Restore notification; otherwise
     * it is hidden. Clicking it opens UnnecessaryMediaActivity.
     */
    private void updateNotificationBanner(NotificationPicker picker) {
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null && binding != null) {
            if ((NotificationStore.getInstance(activity).isPastIntervalMediaDeleted() ? picker.pickNotification(NotificationPicker.NotificationType.Restore) : null) != null) {
                AnalyticsTracker.logAndTrackEvent("\u3010Imp\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u3010\u6574\u7406\u5bfe\u8c61\u3078\u306e\u5c0e\u7dda\u3011", null);
                binding.progressSection.getRoot().setVisibility(View.VISIBLE);
                binding.progressSection.text.setText(R.string.cloud_restore_text);
            } else {
                binding.progressSection.getRoot().setVisibility(View.GONE);
            }

        }
    }

    static void navigateBackExternal(CloudRestoreFragment fragment) {
        fragment.navigateBack();
    }

    /**
     * Pushes the current targetFileInfo entry for one module back into its item view, for example
     * after a mail file is chosen.
     */
    private void refreshModuleInfo(BackupTarget target) {
        this.setFileInfoForModule(this.targetFileInfo, target.toModuleType());
    }

    static void runRestoreStepStatic(CloudRestoreFragment fragment, int step) {
        fragment.runRestoreStep(step);
    }

    /**
     * Builds a new BRTargetFileInfo from the loaded one. Every cloud-restore target gets either
     * its loaded info or a ZipBackupModule placeholder when nothing was loaded. Every size except
     * APP_SETTINGS is added to the total. For example, IMAGE 300, VIDEO 200 and APP_SETTINGS 50
     * give a total of 500. After that the list is marked ready and the text buttons are enabled.
     */
    private void startRestoreFlow(BRTargetFileInfo targetFileInfo) {
        DebugLog.dumpState();
        this.dismissSafely();
        BRTargetFileInfo fileInfo = new BRTargetFileInfo();
        long totalSize = 0L;
        BRInfo moduleInfo;
        BRInfo zipInfo;

        for (BackupTarget target : this.getTargets()) {
            if (!target.isCloudTarget(ActionKind.Restore)) {
                continue;
            }
            // ID_PASSWORD is taken only where IdPwSyncService supports the OS, matching the filter
            // used when the load was started.
            if ((!BackupTarget.ID_PASSWORD.equals(target) || IdPwSyncService.isSupportedOs())) {
                ModuleType moduleType = target.toModuleType();
                moduleInfo = null;
                if (targetFileInfo != null) {
                    moduleInfo = targetFileInfo.getInfo(moduleType);
                }

                zipInfo = moduleInfo;
                if (null == moduleInfo) {
                    zipInfo = ZipBackupModule.createInfoForType(target);
                }

                if (!BackupTarget.APP_SETTINGS.equals(target)) {
                    totalSize += zipInfo.getSize();
                }

                fileInfo.addType(moduleType);
                fileInfo.putInfo(moduleType, zipInfo);
            }
        }

        // The app-settings info reported by the loader is added after the loop for the same module
        // type, again without adding to the total.
        if (this.appSettingsInfo != null) {
            ModuleType moduleType = ModuleType.APP_SETTINGS;
            fileInfo.addType(moduleType);
            fileInfo.putInfo(moduleType, this.appSettingsInfo);
        }

        // This class keeps the summed size in the total length. buildTargetInfo and the mail
        // restore listener read it and adjust it.
        fileInfo.setTotalLength(totalSize);
        this.onFinishLoading();
        this.setReady(true);
        this.setFileInfo(fileInfo);
        this.updateTargetVisibility();
        this.setTextButtonEnabled(true);
    }

    /**
     * Reports whether the SMS type status is 2 when called with step 2; getCallback uses this to
     * choose between the restore-choice dialog and step 2.
     */
    static boolean shouldShowStep(CloudRestoreFragment fragment, int step) {
        return fragment.isStepDone(step);
    }

    static void loadRestoreFileInfoStatic(CloudRestoreFragment fragment, String token, ArrayList moduleNames) {
        fragment.loadRestoreFileInfo(token, moduleNames);
    }

    static void showRestoreChoice(CloudRestoreFragment fragment) {
        fragment.showRestoreChoiceDialog();
    }

    static void refreshModule(CloudRestoreFragment fragment, BackupTarget target) {
        fragment.refreshModuleInfo(target);
    }

    /**
     * The dialog's target request code is ADDRESS_BOOK.ordinal(), which the ButtonListener maps
     * back to the target when the user confirms an account.
     */
    private void showAddressBookAccountDialog(List accounts) {
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\u4fdd\u5b58\u5148\u9078\u629e\u30c0\u30a4\u30a2\u30ed\u30b0\uff08Android\u306e\u307f\uff09");
        if (this.getActivity() != null) {
            FragmentManager manager;
            if ((manager = this.getFragmentManagerSafely()) != null) {
                ButtonDialogFragment.Builder builder = new AccountSelectFragment.AccountPickerFactory(this);
                AccountSelectFragment.AccountListAdapter adapter = new AccountSelectFragment.AccountListAdapter(accounts);
                builder.setMessage(R.string.backup_restore_title_2).setPositiveText(R.string.backup_restore_title).setNegativeText(R.string.dialog_cancel).setAdapter(adapter).setTarget(this, BackupTarget.ADDRESS_BOOK.ordinal()).build().show(manager, FRAGMENT_TAG);
            }
        }

    }

    /**
     * Uses the target's ordinal as request code, like the account dialog. For SMS the title uses
     * the RCS-aware name from CmailSupport.
     */
    private void showHistoryChoiceDialog(BackupTarget target, BRHistoryInfo historyInfo) {
        if (this.getActivity() != null) {
            FragmentManager manager;
            if ((manager = this.getFragmentManagerSafely()) != null) {
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u623b\u3059\u30c7\u30fc\u30bf\u3092\u5909\u66f4\u3059\u308b", "\u3010\u623b\u3059\u30c7\u30fc\u30bf\u3092\u5909\u66f4\u3059\u308b\u3011", null);
                BaseHistoryPage.TitledPage builder = new DeviceHistoryFragment.DeviceHistoryFactory(this);
                // The title text is the target name formatted into the restore-title string.
                String title = this.getString(R.string.cloud_restore_title_2, this.getString(target == BackupTarget.SMS ? target.getName(CmailSupport.hasRcsVersion()) : target.getName()));
                DeviceHistoryFragment.DeviceHistoryAdapter adapter = new DeviceHistoryFragment.DeviceHistoryAdapter(historyInfo, title);
                builder.withTitle(R.string.cloud_restore_title).setPositiveText(R.string.cloud_restore_title_3).setNegativeText(R.string.dialog_cancel).setAdapter(adapter).setTarget(this, target.ordinal()).build().show(manager, FRAGMENT_TAG);
            }
        }

    }

    /**
     * Main items are cloud-restore targets other than APP_SETTINGS and unsupported ID_PASSWORD
     * that are cloud main or other targets. Checked targets are those saved as auto-backup
     * targets. When none are saved, every cloud-restore target is checked, with no APP_SETTINGS or
     * ID_PASSWORD filter on that fallback.
     */
    private void updateTargetSelection() {
        ArrayList<BackupTarget> mainTargets = new ArrayList<>();
        List<BackupTarget> checkedTargets = new ArrayList<>();
        // Called before the loop reads isAutoBackupTargetSet, so those reads see the reset state.
        this.preferences.resetBackupTargetsOnce();

        for (BackupTarget target : this.getTargets()) {
            if (target.isCloudTarget(ActionKind.Restore) && !BackupTarget.APP_SETTINGS.equals(target) && (!BackupTarget.ID_PASSWORD.equals(target) || IdPwSyncService.isSupportedOs())) {
                if (target.isCloudMainTarget(false) || target.isCloudOtherTarget(false, false)) {
                    mainTargets.add(target);
                }
                if (this.preferences.isAutoBackupTargetSet(target)) {
                    checkedTargets.add(target);
                }
            }
        }

        if (checkedTargets.isEmpty()) {
            for (BackupTarget checkTarget : this.getTargets()) {
                if (checkTarget.isCloudTarget(ActionKind.Restore)) {
                    checkedTargets.add(checkTarget);
                }
            }
        }

        BackupTarget[] mainTargetArray = (BackupTarget[]) mainTargets.toArray(new BackupTarget[0]);
        this.populateMainItems(mainTargetArray, checkedTargets);
        this.refreshAll();
    }

    /**
     * Pops the back stack when it has entries, else finishes the activity; without a fragment
     * manager nothing happens.
     */
    private void navigateBack() {
        FragmentManager manager;
        if ((manager = this.getFragmentManagerSafely()) != null) {
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
                this.finishActivity();
            }

        }
    }

    // Runs the checks before a restore in order; each step either shows a dialog or goes on to the next one.
    private void runRestoreStep(int step) {
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null) {
            boolean wifiConnected;
            FragmentManager manager;
            switch (step) {
                // Step 0 goes on to step 1 only when DeviceAvailability.isAvailable is false;
                // otherwise it stops at the code-20 dialog.
                case 0:
                    if (!DeviceAvailability.isAvailable(activity)) {
                        this.runRestoreStep(1);
                        return;
                    }

                    this.showNoNetworkDialog();
                    return;
                // A mail type status of 2 shows dialog 80. Otherwise an SMS type status of 2 shows
                // dialog 30. Otherwise the chain moves to step 2. Both dialogs resume the chain
                // from getCallback.
                case 1:
                    if (this.isStepDone(1)) {
                        this.showStorageWarningDialog();
                        return;
                    } else if (this.isStepDone(2)) {
                        this.showRestoreChoiceDialog();
                        return;
                    } else {
                        this.runRestoreStep(2);
                        return;
                    }
                // When checkStorageSpace reports a shortage it has already shown dialog 60, and
                // the chain ends here.
                case 2:
                    if (!this.checkStorageSpace()) {
                        this.runRestoreStep(3);
                        return;
                    }

                    return;
                case 3:
                    this.runRestoreStep(4);
                    return;
                // When a permission activity is started, the chain continues from onActivityResult
                // 300/301 through continueAfterPermissions, which resumes at step 5.
                case 4:
                    if (!this.checkPermissionsForRestore()) {
                        this.runRestoreStep(5);
                    }

                    return;
                // Without Wi-Fi, a dialog with code 10 is shown and its positive answer jumps to
                // step 7. With Wi-Fi the chain goes straight to step 7, and step 6 is never
                // reached from here.
                case 5:
                    wifiConnected = NetworkUtils.isWifiConnected(activity);
                    if (!wifiConnected) {
                        AnalyticsTracker.trackScreenView("Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d");
                        if ((manager = this.getFragmentManagerSafely()) != null) {
                            TermsLinkDialogFragment.newInstance(this, 10).show(manager, FRAGMENT_TAG);
                        }

                        return;
                    }

                    this.runRestoreStep(7);
                    return;
                // Step 6 and any other step below 7 move up by one; for example, -1 goes to 0, the
                // first check. Steps above 7 do nothing.
                case 6:
                default:
                    if (step < 7) {
                        this.runRestoreStep(step + 1);
                    }
                    return;
                // The last step: it hands over to the restore progress screen.
                case 7:
                    this.showRestoreFragment();
            }
        }
    }

    /**
     * Counts only IMAGE, VIDEO, MAIL and SMS from the info built by buildTargetInfo and compares
     * the sum with usable space on the primary storage root. For example, 3 GB of images plus 2 GB
     * of video against 4 GB free shows dialog 60 and returns true. A sum exactly equal to the free
     * space passes, because the test is strictly greater.
     */
    private boolean checkStorageSpace() {
        BRTargetFileInfo targetInfo = this.buildTargetInfo(this.targetFileInfo);
        long storeLength = this.getTargetSize(targetInfo, ModuleType.IMAGE);
        storeLength += this.getTargetSize(targetInfo, ModuleType.VIDEO);
        storeLength += this.getTargetSize(targetInfo, ModuleType.MAIL);
        storeLength += this.getTargetSize(targetInfo, ModuleType.SMS);
        long storageUsableSpace = StorageUtils.getUsableSpace(BaseStorageUtility.getPrimaryStorageRoot());
        DebugLog.log("storageStoreLength=" + storeLength + " storageUsableSpace=" + storageUsableSpace);
        if (storeLength > storageUsableSpace) {
            FragmentManager manager;
            if ((manager = this.getFragmentManagerSafely()) != null) {
                ConfirmDialogFragment.newMessagePositiveTargetInstance(R.string.cloud_album_list_error_dialog, R.string.dialog_ok, this, 60).show(manager, ConfirmDialogFragment.TAG);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A module with no entry counts as 0 bytes in the storage sum.
     */
    private long getTargetSize(BRTargetFileInfo targetFileInfo, ModuleType moduleType) {
        BRInfo info;
        if ((info = targetFileInfo.getInfo(moduleType)) != null) {
            return info.getSize();
        } else {
            return 0L;
        }
    }

    /**
     * The toolbar shows back and refresh buttons; onToolbarAction maps back to navigateBack and
     * refresh to onStartLoading.
     */
    private void initToolbar() {
        if (this.getActivity() == null) {
            return;
        }
        DataDefenderToolbar toolbar;
        if ((toolbar = this.setupToolbar()) == null) {
            return;
        }

        toolbar.setTitle(this.getString(R.string.cloud_restore_title));
        toolbar.setBackButtonVisible(true);
        toolbar.setRefreshButtonVisible(true);
        toolbar.setOnToolbarListener((button) -> this.onToolbarAction(button));
    }

    /**
     * Step 1 is true when the MAIL type status is 2 and step 2 when the SMS type status is 2;
     * every other step returns false. backupSettings must already be set by onAttach.
     */
    private boolean isStepDone(int step) {
        boolean done = false;
        switch (step) {
            case 1:
                done = this.backupSettings.getTypeStatus(ModuleType.MAIL) == 2;
                break;
            case 2:
                done = this.backupSettings.getTypeStatus(ModuleType.SMS) == 2;
                break;
            default:
                return done;
        }

        return done;
    }

    /**
     * Passes false as the second argument of isTargetChecked for every check made here.
     */
    private boolean isTargetEnabled(BackupTarget target) {
        return this.isTargetChecked(target, false);
    }

    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            AnalyticsTracker.trackEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u623b\u308b", null);
            this.navigateBack();
        } else if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
            this.onStartLoading();
        }

    }

    /**
     * onType1 retries the token request with the failed request code and no progress; onDefault
     * leaves the screen the same way navigateBack does; onType3 does nothing.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType1(int requestCode, Bundle bundle) {
                showResult(false, requestCode);
            }

            @Override
            public void onDefault() {
                FragmentManager manager;
                if ((manager = getFragmentManagerSafely()) == null) {
                    return;
                }

                if (manager.getBackStackEntryCount() > 0) {
                    manager.popBackStack();
                } else {
                    finishActivity();
                }

            }

            @Override
            public void onType3() {
            }
        };
    }

    /**
     * titleText is the restore button wired in onCreateView, so refresh availability enables or
     * disables restore.
     */
    @Override
    protected void updateRefreshButton() {
        if (this.binding != null) {
            this.binding.titleText.setEnabled(this.isRefreshEnabled());
        }

    }

    /**
     * Handles the account and history choice dialogs. Their request code is a BackupTarget
     * ordinal, found by scanning values(); an unknown code is logged as a warning and ignored. The
     * matching item is checked and updated from its own current BRInfo.
     */
    @Override
    public ButtonDialogFragment.ButtonListener getButtonListener() {
        return new ButtonDialogFragment.ButtonListener() {
            @Override
            public void onNegative() {
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u30ad\u30e3\u30f3\u30bb\u30eb", "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
            }

            @Override
            public void onPositive(int requestCode, Object data) {
                BackupTarget target = null;
                AnalyticsTracker.trackEvent("\u3010Click\u3011\u6c7a\u5b9a", "\u3010\u6c7a\u5b9a\u3011", null);
                if (getActivity() == null) {
                    return;
                }

                for (BackupTarget targetValue : BackupTarget.values()) {
                    if (targetValue.ordinal() == requestCode) {
                        target = targetValue;
                        break;
                    }
                }

                if (target == null) {
                    DebugLog.logWarning(new Throwable("Unknown requestCode=" + requestCode));
                    return;
                }

                DebugLog.log("requestCode=" + requestCode + " target=" + target);
                StoreTargetSelectItemView itemView;
                if ((itemView = (StoreTargetSelectItemView) mainItems.get(target)) != null) {
                    itemView.setCheckBox(true);
                    updateItem(target, itemView.getBRInfo(), false);
                    refreshViews();
                }

            }
        };
    }

    /**
     * Order matters: the toolbar, accordion and checkboxes are set up and the list is marked not
     * ready before onStartLoading begins the first load. The contacts account scan runs on its own
     * thread only when the preference asks for it.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (this.preferences.isSendAccountsGaRestore()) {
            (new Thread(this::loadContactsModule)).start();
        }

        this.showTotalSize(0L);
        this.initToolbar();
        this.setupAccordion(false);
        this.setupCheckboxes();
        this.setReady(false);
        this.onStartLoading();
    }

    /**
     * Request 40 returns before anything else, and 20548 returns after reloading; neither reaches
     * super. Every other code is passed to super after its case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 40) {
            return;
        }
        FragmentActivity activity;
        switch (requestCode) {
            // The invitation activity started for code 180 reloads only if an RCS version is now
            // present.
            case 400:
                if (CmailSupport.hasRcsVersion()) {
                    this.onStartLoading();
                }
                break;
            // The mail app screen started for code 90 reloads only when MailAddress now reports a
            // successful address lookup.
            case 450:
                if ((activity = this.getActivity()) != null && MailAddress.getAddress(activity).isSuccessful()) {
                    this.onStartLoading();
                }
                break;
            case 500:
            case 20549:
                if (resultCode == Activity.RESULT_OK) {
                    this.onStartLoading();
                }
                break;
            // Coming back with OK from the data-transfer screen opens it again under the same
            // code.
            case 1000:
                if (resultCode == Activity.RESULT_OK && (activity = this.getActivity()) != null) {
                    Intent intentForDataTransfer = DataMoveTabFragment.createIntent(activity, null, null);
                    this.startActivityForResult(intentForDataTransfer, 1000);
                }
                break;
            case 18756:
                if (resultCode == Activity.RESULT_OK) {
                    this.runRestoreStep(4);
                }
                break;
            // resultCode 1 records the mail permission as granted. Any result other than
            // RESULT_CANCELED continues the chain, so RESULT_OK (-1) continues but records false,
            // and 0 stops and dismisses. The SMS case below follows the same rule.
            case 300:
                this.backupSettings.setPermissionEmail(resultCode == 1);
                if (resultCode != Activity.RESULT_CANCELED) {
                    this.continueAfterPermissions();
                } else {
                    this.dismissSafely();
                }
                break;
            case 301:
                this.backupSettings.setPermissionSms(resultCode == 1);
                if (resultCode != Activity.RESULT_CANCELED) {
                    this.continueAfterPermissions();
                } else {
                    this.dismissSafely();
                }
                break;
            // Codes 311 and 312 request a new token whose result loads only the mail (8) or SMS
            // (9) module.
            case 311:
                this.showResult(false, 8);
                break;
            case 312:
                this.showResult(false, 9);
                break;
            case 20548:
                if (resultCode == Activity.RESULT_OK) {
                    this.onStartLoading();
                }
                return;
            case 20550:
                this.onStartLoading();
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * backupSettings is fetched here, so isStepDone and the permission results need the fragment
     * to be attached first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.backupSettings = CloudBackupPrefs.getInstance(activity);
        BaseBundle args;
        if ((args = this.getArguments()) != null) {
            this.bFromTimeline = args.getInt("type", 0);
        }
    }

    /**
     * Wraps calendar, mail and SMS info in their module-specific BRInfo subclasses; other targets
     * keep the given object.
     */
    @Override
    protected BRInfo prepareInfo(BackupTarget target, BRInfo brInfo) {
        switch (target) {
            case CALENDAR:
                brInfo = new BaseCalendarModule.CalenderBRInfo(brInfo);
                break;
            case MAIL:
                brInfo = new BaseMailModule.MailBRInfo(brInfo);
                break;
            case SMS:
                brInfo = new BaseSmsModule.SmsBRInfo(brInfo);
                break;
            default:
                break;
        }

        return brInfo;
    }

    /**
     * When the base result has no APP_SETTINGS entry, the entry from the input is copied in and
     * its size added. For example, a total of 500 with 50 bytes of app settings becomes 550. When
     * the input has none either, the total is written back unchanged. targetInfo must not be null
     * here.
     */
    @Override
    protected BRTargetFileInfo buildTargetInfo(BRTargetFileInfo targetInfo) {
        BRTargetFileInfo info = super.buildTargetInfo(targetInfo);
        ModuleType type = ModuleType.APP_SETTINGS;
        if (info.getInfo(type) == null) {
            long totalSize = info.getTotalLength();
            BRInfo appInfo;
            if ((appInfo = targetInfo.getInfo(type)) != null) {
                totalSize += appInfo.getSize();
                info.putInfo(type, appInfo);
                info.addType(type);
            }

            info.setTotalLength(totalSize);
        }

        return info;
    }

    /**
     * Called when a mail backup file is picked in MailRestoreDialog. The mail entry's size is
     * replaced by the chosen file's, its count is set to 1, its file id is stored, and the total
     * is shifted by the difference. For example, total 1000, old mail size 400 and chosen size 150
     * give 750. Nothing changes unless the mail entry is a MailBRInfo.
     */
    @Override
    public MailRestoreDialog.MailSelectListener getMailSelectListener() {
        return new MailRestoreDialog.MailSelectListener() {
            @Override
            public void onCancelled(int requestCode) {
            }

            @Override
            public void onRestoreSelected(int requestCode, BRMail.MailInfo info) {
                DebugLog.log("id=" + info.getId());
                if (getActivity() == null) {
                    return;
                }
                BRInfo mailInfo;
                if ((mailInfo = targetFileInfo.getInfo(ModuleType.MAIL)) instanceof BaseMailModule.MailBRInfo) {
                    long fileSize = mailInfo.getSize();
                    mailInfo.setSize(info.getSize());
                    mailInfo.setCount(1);
                    ((BaseMailModule.MailBRInfo) mailInfo).setMailFileId(info.getId());
                    BRTargetFileInfo targetFileInfo = CloudRestoreFragment.this.targetFileInfo;
                    targetFileInfo.setTotalLength(targetFileInfo.getTotalLength() + info.getSize() - fileSize);
                    BackupTarget target = BackupTarget.MAIL;
                    refreshModule(CloudRestoreFragment.this, target);
                    setAllEnabled(target, true);
                }
            }
        };
    }

    /**
     * Positive answers by code: 10 runs the restore, 30 stops the running restore service and
     * resumes at step 2, 80 starts a backup and then either shows the restore-choice dialog or
     * resumes at step 2. Codes 90, 110–130 and 180 open external activities whose results return
     * through onActivityResult. 170 restarts the chain from step 0.
     */
    @Override
    public ConfirmDialogFragment.DialogCallback getCallback() {
        return new ConfirmDialogFragment.DialogCallback() {
            @Override
            public void onPositive(int requestCode, Bundle data) {
                FragmentActivity context;
                if ((context = getActivity()) == null) {
                    return;
                }
                switch (requestCode) {
                    case 10:
                        AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d", "\u3010\u958b\u59cb\u3059\u308b\u3011", null);
                        CloudRestoreFragment.runRestoreStepStatic(CloudRestoreFragment.this, 7);
                        break;
                    case 30:
                        RestoreProcessService.stop(context);
                        CloudRestoreFragment.runRestoreStepStatic(CloudRestoreFragment.this, 2);
                        break;
                    case 80:
                        BackupProcessService.startBackupProcess(context);
                        if (shouldShowStep(CloudRestoreFragment.this, 2)) {
                            showRestoreChoice(CloudRestoreFragment.this);
                        } else {
                            CloudRestoreFragment.runRestoreStepStatic(CloudRestoreFragment.this, 2);
                        }
                        break;
                    case 90:
                        // Failure to start the mail app screen is only logged.
                        try {
                            CloudRestoreFragment.this.startActivityForResult(MailAppRegistry.createIntent(), 450);
                        } catch (Throwable e) {
                            DebugLog.logException(e);
                        }
                        break;
                    case 110:
                    case 120:
                    case 130:
                        CloudRestoreFragment.this.startActivityForResult(CmailSupport.getThreadListIntent(), 312);
                        break;
                    case 170:
                        CloudRestoreFragment.runRestoreStepStatic(CloudRestoreFragment.this, 0);
                        break;
                    case 180:
                        try {
                            CloudRestoreFragment.this.startActivityForResult(CmailSupport.getInvitationIntent(), 400);
                        } catch (ActivityNotFoundException e) {
                            DebugLog.logWarning(e);
                            Toast.makeText(context, R.string.auto_backup_settings_toast, Toast.LENGTH_SHORT).show();
                        } catch (Throwable e) {
                            DebugLog.logException(e);
                        }
                        break;
                    case 200:
                        // Re-issues the pending loader request. Code 200 here is the request code
                        // LoadStartInfo passes to FileInfoLoader.LoadInfo.
                        getLoaderManager(CloudRestoreFragment.this).fetchInfo((request) -> this.handleRequest(request));
                        break;
                    // 201 is the code FileInfoLoader is built with in the constructor.
                    case 201:
                        navigateBackExternal(CloudRestoreFragment.this);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNegative(int requestCode, Bundle data) {
                // Only code 10 (analytics only) and code 200 (leave the screen) react to a
                // negative answer.
                switch (requestCode) {
                    case 10:
                        AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u63a5\u7d9a\u63a8\u5968\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u3059\u5b9f\u884c\u524d", "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
                        break;
                    case 200:
                        navigateBackExternal(CloudRestoreFragment.this);
                }

            }

            @Override
            public void onNeutral(int requestCode, Bundle data) {
            }

            // Starts the loader again with the fetched request and, when it is accepted, the load
            // service with that request's token and modules, as startCloudRestore does.
            private void handleRequest(FileInfoLoader.LoadInfo request) {
                DebugLog.log("info=" + request);
                if (request instanceof LoadStartInfo) {
                    LoadStartInfo startInfo = (LoadStartInfo) request;
                    if (getLoaderManager(CloudRestoreFragment.this).start(request)) {
                        CloudRestoreFragment.this.dismissSafely();
                        CloudRestoreFragment.loadRestoreFileInfoStatic(CloudRestoreFragment.this, startInfo.token, startInfo.modules);
                    }
                }

            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle data) {
            }
        };
    }

    /**
     * Opens the unnecessary-media screen under code 500; returning with OK reloads the list.
     */
    public void openUnnecessaryMedia() {
        AnalyticsTracker.trackEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u3010\u6574\u7406\u5bfe\u8c61\u3078\u306e\u5c0e\u7dda\u3011", null);
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null) {
            Intent intent = UnnecessaryMediaActivity.createIntent(activity, null);
            this.startActivityForResult(intent, 500);
        }
    }

    /**
     * The stale app-settings info is cleared so an earlier load is not merged into the next one. A
     * token is then requested without progress, with code 0 for the full cloud flow.
     */
    @Override
    protected void loadItems() {
        this.appSettingsInfo = null;
        this.showResult(false, 0);
    }

    /**
     * Routes a tap on an item's text button by its state. A data-conformance error and a normal
     * state with two or more histories are handled before any per-target case. Permission states
     * launch PermissionCheckActivity with a target-specific flag (2 address book, 8 calendar, 32
     * SMS, 1 image/video), 4096 and request code 20548, which reloads on OK.
     */
    @Override
    protected void onTextButtonClicked(StoreTargetSelectItemView view, BackupTarget target) {
        BRInfo brInfo = view.getBRInfo();
        BRInfo.BRInfoState state = view.getState();
        if (brInfo == null) {
            return;
        }
        FragmentManager fragmentManager;
        if ((fragmentManager = this.getFragmentManagerSafely()) == null) {
            return;
        }

        // Check data conformance error first
        if (BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR == state) {
            ConfirmDialogFragment.newMessagePositiveInstance(R.string.backup_start_dialog_message, R.string.dialog_ok).show(fragmentManager, FRAGMENT_TAG);
            return;
        }

        // Check history dialog for normal state
        if (BRInfo.BRInfoState.STATE_NORMAL == state && brInfo instanceof BRHistoryInfo) {
            BRHistoryInfo historyInfo = (BRHistoryInfo) brInfo;
            List histories = historyInfo.getHistories();
            if (histories != null && histories.size() >= 2) {
                AnalyticsTracker.trackScreenView("au\u30b5\u30fc\u30d0\u304b\u3089\u623b\u3059\u2015\u5c65\u6b74\u9078\u629e");
                this.showHistoryChoiceDialog(target, historyInfo);
                return;
            }
        }

        switch (target) {
            case ADDRESS_BOOK:
                // The account chooser opens for the choose and change states only when the info is
                // ContactsBRInfo; otherwise only the contacts-permission state reacts.
                if (BRInfo.BRInfoState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE != state && BRInfo.BRInfoState.STATE_ADDRESS_ACCOUNT_CHANGE != state) {
                    if (BRInfo.BRInfoState.STATE_NEED_CONTACTS_PERMISSION == state) {
                        PermissionCheckActivity.startForResult(this, 2, 4096, 20548);
                    }
                } else if (brInfo instanceof BaseContactsModule.ContactsBRInfo) {
                    BaseContactsModule.ContactsBRInfo contactsInfo = (BaseContactsModule.ContactsBRInfo) brInfo;
                    showAddressBookAccountDialog(contactsInfo.getContactsInfoList());
                }
                break;
            case CALENDAR:
                if (BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION == state) {
                    PermissionCheckActivity.startForResult(this, 8, 4096, 20548);
                }
                break;
            case MAIL:
                if (BRInfo.BRInfoState.STATE_NEED_PROVISIONING == state) {
                    // Code 90 opens the mail app registry screen when confirmed.
                    String stringMessage = this.getString(R.string.cloud_restore_string_message, MailAppRegistry.getTitle());
                    ConfirmDialogFragment.newStringMessageInstance(stringMessage, R.string.dialog_yes, R.string.dialog_no, this, 90).show(fragmentManager, ConfirmDialogFragment.TAG);
                    break;
                } else if (BRInfo.BRInfoState.STATE_EMAIL_DATA_SELECT == state) {
                    if (brInfo instanceof BaseMailModule.MailBRInfo) {
                        BaseMailModule.MailBRInfo mailInfo = (BaseMailModule.MailBRInfo) brInfo;
                        String mailFileId = mailInfo.getMailFileId();
                        ArrayList mailFiles = mailInfo.getFileList();
                        if (mailFiles != null && StringUtils.isNotEmpty(mailFileId)) {
                            // Finds the index of the stored file id. For example, with three files
                            // where the second matches, the index is 1; with no match the loop
                            // ends at 3, the list size.
                            int selectedIndex = 0;
                            while (selectedIndex < mailFiles.size() && !((BRMail.MailInfo) mailFiles.get(selectedIndex)).getId().equals(mailFileId)) {
                                selectedIndex++;
                            }

                            MailRestoreDialog.newInstance(mailFiles, selectedIndex, this, 0).show(fragmentManager, MailRestoreDialog.TAG);
                        }
                    }
                    break;
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL == state ||
                        BRInfo.BRInfoState.STATE_NEED_APP_UPDATE == state ||
                        BRInfo.BRInfoState.STATE_NEED_APP_ACTIVATION == state) {
                    AppActionDialog.newInstance(0, 0, this).show(fragmentManager, AppActionDialog.TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                    SupportInquiryFragment inquiry = SupportInquiryFragment.newInstance(this.getString(target.getName()), false, "cloud");
                    inquiry.show(fragmentManager, FRAGMENT_TAG);
                }
                break;
            case SMS:
                // Non-RCS SMS data gets the general preparation message placed before the
                // state-specific one, separated by a blank line. RCS data gets only the specific
                // message.
                boolean hasRcsCheck = false;
                if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
                    BaseSmsModule.SmsBRInfo smsInfo = (BaseSmsModule.SmsBRInfo) brInfo;
                    hasRcsCheck = smsInfo.isRcsData();
                }
                if (BRInfo.BRInfoState.STATE_NEED_MESSAGE_DATA_PERMISSION == state) {
                    PermissionCheckActivity.startForResult(this, 32, 4096, 20548);
                } else if (BRInfo.BRInfoState.STATE_RCS_APP_PERMISSION == state) {
                    String prepareMsg = hasRcsCheck ? this.getString(R.string.cloud_restore_prepare_msg_4) : this.getString(R.string.cloud_restore_prepare_msg) + "\n\n" + this.getString(R.string.cloud_restore_prepare_msg_4);
                    ConfirmDialogFragment.newStringMessageInstance(prepareMsg, R.string.dialog_yes, R.string.dialog_no, this, 130).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL == state) {
                    ConfirmDialogFragment.newMessageNegativeInstance(R.string.cloud_restore_dialog_message, R.string.dialog_yes, R.string.dialog_no, this, 180).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_UPDATE == state) {
                    // An RCS version uses text 3, otherwise API 29 and above uses text 2, and
                    // older versions use the first text.
                    int versionText = CmailSupport.hasRcsVersion() ? R.string.cloud_restore_version_text_3 : (StorageUtils.API_AT_LEAST_29 ? R.string.cloud_restore_version_text_2 : R.string.cloud_restore_version_text);
                    ConfirmDialogFragment.newMessageNegativeInstance(versionText, R.string.dialog_yes, R.string.dialog_no, this, 180).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_PROVISIONING == state) {
                    String prepareMsg = hasRcsCheck ? this.getString(R.string.cloud_restore_prepare_msg_2) : this.getString(R.string.cloud_restore_prepare_msg) + "\n\n" + this.getString(R.string.cloud_restore_prepare_msg_2);
                    ConfirmDialogFragment.newStringMessageInstance(prepareMsg, R.string.dialog_yes, R.string.dialog_no, this, 120).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_RCS_PASS_CODE_LOCKED == state) {
                    String prepareMsg = hasRcsCheck ? this.getString(R.string.cloud_restore_prepare_msg_3) : this.getString(R.string.cloud_restore_prepare_msg) + "\n\n" + this.getString(R.string.cloud_restore_prepare_msg_3);
                    ConfirmDialogFragment.newStringMessageInstance(prepareMsg, R.string.dialog_yes, R.string.dialog_no, this, 110).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_APP_BUSY == state) {
                    // Code 100 has no case in getCallback, so this dialog is informational.
                    ConfirmDialogFragment.newMessagePositiveTargetInstance(R.string.cloud_restore_dialog_message_2, R.string.auto_backup_settings_dialog_message_6, this, 100).show(fragmentManager, FRAGMENT_TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_ACTIVATION == state) {
                    AppActionDialog.newInstance(1, 1, this).show(fragmentManager, AppActionDialog.TAG);
                } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                    String warningMsg = this.getString(target.getName(CmailSupport.hasRcsVersion()));
                    SupportInquiryFragment inquiry = SupportInquiryFragment.newInstance(warningMsg, false, "cloud");
                    inquiry.show(fragmentManager, FRAGMENT_TAG);
                }
                break;
            case IMAGE:
            case VIDEO:
                if (BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION == state) {
                    PermissionCheckActivity.startForResult(this, 1, 4096, 20548);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The binding is kept until onDestroyView. Its sections are handed to the base class, and the
     * four click targets are wired to photo restore, help, the unnecessary-media banner and the
     * restore button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = SettingsScreenBinding.inflate(inflater, container, false);
        TargetSelectFragment.Views views = new TargetSelectFragment.Views(this.binding.bannerSection.getRoot(), this.binding.listLayout, this.binding.scrollView, this.binding.emptySection.getRoot(), this.binding.bodyLayout, null, null, null, null, null, null, null, null);
        this.setToolbarHolder(views);
        this.binding.leftText.setOnClickListener((v) -> this.onPhotoBackClick(v));
        this.binding.captionText.setOnClickListener((v) -> this.onHelpClick(v));
        this.binding.progressSection.getRoot().setOnClickListener((v) -> this.onUnnecessaryMediaClick(v));
        this.binding.titleText.setOnClickListener((v) -> this.onRestoreTargetsClick(v));
        return this.binding.getRoot();
    }

    /**
     * The base list that every target loop in this fragment filters further.
     */
    @Override
    protected BackupTarget[] getTargets() {
        return BackupTarget.valuesOfCloudBackupRestore(false);
    }

    /**
     * The help URL comes from SettingsHolder under a fixed key; failures to open the custom tab
     * are only logged.
     */
    public void openHelp() {
        FragmentActivity context;
        if ((context = this.getActivity()) != null) {
            try {
                StorageUtils.openCustomTab(context, SettingsHolder.getInstance().getUrl("help_backup_photo"));
            } catch (Throwable e) {
                DebugLog.logException(e);
            }
        }

    }

    /**
     * Loader id 0 in the androidx LoaderManager is destroyed before super.onDestroy().
     */
    @Override
    public void onDestroy() {
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(0);
        super.onDestroy();
    }

    /**
     * Opens the data-transfer screen under code 1000; onActivityResult opens it again when it
     * returns with OK.
     */
    public void openPhotoRestore() {
        AnalyticsTracker.trackEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u3010\u5199\u771f\u30fb\u52d5\u753b\u3092\u9078\u3093\u3067\u623b\u3059\u5834\u5408\u306f\u3053\u3061\u3089\u3011", null);
        FragmentActivity context;
        if ((context = this.getActivity()) != null) {
            Intent intent = DataMoveTabFragment.createIntent(context, null, null);
            this.startActivityForResult(intent, 1000);
        }

    }

    /**
     * LowMemoryChecker.checkAndNotifyLowMemory returning true blocks the restore. The tracked event only differs
     * by whether a contacts account is stored.
     */
    public void onRestoreClick() {
        FragmentActivity context;
        if ((context = this.getActivity()) != null && !LowMemoryChecker.checkAndNotifyLowMemory(context)) {
            BaseBRContacts.AccountInfo accountInfo;
            if ((accountInfo = DataMoveAccountPrefs.create(this.getContext()).getContactsAccount()) == null) {
                AnalyticsTracker.trackEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u3010\u623b\u3059\u3011", null);
            } else {
                AnalyticsTracker.trackIndexedEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", "\u3010\u623b\u3059\u3011", null, 31, accountInfo.isPhoneAccount() ? this.getString(R.string.account_select_text) : accountInfo.getAccountType());
            }

            // When SMS is checked, its data is RCS and the device has an RCS version, notice 170
            // is shown first and its positive answer restarts at step 0. Without a fragment
            // manager the code falls through and starts step 0 directly.
            BackupTarget smsTarget = BackupTarget.SMS;
            if (this.isTargetEnabled(smsTarget)) {
                BRInfo smsInfo = this.targetFileInfo.getInfo(smsTarget.toModuleType());
                if (smsInfo instanceof BaseSmsModule.SmsBRInfo && CmailSupport.hasRcsVersion() && ((BaseSmsModule.SmsBRInfo) smsInfo).isRcsData()) {
                    FragmentManager manager;
                    if ((manager = this.getFragmentManagerSafely()) != null) {
                        ConfirmDialogFragment.newMessagePositiveTargetInstance(R.string.cloud_restore_prepare_msg, R.string.dialog_ok, this, 170).show(manager, ConfirmDialogFragment.TAG);
                        return;
                    }
                }
            }
            this.runRestoreStep(0);
        }
    }

    /**
     * The loader is released before the view goes away. The binding is nulled afterwards, so later
     * calls that check binding, such as showTotalSize or the banner update, do nothing.
     */
    @Override
    public void onDestroyView() {
        this.loaderManager.destroy();
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * The size is formatted by StringUtils.formatSize and then placed into the total-size string.
     */
    @Override
    protected void showTotalSize(long sizeBytes) {
        if (this.binding != null) {
            String sizeStr = StringUtils.formatSize(sizeBytes, null);
            sizeStr = this.getString(R.string.backup_start_price_text, sizeStr);
            this.binding.rightText.setText(sizeStr);
        }

    }

    /**
     * Starts the intent returned by AppActionDialog. A missing handler shows a toast, and other
     * failures are only logged.
     */
    @Override
    public AppActionDialog.ActionListener getActionListener() {
        return new AppActionDialog.ActionListener() {
            @Override
            public void onResult(int requestCode, Intent data) {
                if (getActivity() != null && data != null) {
                    try {
                        CloudRestoreFragment.this.startActivity(data);
                    } catch (ActivityNotFoundException e) {
                        DebugLog.logWarning(e);
                        Toast.makeText(CloudRestoreFragment.this.getContext(), R.string.auto_backup_settings_toast, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        DebugLog.logException(e);
                    }
                }

            }

            @Override
            public void onCancelled(int requestCode) {
            }
        };
    }

    /**
     * Delegates the count refresh to the item view with a fixed mode of 1.
     */
    @Override
    protected boolean items(StoreTargetSelectItemView view, BackupTarget target, BRInfo brInfo) {
        return view.refreshCountState(brInfo, 1);
    }

    /**
     * clearAllItems runs even when there is no activity. The restore screen replaces this
     * fragment in the content view with the rebuilt target info.
     */
    public void showRestoreFragment() {
        // CloudBackupPrefs receives onDestroy and then onStop before the info is built. The
        // transaction replaces the whole content view, which removes this fragment and triggers
        // its view teardown.
        this.clearAllItems();
        FragmentActivity context;
        if ((context = this.getActivity()) != null) {
            FragmentManager manager;
            if ((manager = this.getFragmentManagerSafely()) != null) {
                CloudBackupPrefs.getInstance(context).onDestroy();
                CloudBackupPrefs.getInstance(context).onStop();
                BRTargetFileInfo info = this.buildTargetInfo(this.targetFileInfo);
                AnalyticsTracker.trackCloudTransferClickInfo(false, info.getInfos());
                RestoreProgressFragment fragment = RestoreProgressFragment.newInstance(context, this.bFromTimeline, this.getSettingsHelper(), info);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(android.R.id.content, fragment, RestoreProgressFragment.FRAGMENT_TAG);
                transaction.commit();
            }
        }

    }

    /**
     * The screen-view event carries index 33 with "1" or "0" depending on
     * CmailSupport.hasBackupPermission.
     */
    @Override
    public void onResume() {
        super.onResume();
        Context context;
        if ((context = this.getContext()) != null) {
            AnalyticsTracker.trackScreenViewIndexed("au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059", 33, CmailSupport.hasBackupPermission(context) ? "1" : "0");
        }

    }

    /**
     * Binding ends the loading indicator that refreshItem turns on.
     */
    @Override
    protected void bindItem(StoreTargetSelectItemView view, BackupTarget target, boolean flag, BRInfo brInfo, StoreTargetSelectItemViewBase.CheckChangeListener listener) {
        view.bindItem(target, flag, brInfo, listener);
        view.setViewProgress(false);
    }

    /**
     * Account patterns C and D show SmartPassJoinFragment and return false. Any other pattern
     * starts the background notification fetch with the same token and returns true. Without a
     * fragment manager it returns false and neither happens.
     */
    @Override
    protected boolean handleStatusError(String token, BackupGetContractStatusResponse response, int requestCode) {
        FragmentManager fm;
        if ((fm = this.getFragmentManagerSafely()) == null) {
            return false;
        } else {
            AuContractStatus status = new AuContractStatus(response.getResponse());
            AuContractStatus.AccountPattern pattern;
            if ((pattern = status.getPattern()) != AuContractStatus.AccountPattern.PATTERN_C && pattern != AuContractStatus.AccountPattern.PATTERN_D) {
                this.fetchNotificationInBackground(token);
                return true;
            } else {
                SmartPassJoinFragment.newInstance(false, "au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059").show(fm, FRAGMENT_TAG);
                return false;
            }
        }
    }

    /**
     * The request code is captured in the callback lambda, so onTokenResult knows which flow asked
     * for the token; showProgress is passed straight to the token request.
     */
    @Override
    protected void showResult(boolean showProgress, final int requestCode) {
        final FragmentActivity host;
        if ((host = this.getActivity()) == null) {
            return;
        }

        this.showViewSafely();
        AlmlClientWrapper almlClient = new AlmlClientWrapper();
        almlClient.requestToken(host,
                ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
                (resultCode, token, s1, info) -> this.onTokenResult(requestCode, resultCode, token, s1, info),
                showProgress);
    }

    /**
     * Cancels the loader and shows refresh again. A stored error with a retryable ApiException
     * response restarts the token request. Any other error clears the loading state and shows an
     * error dialog, with a null response for non-API errors. Otherwise forceSelection updates only
     * the loaded items, and without it the whole restore flow is rebuilt.
     */
    public void startRestoreFlowFromInfo(BRTargetFileInfo targetFileInfo, boolean forceSelection) {
        final FragmentActivity host;
        if ((host = this.getActivity()) == null) {
            return;
        }
        DataDefenderToolbar toolbar;
        if ((toolbar = this.getToolbar()) == null) {
            return;
        }
        this.loaderManager.cancel();
        toolbar.setRefreshButtonVisible(true);
        if (targetFileInfo.hasStorage()) {
            BackupException error = targetFileInfo.getStorage();
            TalriNoApiResponse errorResponse;
            if (error instanceof ApiException) {
                errorResponse = ((ApiException) error).getResponse();
                if (errorResponse != null && ErrorDialog.isRetryableResponse(errorResponse)) {
                    this.showResult(true, 0);
                    return;
                }
            } else {
                errorResponse = null;
            }
            FragmentManager fm;
            this.dismissSafely();
            this.setReady(false);
            if ((fm = this.getFragmentManagerSafely()) != null) {
                ErrorDialog.newResponseDialog(host, errorResponse, this, 0).show(fm);
            }
            return;
        }

        // Module types with no matching BackupTarget are skipped.
        if (forceSelection) {
            for (ModuleType type : (Set<ModuleType>) targetFileInfo.getInfos().keySet()) {
                BackupTarget target = BackupTarget.valueOfModuleType(type);
                if (target != null) {
                    this.updateItem(target, targetFileInfo.getInfo(type), true);
                }
            }
            this.dismissSafely();
        } else {
            this.startRestoreFlow(targetFileInfo);
        }
    }

    @Override
    protected StoreTargetSelectItemView inflateItemView(LayoutInflater inflater, ViewGroup parent) {
        return StoreTargetItemBinding2.inflate(inflater, parent, false).getRoot();
    }

    /**
     * Puts an item into its loading appearance: enabled, visible, text button off and progress
     * shown until bindItem clears it.
     */
    @Override
    protected void refreshItem(StoreTargetSelectItemView view) {
        this.setItemEnabled(view, true);
        view.setEnableTextButton(false);
        view.setVisibility(View.VISIBLE);
        view.setViewProgress(true);
    }

    /**
     * A loader request carrying the token and whether it is a single-module load. It is registered
     * under request code 200, which getCallback uses to re-issue it. toString masks the token.
     */
    private static class LoadStartInfo extends FileInfoLoader.LoadInfo {
        final String token;
        final boolean choice;

        LoadStartInfo(String token, ArrayList items, boolean choice) {
            super(items, 200);
            this.token = token;
            this.choice = choice;
        }

        @Override
        public String toString() {
            return "LoadStartInfo{token='" + (this.token == null ? "null" : "****") + '\'' + ", choice=" + this.choice + "}\nparent=" + super.toString();
        }
    }

    /**
     * Receives loader events for this fragment. choiceMade follows the choice flag of the last
     * LoadStartInfo added. It stops per-module item updates during single-module loads and selects
     * the update-only path when loading finishes.
     */
    private class RestoreLoaderCallback extends FileInfoLoader.LoaderCallback {
        boolean choiceMade = false;

        RestoreLoaderCallback(ActivityProvider provider) {
            super(provider, CloudRestoreFileInfoLoadService.class);
        }

        /**
         * Starts the load service again for the updated request's token and modules.
         */
        @Override
        protected void onInfoUpdated(FileInfoLoader.LoadInfo request) {
            if (request instanceof LoadStartInfo) {
                LoadStartInfo startInfo = (LoadStartInfo) request;
                loadRestoreFileInfoStatic(CloudRestoreFragment.this, startInfo.token, startInfo.modules);
            }

        }

        @Override
        protected void onModuleLoaded(BRTargetFileInfo info, ModuleType moduleType) {
            if (moduleType == ModuleType.APP_SETTINGS) {
                setAppSettingsInfo(CloudRestoreFragment.this, info.getInfo(moduleType));
            }

            if (!this.choiceMade) {
                CloudRestoreFragment.this.setFileInfoForModule(info, moduleType);
            }

        }

        @Override
        protected void onInfoAdded(FileInfoLoader.LoadInfo request) {
            if (request instanceof LoadStartInfo) {
                LoadStartInfo startInfo = (LoadStartInfo) request;
                this.choiceMade = startInfo.choice;
            }

        }

        @Override
        protected void onInfoListLoaded(List list) {
        }

        /**
         * A failed load is reported to the loader; a successful one goes to
         * startRestoreFlowFromInfo with the current choice flag.
         */
        @Override
        protected void onLoadFinished(BRTargetFileInfo info, boolean failed, ErrorInfo errorInfo) {
            if (failed) {
                getLoaderManager(CloudRestoreFragment.this).onLoadError();
            } else {
                CloudRestoreFragment.this.startRestoreFlowFromInfo(info, this.choiceMade);
            }

        }

        /**
         * Includes the choice flag ahead of the parent description, for logging.
         */
        @Override
        public String toString() {
            return "LoaderCallback{bChoice=" + this.choiceMade + "}\nparent=" + super.toString();
        }
    }
}
