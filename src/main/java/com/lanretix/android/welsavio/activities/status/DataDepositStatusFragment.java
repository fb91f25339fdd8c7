/*
 * Shows the status screen for backed-up data inside TopActivity's deposit tab: counts and sizes
 * for each target, a storage usage chart, a notification entry, a banner, and links for buying or
 * reducing storage. A refresh runs as a chain of steps. startRefresh gets a token, then worker
 * threads load the contract status, then the notification info and the ID/password list in
 * parallel, then the other-device flag, then the per-device file info, and last updateAllViews
 * redraws on the UI thread. Each step passes to the next through runOnUiThreadSafely or a new
 * Thread, and each background step checks getActivity() again because the fragment may be gone
 * when a request returns. Results are kept in fields (backupStatus, idPwList, deviceInfo,
 * isOtherDevice, cloudHelper) that the final redraw reads together. Data-change events from
 * FragmentViewUpdater either start a refresh at once or defer it until onResume.
 */
package com.lanretix.android.welsavio.activities.status;

import app.ui.binding.MainScreenBinding3;
import app.ui.binding.StoreTargetItemBinding2;

import api.ApiException;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.talrino.AppActionDialog;
import app.talrino.ErrorDialog;
import app.backup.modules.ModuleType;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.datamove.DataMoveBaseActivity;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.activities.unnecessary.UnnecessaryMediaActivity;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AppConfig;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.NotificationPicker;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwFileInfo;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwListResponse;
import com.lanretix.android.welsavio.connection.talrino.idpw.IdPwListSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;
import com.lanretix.android.welsavio.views.BarChartData;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * あなたのデータのお預かり（現状）
 */
public class DataDepositStatusFragment extends DataMoveBaseActivity
        implements MessageDialogFragment.ToolbarProvider,
        AppActionDialog.ActionListenerProvider,
        FragmentViewUpdater.UpdateListener {
    /**
     * Used as the prefix of the update action built in onCreate and as the tag of the join dialog
     * shown from onContractStatusLoaded.
     */
    private static final String TAG = "a";

    /**
     * Null before onCreateView and after onDestroyView. The UI methods check it, or a local copy
     * of it, so a worker callback that arrives after the view is gone changes nothing.
     */
    MainScreenBinding3 binding = null;
    /**
     * Built per instance in onCreate with this fragment as its listener, and unregistered in
     * onDestroy when the activity is still reachable.
     */
    private FragmentViewUpdater refreshReceiver;

    /**
     * Holds the last successful contract-status response and stays null until the first load
     * succeeds. loadContractStatus and onResume use that null to tell whether the screen has shown
     * data yet. updateAllTargetInfo and updateBackupStatus read it on the UI thread.
     */
    private BackupStatusResponse.Response backupStatus;
    // 他の機種か
    private boolean isOtherDevice = false;

    /**
     * Holds the ID/password list stored by loadIdPwList. startIdPwLoad resets it to null each time
     * a load starts.
     */
    private IdPwListResponse idPwList;
    /**
     * Chooses the analytics labels, the banner entry, the visibility of labelThree, and which
     * storage page opens. It is set from the contract response on the first load and set again in
     * onContractStatusLoaded.
     */
    private boolean smartPassMember;
    /**
     * Holds the device helper. It is reset at the start of every redraw in updateAllTargetInfo and
     * replaced in loadOtherDeviceFlag. onActivityCreated creates one only if it is still null.
     */
    private AbstractDevice cloudHelper;
    /**
     * Created in onCreateView, filled by updateBackupStatus, and handed to storageChart by
     * updateStorageViews.
     */
    private BarChartData storageUsage;
    /**
     * Holds the capacity in whole GB, rounded up in updateAllTargetInfo and displayed again by
     * updateStorageViews. It stays 0 until the first status load.
     */
    private long maxStorageGb;

    /**
     * Holds the file info for the other-device targets, narrowed to this device's IMEI in
     * loadDeviceInfo. While it is null, other-device rows fall back to empty info.
     */
    private MultiDeviceUtils.DeviceInfo deviceInfo;

    /**
     * Keyed by BackupTarget, with the row view as value; filled by addTargetItems and cleared in
     * onDestroyView.
     */
    private final HashMap mainTargetViews = new HashMap();
    /**
     * Holds the trash rows, keyed the same way. They are rebound only from
     * backupStatus.getTrashInfo and are made non-clickable.
     */
    private final HashMap trashTargetViews = new HashMap();
    /**
     * Holds the sub rows. updateTargetInfo rebinds them with the same info it gives the main rows.
     */
    private final HashMap subTargetViews = new HashMap();
    /**
     * Set when a data change arrives while this screen is not shown; onResume then starts the deferred
     * refresh.
     */
    private boolean refreshPaused = false;

    /**
     * Shared by every non-trash row. The clicked view is ignored, so a click on any row only logs
     * the count-click analytics event.
     */
    private final View.OnClickListener itemClickListener = this::onLabelClick;
    private int counter = 0;

    /**
     * Action 0 runs the whole load chain once a token arrives. Action 1 only closes the progress
     * view. retry is passed on to requestToken and is true only when a later step got a retryable
     * response. The progress view shown here is closed by dismissSafely, either at the end of the
     * chain or on an error.
     */
    private void startRefresh(int action, boolean retry) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        showViewSafely();

        final AlmlClientWrapper alml = new AlmlClientWrapper();
        alml.requestToken(activity, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (errorCode, token, osVersion, map) -> onTokenResult(action, errorCode, token, osVersion, map),
                retry);
    }

    private void openDepositDeleteScreen() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent intent = new Intent(activity, DataDepositDeleteActivityBase.class);
        startActivityForResult(intent, 1);
    }

    /**
     * If the picker finds a Deposit_Status notification, shows the placeholder entry with its
     * title and logs an impression on every call. Otherwise hides the entry. A click on the entry
     * opens the unnecessary-media screen.
     */
    private void updateLogo(NotificationPicker picker) {
        if (binding == null) {
            return;
        }
        GetNotificationInfoResponse.Response.NotificationInfo info =
                picker.pickNotification(NotificationPicker.NotificationType.Deposit_Status);
        if (info != null) {
            AnalyticsTracker.trackEvent("【Imp】お預かりデータ一覧", "【整理対象への導線】", null);

            binding.placeholderBinding.getRoot().setVisibility(View.VISIBLE);
            binding.placeholderBinding.titleText.setText(info.getTitle());
        } else {
            binding.placeholderBinding.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * Builds the three row sets once per view: a non-empty main map means this already ran.
     * onDestroyView clears the maps, so a recreated view builds the rows again. Only the trash
     * rows are bound with the trash flag set.
     */
    private void setupTargetViews() {
        if (mainTargetViews.size() > 0) {
            return;
        }
        if (binding == null) {
            return;
        }

        addTargetItems(binding.rowFour, mainTargetViews,
                BackupTarget.valueOfStoreConfirmMain(),
                false);
        addTargetItems(binding.rowSix, trashTargetViews,
                BackupTarget.valueOfStoreConfirmTrash(),
                true);
        addTargetItems(binding.rowFive, subTargetViews,
                BackupTarget.valueOfStoreConfirmSub(),
                false);
    }

    /**
     * Searches both the main and the sub maps. A target that appears in only one of them updates
     * only that row. The trash map is left to the trash loop in updateAllTargetInfo.
     */
    private void updateTargetInfo(BackupTarget target, BRInfo info) {
        updateTargetItem(target, info, mainTargetViews, false);
        updateTargetItem(target, info, subTargetViews, false);
    }

    /**
     * Inflates one row per target, bound with empty info from createInfoForType, so the rows are
     * visible before any data arrives. It returns early if the parent already has children or the
     * map is already filled, so a second call cannot duplicate rows. Each row is both added to the
     * parent and recorded in the map, and later updates find it through the map.
     */
    private void addTargetItems(
            ViewGroup parentView, HashMap views,
            BackupTarget[] targets, boolean trashInfo) {
        if (parentView == null || views == null) {
            return;
        }
        if (parentView.getChildCount() > 0
            || views.size() > 0) {
            return;
        }
        parentView.removeAllViews();
        views.clear();
        final FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        for (BackupTarget target : targets) {
            StoreTargetItemBinding2 itemBinding = StoreTargetItemBinding2.inflate(inflater, parentView, false);
            StoreTargetSelectItemView item = itemBinding.getRoot();
            BRInfo info = ZipBackupModule.createInfoForType(target);
            item.bindWithTrash(target, info, null, trashInfo);
            parentView.addView(item);
            views.put(target, item);
        }
    }

    /**
     * Walks every row in the map and rebinds those whose target is the same enum constant, then
     * sets their click behavior. A target with no row is skipped without notice. Null entries are
     * skipped.
     */
    private void updateTargetItem(BackupTarget target, BRInfo info,
                                  HashMap views, boolean trashInfo) {
        if (target == null || views == null) {
            return;
        }
        for (Object o : views.values()) {
            StoreTargetSelectItemView item = (StoreTargetSelectItemView) o;
            if (item == null) {
                continue;
            }
            if (item.getTarget() != target) {
                continue;
            }
            item.bindWithTrash(target, info, null, trashInfo);
            setupItemClick(target, info, item, trashInfo);
        }
    }

    /**
     * Called only from updateAllViews at the end of the load chain, so backupStatus is set by
     * then. For each cloud-status target it takes info from the source that owns it: the
     * ID/password download file, the contract response's non-trash info for main targets, or the
     * newest file by backup date in deviceInfo for other-device targets. When that source is
     * missing, it falls back to empty info.
     */
    private void updateAllTargetInfo() {
        if (binding == null) {
            return;
        }
        // バイト数をGB単位に切り上げる
        long maxGb = (backupStatus.getMaxBytes() + 1073741823L) / 1073741824L;
        // The division above first adds 2^30 - 1, so it rounds up. For example, 5368709120 bytes
        // give 5, 5368709121 bytes give 6, and 0 bytes give 0.
        maxStorageGb = maxGb;
        String capacityText = getString(R.string.max_storage, String.valueOf(maxGb));
        binding.footerBinding.capacityText.setText(capacityText);
        cloudHelper.reset();
        for (BackupTarget target : BackupTarget.valuesOfCloudStatus()) {
            BRInfo info = null;
            // The download file's data count is a long and is cast to int here.
            if (target == BackupTarget.ID_PASSWORD) {
                IdPwFileInfo downloadFile = idPwList == null ? null : idPwList.getDownloadFile();
                if (downloadFile != null) {
                    info = ZipBackupModule.createInfoForTypeWithData(target, downloadFile.getBytes(), (int) downloadFile.getDataCount());
                }
            } else if (target.isCloudStatusMainTarget()) {
                if (backupStatus != null) {
                    info = backupStatus.getNoTrashInfo(target);
                }
            } else if (target.isCloudStatusOtherTarget()) {
                if (deviceInfo != null) {
                    MultiDeviceUtils.DataType type = deviceInfo.get(target);
                    BackupFileSearchResponse.Response.File downloadFile = type == null ? null : type.getNew(getContext(), MultiDeviceUtils.DATA_SORT_TYPE.BACKUP_DATE);
                    if (downloadFile != null) {
                        info = downloadFile.getBRInfo();
                    }
                }
            }
            // Every target ends up with non-null info, so the row is always rebound, even when no
            // source had data.
            if (info == null) {
                info = ZipBackupModule.createInfoForType(target);
            }

            // A MAIL row with no items still shows the size of old mail from the status, or 0 when
            // there is no status.
            if (target == BackupTarget.MAIL && info.getCount() == 0) {
                long oldMailSize = backupStatus == null ? 0L : backupStatus.getOldMailBytes();
                info.setSize(oldMailSize);
            }

            Logger.info("target:" + target + ", count:" + info.getCount() + ", size:" + info.getSize());
            updateTargetInfo(target, info);
        }
        // Trash rows are rebound only when the status has trash info for the target; otherwise
        // they keep their last binding. This loop reads backupStatus without a null check, relying
        // on the load chain having set it.
        for (BackupTarget target : BackupTarget.valueOfStoreConfirmTrash()) {
            BRInfo info = backupStatus.getTrashInfo(target);
            if (info != null) {
                updateTargetItem(target, info, trashTargetViews, true);
            }
        }
    }

    private void updateOtherDeviceVisibility() {
        if (binding == null) {
            return;
        }
        // isOtherDevice is written by loadOtherDeviceFlag on a worker thread before this redraw is
        // posted.
        binding.labelTwo.setVisibility(isOtherDevice ? View.VISIBLE : View.GONE);
    }

    /**
     * Sums the chart segments: address book, non-trash photos, non-trash videos (negative values
     * clamped to 0), trash photos plus trash videos as one trash segment, and other.
     */
    private void updateBackupStatus() {
        if (binding == null) {
            return;
        }
        long maxBytes = backupStatus.getMaxBytes();
        storageUsage.addressBookBytes = backupStatus.getAddressBytes();
        Logger.info("requestBackupStatus Address Book Size : " + storageUsage.addressBookBytes);
        storageUsage.photoBytes = backupStatus.getNoTrashPhotoBytes();
        Logger.info("requestBackupStatus Photo Size : " + storageUsage.photoBytes);
        storageUsage.videoBytes = backupStatus.getNoTrashVideoBytes();
        Logger.info("requestBackupStatus Movie Size : " + storageUsage.videoBytes);
        if (storageUsage.videoBytes < 0) {
            storageUsage.videoBytes = 0;
        }
        storageUsage.extraBytes = backupStatus.getTrashPhotoBytes() + backupStatus.getTrashVideoBytes();
        Logger.info("requestBackupStatus Trash Size : " + storageUsage.extraBytes);
        storageUsage.otherBytes = backupStatus.getOtherSize();
        storageUsage.usedBytes = storageUsage.addressBookBytes + storageUsage.photoBytes + storageUsage.videoBytes + storageUsage.extraBytes + storageUsage.otherBytes;
        // While usage is below the limit, the text shows the usage and the chart uses the limit as
        // its maximum. Otherwise the text shows the limit and the chart's maximum becomes the
        // usage, so the bar is full. For example, a 5 GB limit with 6 GB used shows 5 GB against a
        // 6 GB chart maximum.
        if (maxBytes > storageUsage.usedBytes) {
            binding.footerBinding.usedText.setText(StringUtils.formatSize(storageUsage.usedBytes));
            storageUsage.maxBytes = maxBytes;
        } else {
            binding.footerBinding.usedText.setText(StringUtils.formatSize(maxBytes));
            storageUsage.maxBytes = storageUsage.usedBytes;
        }
        updateStorageViews();
    }

    /**
     * Writes the size of each kind, the capacity and the chart. onActivityCreated also calls it
     * before any data arrives, so the footer first shows the empty BarChartData and a capacity of
     * 0.
     */
    private void updateStorageViews() {
        if (binding == null) {
            return;
        }
        String s = StringUtils.formatSizeOrDefault(storageUsage.addressBookBytes, null);
        binding.footerBinding.addressBookText.setText(s);
        s = StringUtils.formatSizeOrDefault(storageUsage.videoBytes, null);
        binding.footerBinding.videoText.setText(s);
        s = StringUtils.formatSizeOrDefault(storageUsage.photoBytes, null);
        binding.footerBinding.photoText.setText(s);
        s = StringUtils.formatSizeOrDefault(storageUsage.extraBytes, null);
        binding.footerBinding.trashText.setText(s);
        s = StringUtils.formatSizeOrDefault(storageUsage.otherBytes, null);
        binding.footerBinding.otherText.setText(s);
        String capacityText = getString(R.string.max_storage, String.valueOf(maxStorageGb));
        binding.footerBinding.capacityText.setText(capacityText);
        binding.footerBinding.storageChart.setData(storageUsage);
        binding.footerBinding.storageChart.invalidate();
    }

    /**
     * Listener for message dialogs created with this fragment. The default and type-3 buttons
     * close the activity. The type-1 action restarts the load for any action id, which the token
     * error dialog with request id 1 relies on.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                finishActivity();
            }

            @Override
            public void onType1(int actionId, Bundle extras) {

                switch (actionId) {
                    default:
                        // リトライ
                        startRefresh(0, false);
                        return;
                }
            }

            @Override
            public void onType3() {
                finishActivity();
            }
        };
    }

    /**
     * Only request code 0 with a non-null intent starts an activity. If starting it throws, for
     * example because no app handles the intent, the error is logged and a short toast shows
     * error_mail_notfound.
     */
    @Override
    public AppActionDialog.ActionListener getActionListener() {
        return new AppActionDialog.ActionListener() {
            @Override
            public void onCancelled(int errorId) {

            }

            @Override
            public void onResult(int requestCode, Intent data) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (requestCode == 0 && data != null) {
                    try {
                        startActivityForResult(data, requestCode);
                    } catch (Throwable t) {
                        Logger.trace(t);
                        Toast.makeText(requireContext(), R.string.error_mail_notfound, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Does nothing unless the deposit nav is selected. It records the screen view again when data
     * has already loaded, and runs a refresh that onDataChanged deferred.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isDepositTabSelected()) {
            return;
        }
        if (backupStatus != null) {
            showContractMessage();
        }
        // isSubTabSelected makes the same check as the guard above, so a set flag always triggers
        // the refresh here.
        if (refreshPaused && isSubTabSelected()) {
            refreshPaused = false;
            startRefresh(0, false);
        }
    }

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {

    }

    /**
     * The local copy of binding keeps the null check and the setRefreshing call on the same object
     * even if onDestroyView clears the field in between. It stops the pull-to-refresh spinner
     * before the base class closes its progress view.
     */
    @Override
    public synchronized void dismissSafely() {
        MainScreenBinding3 bind = binding;
        if (bind != null) {
            bind.swipeRefresh.setRefreshing(false);
        }
        super.dismissSafely();
    }

    /**
     * True when TopActivity's deposit nav is selected. The cast assumes the host is a TopActivity
     * and throws for any other host.
     */
    private boolean isDepositTabSelected() {
        final TopActivity activity = (TopActivity) getActivity();
        return activity != null && activity.isNavSelected(TopActivity.NavType.deposit);
    }

    /**
     * Checks only that TopActivity's screen is resumed, not which tab is shown.
     */
    private boolean isMainTabSelected() {
        final TopActivity activity = (TopActivity) getActivity();
        return activity != null && activity.isScreenResumed();
    }

    /**
     * Makes the same check as isDepositTabSelected.
     */
    private boolean isSubTabSelected() {
        final TopActivity activity = (TopActivity) getActivity();
        return activity != null && activity.isNavSelected(TopActivity.NavType.deposit);
    }

    /**
     * Applies the onResume checks again: screen-view tracking and any deferred refresh.
     */
    public void onResumeRefresh() {

        onResume();
    }

    /**
     * Runs once the host activity exists. It sets the toolbar and the placeholder text for used
     * storage, builds the rows, starts the first refresh and draws the default footer. Rows are
     * built before the refresh so the chain's redraw finds them in the maps. Without a binding,
     * nothing starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (binding == null) {
            return;
        }
        setupToolbarTitle();
        binding.footerBinding.usedText.setText(R.string.storage_info);
        if (cloudHelper == null) {
            cloudHelper = DeviceInfo.create(requireContext());
        }
        setupTargetViews();
        startRefresh(0, false);
        updateStorageViews();
    }

    /**
     * Only the listed module types lead to a refresh; every other type returns at once. isUpload
     * is not read.
     */
    @Override
    public void onDataChanged(ModuleType type, Boolean isUpload) {
        boolean isChanged = true;

        switch (type) {
            case ADDRESS_BOOK:
            case IMAGE:
            case VIDEO:
            case CALENDAR:
            case MAIL:
            case SMS:
            case ID_PASSWORD:
                break;
            default:
                isChanged = false;
                break;
        }

        if (!isChanged) {
            return;
        }
        // Refreshes right away only when both the main tab and the deposit nav are selected.
        // Otherwise it sets refreshPaused, which onResume consumes once the sub tab is selected.
        boolean isMain = isMainTabSelected();
        boolean isSub = isDepositTabSelected();

        if (isMain && isSub) {
            Logger.info("refresh start");
            startRefresh(0, false);
        } else {
            Logger.info("refresh pause");
            refreshPaused = true;
        }
    }

    /**
     * Sets the deposit title and hides the back and refresh buttons; there is no toolbar when
     * getToolbar returns null.
     */
    private void setupToolbarTitle() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(R.string.su_nav_deposit);
        toolbar.setBackButtonVisible(false);
        toolbar.setRefreshButtonVisible(false);
    }

    /**
     * Builds the analytics category for clicks from the member flag that is passed in.
     */
    private String buildClickLabel(boolean smartPass) {
        return smartPass
                ? "【Click】データのお預かり状況＿スマパス会員"
                : "【Click】データのお預かり状況＿スマパス非会員";
    }

    /**
     * Builds the screen-view label, used by showContractMessage and by the join dialog.
     */
    private String getStatusLabel() {
        return smartPassMember
                ? "データのお預かり状況＿スマパス会員"
                : "データのお預かり状況＿スマパス非会員";
    }

    private void onLabelClick(View view) {
        onCountClick();
    }

    /**
     * Pull-to-refresh entry point. The spinner it starts is stopped in dismissSafely when the
     * chain ends or fails.
     */
    private void refreshData() {
        startRefresh(0, false);
    }

    private void onOtherDeviceClick(View view) {
        openOtherDeviceScreen();
    }

    private void onAdditionalStorageClick(View view) {
        joinSmartPassOrAddStorage();
    }

    private void onReduceStorageClick(View view) {
        reduceStorage();
    }

    private void onDeleteDepositClick(View view) {
        deleteDeposit();
    }

    private void onToggleDetailsClick(View view) {
        toggleDetails();
    }

    private void onUnnecessaryMediaClick(View view) {
        openUnnecessaryMedia();
    }

    /**
     * Receives the token callback. On success, the action picks the next step. On failure,
     * AlmlErrorInfo turns the error code and map into a dialog with request id 1 when it reports
     * an error and a fragment manager is available. The progress view is closed whether or not a
     * dialog was shown. The token itself is logged only as a mask.
     */
    private void onTokenResult(int action, int errorCode, String token, String osVersion, Map map) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Logger.info("ALML:トークン取得:" + errorCode);
        Logger.info("ALML:トークン:" + (token == null ? "null" : "****"));
        Logger.info("ALML:osVersion:" + Build.VERSION.RELEASE);
        // エラー発生チェック
        if (errorCode == 0) { // エラー無し
            if (action == 0) {
                startContractLoad(token);
            } else if (action == 1) {
                finishTokenRequest(token);
            }
        } else {
            // エラーダイアログ表示
            AlmlErrorInfo info = new AlmlErrorInfo(
                    requireContext(),
                    1,
                    errorCode, map);
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (info.hasAnyError() && activeManagerSafely != null) {
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                        activity, info, this, 1);
                dialog.show(activeManagerSafely);
            }
            dismissSafely();
        }
    }

    /**
     * Worker-thread step that follows loadOtherDeviceFlag. The inner
     * MultiDeviceUtils.getDeviceInfo call queries with the token, this device's IMEI and the file
     * types of the other-device targets. The outer overload takes that result and the same id, and
     * its result becomes deviceInfo. Success posts the final redraw.
     */
    private void loadDeviceInfo(String token) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            DeviceInfo info = DeviceInfo.create(activity);
            String uuid = info.getImei();
            deviceInfo = MultiDeviceUtils.getDeviceInfo(MultiDeviceUtils.getDeviceInfo(activity, token,
                    uuid, BackupTarget.targetsToFileTypes(BackupTarget.valuesOfCloudStatusOther())), uuid);
            runOnUiThreadSafely(this::updateViewsIfActive);
        } catch (Throwable t) {
            Logger.error(t);
            runOnUiThreadSafely(this::dismissSafely);
            final FragmentActivity ctx = getActivity();
            if (ctx == null) {
                return;
            }
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely == null) {
                return;
            }
            TalriNoApiResponse response = t instanceof ApiException ? ((ApiException) t).getResponse() : null;
            HttpRequestException ex = t instanceof HttpRequestException ? (HttpRequestException) t : null;
            ErrorDialog.newResponseOrErrorDialog(ctx, response, ex, this, 0).show(activeManagerSafely);
        }
    }

    /**
     * Skips the redraw when the fragment was detached while the worker ran.
     */
    private void updateViewsIfActive() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        updateAllViews();
    }

    /**
     * dismissSafely runs first to end the progress view. updateAllTargetInfo must run before
     * updateBackupStatus because it sets maxStorageGb, which updateStorageViews then prints.
     */
    private void updateAllViews() {
        Logger.clear();
        dismissSafely();
        updateOtherDeviceVisibility();
        updateAllTargetInfo();
        updateBackupStatus();
    }

    /**
     * The requests are synchronous, so each step of the chain runs on its own new thread.
     */
    private void startDeviceLoad(String token) {
        new Thread(() -> loadDeviceInfo(token)).start();
    }

    /**
     * Worker-thread step that follows the ID/password list. isOtherDevice fills helper as an out
     * parameter. That helper becomes cloudHelper, or a new one is created when none is returned,
     * before the device info load starts. Errors close the progress view and show a dialog, which
     * stops the chain.
     */
    private void loadOtherDeviceFlag(String token) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            AtomicReference<DeviceInfo> helper = new AtomicReference<>(null);
            isOtherDevice = MultiDeviceUtils.isOtherDevice(activity, token, helper);
            final FragmentActivity inactivity = getActivity();
            if (inactivity == null) {
                return;
            }
            final DeviceInfo deviceInfo = helper.get();
            cloudHelper = deviceInfo == null ? DeviceInfo.create(inactivity) : deviceInfo;
            startDeviceLoad(token);
        } catch (Throwable t) {
            Logger.error(t);
            final FragmentActivity ctx = getActivity();
            if (ctx == null) {
                return;
            }
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely == null) {
                return;
            }
            TalriNoApiResponse response = t instanceof ApiException ? ((ApiException) t).getResponse() : null;
            HttpRequestException ex = t instanceof HttpRequestException ? (HttpRequestException) t : null;
            runOnUiThreadSafely(this::dismissSafely);
            ErrorDialog.newResponseOrErrorDialog(ctx, response, ex, this, 0).show(activeManagerSafely);
        }
    }

    private void startOtherDeviceLoad(String token) {
        new Thread(()-> loadOtherDeviceFlag(token)).start();
    }

    /**
     * First worker-thread step. On success it stores the response, records the screen view on the
     * first load, hands the contract status to TopActivity and saves the account id, then posts
     * onContractStatusLoaded. A retryable response restarts the chain with retry set. Other
     * failures show a dialog. Failure paths that get past the activity checks end in
     * dismissSafely, while the success and retry paths return before it.
     */
    private void loadContractStatus(String token) {
        final Context activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        try {
            BackupGetContractStatusResponse response = new BackupGetContractStatusSynchronousRequest(
                    token, prefs.getSocketTimeout()).run();

            if (getActivity() == null) {
                return;
            }
            // The screen view is tracked here only on the first successful load; after that, onResume
            // tracks it once backupStatus is set.
            if (response != null && response.isSuccess()) {
                if (backupStatus == null) {
                    smartPassMember = response.getResponse().isSmartPassMember();
                    showContractMessage();
                }
                backupStatus = response.getResponse();
                String id = backupStatus.getAuId();
                String smartPass = backupStatus.getSpassStatusString();
                Logger.info("auId : " + id);
                Logger.info("res = " + backupStatus);

                AuContractStatus status = new AuContractStatus(backupStatus);
                Logger.info("pattern = " + status.getPattern().name());

                if (activity instanceof TopActivity) {
                    TopActivity topActivity = (TopActivity) activity;
                    topActivity.setAuContract(status);
                }

                // The comparison must come before setHashId. Saving first would make the check
                // always match, and backup data stored for the previous id would be kept.
                boolean isChange = !prefs.isAuIdMatchingHashId(id);
                if (isChange) {
                    Logger.info("auId change");
                    prefs.clearAllBackupData();
                }
                prefs.setHashId(id);

                // A fallback status turns off every auto-backup target and leaves the stored
                // member status unchanged.
                if (status.isFallback()) {
                    prefs.setAllAutoBackupTargets(false);
                } else {
                    prefs.setSmartPassMember(smartPass);
                }

                // next
                runOnUiThreadSafely(() -> onContractStatusLoaded(context, token));
                return;
            }

            // リトライが必要なエラーか
            boolean isRetryable = ErrorDialog.isRetryableResponse(response);
            if (isRetryable) {
                runOnUiThreadSafely(this::retryRefreshAfterContract);
                return;
            }

            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely != null) {
                // エラーダイアログ表示
                ErrorDialog.newResponseDialog(context, response, this, 0).show(activeManagerSafely);
            }

        } catch (HttpRequestException t) {
            Logger.error(t);
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely != null) {
                // エラーダイアログ表示
                ErrorDialog.newExceptionDialog(context, t, this, 0).show(activeManagerSafely);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }

        runOnUiThreadSafely(this::dismissSafely);
    }

    /**
     * UI-thread step after a successful contract load. PATTERN_C and PATTERN_D show the join
     * dialog and stop the chain there, so notifications, lists and rows are not loaded. Otherwise
     * it shows logoImage only if the banner image is cached, shows labelThree for members, and
     * starts the notification and ID/password loads in parallel.
     */
    private void onContractStatusLoaded(Context context, String token) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AuContractStatus status = new AuContractStatus(backupStatus);
        AuContractStatus.AccountPattern pattern = status.getPattern();
        boolean isAllStop =
                pattern == AuContractStatus.AccountPattern.PATTERN_C
                        || pattern == AuContractStatus.AccountPattern.PATTERN_D;
        if (isAllStop) {
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely == null) {
                return;
            }
            SmartPassJoinFragment.newInstance(false, getStatusLabel()).show(activeManagerSafely, TAG);
            return;
        }

        if (binding != null) {
            smartPassMember = backupStatus.isSmartPassMember();
            boolean loadBanner = loadBanner(context);
            binding.logoImage.setVisibility(loadBanner ? View.VISIBLE : View.GONE);
            binding.labelThree.setVisibility(smartPassMember ? View.VISIBLE : View.GONE);
        }
        startNotificationLoad(token);
        startIdPwLoad(token);
    }

    /**
     * Restarts from the token request with retry set after a retryable contract response.
     */
    private void retryRefreshAfterContract() {
        startRefresh(0, true);
    }

    /**
     * Next step after the ID/password list has been stored.
     */
    private void onIdPwListLoaded(String token) {
        startOtherDeviceLoad(token);
    }

    /**
     * Restarts from the token request with retry set after a retryable ID/password response.
     */
    private void retryRefreshAfterIdPw() {
        startRefresh(0, true);
    }

    /**
     * Worker-thread step. Success stores the list and moves on to the other-device flag. A
     * retryable response restarts the chain. Other responses and HTTP errors close the progress
     * view and show a dialog. Any other Throwable only closes the progress view, which ends the
     * chain and leaves the rows as they were.
     */
    private void loadIdPwList(String token) {
        Context context = getActivity();
        if (context == null || !isAdded()) {
            return;
        }
        try {
            WelsavioPreferences prefs = WelsavioPreferences.getInstance(context.getApplicationContext());
            IdPwListResponse response = new IdPwListSynchronousRequest(
                    token, prefs.getSocketTimeout()).run();
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (response != null && response.isSuccess()) {
                idPwList = response;
                Logger.info("success");
                runOnUiThreadSafely(() -> onIdPwListLoaded(token));
                return;
            }

            Logger.info("fail");

            // リトライが必要なエラーか
            boolean isRetryable = ErrorDialog.isRetryableResponse(response);
            if (isRetryable) {
                runOnUiThreadSafely(this::retryRefreshAfterIdPw);
                return;
            }

            runOnUiThreadSafely(this::dismissSafely);
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely == null) {
                return;
            }
            // エラーダイアログ表示
            ErrorDialog.newResponseDialog(activity, response, this, 0).show(activeManagerSafely);
        } catch (HttpRequestException t) {
            Logger.error(t);
            runOnUiThreadSafely(this::dismissSafely);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            final FragmentManager activeManagerSafely = getFragmentManagerSafely();
            if (activeManagerSafely == null) {
                return;
            }
            // エラーダイアログ表示
            ErrorDialog.newExceptionDialog(activity, t, this, 0).show(activeManagerSafely);
        } catch (Throwable t) {
            Logger.error(t);
            runOnUiThreadSafely(this::dismissSafely);
        }
    }

    /**
     * Shows the progress view again before the contract thread starts. The thread writes
     * backupStatus, which the UI reads only after later steps post back.
     */
    private void startContractLoad(String token) {
        showViewSafely();
        new Thread(() -> loadContractStatus(token)).start();
    }

    /**
     * The action 1 path ends here and closes the progress view only while an activity is attached.
     */
    private void finishTokenRequest(String token) {
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
    }

    /**
     * Clears the previous list before the new request starts.
     */
    private void startIdPwLoad(String token) {
        idPwList = null;
        new Thread(() -> loadIdPwList(token)).start();
    }

    private void startNotificationLoad(String token) {
        new Thread(() -> loadNotificationInfo(token)).start();
    }

    /**
     * Builds a picker from the response's notification list and passes it to updateLogo.
     */
    private void showNotificationInfo(GetNotificationInfoResponse response) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        updateLogo(new NotificationPicker(activity, response.getResponse().getNotificationList()));
    }

    /**
     * Runs in parallel with the ID/password chain. A failure or an unsuccessful response is only
     * logged; there is no dialog and no dismissSafely, so the placeholder keeps its last state.
     */
    private void loadNotificationInfo(String token) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        try {
            GetNotificationInfoResponse response = new GetNotificationInfoSynchronousRequest(
                    token, preferences.getSocketTimeout()).run();

            if (getActivity() == null) {
                return;
            }
            if (response != null && response.isSuccess()) {
                runOnUiThreadSafely(() -> showNotificationInfo(response));
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Records the screen view under the member or the non-member label.
     */
    private void showContractMessage() {
        String label = getStatusLabel();
        AnalyticsTracker.trackScreenView(label);
    }

    /**
     * Picks the banner entry whose user status matches the member flag. When several entries
     * match, the last one wins because the loop does not stop. The image is read only from a cache
     * file named after the URL's last path segment; for example, segments img and top.png give
     * bannerCache/top.png. Nothing is downloaded here. Returns true only when that file exists and
     * is read without throwing, and the caller hides logoImage otherwise.
     */
    private boolean loadBanner(Context context) {
        if (context == null) {
            return false;
        }
        MainScreenBinding3 viewBinding = binding;
        if (viewBinding == null) {
            return false;
        }
        WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);
        List banners = preferences.getBanners();

        String imageUrl = null;
        for (int i = 0; i < banners.size(); i++) {
            String status = ((AppConfig) banners.get(i)).getUserStatus();
            if (smartPassMember && status.equals("smartpassMember")) {
                imageUrl = ((AppConfig) banners.get(i)).getBackgroundImageUrl();
            } else if (!smartPassMember && status.equals("noSmartpassMember")) {
                imageUrl = ((AppConfig) banners.get(i)).getBackgroundImageUrl();
            }
        }

        if (!StringUtils.isNullOrEmpty(imageUrl)) {
            File cacheDir = new File(context.getCacheDir(), "bannerCache");
            List<String> pathSegments = Uri.parse(imageUrl).getPathSegments();
            if (pathSegments.isEmpty()) {
                return  false;
            }
            File cacheFile = new File(cacheDir, pathSegments.get(pathSegments.size() - 1));
            if (cacheFile.exists()) {
                try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(cacheFile))) {
                    viewBinding.logoImage.setImageBitmap(BitmapFactory.decodeStream(stream));
                    viewBinding.logoImage.setOnTouchListener(
                            (view, motionEvent) -> onBannerTouch(view, motionEvent));
                    return true;
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }

        // The touch tint is attached even when no image was set. The empty-path return above skips
        // it.
        viewBinding.logoImage.setOnTouchListener(
                (view, motionEvent) -> onBannerTouch(view, motionEvent));
        return false;
    }

    /**
     * Trash rows are made non-clickable and the other rows get the shared listener. A row without
     * its layout root is logged with a stack trace and left unchanged.
     */
    private void setupItemClick(BackupTarget target, BRInfo info, StoreTargetSelectItemView item, boolean isTrash) {
        View layoutItemRoot = item.getLayoutItemRoot();
        if (layoutItemRoot == null) {
            Logger.warn(new Throwable(), "layoutItemRoot null: view=" + item);
            return;
        }
        if (isTrash) {
            layoutItemRoot.setClickable(false);
        } else {
            layoutItemRoot.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Logs the count-click event under the member or the non-member category.
     */
    private void onCountClick() {
        AnalyticsTracker.trackEvent(buildClickLabel(smartPassMember), "【お預かり件数】", null);
    }

    /**
     * Opens the reduce-storage page from the settings URL. The click is tracked even when opening
     * throws, and always under the member label.
     */
    void reduceStorage() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            String url = SettingsHolder.getInstance().getUrl("reduce_storage_for_smartpass_member");
            StorageUtils.openCustomTab(activity, url);
        } catch (Throwable t) {
            Logger.error(t);
        }
        AnalyticsTracker.trackEvent("【Click】データのお預かり状況＿スマパス会員",
                "【追加した容量を減らす場合はこちら】", null);
    }

    /**
     * Members get the additional-storage page and others the join page. The event is tracked only
     * after the page has opened without an exception.
     */
    void joinSmartPassOrAddStorage() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            if (smartPassMember) {
                // au スマートパスに加入済みの会員
                String url = SettingsHolder.getInstance().getUrl("additional_storage");
                StorageUtils.openCustomTab(activity, url);
                AnalyticsTracker.trackEvent("【Click】データのお預かり状況＿スマパス会員",
                        "【容量の追加購入】", null);
            } else {
                // au スマートパスに未加入の会員
                String url = SettingsHolder.getInstance().getUrl("join_smartpass_member");
                StorageUtils.openCustomTab(activity, url);
                AnalyticsTracker.trackEvent("【Click】データのお預かり状況＿スマパス非会員",
                        "【auスマートパス加入】", null);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Flips the details container and swaps the label and arrow icon. The click is tracked only
     * when the container is expanded.
     */
    void toggleDetails() {
        MainScreenBinding3 viewBinding = binding;
        if (viewBinding == null) {
            return;
        }
        if (viewBinding.footerBinding.detailsContainer.getVisibility() == View.VISIBLE) {
            binding.footerBinding.detailsContainer.setVisibility(View.GONE);
            binding.footerBinding.toggleLabel.setText(R.string.show_details);
            binding.footerBinding.toggleIcon.setImageResource(R.drawable.top_refresh_arrow_down);
        } else {
            binding.footerBinding.detailsContainer.setVisibility(View.VISIBLE);
            binding.footerBinding.toggleLabel.setText(R.string.close_details);
            binding.footerBinding.toggleIcon.setImageResource(R.drawable.top_refresh_arrow_up);
            String label = buildClickLabel(smartPassMember);
            AnalyticsTracker.trackEvent(label, "【利用容量】詳細を表示する", null);
        }
    }

    /**
     * Tracks the click with the extra value 下部, then opens the delete screen.
     */
    void deleteDeposit() {
        String label = buildClickLabel(smartPassMember);
        AnalyticsTracker.trackEvent(label, "【お預かりデータを削除する】", "下部");
        openDepositDeleteScreen();
    }

    /**
     * Tracks the click even when there is no activity to open the screen from.
     */
    public void openUnnecessaryMedia() {
        String label = "【Click】お預かりデータ一覧";
        String action = "【整理対象への導線】";
        AnalyticsTracker.trackEvent(label, action, null);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = UnnecessaryMediaActivity.createIntent(activity, null);
            startActivitySafely(intent);
        }
    }

    /**
     * Opens the device selection screen, then tracks the click under the member or the non-member
     * category.
     */
    void openOtherDeviceScreen() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = DataDepositConfirmSelectDeviceActivity.createIntent(activity);
        startActivitySafely(intent);
        String label = buildClickLabel(smartPassMember);
        AnalyticsTracker.trackEvent(label, "【その他の機種のデータを確認する】", null);
    }

    /**
     * The updater is created before super.onCreate, with an action string made unique per instance
     * by hashCode. If there is no activity yet, none is created, and onDestroy then has nothing to
     * unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        String updateAction = TAG + hashCode();
        if (activity != null) {
            refreshReceiver = new FragmentViewUpdater(this, activity, updateAction);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires every click target and creates the chart data. storageUsage has to exist before
     * updateBackupStatus, which only runs after the view is created.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        binding = MainScreenBinding3.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(binding.headerBinding.getRoot(), null));
        binding.swipeRefresh.setColorSchemeResources(R.color.easyBackupColor0);
        binding.swipeRefresh.setOnRefreshListener(this::refreshData);
        binding.labelTwo.setOnClickListener(this::onOtherDeviceClick);
        binding.logoImage.setOnClickListener(this::onAdditionalStorageClick);
        binding.labelThree.setOnClickListener(this::onReduceStorageClick);
        binding.labelFour.setOnClickListener(this::onDeleteDepositClick);
        binding.footerBinding.toggleButton.setOnClickListener(this::onToggleDetailsClick);
        binding.placeholderBinding.getRoot().setOnClickListener(this::onUnnecessaryMediaClick);
        storageUsage = new BarChartData();
        return binding.getRoot();
    }

    /**
     * Unregisters the updater only while the activity is still reachable.
     */
    @Override
    public void onDestroy() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentViewUpdater updater = refreshReceiver;
            if (updater != null) {
                updater.unregister(activity);
            }
        }
        super.onDestroy();
    }

    /**
     * Clearing the maps lets setupTargetViews rebuild the rows on the next view, since its guard
     * checks the main map.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        mainTargetViews.clear();
        trashTargetViews.clear();
        subTargetViews.clear();
    }

    @Override
    public void onAuIdChanged() {

    }

    /**
     * Dims the banner while it is pressed by laying a light translucent white tint over it, and
     * removes the tint on release or cancel. Returning false lets the view go on to handle the
     * click, which opens the storage page.
     */
    private static boolean onBannerTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ImageView) view).setColorFilter(Color.argb(40, 255, 255, 255));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((ImageView) view).setColorFilter(null);
                break;
        }
        return false;
    }
}
