/*
 * Lists the user's backup data held on the server, one row per target, and deletes that data from
 * the server. Loading is a chain of steps. A token request comes first, then a contract-status
 * check, a mail file search and a backup status read. Trashed photos and videos may be paged
 * through next, and a multi-device data-type lookup comes last. Each blocking request runs on its
 * own thread and posts its result back through runOnUiThreadSafely. The fields backupStatus,
 * fileSearchResult, photoInfo, videoInfo and hasMailBackup carry results from one step to the
 * next, and updateTargetInfo turns them into per-target sizes and item rows. Deleting reuses the
 * token step with MODE_FINISH, then removes target backups, other-device histories, leftover
 * app-settings backups and mail files in turn, and ends in a completion or failure dialog.
 */
package app.backupdelete;

import app.ui.binding.SectionScrollBinding;
import app.ui.binding.StoreTargetItemBinding2;

import app.backup.modules.ModuleType;

import api.ApiException;

import app.talrino.AppActionDialog;
import app.talrino.ButtonDialogFragment;
import app.talrino.ErrorDialog;

import app.sms.backup.CmailSupport;

import adapter.AddressBookFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.activities.datamove.TargetSelectFragment;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.BaseHistoryPage;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceHistoryFragment;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.file.FileDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fills the target-selection screen inherited from TargetSelectFragment with the cloud-delete
 * targets, and acts as the callback holder for its own message, action and button dialogs. Because
 * of that, each dialog can route its result back here through a request code.
 */
public class BackupDeleteFragment extends TargetSelectFragment<StoreTargetSelectItemView> implements
        MessageDialogFragment3.CallbackProvider,
        AppActionDialog.ActionListenerProvider,
        ButtonDialogFragment.ListenerHolder {

    /**
     * Used as the fragment tag when showing the smart-pass join dialog and the device-history
     * picker.
     */
    public static final String TAG = "E";

    /**
     * Null before onCreateView and after onDestroyView; callbacks that touch views check it and
     * return early when it is null.
     */
    @Nullable
    SectionScrollBinding binding = null;
    /**
     * True from the moment a MODE_FINISH token request starts until a delete handler or a failed
     * token request clears it; onBackKeyPressed reads it from the UI thread while worker threads
     * run.
     */
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * The three modes are token-step modes and also dialog request codes. MAIN loads the screen or
     * marks the delete confirmation, SUB runs the file search or marks the completion dialog, and
     * FINISH runs the deletion or marks the failure dialog.
     */
    private final int MODE_MAIN = 0;
    private final int MODE_SUB = 1;
    private final int MODE_FINISH = 2;

    /**
     * Set on the UI thread once the status request succeeds, read by showDeleteTargets, and reset
     * to null each time a status request starts.
     */
    private BackupStatusResponse backupStatus;
    /**
     * Stays null unless the latest search succeeded with a non-null file list; the size total in
     * updateTargetInfo and the mail deletion in deleteTargets both read it.
     */
    private FileSearchResponse fileSearchResult;
    /**
     * Set by updateTargetInfo from the device's own mail backup size; while false, deleteTargets
     * sends no backup delete request for MAIL and only deletes the searched mail files.
     */
    private boolean hasMailBackup = false;

    /**
     * Running count and byte totals of trashed photos and videos. They are created when the status
     * reports trash bytes, filled page by page in loadMediaPage and subtracted from the IMAGE and
     * VIDEO rows; both are null when there is no trash.
     */
    private BRInfo photoInfo = null;
    private BRInfo videoInfo = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Hands the layout sections to the base class's Views holder, which the inherited toolbar
        // and list code then use to place and show items.
        this.binding = SectionScrollBinding.inflate(inflater, container, false);
        setToolbarHolder(new Views(binding.footerSection.getRootLayout(), binding.bottomLayout,
                binding.scrollView, binding.chartSection.getRootLayout(),
                binding.firstSection, binding.infoSection.getRootLayout(),
                binding.secondSection, binding.middleLayout,
                binding.topSection.getRootLayout(), binding.hintText, binding.totalText,
                binding.titleText, binding.listLayout));

        binding.getRootLayout().setFocusableInTouchMode(true);
        // The click targets do not follow the view names. subtitleText opens the contacts screen,
        // labelText the data-move screen, valueText the password info, footerText the trash box
        // and titleText the delete confirmation.
        binding.subtitleText.setOnClickListener(this::onAccountDeleteClick);
        binding.labelText.setOnClickListener(this::onDataMoveClick);
        binding.valueText.setOnClickListener(this::onPasswordInfoClick);
        binding.footerText.setOnClickListener(this::onTrashClick);
        binding.titleText.setOnClickListener(this::onDeleteClick);
        return binding.getRootLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets loadItems, setupCheckboxes and getScreenName notice that the
        // view is gone when a late callback reaches them.
        this.binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: toolbar, accordion and checkboxes are set up, and the screen is marked
        // not ready, before loading starts, so the list cannot be used until updateTargetInfo
        // calls setReady(true).
        setupDeleteToolbar();
        setupAccordion(false);
        setupCheckboxes();
        setReady(false);
        onStartLoading();
    }

    @Override
    protected void setupCheckboxes() {
        // After the base class has built its checkboxes, the three section headers get their
        // titles; with no view present only the base work is done.
        super.setupCheckboxes();

        if (binding == null) {
            return;
        }

        binding.chartSection.getRootLayout().setName(R.string.store_target_chart_title);
        binding.infoSection.getRootLayout().setName(R.string.store_target_info_title);
        binding.topSection.getRootLayout().setName(R.string.store_target_top_title);
    }

    @Override
    protected void loadItems() {
        // Starts the loading chain with a fresh (non-cached) token in MODE_MAIN.
        if (binding == null) {
            return;
        }

        showResult(false, MODE_MAIN);

        // The password-info link shows only when IdPwSyncService reports a supported OS and that
        // it has been initialized; getScreenName reads this visibility later.
        binding.valueText.setVisibility(
                IdPwSyncService.isSupportedOs() && !IdPwSyncService.isNotInitialized()
                        ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the click, then opens the contacts screen; it does nothing without an attached context.
     */
    void openAccountDelete() {
        AnalyticsTracker.trackEvent("【Click】お預かりデータ削除",
                "【アドレス帳の削除はこちら】", null);
        Context context = getContext();
        if (context == null) {
            return;
        }
        AddressBookFragment.startContactsScreen(context);
    }

    private void onAccountDeleteClick(View v) {
        openAccountDelete();
    }

    /**
     * Opens the data-move tab screen with no preset arguments; it is skipped when the fragment has
     * no activity.
     */
    void openDataMove() {
        AnalyticsTracker.trackEvent("【Click】お預かりデータ削除",
                "【写真・動画を選んで削除する場合はこちら】", null);
        FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }

        startActivitySafely(DataMoveTabFragment.createIntent(fa, null, null));
    }

    private void onDataMoveClick(View v) {
        openDataMove();
    }

    /**
     * Goes back to TopActivity with the TRANS_ID_PW extra set. CLEAR_TOP reuses an existing
     * TopActivity in the task rather than stacking a new one.
     */
    void openPasswordInfo() {
        AnalyticsTracker.trackEvent("【Click】お預かりデータ削除",
                "【パスワード情報を削除するには】", null);
        FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }

        final Intent intent = new Intent(fa, TopActivity.class);
        intent.putExtra("TRANS_ID_PW", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(intent);
    }

    private void onPasswordInfoClick(View v) {
        openPasswordInfo();
    }

    /**
     * Starts the trash-box variant of the data-move screen, only while an activity is attached.
     */
    void openTrashBox() {
        AnalyticsTracker.trackEvent("【Click】お預かりデータ削除",
                "【ごみ箱の確認及び削除はこちら】", null);

        final Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(DataMoveTabFragment.createTrashIntent(activity));
        }
    }

    private void onTrashClick(View v) {
        openTrashBox();
    }

    /**
     * Asks before deleting. MODE_MAIN is the request code, so a "yes" reaches
     * getCallback().onPositive and starts the MODE_FINISH token request.
     */
    void showDeleteConfirm() {
        AnalyticsTracker.trackEvent("【Click】お預かりデータ削除",
                "【削除する】", null);
        final FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) {
            return;
        }
        final MessageDialogFragment3 dialog = MessageDialogFragment3.newTitledInstance(
                R.string.message_backup_delete_confirm_title,
                R.string.message_backup_delete_confirm_message,
                R.string.common_yes, R.string.common_cancel,
                this, MODE_MAIN);
        dialog.show(fm, MessageDialogFragment3.TAG);
        AnalyticsTracker.trackScreenView("お預かりデータ削除確認アラート");
    }

    /**
     * Two analytics events are sent per tap: this one and the one inside showDeleteConfirm.
     */
    private void onDeleteClick(View v) {
        AnalyticsTracker.trackEvent("【Click】削除する",
                "【削除する】", null);
        showDeleteConfirm();
    }

    /**
     * Receives the choice from the device-history picker that onTextButtonClicked opens. On
     * confirm it ticks the chosen target's row and its select-all state, then redraws the list.
     */
    @Override
    public ButtonDialogFragment.ButtonListener getButtonListener() {
        return new ButtonDialogFragment.ButtonListener() {
            @Override
            public void onNegative() {
                AnalyticsTracker.trackEvent("【Click】お預かりデータ削除＿キャンセル",
                        "【キャンセル】", null);
            }

            @Override
            public void onPositive(int requestCode, Object item) {
                BackupTarget target = null;
                AnalyticsTracker.trackEvent("【Click】お預かりデータ削除＿決定",
                        "【決定】", null);
                if (getActivity() == null) {
                    return;
                }
                // requestCode には対象の ordinal が入っている
                for (BackupTarget value : BackupTarget.values()) {
                    if (value.ordinal() == requestCode) {
                        target = value;
                        break;
                    }
                }
                if (target == null) {
                    DebugLog.error(new Throwable("Unknown requestCode=" + requestCode));
                    return;
                }
                DebugLog.debug("requestCode=" + requestCode + " target=" + target);
                // The target may sit in either the main list or the other-device list, so
                // mainItems is checked first and otherItems second; a target found in neither is
                // ignored.
                StoreTargetSelectItemView view = (StoreTargetSelectItemView) mainItems.get(target);
                if (view == null) {
                    view = (StoreTargetSelectItemView) otherItems.get(target);
                }
                if (view != null) {
                    view.setCheckBox(true);
                    setAllChecked(target, true, false);
                    refreshViews();
                }
            }
        };
    }

    /**
     * Handles the dialogs that pass this fragment as their callback. The request code chooses the
     * next step: the confirm dialog starts the deletion, the completion dialog closes the activity
     * and the failure dialog reloads the screen.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int requestCode, @Nullable Bundle options) {
                AnalyticsTracker.trackEvent("【Click】お預かりデータ削除確認アラート",
                        "【はい】", null);
                if (getActivity() == null) {
                    return;
                }

                if (requestCode == MODE_MAIN) {
                    // A fresh token is requested in MODE_FINISH; handleTokenResult then calls
                    // startDeleteProcess, and showResult sets isProcessing first.
                    showResult(false, MODE_FINISH);
                } else if (requestCode == MODE_SUB) {
                    finishActivity();
                } else if (requestCode == MODE_FINISH) {
                    onStartLoading();
                }
            }

            @Override
            public void onNegative(int requestCode, @Nullable Bundle options) {
                AnalyticsTracker.trackEvent("【Click】お預かりデータ削除確認アラート",
                        "【いいえ】", null);
            }

            @Override
            public void onNeutral(int requestCode, @Nullable Bundle options) {

            }

            @Override
            public void onDialogCancelled(int requestCode, @Nullable Bundle options) {

            }
        };
    }

    /**
     * Handles results from AppActionDialog. Only request code 0 with a non-null intent is acted
     * on, by launching that intent for a result.
     */
    @Override
    public AppActionDialog.ActionListener getActionListener() {
        return new AppActionDialog.ActionListener() {
            @Override
            public void onResult(int requestCode, @Nullable Intent data) {
                FragmentActivity fa = getActivity();
                if (fa == null || data == null) {
                    return;
                }
                if (requestCode == 0) {
                    try {
                        startActivityForResult(data, requestCode);
                    } catch (Throwable e) {
                        DebugLog.error(e);
                        Toast.makeText(fa, R.string.error_no_app, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(int requestCode) {

            }
        };
    }

    /**
     * Every list on this screen is built from the cloud-delete target set; updateTargetInfo and
     * startDeleteProcess iterate over it.
     */
    @NonNull
    @Override
    protected BackupTarget[] getTargets() {
        return BackupTarget.valuesOfCloudDelete();
    }

    @Override
    protected StoreTargetSelectItemView inflateItemView(LayoutInflater inflater,
            ViewGroup parent) {
        // Each row comes from its own item binding, not attached to the parent; the base class
        // adds it.
        return StoreTargetItemBinding2.inflate(inflater, parent, false).getRootLayout();
    }

    @Override
    protected void bindItem(StoreTargetSelectItemView view, BackupTarget target, boolean checked,
            @Nullable BRInfo brInfo, StoreTargetSelectItemViewBase.CheckChangeListener listener) {
        // Rows bind as history items and hide their spinner, because the data is already loaded
        // when rows are bound.
        view.bindHistory(target, checked, brInfo, listener);
        view.setViewProgress(false);
    }

    @Override
    protected void refreshItem(StoreTargetSelectItemView view) {
        // Rows stay enabled with their text button turned off by default; items decides per row
        // whether the history link applies.
        setItemEnabled(view, true);
        view.setEnableTextButton(false);
    }

    @Override
    protected boolean items(StoreTargetSelectItemView view, BackupTarget target,
            @Nullable BRInfo brInfo) {
        // The row's own updateHistoryInfo decides whether it is selectable for this info, and that
        // result is what the base class receives.
        boolean selected = view.updateHistoryInfo(brInfo);
        DebugLog.debug("Target:" + target + ", brInfo:" + brInfo + ", enable:" + selected
                + ", hasLink:" + view.hasMatchingTextButton());
        return selected;
    }

    @SuppressWarnings("MethodMayBeStatic")
    private ModuleType toBackupDataType(FileTypes types) {
        switch (types) {
            case PHOTO: return ModuleType.IMAGE;
            case VIDEO: return ModuleType.VIDEO;
            case SMS: return ModuleType.SMS;
            case EMAIL: return ModuleType.MAIL;
            case CALENDAR: return ModuleType.CALENDAR;
            case ADDRESS_BOOK2: return ModuleType.ADDRESS_BOOK;
            case ID_PASSWORD: return ModuleType.ID_PASSWORD;
        }
        return null;
    }

    /**
     * Tells other screens that a module's data changed, so they can refresh after a successful
     * server delete. It may run on a worker thread, and it skips silently when detached or when
     * the module is null.
     */
    private void notifyDataDeleted(ModuleType module) {
        FragmentActivity fa = getActivity();
        if (fa == null || module == null) {
            return;
        }

        new FragmentViewUpdater().broadcastDataChange(module, false, fa);
    }

    /**
     * Picks one of two analytics screen names depending on whether the password-info link is
     * visible. onResume and the smart-pass join dialog both use this name.
     */
    private String getScreenName() {
        if (binding != null && binding.valueText.getVisibility() == View.VISIBLE) {
            return "お預かりデータ削除＿PW削除導線あり";
        }
        return "お預かりデータ削除＿PW削除導線なし";
    }

    private void setupDeleteToolbar() {
        // A null toolbar, when the base setup finds none, leaves the screen without title or
        // buttons.
        final DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.backup_delete_title);
        toolbar.setBackButtonVisible(true);
        toolbar.setRefreshButtonVisible(true);
        toolbar.setOnToolbarListener(this::onToolbarAction);
    }

    /**
     * Back closes the activity and refresh restarts the inherited loading sequence; toolbar taps
     * are ignored once detached.
     */
    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        final FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finishActivity();
        } else if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
            onStartLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so the screen name reflects the link visibility at that moment.
        AnalyticsTracker.trackScreenView(getScreenName());
    }

    /**
     * Returns true, meaning the back key is consumed, only while a deletion runs, so the user
     * cannot leave halfway through the worker-thread loop; any other key returns false.
     */
    public boolean onBackKeyPressed(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return isProcessing.get(); // 削除処理中はbackキーを消費する
        }
        return false;
    }

    @Override
    protected void showResult(boolean hasCache, int mode) {
        final FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }
        // The flag is raised before the token request, so the back key is already blocked while
        // the token is fetched.
        if (mode == MODE_FINISH) {
            isProcessing.set(true);
        }

        showViewSafely();
        final AlmlClientWrapper client = new AlmlClientWrapper();
        client.requestToken(fa, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (result, token, url, errorInfo) -> handleTokenResult(mode, result, token, url, errorInfo), hasCache);
    }

    /**
     * Runs when the token request answers. A result of 0 means success and sends the token to the
     * step chosen by mode; the token itself is masked in the log.
     */
    private void handleTokenResult(int mode, int result, @Nullable String token, @Nullable String url, @Nullable Map errorInfo) {
        final FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }
        DebugLog.debug("ALML:トークン取得:" + result);
        DebugLog.debug("ALML:トークン:" + (TextUtils.isEmpty(token) ? "" : "****"));
        DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);

        if (result == 0) {
            DebugLog.debug("SUCCESS!!");
            // MODE_MAIN goes through the inherited contract-status request, which leads back here
            // through handleStatusError.
            if (mode == MODE_MAIN) {
                requestContractStatus(token, mode);
            } else if (mode == MODE_SUB) {
                startFileSearch(token, mode);
            } else if (mode == MODE_FINISH) {
                startDeleteProcess(token);
            }
        } else {
            // The error dialog appears only when AlmlErrorInfo reports an error, and it carries
            // mode as its request code. A failed delete stage always clears the processing flag.
            final AlmlErrorInfo error = new AlmlErrorInfo(fa, 1, result, errorInfo);
            if (mode == MODE_FINISH) {
                isProcessing.set(false);
            }
            if (error.hasAnyError()) {
                DebugLog.debug("error!!");
                dismissSafely();
                final FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    MessageDialogFragment.newInstance(fa, error, this, mode).show(fm);
                }
            }
        }
    }

    /**
     * Called with the contract-status response during loading. For account patterns C and D it
     * offers the smart-pass join dialog and stops, returning false. Every other pattern continues
     * to the mail file search in MODE_SUB and returns true.
     */
    @Override
    protected boolean handleStatusError(String token, BackupGetContractStatusResponse response, int mode) {
        if (getActivity() == null) {
            return false;
        }
        final AuContractStatus.AccountPattern pattern = new AuContractStatus(response.getResponse()).getPattern();
        if (pattern == AuContractStatus.AccountPattern.PATTERN_C || pattern == AuContractStatus.AccountPattern.PATTERN_D) {
            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                SmartPassJoinFragment.newInstance(false, getScreenName()).show(fm, TAG);
            }
            return false;
        }
        // MODE_SUB is passed on deliberately: if the status request later asks for a retry,
        // showResult(true, MODE_SUB) repeats the file search as well as the status read.
        startFileSearch(token, MODE_SUB);
        return true;
    }

    /**
     * Runs on the UI thread with the data-type list from fetchDataTypes and the saved
     * backupStatus.
     */
    private void showDeleteTargets(List data) {
        updateTargetInfo(backupStatus, data);
    }

    /**
     * Runs on a worker thread as the last loading step. It asks MultiDeviceUtils for the
     * other-device data types and hands the list to the UI thread.
     */
    private void fetchDataTypes(String token) {
        final FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }

        try {
            // Only the other-device subset of the cloud-delete targets is requested, converted to
            // file types first.
            final List list = MultiDeviceUtils.getDataType(fa, token,
                    BackupTarget.targetsToFileTypes(BackupTarget.valuesOfCloudDeleteOther(false)));

            // The request blocks, so the fragment is checked again before results are posted; a
            // detached fragment drops them.
            if (getActivity() == null) {
                return;
            }
            runOnUiThreadSafely(() -> showDeleteTargets(list));
        } catch (Throwable e) {
            DebugLog.printStackTrace(e);

            final FragmentActivity actFa = getActivity();
            if (actFa == null) {
                return;
            }

            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                // The error dialog is built from whatever the exception carries: a server response
                // for ApiException, the exception itself for HttpRequestException, and neither for
                // any other throwable.
                final TalriNoApiResponse response = e instanceof ApiException
                        ? ((ApiException) e).getResponse() : null;

                final HttpRequestException ex = e instanceof HttpRequestException
                        ? (HttpRequestException) e : null;

                ErrorDialog.newResponseOrErrorDialog(actFa, response, ex, this, MODE_MAIN)
                       .show(fm);
                runOnUiThreadSafely(this::dismissSafely);
            }
        }
    }

    /**
     * UI-thread handler for a successful status read. It stores the response and decides whether
     * trashed media must be counted before the data-type step.
     */
    private void onBackupStatusReceived(BackupStatusResponse response, String token, int mode) {
        if (getActivity() == null) {
            return;
        }
        // メディアゴミ箱分を除外
        backupStatus = response;
        // Any trash bytes start counting from page 1 into fresh empty photo and video infos. With
        // none, both are cleared so updateTargetInfo subtracts nothing, and loading goes straight
        // to the data-type step.
        if (response.getResponse().getTrashBytes() > 0) {
            photoInfo = ZipBackupModule.createInfoForType(BackupTarget.IMAGE);
            videoInfo = ZipBackupModule.createInfoForType(BackupTarget.VIDEO);
            startMediaPageLoad(token, 1, mode);
        } else {
            photoInfo = null;
            videoInfo = null;
            startFetchDataTypes(token);
        }
    }

    private void onRetryStatus(int mode) {
        // A retryable status error restarts from a cached token in the same mode.
        showResult(true, mode);
    }

    /**
     * Worker-thread status read. Success moves to onBackupStatusReceived, a retryable response to
     * onRetryStatus, and any other response shows an error dialog.
     */
    private void loadBackupStatus(String token, int mode) {
        if (getActivity() == null) {
            return;
        }

        try {
            // 本体のバックアップデータの状態取得
            final BackupStatusResponse response = new BackupStatusSynchronousRequest(token,
                    preferences.getSocketTimeout()).run();
            final FragmentActivity fa = getActivity();
            if (fa == null) {
                return;
            }

            // A null response counts as failure; only a non-null successful one moves on.
            if (response != null && response.isSuccess()) {
                runOnUiThreadSafely(() -> onBackupStatusReceived(response, token, mode));
                return;
            }

            if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThreadSafely(() -> onRetryStatus(mode));
                return;
            }

            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newResponseDialog(fa, response, this, MODE_MAIN).show(fm);
            }
        } catch (Throwable e) {
            DebugLog.printStackTrace(e);
        }
        // Reached after an error dialog or a logged exception; the progress view is dismissed. The
        // success and retry paths return before this point, so their later steps decide when it
        // goes.
        runOnUiThreadSafely(this::dismissSafely);
    }

    private void startFetchDataTypes(String token) {
        // Each step gets a new thread because the synchronous requests block.
        new Thread(() -> fetchDataTypes(token)).start();
    }

    /**
     * ステータス取得開始
     */
    private void startStatusRequest(String token, int mode) {
        // Clearing the old status first means a failed reload never shows stale values.
        backupStatus = null;
        new Thread(() -> loadBackupStatus(token, mode)).start();
    }

    private void onRetryFileSearch(int mode) {
        // Same retry rule as for status: a cached token, then the chain again from the file
        // search.
        showResult(true, mode);
    }

    /**
     * Worker-thread mail search. On success the list, if present, is kept and the status load is
     * started from the UI thread; errors mirror loadBackupStatus.
     */
    private void searchFiles(String token, int mode) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        try {
            // メール取得してみる
            final FileSearchResponse response =
                    new FileSearchSynchronousRequest(
                            token, preferences.getSocketTimeout()).run();
            final FragmentActivity fa = getActivity();
            if (fa == null) {
                return;
            }

            if (response != null && response.isSuccess()) {
                // A successful search with no file list leaves fileSearchResult null, as reset by
                // startFileSearch, so no mail files are added or deleted.
                if (response.getResponse().getFileInfoList() != null) {
                    this.fileSearchResult = response;
                }
                runOnUiThreadSafely(() -> startBackupStatusLoad(token, mode)); // ステータス取得に進む
                return;
            }

            if (ErrorDialog.isRetryableResponse(response)) {
                runOnUiThreadSafely(() -> onRetryFileSearch(mode));
                return;
            }

            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newResponseDialog(fa, response, this, MODE_MAIN).show(fm);
            }
        } catch (HttpRequestException e) {
            DebugLog.printStackTrace(e);
            final FragmentActivity actFa = getActivity();
            if (actFa == null) {
                return;
            }
            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newExceptionDialog(actFa, e, this, MODE_MAIN).show(fm);
            }
        } catch (Throwable e) {
            DebugLog.printStackTrace(e);
        }
        runOnUiThreadSafely(this::dismissSafely);
    }

    private void startBackupStatusLoad(String token, int mode) {
        // Runs on the UI thread from searchFiles and only spawns the status thread.
        startStatusRequest(token, mode);
    }

    /**
     * トークン取得後実施
     * メールのファイル一覧を取得し、その後ステータスを取得する
     */
    private void startFileSearch(String token, int mode) {
        // Resetting before the thread starts keeps results from an earlier search out of this
        // load.
        fileSearchResult = null;
        new Thread(() -> searchFiles(token, mode)).start();
    }

    /**
     * Pairs a target with one backup file id, so deleteMap can track which histories remain per
     * device; toString is only used for logs.
     */
    private record DeviceHistory(BackupTarget target, String fileId) {

        @NonNull
        @Override
        public String toString() {
            return "DeviceHistory{target=" + target + ", fileId='" + fileId + '\'' + '}';
        }
    }

    /**
     * Runs on the UI thread after the MODE_FINISH token arrives. It collects the other-device
     * histories and the targets to delete, then hands both to a worker thread; without
     * targetFileInfo nothing happens.
     */
    private void startDeleteProcess(String token) {
        if (getActivity() == null || targetFileInfo == null) {
            return;
        }

        showViewSafely(); // くるくる表示

        // Keyed by the history's imei value. Each list holds one entry per history of that device
        // across all other-device targets, so deleteTargets can tell when a device has only app
        // settings left.
        final Map<String, ArrayList<DeviceHistory>> deleteMap = new HashMap<>();

        for (BackupTarget target : BackupTarget.valuesOfCloudDeleteOther(false)) {
            final BRInfo brInfo = targetFileInfo.getInfo(target.toModuleType());
            DebugLog.debug("target=" + target + " brInfo=" + brInfo);
            if (brInfo instanceof BRHistoryInfo) {
                final List<BRHistoryInfo.History> list = ((BRHistoryInfo) brInfo).getHistories();
                if (list != null) {
                    // 他の端末の履歴
                    for (BRHistoryInfo.History history : list) {
                        DebugLog.debug("history=" + history);
                        final String imei = history.getImei();
                        final String id = history.getId();
                        // Histories without an imei or id cannot be matched later, so they are
                        // left out of the map.
                        if (StringUtils.isEmpty(imei) || StringUtils.isEmpty(id)) {
                            DebugLog.warn("empty imei or id");
                            continue;
                        }
                        ArrayList<DeviceHistory> arrays = deleteMap.get(imei);
                        if (arrays == null) {
                            arrays = new ArrayList<>();
                            deleteMap.put(imei, arrays);
                        }
                        arrays.add(new DeviceHistory(target, id));
                    }
                }
            }
        }
        // Delete order follows getTargets, applied to the file info returned by buildTargetInfo.
        // APP_SETTINGS is left out here and handled through deleteMap, and targets with no info or
        // no file type are skipped.
        final ArrayList<BackupTarget> targetArrays = new ArrayList<>();
        final BRTargetFileInfo fileInfo = buildTargetInfo(targetFileInfo);
        if(fileInfo != null) {
            for (final BackupTarget target : getTargets()) {
                if (target == BackupTarget.APP_SETTINGS) {
                    continue;
                }

                if (fileInfo.getInfo(target.toModuleType()) != null) {
                    final FileTypes fileType = target.getFileType();
                    if (fileType != null) {
                        targetArrays.add(target);
                        DebugLog.debug("target:" + target + ", fileType:" + fileType.getType());
                    }
                }
            }
        }
        // The list, file info and map are built here on the UI thread and then only used by the
        // new worker thread.
        new Thread(() -> deleteTargets(targetArrays, fileInfo, token, deleteMap)).start();
    }

    /**
     * Worker-thread delete loop. For each target it sends one backup delete request and, for MAIL,
     * also deletes every searched mail file. It then sweeps leftover app-settings backups and
     * reports on the UI thread. With no file info, or an empty list, the loop and sweep are
     * skipped and onDeleteComplete is still posted.
     */
    private void deleteTargets(final ArrayList<BackupTarget> array, BRTargetFileInfo fileInfo, String token,
                               Map<String, ArrayList<DeviceHistory>> deleteMap) {
        if (getActivity() == null) {
            return;
        }
        // ファイルの削除
        final int count = array.size();
        if (fileInfo != null) {
            for (int index = 0; index < count; index++) {
                final BackupTarget target = array.get(index);
                final BRInfo brInfo = fileInfo.getInfo(target.toModuleType());
                // 本体のメールバックアップが無い場合は talriNo のメールのみ削除する
                if (!target.equals(BackupTarget.MAIL) || hasMailBackup) {
                    try {
                        DebugLog.debug("request = [" + index + "/" + array.size() + "]");

                        final FileTypes fileType = target.getFileType();
                        final BackupDeleteSynchronousRequest request = new BackupDeleteSynchronousRequest(token,
                                preferences.getSocketTimeout());
                        String imei = null;
                        String id = null;
                        // Main targets are deleted by file type, other-device targets by the id of
                        // the history selected in the row. Without a BRHistoryInfo, a selected
                        // history, an imei or an id, the target is skipped with a warning.
                        if (!target.isCloudDeleteMainTarget()) {
                            // 他端末のバックアップデータ
                            if (brInfo instanceof BRHistoryInfo) {
                                final BRHistoryInfo info = (BRHistoryInfo)brInfo;
                                final BRHistoryInfo.History history = info.getSelectedHistory();
                                if (history != null) {
                                    imei = history.getImei();
                                    if (!StringUtils.isEmpty(imei)) {
                                        id = info.getSelectId();
                                    }
                                    if (!StringUtils.isEmpty(imei) && !StringUtils.isEmpty(id)) {
                                        request.setFileId(id);
                                    } else {
                                        DebugLog.warn("Cannot delete target=" + target + " unknown history brInfo=" + brInfo);
                                        // continue skips the rest of this iteration, including the
                                        // mail-file section below.
                                        continue;
                                    }
                                } else {
                                    DebugLog.warn("Cannot delete target=" + target + " unknown history brInfo=" + brInfo);
                                    continue;
                                }
                            } else {
                                DebugLog.warn("Cannot delete target=" + target + " unknown brInfo=" + brInfo);
                                continue;
                            }
                        } else {
                            // 本体のバックアップデータ
                            request.setFileType(fileType);
                        }

                        // Blocks until the server answers; the fragment is checked right after,
                        // and detaching ends the loop without a report.
                        TalriNoApiResponse response = request.run();
                        if (getActivity() == null) {
                            return;
                        }

                        if (response != null && response.isSuccess()) {
                            DebugLog.debug("success fileType=" + fileType);
                            notifyDataDeleted(toBackupDataType(fileType));
                            // id is only set for other-device deletions. For example, if imei A
                            // maps to [SMS id1, APP_SETTINGS id9] and id1 is deleted, A keeps only
                            // [APP_SETTINGS id9], so id9 is deleted next and A is removed from the
                            // map.
                            if (id != null) {
                                // 他端末削除の場合、削除した履歴を除く
                                final ArrayList<DeviceHistory> arrays = deleteMap.get(imei);
                                if (arrays != null) {
                                    for (DeviceHistory history : arrays) {
                                        if (history.fileId().equals(id)) {
                                            DebugLog.debug("imei=" + imei + " delete DeviceHistory=" +
                                                    history);
                                            // Breaking right after the removal ends the iteration
                                            // before the list's iterator is used again, which
                                            // would otherwise throw
                                            // ConcurrentModificationException.
                                            arrays.remove(history);
                                            break;
                                        }
                                    }

                                    // 一つの imei に一つのリストでアプリ設定のみが残っている場合アプリのバックアップも削除しないといけない。
                                    if (arrays.isEmpty()) {
                                        deleteMap.remove(imei);
                                    } else if (arrays.size() == 1 &&
                                            arrays.get(0).target() == BackupTarget.APP_SETTINGS) {
                                        DebugLog.debug("delete target=" + BackupTarget.APP_SETTINGS +
                                                " id=" + arrays.get(0).fileId());
                                        final BackupDeleteSynchronousRequest deleteRequest =
                                                new BackupDeleteSynchronousRequest(
                                                token, preferences.getSocketTimeout())
                                                        .setFileId(arrays.get(0).fileId());
                                        // response is replaced by the app-settings result, so the
                                        // check below applies to that request; if it fails, the
                                        // imei stays in the map for the final sweep.
                                        response = deleteRequest.run();
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        if (response != null && response.isSuccess()) {
                                            deleteMap.remove(imei);
                                        }
                                    }
                                }
                            }
                        }

                        // Failures with either of these two codes stop the whole loop through
                        // onAuthError. Other failed responses are passed over and the loop
                        // continues with the next target.
                        if (response != null && !response.isSuccess() && (
                                TextUtils.equals("01001", response.code) ||
                                TextUtils.equals("01100", response.code))) {
                            runOnUiThreadSafely(() -> onAuthError());
                            return;
                        }
                    } catch (HttpRequestException e) {
                        DebugLog.printStackTrace(e);
                        runOnUiThreadSafely(() -> onDeleteError());
                        return;
                    } catch (Throwable e) {
                        DebugLog.printStackTrace(e);
                    }
                }

                if (getActivity() == null) {
                    return;
                }

                // メールの削除
                if (target.equals(BackupTarget.MAIL)) {
                    // データ一覧
                    final FileSearchResponse searchResponse = fileSearchResult;
                    final FileSearchResponse.Response searchResult =
                            searchResponse == null ? null : searchResponse.getResponse();
                    final ArrayList<FileSearchResponse.Response.FileInfo> fileInfos =
                            searchResult == null ? null : searchResult.getFileInfoList();
                    if (fileInfos != null && !fileInfos.isEmpty()) {
                        for (FileSearchResponse.Response.FileInfo mailFile : fileInfos) {
                            try {
                                final FileDeleteSynchronousRequest fileDeleteSynchronousRequest = new FileDeleteSynchronousRequest(token,
                                        preferences.getSocketTimeout());
                                final FileDeleteResponse deleteResponse = fileDeleteSynchronousRequest.setFileId(mailFile.getId()).run();
                                if (getActivity() == null) {
                                    return;
                                }
                                if (deleteResponse != null && deleteResponse.isSuccess()) { // 削除成功
                                    DebugLog.debug("success id = " + mailFile.getId());
                                    notifyDataDeleted(ModuleType.MAIL);
                                } else if (deleteResponse != null && (
                                        TextUtils.equals("01001", deleteResponse.code) ||
                                        TextUtils.equals("01100", deleteResponse.code))) {
                                    runOnUiThreadSafely(() -> onMailAuthError());
                                    return;
                                }
                            } catch (HttpRequestException e) {
                                DebugLog.printStackTrace(e);
                                runOnUiThreadSafely(() -> onMailDeleteError());
                                return;
                            } catch (Throwable e) {
                                DebugLog.printStackTrace(e);
                            }
                        }
                    }
                }
            }
            // The final sweep runs only if at least one target was processed. It deletes the
            // app-settings backup of every device whose list is exactly one APP_SETTINGS entry,
            // including devices no target touched and ones whose earlier delete failed.
            if (count > 0) {
                // 全部削除が終わったタイミングで、アプリ設定のみのデータも削除する。
                try {
                    for (String i : deleteMap.keySet()) {
                        if (getActivity() == null) {
                            return;
                        }
                        final ArrayList<DeviceHistory> arrays = deleteMap.get(i);
                        if (arrays != null &&
                                arrays.size() == 1 &&
                                arrays.get(0).target() == BackupTarget.APP_SETTINGS) {
                            DebugLog.debug("delete imei=" + i + " target=" +
                                    BackupTarget.APP_SETTINGS +
                                    " id=" + arrays.get(0).fileId());
                            // The response is not checked; only a network exception changes the
                            // outcome, by showing the failure dialog.
                            new BackupDeleteSynchronousRequest(
                                    token, preferences.getSocketTimeout())
                                    .setFileId(arrays.get(0).fileId())
                                    .run();
                        }
                    }
                } catch (HttpRequestException e) {
                    DebugLog.printStackTrace(e);
                    runOnUiThreadSafely(() -> onDeleteError());
                    return;
                } catch (Throwable e) {
                    DebugLog.printStackTrace(e);
                }
            }
        }
        // Posted on every path that finishes the loop, even if some targets were skipped or failed
        // without a network error.
        runOnUiThreadSafely(() -> onDeleteComplete());
    }

    /**
     * Runs on the UI thread after loading. It rebuilds the rows and a fresh BRTargetFileInfo from
     * the status response, the data types, the trash totals and the mail search.
     */
    private void updateTargetInfo(BackupStatusResponse response, List dataTypes) {
        // Checked targets are read before clearView, so selections survive a refresh and are
        // passed on to both populate calls.
        final List checkedTargets = getCheckedTargets();
        dismissSafely();
        clearViews();
        final BRTargetFileInfo targetInfo = new BRTargetFileInfo();
        final ArrayList<BackupTarget> mainTargets = new ArrayList<>();
        final ArrayList<BackupTarget> otherTargets = new ArrayList<>();
        final Context context = getContext();
        long totalSize = 0L;
        for (BackupTarget target : getTargets()) {
            // Only cloud-delete targets with a file type get a row or an entry in the file info.
            if (target.isCloudDeleteTarget() && target.getFileType() != null) {
                BRInfo brInfo;
                // Other-device targets take their info from the data-type list, sorted by this
                // device's backup date; the rest read it from the status response. A missing info
                // becomes an empty one, so later arithmetic never sees null.
                if (target.isCloudDeleteOtherTarget(false)) {
                    brInfo = MultiDeviceUtils.getBRInfoWithNewBackupDate(context,
                            MultiDeviceUtils.DATA_SORT_TYPE.SELF_DEVICE_BACKUP_DATE, dataTypes, target);
                } else {
                    brInfo = response.getResponse().getTargetInfo(target);
                }
                if (brInfo == null) {
                    brInfo = ZipBackupModule.createInfoForType(target);
                }
                // ゴミ箱の写真・動画分を差し引く
                if (target.equals(BackupTarget.IMAGE) && photoInfo != null) {
                    // Example: IMAGE reports 20 items and 10000 bytes with 3 trashed photos of
                    // 2500 bytes, so the row shows 17 items and 7500 bytes.
                    brInfo.setCount(brInfo.getCount() - photoInfo.getCount());
                    brInfo.setSize(brInfo.getSize() - photoInfo.getSize());
                } else if (target.equals(BackupTarget.VIDEO) && videoInfo != null) {
                    brInfo.setCount(brInfo.getCount() - videoInfo.getCount());
                    brInfo.setSize(brInfo.getSize() - videoInfo.getSize());
                }
                if (target.equals(BackupTarget.MAIL)) {
                    long mailSize = brInfo.getSize();
                    DebugLog.debug("welsavio backup mail size : " + mailSize);
                    // A zero or negative own mail size sets the count to -1 and clears
                    // hasMailBackup. Example: own size 0 plus searched files of 300 and 200 bytes
                    // shows 500 bytes, and deleteTargets then deletes only those two files.
                    if (mailSize <= 0L) {
                        brInfo.setCount(-1);
                        DebugLog.debug("Only talriNo backup mail");
                        hasMailBackup = false;
                        mailSize = 0L;
                    } else {
                        hasMailBackup = true;
                    }
                    final FileSearchResponse searchResponse = fileSearchResult;
                    ArrayList<FileSearchResponse.Response.FileInfo> fileInfos = null;
                    final FileSearchResponse.Response searchResult =
                            searchResponse == null ? null : searchResponse.getResponse();
                    if (searchResult != null) {
                        fileInfos = searchResult.getFileInfoList();
                    }
                    // talriNo 上のメールのサイズを加算する
                    if (fileInfos != null && !fileInfos.isEmpty()) {
                        for (FileSearchResponse.Response.FileInfo fileInfo : fileInfos) {
                            DebugLog.debug("talriNo backup mail size : " + fileInfo.getSize());
                            mailSize += fileInfo.getSize();
                        }
                        DebugLog.debug("total backup mail size : " + mailSize);
                        brInfo.setSize(mailSize);
                    }
                }
                // APP_SETTINGS keeps an info entry but gets no row and adds nothing to the total.
                // A target that is both main and other-device appears in both lists.
                if (target != BackupTarget.APP_SETTINGS) {
                    if (target.isCloudDeleteMainTarget()) {
                        mainTargets.add(target);
                    }
                    if (target.isCloudDeleteOtherTarget(false)) {
                        otherTargets.add(target);
                    }
                    totalSize += brInfo.getSize();
                }
                targetInfo.addType(target.toModuleType());
                targetInfo.putInfo(target.toModuleType(), brInfo);
            }
        }
        // Rows are populated and refreshed before setReady(true) and setFileInfo, so the screen
        // becomes usable only once every row is bound.
        targetInfo.setTotalSize(totalSize);
        populateMainItems(mainTargets.toArray(new BackupTarget[0]), checkedTargets);
        populateOtherItems(otherTargets.toArray(new BackupTarget[0]), checkedTargets);
        refreshViews();
        updateTotalSize();
        onFinishLoading();
        setReady(true);
        setFileInfo(targetInfo);
        setContentVisible(true);
    }

    private void startMediaPageLoad(String token, int page, int mode) {
        // Each page gets its own thread; the next page is only started after the current one has
        // been counted.
        new Thread(() -> loadMediaPage(page, token, mode)).start();
    }

    /**
     * Worker-thread pager over trashed media. Pages of 200 are read with the trash flag on, and
     * only photos and videos marked as trash are added to photoInfo and videoInfo.
     */
    private void loadMediaPage(int page, String token, int mode) {
        DebugLog.debug("page = " + page);
        if (getActivity() == null || !isAdded()) {
            return;
        }

        try {
            // Example: 450 trashed items are read as pages 1, 2 and 3 holding 200, 200 and 50
            // items, with the data-type step started after page 3.
            final BackupMediaSearchResponse resp = new BackupMediaSearchSynchronousRequest(token,
                    WelsavioPreferences.getInstance(getContext()).getSocketTimeout())
                    .setGetTrash(true)
                    .setPerPage(200)
                    .setPage(page)
                    .run();

            final FragmentActivity fa = getActivity();
            if (fa == null) {
                return;
            }

            if (resp != null && resp.isSuccess()) {
                final BackupMediaSearchResponse.Response response = resp.getResponse();
                // 件数集計
                for (BackupMediaSearchResponse.Response.Media media : response.getMediaList()) {
                    if (media.isMediaTrash()) {
                        if (media.getMediaType() == FileTypes.PHOTO) {
                            // photoInfo and videoInfo must already exist; onBackupStatusReceived
                            // creates both before page 1 is requested.
                            final int photoCount = photoInfo.getCount() + 1;
                            final long photoSize = photoInfo.getSize() + media.getMediaBytes();
                            photoInfo.setCount(photoCount);
                            photoInfo.setSize(photoSize);
                        } else if (media.getMediaType() == FileTypes.VIDEO) {
                            final int videoCount = videoInfo.getCount() + 1;
                            final long videoSize = videoInfo.getSize() + media.getMediaBytes();
                            videoInfo.setCount(videoCount);
                            videoInfo.setSize(videoSize);
                        }
                    }
                }
                // On success the progress view stays up, because the next page or the data-type
                // step takes over.
                if (response.hasNextPage()) {
                    startMediaPageLoad(token, page + 1, mode);
                } else {
                    startFetchDataTypes(token);
                }
                return;
            }

            // A failed page shows an error dialog and the chain stops; the counts gathered so far
            // are not used.
            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newResponseDialog(fa, resp, this, MODE_MAIN).show(fm);
            }
        } catch (HttpRequestException e) {
            DebugLog.printStackTrace(e);
            final FragmentActivity fa = getActivity();
            if (fa == null) {
                return;
            }

            final FragmentManager fm = getFragmentManagerSafely();
            if (fm != null) {
                ErrorDialog.newExceptionDialog(fa, e, this, MODE_MAIN).show(fm);
            }
        } catch (Throwable e) {
            DebugLog.printStackTrace(e);
        }
        runOnUiThreadSafely(this::dismissSafely);
    }

    private void showDeleteCompleteDialog() {
        AnalyticsTracker.trackScreenView("お預かりデータ削除完了アラート");
        final FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            // MODE_SUB makes the OK button close the activity through getCallback.
            final MessageDialogFragment3 dialog = MessageDialogFragment3.newMessagePositiveTargetInstance(
                    R.string.message_backup_delete_complete_title,
                    R.string.common_ok,
                    this, MODE_SUB);
            dialog.show(fm, MessageDialogFragment3.TAG);
        }
    }

    private void showDeleteFailedDialog() {
        AnalyticsTracker.trackScreenView("お預かりデータ削除失敗アラート");
        final FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            // MODE_FINISH makes the OK button reload the screen through onStartLoading, so the
            // list shows what is left.
            final MessageDialogFragment3 dialog = MessageDialogFragment3.newMessagePositiveTargetInstance(
                    R.string.message_backup_delete_failed_title,
                    R.string.common_ok,
                    this, MODE_FINISH);
            dialog.show(fm, MessageDialogFragment3.TAG);
        }
    }

    // -----------------
    // Handlers
    // -----------------
    private void onDeleteError() {
        // All five UI-thread handlers run the same steps: stop if detached, dismiss the progress
        // view, clear isProcessing so the back key works again, then show the outcome dialog. Only
        // onDeleteComplete shows the success dialog.
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
        isProcessing.set(false);
        showDeleteFailedDialog();
    }

    private void onDeleteComplete() {
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
        isProcessing.set(false);
        showDeleteCompleteDialog();
    }

    private void onAuthError() {
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
        isProcessing.set(false);
        showDeleteFailedDialog();
    }

    private void onMailAuthError() {
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
        isProcessing.set(false);
        showDeleteFailedDialog();
    }

    private void onMailDeleteError() {
        if (getActivity() == null) {
            return;
        }
        dismissSafely();
        isProcessing.set(false);
        showDeleteFailedDialog();
    }

    @Override
    protected void onTextButtonClicked(StoreTargetSelectItemView view, BackupTarget target) {
        BRInfo brInfo = view.getBRInfo();
        if (brInfo instanceof BRHistoryInfo) {
            final BRHistoryInfo info = (BRHistoryInfo)brInfo;
            final List<BRHistoryInfo.History> histories = info.getHistories();
            // DeviceHistory は他端末のバックアップ履歴が二件以上存在する時しか表示されないようにする
            if (histories != null && histories.size() >= 2 && getActivity() != null) {
                final FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    final BaseHistoryPage.TitledPage dialog = new DeviceHistoryFragment.DeviceHistoryFactory(this);
                    // The SMS name depends on CmailSupport.hasRcsVersion(); every other target
                    // uses its plain name.
                    final String title = getString(R.string.backup_history_select_title_format, getString(
                            target == BackupTarget.SMS ?
                                    target.getName(CmailSupport.hasRcsVersion()) :
                                    target.getName()
                    ));

                    final DeviceHistoryFragment.DeviceHistoryAdapter adapter =
                            new DeviceHistoryFragment.DeviceHistoryAdapter(info, title);
                    // The target's ordinal becomes the request code, which onPositive maps back to a
                    // BackupTarget.
                    dialog.withTitle(R.string.backup_delete_title)
                            .setPositiveText(R.string.backup_delete_with_banner_title)
                            .setNegativeText(R.string.common_cancel)
                            .setAdapter(adapter)
                            .setTarget(this, target.ordinal())
                            .build()
                            .show(fm, TAG);
                }
            }
        }
    }
}
