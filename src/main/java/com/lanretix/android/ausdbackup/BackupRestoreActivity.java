/*
 * Shows the SD card backup or restore screen, depending on isBackup: one selectable row per
 * target, a select-all row, the total size of the checked targets and a start button. In onCreate
 * the activity takes its mode, check list and loaded info from the saved state or the launch
 * intent, then calls reloadTargets. reloadTargets builds or resets the rows and asks
 * FileInfoLoader plus a load service for per-module info; LoaderCallback feeds each module into
 * its row and finally calls applyFileInfo, which turns on actionReady and with it the start
 * button. The check list, targetFileInfo, actionReady and ready are shared by every path. A start
 * tap runs device checks, optional mail and SMS permission screens, and the SMS broadcast or RCS
 * chat-thread confirmation, then launches RunningProcessActivity with the check list.
 */
package com.lanretix.android.ausdbackup;

import app.ui.binding.DetailScreenBinding2;
import app.ui.binding.StoreTargetItemBinding2;

import app.backup.modules.ModuleType;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.backupmode.BaseProcess;
import app.talrino.AccountSelectFragment;
import app.talrino.AppActionDialog;
import app.talrino.ButtonDialogFragment;
import loader.FileInfoLoader;
import mail.backup.MailAppBroadcaster;
import mail.backup.MailAppRegistry;
import app.sms.backup.BackupBroadcaster;
import app.sms.backup.CmailSupport;
import app.contacts.StorageUtils;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.commons.SupportInquiryFragment;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.activities.datamove.RcsChatThreadSelectActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.FragmentHost;
import com.lanretix.android.welsavio.commons.LowMemoryChecker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.ActionKind;
import com.lanretix.android.welsavio.preferences.AppPreferences;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.SDBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.BaseContactsModule;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;
import com.lanretix.android.welsavio.services.process.ProcessDataStatus;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemView;
import com.lanretix.android.welsavio.views.StoreTargetSelectItemViewBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * SDへのバックアップ/復元処理画面
 */
public abstract class BackupRestoreActivity extends BackupBaseActivity implements
        AppActionDialog.ActionListenerProvider,
        ButtonDialogFragment.ListenerHolder,
        MessageDialogFragment3.CallbackProvider {
    /**
     * Also used as the fragment tag for the message, support-inquiry and account-picker dialogs
     * shown through getSupportFragmentManager().
     */
    private static final String LOG_TAG = "d";

    /** 保存対象の処理リスト **/
    private ArrayList checkList = null;
    /** Loader **/
    private FileInfoLoader loader = null;
    /** ボタン操作可能フラグ **/
    private boolean ready = true;
    /** メールアプリ権限チェック要否 **/
    private boolean mailPending = false;
    /** RCSアプリ権限チェック要否 **/
    private boolean smsPending = false;
    /** バックアップ/復元処理コール管理 **/
    private CloudBackupPrefs processManager = null;
    /** 遷移処理可能フラグ **/
    private boolean actionReady = false;
    /** SMS対象チャットスレッド **/
    private ChatThread rcsChatThread = null;
    /** SMS対象チャットスレッド選択フラグ **/
    private boolean rcsThreadSelected = false;
    /** チェック対象状態 **/
    private BRTargetFileInfo targetFileInfo;
    /** チェック対象状態保存キー **/
    private final String brInfoKey = "key_br_info";
    /** バックアップ処理フラグ **/
    protected boolean isBackup = true;
    /**
     * Set in onCreate; most methods that touch views return early while it is null, so calls made
     * before inflation do nothing.
     */
    DetailScreenBinding2 binding = null;

    /**
     * FileInfoLoaderコールバック実装クラス
     */
    private class LoaderCallback extends FileInfoLoader.LoaderCallback {
        /**
         * Copied from the LoadStartInfo seen in onInfoAdded and handed to applyFileInfo when
         * loading ends, so a single-module reload is merged into the existing info instead of
         * replacing it.
         */
        boolean choiceFlag = false;

        /**
         * The service class given to the base callback follows the mode:
         * SDBackupFileInfoLoadService for backup, SDRestoreFileInfoLoadService for restore,
         * matching the choice in startFileInfoService.
         */
        LoaderCallback(FragmentHost fragmentHost, boolean isBackup) {
            super(fragmentHost, isBackup ? SDBackupFileInfoLoadService.class : SDRestoreFileInfoLoadService.class);
        }

        @Override
        protected void onInfoUpdated(FileInfoLoader.LoadInfo loadInfo) {
            // Restarts the load service for the modules carried by the updated load info.
            startFileInfoLoad(BackupRestoreActivity.this, loadInfo.modules);
        }

        @Override
        protected void onInfoAdded(FileInfoLoader.LoadInfo data) {
            // Only LoadStartInfo carries a choice flag; any other LoadInfo leaves choiceFlag as it
            // was.
            if (data instanceof LoadStartInfo) {
                choiceFlag = ((LoadStartInfo) data).choice;
            }
        }

        @Override
        protected void onInfoListLoaded(List list) {
        }

        @Override
        protected void onModuleLoaded(BRTargetFileInfo result, ModuleType type) {
            // Called per module as results arrive, so each row is filled in, and on backup its
            // progress is hidden, before the whole load finishes.
            bindTargetViewsFor(result, type);
        }

        @Override
        protected void onLoadFinished(BRTargetFileInfo result, boolean isCanceled, ErrorInfo errorInfo) {
            // On cancel the loader is cancelled and applyFileInfo is not called. actionReady
            // therefore stays false and the start button stays disabled until another reload
            // completes. Otherwise the final result is applied with the recorded choice flag.
            if (isCanceled) {
                if (null != getLoader(BackupRestoreActivity.this)) {
                    getLoader(BackupRestoreActivity.this).cancel();
                }
            } else {
                applyFileInfo(result, choiceFlag);
            }
        }

        @Override
        public String toString() {
            return "LoaderCallback{" +
                    "bChoice=" + choiceFlag +
                    "}\nparent=" + super.toString();
        }
    }

    /**
     * SMS権限確認開始
     */
    private boolean requestSmsCheck() {
        // Returns false when isProcessFinished reports SMS as unmarked in checkList, which tells
        // the caller to start the backup itself.
        if (!isProcessFinished(BackupTarget.SMS, checkList)) {
            return false;
        }
        // When the SMS side supports this backup type, the start moves into the broadcast result
        // below and true is returned. The caller must then not start the backup itself; the
        // receiver does it.
        if (CmailSupport.isBackupSupported(this, BaseProcess.BaseProcessType.SD_BACKUP)) {
            showProgress();
            BackupBroadcaster.sendSmsExportDialogRequest(this, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the result extras left by the broadcast's receivers.
                    // getResultExtras(false) returns null instead of creating a bundle when none
                    // were set; then type stays 1 and msg stays null, which starts the backup
                    // directly.
                    BaseBundle bb = getResultExtras(false);
                    DebugLog.debug("result=" + bb);
                    int type = 1;
                    String msg = null;
                    if (null != bb) {
                        type = bb.getInt("dialog_type", 1);
                        msg = bb.getString("wording");
                    }
                    hideProgress();
                    // Type 1 or missing wording starts the backup at once. Example: type 2 with
                    // text shows an OK-only dialog; type 3 with text also adds a cancel button,
                    // which only closes the dialog without starting.
                    if (1 == type || StringUtils.isEmpty(msg)) {
                        startBackupDirect(BackupRestoreActivity.this, 0);
                    } else if (BackupRestoreActivity.this.isDestroyed()) {
                        DebugLog.warn("activity destroyed");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BackupRestoreActivity.this)
                                .setMessage(msg).setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_ok, this::onConfirm);
                        if (3 == type) {
                            builder.setNegativeButton(R.string.dialog_cancel, null);
                        }
                        builder.create().show();
                    }
                }

                // OK on the wording dialog starts the backup at stage 0, so it still passes
                // through checkProcessLimit.
                private void onConfirm(DialogInterface dialogInterface, int which) {
                    startBackupDirect(BackupRestoreActivity.this, 0);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the current targetFileInfo in place; the reference itself is kept, so later getInfo
     * calls run on the emptied object.
     */
    private void releaseFileInfo() {
        if (null != targetFileInfo) {
            targetFileInfo.clear();
        }
    }

    /**
     * Subclasses handle taps on the footer retry text that onCreate wires to this method.
     */
    abstract void onRetryClick(View view);

    /**
     * Returns true when the stored running value for the chosen kind equals 2. startBackupProcess
     * and startRestoreProcess write that same value just before they launch
     * RunningProcessActivity.
     */
    protected boolean isProcessAllowed(boolean backup) {
        return backup ? processManager.getBackupProcessRunning() == 2 :
                processManager.getRestoreProcessRunning() == 2;
    }

    /**
     * チェック結果表示を更新
     * <PRE>
     * チェック有のターゲットのサイズを合算してステータス部に表示する。
     * </PRE>
     */
    private void updateTotalSize() {
        // Without a binding there are no text views to update.
        if (null == binding) {
            return;
        }
        // Only targets that isProcessFinished reports as marked in checkList are summed. A missing
        // targetFileInfo or module info adds 0, so before loading the status shows the size text
        // for 0.
        long size = 0;
        if (null != targetFileInfo) {
            // Iterates valuesOfSD for the mode, the same set checkList is built from, rather than
            // the valuesOfSDMain set used for the rows.
            for (BackupTarget backupTarget : BackupTarget.valuesOfSD(isBackup ? ActionKind.Backup : ActionKind.Restore)) {
                if (isProcessFinished(backupTarget, checkList)) {
                    BRInfo info = targetFileInfo.getInfo(backupTarget.toModuleType());
                    if (null != info) {
                        size += info.getSize();
                    }
                }
            }
        }
        // toSizeText splits the total into a number and a unit, which go to two separate text
        // views.
        StringUtils.SizeText sizeText = StringUtils.toSizeText(size);
        binding.statusText.setText(sizeText.value);
        binding.valueText.setText(sizeText.unit);
    }

    /**
     * 処理ターゲットのチェック状態切り替え
     *
     * @param target ターゲット
     * @param check  チェック状態
     */
    private void onTargetCheckChanged(BackupTarget target, boolean check) {
        // Writes the new state into checkList first; updateCheckAllState then re-syncs every row,
        // the select-all box, the total and the start button from it.
        DebugLog.debug("target:" + target + ", check:" + check);
        setProcessChecked(target, checkList, check);
        updateCheckAllState();
    }

    /**
     * The view argument is not used; the row's current BRInfo state decides which dialog or screen
     * handleTargetState opens.
     */
    private void onTargetTextClick(StoreTargetSelectItemView targetView, BackupTarget target, View view) {
        handleTargetState(targetView, target);
    }

    /**
     * 処理ターゲットのチェック状態一括切り替え
     *
     * @param check チェック状態
     */
    private void setAllTargetsChecked(boolean check) {
        // Applies to every SD target of the mode, including any without a row, and then refreshes
        // the screen once rather than per target.
        DebugLog.debug("setAllCheck :" + check);
        for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ActionKind.Backup : ActionKind.Restore)) {
            setProcessChecked(target, checkList, check);
        }
        updateCheckAllState();
    }

    /**
     * Inflates the rows on the first call and only resets their state on later calls, such as
     * refreshes.
     */
    private void populateTargetViews(ViewGroup listView, BackupTarget[] targets) {
        if (null == listView) {
            return;
        }
        DebugLog.trace();
        // When the rows already exist, the targets array is not read; only the first build decides
        // which rows exist and in what order.
        if (0 == listView.getChildCount()) {
            listView.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (BackupTarget target : targets) {
                StoreTargetItemBinding2 itemBinding = StoreTargetItemBinding2.inflate(inflater, listView, false);
                StoreTargetSelectItemView itemView = itemBinding.getRoot();
                // Each listener captures its own target, so a checkbox change updates that
                // target's entry in checkList.
                StoreTargetSelectItemViewBase.CheckChangeListener changeListener = check -> onTargetCheckChanged(target, check);
                itemView.setTextButtonClickListener(v -> onTargetTextClick(itemView, target, v));

                // Backup rows show a progress indicator until bindTargetViews receives that
                // module's info; count and size start at 0 in both modes.
                boolean checked = isProcessFinished(target, checkList);
                if (isBackup) {
                    itemView.setupBackupItem(target, checked, 0, 0L, changeListener);
                    itemView.setViewProgress(true);
                } else {
                    itemView.setupRestoreItem(target, checked, 0, 0L, changeListener);
                }
                // Every row starts selected and enabled; bindTargetViews later limits both to the
                // targets whose loaded state is checkable. Text buttons stay disabled until
                // applyFileInfo or a chat-thread choice enables them.
                setProcessSelected(target, checkList, true);
                itemView.setEnabled(true);
                itemView.setEnableTextButton(false);
                itemView.applyCheckBox(checked, false);
                DebugLog.debug("datum:" + target);
                listView.addView(itemView);
            }
        } else {
            // The reuse path restores the same defaults as a fresh build, with the check state
            // taken again from checkList.
            for (int i = 0; i < listView.getChildCount(); i++) {
                StoreTargetSelectItemView itemView = (StoreTargetSelectItemView) listView.getChildAt(i);
                if (isBackup) {
                    itemView.setViewProgress(true);
                }
                boolean checked = isProcessFinished(itemView.getTarget(), checkList);
                setProcessSelected(itemView.getTarget(), checkList, true);
                itemView.setEnabled(true);
                itemView.setEnableTextButton(false);
                itemView.applyCheckBox(checked, false);
            }
            // Old loaded info is cleared so stale sizes are not summed while the reload runs. The
            // inflate path skips this and the refresh because nothing has been loaded yet.
            releaseFileInfo();
            updateCheckAllState();
        }
    }

    /**
     * 全ターゲットのチェック状態判定
     *
     * @return 全チェック状態
     */
    private boolean isAllChecked() {
        // False while the binding is not set.
        boolean result = null != binding && allItemsChecked(binding.section);
        DebugLog.debug("isAllChecked :" + result);
        return result;
    }

    /**
     * 全ターゲットのチェック状態判定
     *
     * @param list リストView
     * @return 全チェック状態
     */
    private boolean allItemsChecked(ViewGroup list) {
        // Starts false, so an empty list or one with no enabled row reports not-all-checked;
        // otherwise the loop stops at the first enabled unchecked row. Example: rows A enabled and
        // checked, B disabled and unchecked, C enabled and checked give true, because B is
        // skipped.
        boolean checked = false;
        if (null != list && 0 < list.getChildCount()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i);
                if (view instanceof StoreTargetSelectItemView && view.isEnabled()) {
                    StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
                    checked = targetView.isCheckBoxChecked();
                    if (!checked) {
                        break;
                    }
                }
            }
        }
        return checked;
    }

    /**
     * 開始ボタンステータス設定
     */
    private void updateStartButton() {
        if (null != binding) {
            // The button needs both an enabled checked row and actionReady. applyFileInfo sets
            // actionReady after a load completes, and reloadTargets clears it.
            boolean enable = hasCheckedEnabledItem(binding.section) && actionReady;
            binding.button.setEnabled(enable);
        }
    }

    /**
     * チェック状態判定
     *
     * @param list リストView
     * @return チェック状態
     */
    private boolean hasCheckedEnabledItem(ViewGroup list) {
        // True as soon as one enabled row is checked; disabled rows are ignored even if their box
        // is checked.
        if (null != list && 0 < list.getChildCount()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i);
                if (view instanceof StoreTargetSelectItemView && view.isEnabled()) {
                    StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
                    if (targetView.isCheckBoxChecked()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Enables the text button of every row whatever its state. Called when loading finishes and
     * after a chat thread is chosen; until then rows cannot open their state dialogs.
     */
    private void enableAllTextButtons() {
        if (null != binding) {
            for (int i = 0; i < binding.section.getChildCount(); i++) {
                View view = binding.section.getChildAt(i);
                if (view instanceof StoreTargetSelectItemView) {
                    ((StoreTargetSelectItemView) view).setEnableTextButton(true);
                }
            }
        }
    }

    /**
     * 有効ターゲットの存在判定
     *
     * @param list リストView
     * @return 存在状態
     */
    private boolean hasEnabledItem(ViewGroup list) {
        // Decides whether the select-all row can be used: at least one target row must be enabled.
        if (null != list && 0 < list.getChildCount()) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i);
                if (view instanceof StoreTargetSelectItemView && view.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * チェック状態を制御
     * <PRE>
     * 各ターゲットに設定されたcheckListを画面表示に反映する
     * </PRE>
     */
    private void syncTargetChecks(ViewGroup list) {
        // Only rows whose checkbox differs from the state isProcessFinished reads from checkList
        // are changed; all rows are visited, disabled or not.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            if (view instanceof StoreTargetSelectItemView) {
                StoreTargetSelectItemView itemView = (StoreTargetSelectItemView) view;
                boolean checked = isProcessFinished(itemView.getTarget(), checkList);
                if (checked != itemView.isCheckBoxChecked()) {
                    itemView.applyCheckBox(checked, false);
                }
            }
        }
    }

    /**
     * バックアップ処理の開始通知
     *
     * @param internalCall 呼び出し段階
     */
    static boolean startBackupDirect(BackupRestoreActivity activity, int internalCall) {
        // Static entry used by inner classes and callbacks; internalCall is the stage number that
        // checkProcessLimit and startRestoreProcess test.
        return activity.startBackupProcess(internalCall);
    }

    /**
     * バックアップ処理の開始通知
     *
     * @param internalCall 呼び出し段階
     */
    private boolean startBackupProcess(int internalCall) {
        // Stages below 2 can be stopped here by an overwrite dialog: 0 from the start button or
        // the SMS broadcast, 1 from ProcessFinishCallback. The caller then gets false and no
        // screen is launched.
        if (checkProcessLimit(internalCall)) {
            return false;
        }
        // Marks the backup as running before launching the progress screen, so a later start at
        // stage 0 or 1 meets dialog 3.
        processManager.setBackupProcessRunning(2);
        Intent intent = new Intent(this, RunningProcessActivity.class);
        intent.putExtra("key_process_type", isBackup);
        intent.putExtra("key_extra_target_check_list", checkList);
        // Request code 8 has no branch in this class's onActivityResult and falls through to the
        // superclass.
        startActivityForResult(intent, 8);
        // Runs after the launch and logs only the targets marked in checkList, together with the
        // current targetFileInfo.
        persistSelection();
        return true;
    }

    /**
     * 復元処理の開始通知
     *
     * @param internalCall 呼び出し段階
     */
    static boolean startRestoreDirect(BackupRestoreActivity activity, int internalCall) {
        // Static counterpart for restore, used by ProcessFinishCallback.
        return activity.startRestoreProcess(internalCall);
    }

    /**
     * Restore start, staged like startBackupProcess. Stage 3 comes from a non-cancel result for
     * request code 11, stage 4 from the OK button of dialog 13. It reads targetFileInfo, which the
     * start button only allows after a load has completed through applyFileInfo.
     */
    private boolean startRestoreProcess(int internalCall) {
        if (checkProcessLimit(internalCall)) {
            return false;
        }
        boolean smsCheck = isProcessFinished(BackupTarget.SMS, checkList);
        BRInfo smsInfo = targetFileInfo.getInfo(ModuleType.SMS);
        // An SMS restore stops at dialog 13 when all of these hold: the SMS side has an RCS
        // version, and the SMS info still carries STATE_RCS_CHAT_THREAD_CONFIRM. Example: stage 0
        // shows dialog 13 and returns false; its OK calls stage 4, which passes both this test and
        // checkProcessLimit and launches RunningProcessActivity.
        if (smsCheck
                && internalCall < 4 && CmailSupport.hasRcsVersion() && smsInfo instanceof BaseSmsModule.SmsBRInfo
                && smsInfo.hasState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM)) {
            showDialog(13);
            return false;
        } else {
            // Unlike backup, restore also passes the loaded targetFileInfo to the progress screen.
            // Request code 16 is left to the superclass.
            processManager.setRestoreProcessRunning(2);
            Intent intent = new Intent(this, RunningProcessActivity.class);
            intent.putExtra("key_process_type", isBackup);
            intent.putExtra("key_extra_target_check_list", checkList);
            intent.putExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO", targetFileInfo);
            startActivityForResult(intent, 16);
            persistSelection();
            return true;
        }
    }

    /**
     * チェック中のターゲットを保存
     */
    private void persistSelection() {
        // Rebuilt from checkList over every SD target of the mode, in the order valuesOfSD returns
        // them.
        ArrayList list = new ArrayList<>();
        for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ActionKind.Backup : ActionKind.Restore)) {
            if (isProcessFinished(target, checkList)) {
                list.add(target);
            }
        }
        // The list is converted to a BackupTarget array for logBackupInfo, together with the mode
        // and the loaded info.
        logBackupInfo(isBackup, (BackupTarget[]) list.toArray(new BackupTarget[0]), targetFileInfo);
    }

    /**
     * Returns true and shows a dialog only for stages 0 and 1: dialog 3 when the backup running
     * value is 2, otherwise dialog 10 when the restore running value is 2. Both are tested
     * whatever the current mode, so a running restore also blocks a backup start. Stage 2 and
     * higher always pass.
     */
    protected boolean checkProcessLimit(int internalCall) {
        if (internalCall < 2 && isProcessAllowed(true)) {
            showDialog(3);
        } else if (internalCall < 2 && isProcessAllowed(false)) {
            showDialog(10);
        } else {
            return false;
        }
        return true;
    }

    /**
     * バックアップパーミッションレスポンス処理
     */
    private void resumeStart() {
        // Called when the mail or SMS permission screen returns with anything but RESULT_CANCELED.
        // It re-enters the start flow so that a still-pending check can run before the process
        // starts.
        hideProgress();
        startProcessFlow();
    }

    private void startProcessFlow() {
        // If another permission screen was launched, the flow continues from onActivityResult
        // again. Otherwise the start proceeds as in onStartClick, but a false result here does not
        // reset ready.
        if (launchPendingSetup()) {
            return;
        }
        hideProgress();
        if (isBackup) {
            if (!requestSmsCheck()) {
                startBackupProcess(0);
            }
        } else {
            startRestoreProcess(0);
        }
    }

    /**
     * Returns true only when it launched a permission screen; the caller must then wait for
     * onActivityResult code 100 or 110.
     */
    private boolean launchPendingSetup() {
        if (!mailPending && !smsPending) {
            return false;
        }
        showProgress();
        // Mail comes first, and each call launches at most one screen. smsPending stays set, so
        // the pass after the mail result launches the SMS screen. Each flag is cleared before its
        // launch, so no pass repeats a screen.
        if (mailPending) {
            mailPending = false;
            try {
                Intent intent = MailAppBroadcaster.createAcquirePermissionIntent();
                startActivityForResult(intent, 100);
                return true;
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }
        }
        // With an RCS version the SMS screen is skipped and smsPending stays set; every later pass
        // skips it again the same way.
        if (smsPending && !CmailSupport.hasRcsVersion()) {
            smsPending = false;
            try {
                Intent intent = BackupBroadcaster.createPermissionCheckIntent();
                startActivityForResult(intent, 110);
                return true;
            } catch (Throwable throwable) {
                DebugLog.logThrowable(throwable);
            }
        }
        // The progress shown above is hidden only on this fall-through path; after a launch it
        // stays up until onActivityResult hides it.
        hideProgress();
        return false;
    }

    /**
     * 起動処理
     */
    private void onStartClick(View view) {
        // ready blocks repeated taps while a start is in progress. Each early return below
        // restores it, and onResume sets it again when a launched screen returns.
        if (!ready) {
            return;
        }
        ready = false;
        // Order of the blocking checks: low memory (notified by the checker itself), then no SD
        // card (dialog 2), then device availability (dialog 1).
        if (LowMemoryChecker.checkAndNotifyLowMemory(this)) {
            ready = true;
            return;
        }
        if (!StorageUtils.hasSdCard()) {
            showDialog(2);
            ready = true;
            return;
        }
        // When DeviceAvailability.isAvailable returns true, dialog 1 is shown and the start is
        // dropped; that dialog's OK closes the activity.
        if (DeviceAvailability.isAvailable(this)) {
            showDialog(1);
            ready = true;
            return;
        }
        AnalyticsTracker.trackEvent(getClickLabel(), getTitleLabel(), null);
        boolean anyChecked = false;
        // Stops at the first checked entry. An empty checkList leaves anyChecked false and only
        // the warning toast is shown.
        for (Object o : checkList) {
            anyChecked = ((ProcessDataStatus) o).isChecked();
            if (anyChecked) {
                break;
            }
        }
        if (!anyChecked) {
            Toast.makeText(getApplicationContext(),
                    R.string.common_warning_no_checked, Toast.LENGTH_SHORT).show();
        } else {
            // Mail and SMS permission screens are arranged only when StorageUtils.API_AT_LEAST_23
            // is true and API_AT_LEAST_29 is false, and only for targets marked in checkList;
            // otherwise both flags are cleared.
            if (StorageUtils.API_AT_LEAST_23 && !StorageUtils.API_AT_LEAST_29) {
                mailPending = isProcessFinished(BackupTarget.MAIL, checkList);
                smsPending = isProcessFinished(BackupTarget.SMS, checkList);
            } else {
                mailPending = smsPending = false;
            }
            // ready is reset only when a start method returns false. After a launch, a pending SMS
            // broadcast or a permission screen it stays false until onResume.
            if (!launchPendingSetup()) {
                if (isBackup) {
                    if (!requestSmsCheck()) {
                        if (!startBackupProcess(0)) {
                            ready = true;
                        }
                    }
                } else {
                    if (!startRestoreProcess(0)) {
                        ready = true;
                    }
                }
            }
        }
    }

    /**
     * Used as the analytics event name both for start taps and for the toolbar back button.
     */
    private String getClickLabel() {
        return isBackup ? "【Click】SDカードに保存する" :
                "【Click】SDカードから戻す";
    }

    private String getTitleLabel() {
        return isBackup ? "【保存する】" : "【戻す】";
    }

    /**
     * ターゲットステータス処理
     */
    private void handleTargetState(StoreTargetSelectItemView view, BackupTarget target) {
        // A data-conform error shows the same message for every target; all other states are
        // handled per target below. States without a branch do nothing.
        BRInfo.BRInfoState state = view.getState();
        if (BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR == state) {
            MessageDialogFragment3.newMessagePositiveInstance(R.string.permission_error_title, R.string.common_dialog_button_ok)
                    .show(getSupportFragmentManager(), LOG_TAG);
        } else {
            switch (target) {
                case ADDRESS_BOOK: {
                    BRInfo info = view.getBRInfo();
                    // Both account states open the account picker built from the contacts info;
                    // the picker's positive button is handled in getButtonListener.
                    if (BRInfo.BRInfoState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE == state || BRInfo.BRInfoState.STATE_ADDRESS_ACCOUNT_CHANGE == state) {
                        if (info instanceof BaseContactsModule.ContactsBRInfo) {
                            BaseContactsModule.ContactsBRInfo contactsInfo = (BaseContactsModule.ContactsBRInfo) info;
                            showSkippedList(contactsInfo.getContactsInfoList());
                        }
                    } else if (BRInfo.BRInfoState.STATE_NEED_CONTACTS_PERMISSION == state) {
                        // The permission screen's outcome comes back to onActivityResult, which
                        // reloads the targets on RESULT_OK for codes 20548 and 20549.
                        PermissionCheckActivity.startForResult(this, 2, 4096, 20548);
                    }
                    break;
                }
                case IMAGE:
                case VIDEO:
                    if (BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION == state) {
                        PermissionCheckActivity.startForResult(this, 1, 4096, 20548);
                    }
                    break;
                case CALENDAR:
                    if (BRInfo.BRInfoState.STATE_NEED_CALENDAR_PERMISSION == state) {
                        PermissionCheckActivity.startForResult(this, 8, 4096, 20548);
                    }
                    break;
                case MAIL:
                    // The setup button opens the mail app setup with request 550; on return the
                    // targets are reloaded only if MailAddress then reports an address.
                    if (BRInfo.BRInfoState.STATE_NEED_PROVISIONING == state) {
                        String msg = getString(R.string.mailapp_common_confirm_dialog_message, MailAppRegistry.getTitle());
                        new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openMailSetup)
                                .setNegativeButton(R.string.action_cancel, BackupRestoreActivity::dismissNegative)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL == state || BRInfo.BRInfoState.STATE_NEED_APP_UPDATE == state
                            || BRInfo.BRInfoState.STATE_NEED_APP_ACTIVATION == state) {
                        // The app action dialog's result reaches getActionListener, which starts
                        // the returned intent.
                        AppActionDialog.newInstance(0, 0, null)
                                .show(getSupportFragmentManager(), AppActionDialog.TAG);
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                        // The support inquiry carries the target's display name, the mode and the
                        // string "sd".
                        SupportInquiryFragment.newInstance(getString(target.getName()), isBackup, "sd")
                                .show(getSupportFragmentManager(), LOG_TAG);
                    }
                    break;
                case SMS: {
                    // rcsChatThread is refreshed from the row's info on every SMS tap, so the
                    // chat-thread picker opened below or from the size-over dialog starts from the
                    // current thread.
                    boolean rcs = CmailSupport.hasRcsVersion();
                    BRInfo info = view.getBRInfo();
                    boolean open = false;
                    if (info instanceof BaseSmsModule.SmsBRInfo) {
                        BaseSmsModule.SmsBRInfo smsInfo = (BaseSmsModule.SmsBRInfo) info;
                        open = smsInfo.isSmsData();
                        rcsChatThread = smsInfo.getChatThread();
                    }
                    if (BRInfo.BRInfoState.STATE_NEED_MESSAGE_DATA_PERMISSION == state) {
                        PermissionCheckActivity.startForResult(this, 32, 4096, 20548);
                    } else if (BRInfo.BRInfoState.STATE_RCS_APP_PERMISSION == state) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        // During restore, when the SMS info is not marked as SMS data, the RCS
                        // confirmation text is placed before the permission text, separated by a
                        // blank line.
                        String msg = isBackup || open ? getString(R.string.mail_cmail_perm_setting_dialog_message) :
                                getString(R.string.mailapp_rcs_common_confirm_dialog_message) + "\n\n" + getString(R.string.mail_cmail_perm_setting_dialog_message);
                        alertBuilder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openAppSettings)
                                .setNegativeButton(R.string.action_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER == state) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.mail_rcs_backup_limit_size_over)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openRcsChatThreadSelect)
                                .setNegativeButton(R.string.action_cancel, BackupRestoreActivity::dismissDialog)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM == state) {
                        // The last argument stays true until a thread has been chosen once through
                        // onActivityResult code 400.
                        RcsChatThreadSelectActivity.startForResult(this, 400, rcsChatThread,
                                BaseProcess.BaseProcessType.SD_BACKUP, !rcsThreadSelected);
                    } else if (BRInfo.BRInfoState.STATE_APP_BUSY == state) {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.mail_rcs_align_check_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_close, null)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_UPDATE == state) {
                        // With an RCS version, API_AT_LEAST_29 and backup, the app action dialog
                        // is used. Otherwise the message is picked by rcs first, then by
                        // API_AT_LEAST_29 and the mode. Example: no RCS, API_AT_LEAST_29 true and
                        // restore pick mail_sms_version_msg_2.
                        if (rcs && StorageUtils.API_AT_LEAST_29 && isBackup) {
                            AppActionDialog.newInstance(2, 1, null)
                                    .show(getSupportFragmentManager(), AppActionDialog.TAG);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            int messageId = rcs ? R.string.mailapp_rcs_version_msg : StorageUtils.API_AT_LEAST_29 ?
                                    (isBackup ? R.string.mail_sms_version_msg_3 : R.string.mail_sms_version_msg_2) : R.string.mail_sms_version_msg;
                            builder.setMessage(messageId)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.common_dialog_button_setup, this::openSdSettings)
                                    .setNegativeButton(R.string.action_cancel, null)
                                    .create().show();
                        }
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL == state) {
                        // Setup launches the invitation intent with request 500; on return the
                        // targets are reloaded only if an RCS version is then present.
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.mail_sms_no_app_support)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openSettingsForResult)
                                .setNegativeButton(R.string.action_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_NEED_PROVISIONING == state) {
                        // The message depends on whether the SMS info is marked as SMS data; setup
                        // opens the thread list screen without waiting for a result.
                        new AlertDialog.Builder(this)
                                .setMessage(open ? R.string.mail_not_setup_sms_setup : R.string.mail_not_setup_sms_setup_2)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openPermissionSettings)
                                .setNegativeButton(R.string.action_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_RCS_PASS_CODE_LOCKED == state) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String msg = open ? getString(R.string.pass_code_set_dialog_message) :
                                getString(R.string.mailapp_rcs_common_confirm_dialog_message) + "\n\n" + getString(R.string.pass_code_set_dialog_message);
                        builder.setMessage(msg).setCancelable(false)
                                .setPositiveButton(R.string.common_dialog_button_setup, this::openPasscodeSettings)
                                .setNegativeButton(R.string.action_cancel, null)
                                .create().show();
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_ACTIVATION == state) {
                        AppActionDialog.newInstance(1, 0, null)
                                .show(getSupportFragmentManager(), AppActionDialog.TAG);
                    } else if (BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
                        SupportInquiryFragment.newInstance(getString(target.getName(CmailSupport.hasRcsVersion())), isBackup, "sd")
                                .show(getSupportFragmentManager(), LOG_TAG);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 連絡先アカウント選択ダイアログを表示
     *
     * @param list 連絡先アカウント情報
     */
    private void showSkippedList(List list) {
        // Shown only while the views are bound; otherwise the tap is dropped.
        if (areViewsBound()) {
            new AccountSelectFragment.AccountPickerFactory(this)
                    .setMessage(R.string.backup_restore_title_2)
                    .setPositiveText(R.string.backup_restore_title)
                    .setNegativeText(R.string.dialog_cancel)
                    .setAdapter(new AccountSelectFragment.AccountListAdapter(list))
                    .build()
                    .show(getSupportFragmentManager(), LOG_TAG);
        }
    }

    private void openSdSettings(DialogInterface dialog, int which) {
        // Started without a request code, so no reload follows when the user comes back.
        startActivity(CmailSupport.getInvitationIntent());
    }

    private void openSettingsForResult(DialogInterface dialog, int which) {
        try {
            // If the invitation activity cannot be started, the error is logged and an
            // app-not-found toast is shown.
            startActivityForResult(CmailSupport.getInvitationIntent(), 500);
        } catch (Throwable t) {
            DebugLog.logThrowable(t);
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPermissionSettings(DialogInterface dialog, int which) {
        // This and the passcode and app-settings handlers all open the same thread list intent.
        startActivity(CmailSupport.getThreadListIntent());
    }

    private void openPasscodeSettings(DialogInterface dialog, int which) {
        startActivity(CmailSupport.getThreadListIntent());
    }

    private void openMailSetup(DialogInterface dialog, int which) {
        try {
            // Request code 550 leads to a reload once MailAddress reports an address; a launch
            // failure is only logged.
            startActivityForResult(MailAppRegistry.createIntent(), 550);
        } catch (Throwable t) {
            DebugLog.logThrowable(t);
        }
    }

    /**
     * Null-tolerant dismiss for the mail provisioning dialog's cancel button.
     */
    private static void dismissNegative(DialogInterface dialog, int which) {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        startActivity(CmailSupport.getThreadListIntent());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Same launch as the STATE_RCS_CHAT_THREAD_CONFIRM branch; the chosen thread returns under
     * request code 400.
     */
    private void openRcsChatThreadSelect(DialogInterface dialog, int which) {
        RcsChatThreadSelectActivity.startForResult(this, 400, rcsChatThread,
                BaseProcess.BaseProcessType.SD_BACKUP, !rcsThreadSelected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding has to exist before setToolbarViews and before any refresh helper runs,
        // since those return early while it is null.
        super.onCreate(savedInstanceState);
        binding = DetailScreenBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The toolbar views come from the inflated layout and must be set before bindToolbar and
        // getToolbar are used.
        setToolbarViews(new ToolbarActivity.ToolbarViews(binding.helpPanel.getRoot(), binding.row2));
        bindToolbar();

        // A saved state takes priority over the launch intent, so a recreated screen keeps its
        // mode, check list and loaded info. Without a check-list extra, every SD target of the
        // mode starts as new ProcessDataStatus(target, true, true).
        if (null != savedInstanceState && savedInstanceState.containsKey("key_process_type")) {
            isBackup = savedInstanceState.getBoolean("key_process_type", true);
            checkList = savedInstanceState.getParcelableArrayList("key_extra_target_check_list");
            targetFileInfo = savedInstanceState.getParcelable(brInfoKey);
        } else {
            Intent intent = getIntent();
            if (null != intent) {
                isBackup = intent.getBooleanExtra("key_process_type", true);
                if (intent.hasExtra("key_extra_target_check_list")) {
                    checkList = getIntent().getParcelableArrayListExtra("key_extra_target_check_list");
                } else {
                    checkList = new ArrayList<>();
                    for (BackupTarget target : BackupTarget.valuesOfSD(isBackup ? ActionKind.Backup : ActionKind.Restore)) {
                        checkList.add(new ProcessDataStatus(target, true, true));
                    }
                }
            }
        }

        // Created only after isBackup is known, because the callback picks its load service class
        // from it.
        loader = new FileInfoLoader(this, new LoaderCallback(this, isBackup), 201);

        DataDefenderToolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setTitle(isBackup ? R.string.backupsd_title : R.string.restoresd_title);
            toolbar.setOnToolbarListener(this::onToolbarButton);
        }
        SimpleCheckBoxSelectItemView itemView = binding.listPanel.getRoot();
        itemView.setCheckBox(true);
        itemView.setName(R.string.common_subtitle_select_all);
        // Changing the select-all row checks or unchecks every target through
        // setAllTargetsChecked.
        itemView.setListener(this::setAllTargetsChecked);

        binding.icon.setImageResource(isBackup ? R.drawable.ic_sd_backup : R.drawable.ic_sd_restore);
        binding.titleText.setText(isBackup ? R.string.backupsd_start_text : R.string.restoresd_start_text);
        binding.footerText.setVisibility(View.VISIBLE);
        binding.footerText.setText(getString(isBackup ? R.string.backupsd_retry_text : R.string.restoresd_retry_text));
        binding.footerText.setOnClickListener(this::onRetryClick);
        binding.button.setOnClickListener(this::onStartClick);
        binding.button.setIcon(isBackup ? R.drawable.ic_backup_start : R.drawable.ic_restore_start);
        binding.button.setText(isBackup ? R.string.common_button_backup_sd_card : R.string.common_button_restore_sd_card);
        binding.sectionBar.setTitleText(R.string.common_subtitle_select_backupitem);

        // isProcessAllowed and the permission branches of onActivityResult use processManager, so
        // it must be set before any start can happen.
        processManager = CloudBackupPrefs.getInstance(this);
        AppPreferences prefs = WelsavioPreferences.getInstance(this);
        // Both modes log the same permission-denied events. They differ only in the hint text
        // visibility and in which preference enables the contacts prefetch.
        if (isBackup) {
            binding.hintText.setVisibility(View.GONE);
            if (!CmailSupport.hasBackupPermission(this)) {
                AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否", "【ＳＭＳ／プラスメッセージ】", null);
            }
            if (!MailAppRegistry.isPermissionGranted(this)) {
                AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否", "【メール】", null);
            }
            if (prefs.isSendAccountsGaBackup()) {
                // Runs on a new background thread so the contacts lookup does not hold up
                // onCreate.
                loadContactsAsync(true);
            }
        } else {
            binding.hintText.setVisibility(View.VISIBLE);
            if (!CmailSupport.hasBackupPermission(this)) {
                AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否", "【ＳＭＳ／プラスメッセージ】", null);
            }
            if (!MailAppRegistry.isPermissionGranted(this)) {
                AnalyticsTracker.trackEvent("【Imp】パーミッション取得拒否", "【メール】", null);
            }
            if (prefs.isSendAccountsGaRestore()) {
                loadContactsAsync(false);
            }
        }
        binding.hintText.setOnClickListener(this::onFaqClick);

        // Builds the rows and starts the first load; the start button stays disabled until that
        // load reaches applyFileInfo.
        reloadTargets();
    }

    /**
     * FAQページを開く
     */
    public void openFaqPage() {
        // A failure to open the FAQ page is logged and otherwise ignored.
        try {
            StorageUtils.openCustomTab(this, SettingsHolder.getInstance().getUrl("faq_backup"));
        } catch (Throwable t) {
            DebugLog.logThrowable(t);
        }
    }

    /**
     * ターゲット情報の反映
     *
     * @param info ターゲット情報
     */
    public void updateTargetInfo(BRTargetFileInfo info) {
        if (null == binding) {
            return;
        }
        // Rebinds every row, which also replaces targetFileInfo with info, then refreshes all
        // derived state.
        bindAllTargetViews(binding.section, info);
        updateCheckAllState();
    }

    /**
     * 全チェック状態更新
     */
    public void updateCheckAllState() {
        if (null == binding) {
            return;
        }
        // checkList is pushed to the rows first, because isAllChecked, hasEnabledItem and the
        // start button read the row checkboxes, not checkList. The total size is refreshed before
        // the button.
        syncTargetChecks(binding.section);
        SimpleCheckBoxSelectItemView check = binding.listPanel.getRoot();
        check.setEnabled(hasEnabledItem(binding.section));
        check.updateChecked(isAllChecked(), false);
        updateTotalSize();
        updateStartButton();
    }

    /**
     * ターゲット情報の個別反映
     *
     * @param info   ターゲット情報
     * @param module ターゲットモジュール選択
     */
    public void bindTargetViewsFor(BRTargetFileInfo info, ModuleType module) {
        if (null == binding) {
            return;
        }
        // Binds only the row of the given module, but still replaces targetFileInfo with info.
        bindTargetViews(binding.section, info, module);
        updateCheckAllState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission screens opened from handleTargetState return here; only RESULT_OK triggers a
        // reload.
        if (requestCode == 20549 || requestCode == 20548) {
            if (resultCode == RESULT_OK) {
                reloadTargets();
            }
        } else if (requestCode == 100) {
            // The grant flag records whether the screen returned 1, which is
            // Activity.RESULT_FIRST_USER. Any result other than RESULT_CANCELED, RESULT_OK
            // included, continues the start flow; a cancel only hides the progress.
            processManager.setPermissionEmail(resultCode == 1);
            if (resultCode != RESULT_CANCELED) {
                resumeStart();
            } else {
                hideProgress();
            }
        } else if (requestCode == 110) {
            processManager.setPermissionSms(resultCode == 1);
            if (resultCode != RESULT_CANCELED) {
                resumeStart();
            } else {
                hideProgress();
            }
        } else if (requestCode == 11) {
            // For request 11, anything but a cancel resumes the restore at stage 3: past
            // checkProcessLimit, but still subject to the chat-thread test.
            if (resultCode == RESULT_CANCELED) {
                hideProgress();
            } else {
                startRestoreProcess(3);
            }
        } else if (requestCode == 400) {
            if (resultCode == RESULT_OK) {
                // Choosing a thread sets the SMS size to the chosen thread size and swaps
                // STATE_RCS_BACKUP_SIZE_OVER for STATE_RCS_CHAT_THREAD_CONFIRM, the state
                // startRestoreProcess tests. Example: threads totalling 500 bytes set the SMS size
                // to 500, and updateTargetInfo shows the new total.
                rcsThreadSelected = true;
                rcsChatThread = data.getParcelableExtra("rcs_chat_thread");
                // A missing size extra gives 0.
                long size = data.getLongExtra("selected_thread_size", 0);
                BRTargetFileInfo brInfo = targetFileInfo;
                BRInfo info = brInfo.getInfo(ModuleType.SMS);
                if (info instanceof BaseSmsModule.SmsBRInfo) {
                    info.setSize(size);
                    ((BaseSmsModule.SmsBRInfo) info).setChatThread(rcsChatThread);
                    info.removeState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER);
                    info.addState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM);
                    targetFileInfo.putInfo(ModuleType.SMS, info);
                }
                updateTargetInfo(targetFileInfo);
                refreshSmsState();
                enableAllTextButtons();
            }
        } else if (requestCode == 500) {
            // The invitation screen leads to a reload only when an RCS version is present
            // afterwards.
            if (CmailSupport.hasRcsVersion()) {
                reloadTargets();
            }
        } else if (requestCode == 550) {
            // The mail setup screen leads to a reload only when an address can now be read.
            MailAddress.Result address = MailAddress.getAddress(this);
            if (address.hasAddress()) {
                reloadTargets();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * SMS状態更新
     */
    private void refreshSmsState() {
        if (null == binding) {
            return;
        }
        // Only the first SMS row is rebound and its box set; the loop then stops.
        for (int i = 0; i < binding.section.getChildCount(); i++) {
            View view = binding.section.getChildAt(i);
            if (view instanceof StoreTargetSelectItemView) {
                StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
                if (targetView.getTarget().toModuleType().equals(ModuleType.SMS)) {
                    bindTargetViewsFor(targetFileInfo, ModuleType.SMS);
                    targetView.setCheckBox(true);
                    break;
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Returns null while the views are not bound, so showDialog shows nothing then.
        if (!areViewsBound()) {
            return null;
        } else if (1 == id) {
            return StorageUtils.createAlertDialog(this, R.string.backuprestore_dialog_title,
                    R.string.backuprestore_dialog_message,
                    this::closeActivity,
                    null).create();
        } else if (2 == id) {
            return StorageUtils.createAlertDialog(this, R.string.backuprestore_dialog_title,
                    R.string.common_warning_unavailable_backup_message,
                    this::finishWithOk, null).create();
        } else if (3 == id) {
            return StorageUtils.createAlertDialog(this, R.string.backuprestore_dialog_title,
                    R.string.backuprestore_message_overwrite,
                    this::onBackupConfirm, this::onBackupCancel).create();
        } else if (10 == id) {
            return StorageUtils.createAlertDialog(this, R.string.backuprestore_dialog_title,
                    R.string.backuprestore_message_restore_overwrite,
                    this::onRestoreConfirm, this::onRestoreCancel).create();
        } else if (13 == id) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.mailapp_rcs_common_confirm_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, this::retryStartProcess)
                    .create();
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * OK action of dialog 2.
     */
    private void finishWithOk(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        finish();
    }

    private void closeActivity(DialogInterface dialog, int which) {
        finish();
    }

    private void onBackupConfirm(DialogInterface dialog, int which) {
        // removeDialog discards the cached dialog so the next showDialog builds it fresh.
        // Confirming calls BackupProcessService.startBackupProcess, then polls through
        // BackupBaseActivity.
        removeDialog(3);
        BackupProcessService.startBackupProcess(this);
        startPolling(true, new ProcessFinishCallback());
    }

    private void onBackupCancel(DialogInterface dialog, int which) {
        removeDialog(3);
    }

    private void onRestoreConfirm(DialogInterface dialog, int which) {
        removeDialog(10);
        // Confirming the restore dialog calls RestoreProcessService.stop, then polls with the same
        // kind of callback.
        RestoreProcessService.stop(this);
        startPolling(false, new ProcessFinishCallback());
    }

    private void onRestoreCancel(DialogInterface dialog, int which) {
        removeDialog(10);
    }

    /**
     * Stage 4 skips both the overwrite check and the chat-thread dialog, so this OK launches the
     * restore directly.
     */
    private void retryStartProcess(DialogInterface dialog, int which) {
        startRestoreProcess(4);
    }

    /**
     * Used by both confirm handlers. When polling reports false it retries the start for the
     * current mode at stage 1, which can show an overwrite dialog again; a true result does
     * nothing.
     */
    private class ProcessFinishCallback implements BackupBaseActivity.ProcessCallback {
        @Override
        public void onFinished(boolean result) {
            if (!result) {
                if (isBackup) {
                    startBackupDirect(BackupRestoreActivity.this, 1);
                } else {
                    startRestoreDirect(BackupRestoreActivity.this, 1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The loader is destroyed and nulled, so later getLoader calls see null and the callers'
        // null checks skip the work. Progress and polling are stopped before super.onDestroy.
        if (null != loader) {
            loader.destroy();
            loader = null;
        }
        hideProgress();
        cancelPollTask();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenName();
        // Re-arms the start button after any launched screen returns or the app comes back to the
        // foreground.
        ready = true;
    }

    private void sendScreenName() {
        AnalyticsTracker.trackScreenView(isBackup ? "SDカードに保存する" : "SDカードから戻す");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back, both from the saved state and from
        // the launch intent.
        outState.putBoolean("key_process_type", isBackup);
        outState.putParcelableArrayList("key_extra_target_check_list", checkList);
        outState.putParcelable(brInfoKey, targetFileInfo);
        super.onSaveInstanceState(outState);
    }

    /*
     * ToolbarButtonEventListener
     */
    private void onToolbarButton(DataDefenderToolbar.ToolbarButton button) {
        DebugLog.debug("button=" + button);
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            AnalyticsTracker.trackEvent(getClickLabel(), "戻る", null);
            finish();
        } else if (button == DataDefenderToolbar.ToolbarButton.REFRESH) {
            // Refresh clears the remembered chat thread but keeps rcsThreadSelected, then reloads
            // all targets.
            rcsChatThread = null;
            reloadTargets();
        }
    }

    private void onFaqClick(View view) {
        openFaqPage();
    }

    private void reloadTargets() {
        DataDefenderToolbar toolbar = getToolbar();
        if (null == toolbar || null == binding) {
            return;
        }
        // applyFileInfo turns actionReady and the refresh button back on when the load completes.
        actionReady = false;
        binding.button.setEnabled(false);
        toolbar.setRefreshButtonVisible(false);
        DebugLog.debug("isBackup=" + isBackup);
        // Rows are reset before the load starts, so stale info is cleared before new results
        // arrive.
        refreshTargetViews();
        loadFileInfo(null);
    }

    /**
     * ターゲット表示の更新
     */
    private void refreshTargetViews() {
        if (null != binding) {
            // Rows come from valuesOfSDMain, while checkList and the loads use valuesOfSD.
            populateTargetViews(binding.section, BackupTarget.valuesOfSDMain(isBackup ? ActionKind.Backup : ActionKind.Restore));
        }
    }

    private void bindTargetViews(ViewGroup list, BRTargetFileInfo info, ModuleType module) {
        if (null == info || null == list) {
            return;
        }
        // The given info becomes targetFileInfo even when only one module is bound.
        targetFileInfo = info;
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            if (!(view instanceof StoreTargetSelectItemView)) {
                continue;
            }
            StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
            ModuleInfo item = targetView.getTarget();
            ModuleType target = item.toModuleType();
            // A null module binds every row; otherwise only rows whose target maps to that module.
            if (null == module || target.equals(module)) {
                BRInfo brInfo = info.getInfo(target);
                int count = brInfo.getCount();
                long size = brInfo.getSize();
                if (isBackup) {
                    targetView.setViewProgress(false);
                    targetView.bindBackupInfo(brInfo, count, size);
                } else {
                    targetView.bindRestoreInfo(brInfo, count, size);
                }
                // Checkability comes from the state the view holds after binding; it sets both the
                // row's enabled state and its selected flag in checkList.
                boolean checkable = targetView.getState().isCheckable();
                setProcessSelected(item, checkList, checkable);
                targetView.setEnabled(checkable);
                targetView.setEnableTextButton(false);
            }
        }
    }

    private void bindAllTargetViews(ViewGroup list, BRTargetFileInfo info) {
        bindTargetViews(list, info, null);
    }

    private void loadFileInfo(ModuleType target) {
        if (null == loader) {
            DebugLog.reportThrowable(new IllegalStateException("Not create mLoaderBind"));
            return;
        }
        // Restore shows progress before starting; backup hides progress only when the loader
        // accepts the request.
        if (!isBackup) {
            showProgress();
        }
        ArrayList executes = new ArrayList<>();
        // A null target loads every SD module of the mode by enum name; otherwise only the given
        // module.
        if (null == target) {
            for (BackupTarget manager : BackupTarget.valuesOfSD(isBackup ? ActionKind.Backup : ActionKind.Restore)) {
                executes.add(manager.toModuleType().name());
            }
        } else {
            executes.add(target.name());
        }
        // LoadStartInfo records whether a single module is loaded. The services start only if the
        // loader accepts the request.
        if (loader.start(new LoadStartInfo(executes, null != target))) {
            if (isBackup) {
                hideProgress();
            }
            startFileInfoService(executes);
        }
    }

    /**
     * 保存データ情報の取得サービスを開始
     *
     * @param list 取得対象リスト
     */
    private void startFileInfoService(ArrayList list) {
        // Does nothing without a host activity.
        androidx.fragment.app.FragmentActivity host = getHostActivity();
        if (null == host) {
            return;
        }
        if (isBackup) {
            SDBackupFileInfoLoadService.start(host, list);
        } else {
            SDRestoreFileInfoLoadService.start(host, list);
        }
    }

    /**
     * データ有無による復元ターゲットの表示切り替え
     */
    private void updateRestoreVisibility() {
        if (null == targetFileInfo || null == binding) {
            return;
        }

        // Only targets listed by valuesOfSDRestoreOnlyWhenDataExist are shown or hidden here; all
        // other rows keep their visibility.
        List<BackupTarget> restoreTargets = Arrays.asList(BackupTarget.valuesOfSDRestoreOnlyWhenDataExist());
        for (BackupTarget target : BackupTarget.valuesOfSDMain(ActionKind.Restore)) {
            if (restoreTargets.contains(target)) {
                DebugLog.debug("target = " + getString(target.getName()));
                BRInfo info = targetFileInfo.getInfo(target.toModuleType());
                for (int i = 0; i < binding.section.getChildCount(); i++) {
                    View targetView = binding.section.getChildAt(i);
                    if (targetView instanceof StoreTargetSelectItemView
                            && target.equals(((StoreTargetSelectItemView) targetView).getTarget())) {
                        // Rows with size 0 are hidden. Example: size 0 gives GONE, size 1024 gives
                        // VISIBLE.
                        targetView.setVisibility(0 < info.getSize() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    private void showInvalidStateToast() {
        if (null == binding) {
            return;
        }
        for (int i = 0; i < binding.section.getChildCount(); i++) {
            View view = binding.section.getChildAt(i);
            if (!(view instanceof StoreTargetSelectItemView)) {
                continue;
            }
            StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
            BRInfo.BRInfoState target = targetView.getState();
            // Skips rows with no data, hidden rows, completed rows and checkable rows. The first
            // remaining row triggers one toast for the mode and ends the scan, so several blocked
            // rows still give a single toast.
            if (BRInfo.BRInfoState.STATE_DATA_NONE == target || BRInfo.BRInfoState.STATE_VIEW_GONE == target ||
                    BRInfo.BRInfoState.STATE_BACKUP_COMPLETED == target || BRInfo.BRInfoState.STATE_RESTORE_COMPLETED == target
                    || target.isCheckable()) {
                continue;
            }
            DebugLog.debug("BRInfo=" + targetView.getBRInfo());
            Toast.makeText(this, isBackup ? R.string.backup_disabled_state_toast :
                    R.string.restore_disabled_state_toast, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    protected void applyFileInfo(BRTargetFileInfo info, boolean choice) {
        // For a single-module load (choice true), each non-null entry of the result is copied into
        // the existing targetFileInfo. Example: reloading only SMS replaces the SMS entry and
        // keeps the other modules.
        if (choice) {
            HashMap map = info.getInfos();
            if (null != targetFileInfo && null != map) {
                // choice is set again only when at least one entry was merged. With no usable
                // entry, no existing info or no map, the whole result replaces targetFileInfo.
                choice = false;
                for (Object o : map.keySet()) {
                    ModuleType target = (ModuleType) o;
                    if (null != target) {
                        BRInfo brInfo = info.getInfo(target);
                        if (null != brInfo) {
                            targetFileInfo.putInfo(target, brInfo);
                            choice = true;
                        }
                    }
                }
            } else {
                choice = false;
            }
        }
        // A full load, or a partial one that merged nothing, replaces the info outright.
        if (!choice) {
            targetFileInfo = info;
        }
        // Marks loading as complete; together with a checked enabled row this enables the start
        // button.
        actionReady = true;
        updateStartButton();
        enableAllTextButtons();
        showInvalidStateToast();
        // Only the restore screen hides empty data-dependent rows.
        if (!isBackup) {
            updateRestoreVisibility();
        }
        hideProgress();
        DataDefenderToolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setRefreshButtonVisible(true);
        }
    }

    /**
     * 連絡先プレロード
     */
    private void loadContactsAsync(boolean backup) {
        // A plain thread: the result is not delivered back to the UI.
        new Thread(() -> prefetchContacts(backup)).start();
    }

    /**
     * 連絡先プレロード
     *
     * @param backup バックアップフラグ
     */
    private void prefetchContacts(boolean backup) {
        // Skipped if the views are no longer bound by the time the thread runs.
        if (areViewsBound()) {
            Context applicationContext = getApplicationContext();
            if (null != applicationContext) {
                BaseContactsModule.researchContactsAccount(applicationContext, backup, false);
            }
        }
    }

    /*
     * ButtonDialogFragment.ListenerHolder
     */
    @Override
    public ButtonDialogFragment.ButtonListener getButtonListener() {
        return new ButtonDialogFragment.ButtonListener() {
            @Override
            public void onPositive(int requestCode, Object choice) {
                if (!areViewsBound() || null == binding) {
                    return;
                }
                // Only the first target row is examined, because the loop breaks after it; if that
                // row is ADDRESS_BOOK its checkbox is set.
                for (int i = 0; i < binding.section.getChildCount(); i++) {
                    View view = binding.section.getChildAt(i);
                    if (!(view instanceof StoreTargetSelectItemView)) {
                        continue;
                    }
                    StoreTargetSelectItemView targetView = (StoreTargetSelectItemView) view;
                    if (targetView.getTarget() == BackupTarget.ADDRESS_BOOK) {
                        targetView.setCheckBox(true);
                    }
                    break;
                }
                // After the account choice, all targets are reloaded through the same path as the
                // refresh button.
                reloadFromBackground(BackupRestoreActivity.this);
            }

            @Override
            public void onNegative() {
            }
        };
    }

    /**
     * Static bridges so the loader callback and the dialog callbacks can reach private members.
     */
    static void startFileInfoLoad(BackupRestoreActivity container, ArrayList list) {
        container.startFileInfoService(list);
    }

    static void reloadFromBackground(BackupRestoreActivity container) {
        container.reloadTargets();
    }

    /**
     * Returns null after onDestroy; callers check for this before using the result.
     */
    static FileInfoLoader getLoader(BackupRestoreActivity container) {
        return container.loader;
    }

    /*
     * MessageDialogFragment3.CallbackProvider
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(int requestCode, Bundle data) {
                if (null == BackupRestoreActivity.this.getHostActivity()) {
                    return;
                }
                // Positive on 200 fetches stored load info from the loader and restarts it;
                // positive on 201 closes the screen.
                if (requestCode == 200) {
                    if (null != getLoader(BackupRestoreActivity.this)) {
                        getLoader(BackupRestoreActivity.this).fetchInfo(info -> onLoadInfo(info));
                    }
                } else if (requestCode == 201) {
                    BackupRestoreActivity.this.finish();
                }
            }

            private void onLoadInfo(FileInfoLoader.LoadInfo info) {
                DebugLog.debug("info=" + info);
                // Same sequence as loadFileInfo for backup: the services start only after the
                // loader accepts the info, and progress is hidden first.
                if (getLoader(BackupRestoreActivity.this).start(info)) {
                    BackupRestoreActivity.this.hideProgress();
                    BackupRestoreActivity.startFileInfoLoad(BackupRestoreActivity.this, info.modules);
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle data) {
                if (null != BackupRestoreActivity.this.getHostActivity()) {
                    // Negative on 200 closes the screen; other codes are ignored.
                    if (requestCode == 200) {
                        BackupRestoreActivity.this.finish();
                    }
                }
            }

            @Override
            public void onNeutral(int requestCode, Bundle data) {
            }

            @Override
            public void onDialogCancelled(int requestCode, Bundle data) {
            }
        };
    }

    /*
     * AppActionDialog.ActionListenerProvider
     */
    @Override
    public AppActionDialog.ActionListener getActionListener() {
        return new AppActionDialog.ActionListener() {
            @Override
            public void onCancelled(int requestCode) {
            }

            @Override
            public void onResult(int action, Intent intent) {
                if (areViewsBound()) {
                    // A null intent does nothing; a failed launch is reported and shown as an
                    // app-not-found toast.
                    if (null != intent) {
                        try {
                            startActivity(intent);
                        } catch (Throwable t) {
                            DebugLog.reportThrowable(t);
                            Toast.makeText(BackupRestoreActivity.this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * Load request whose choice flag is true only when a single module is loaded; the module name
     * list and 200 are passed to the base LoadInfo.
     */
    private static class LoadStartInfo extends FileInfoLoader.LoadInfo {
        final boolean choice;

        LoadStartInfo(ArrayList list, boolean choice) {
            super(list, 200);
            this.choice = choice;
        }

        @Override
        public String toString() {
            return "LoadStartInfo{" +
                    "choice=" + choice +
                    "}\nparent=" + super.toString();
        }
    }
}
