/*
 * Shows the address-book backup history and drives its loading and list changes through one
 * pipeline. startRequest asks AlmlClientWrapper for a token. onRequestDone then picks the next
 * step from msgId and from whether an address id is present, and that step's blocking request runs
 * on the private handler thread. A successful protect, delete or restore call restarts the
 * pipeline with a null address id. That reloads the contract status, then the backup file list,
 * and finally rebuilds the rows on the UI thread with a toast for that msgId. Retryable failures
 * restart with the reduced flag set, and token failures park the step in pendingAction and
 * pendingAddressId so the message dialog can rerun it.
 */
package com.lanretix.android.welsavio.activities.aui.history;

import app.ui.binding.HistoryListItemBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.ScrollContentBinding;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.aui.delete.AuiDeleteActivity;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.address.SBLockResponse;
import com.lanretix.android.welsavio.connection.talrino.address.SBLockSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.address.SBRestoreSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.open.backup.BackupGetContractStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.ViewAuiHistoryListItem;

import app.talrino.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryManualDialog;
import com.lanretix.android.welsavio.activities.aui.history.AuiHistoryItem;

/**
 * The three provider interfaces supply the callbacks for the confirm dialogs, the error dialogs
 * and the token-error message dialog that this screen shows.
 */
public class AuiHistoryActivity extends ToolbarActivity implements MessageDialogFragment3.CallbackProvider, ErrorDialog.ListenerProvider, MessageDialogFragment.ToolbarProvider {
    /**
     * Inflated in onCreate and null before that, so the view helpers check it before touching any
     * layout.
     */
    ScrollContentBinding binding = null;

    /**
     * The blocking requests are posted to this handler so they run off the UI thread. The thread
     * is created in onCreate after the toolbar is found, and it is quit in onDestroy.
     */
    HandlerThread handlerThread = null;
    Handler handler;

    /**
     * These are saved only when a token request fails with an error worth showing, so the message
     * dialog's retry can repeat exactly that step. pendingAction also decides whether closing the
     * dialog shows the no-data view.
     */
    private int pendingAction;
    private String pendingAddressId;

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. The delete activity launched from the row menu reports
     * back through onResultReceived.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultReceived);

    public static Intent createIntent(Context context) {
        return new Intent(context, AuiHistoryActivity.class);
    }

    /**
     * Asks before switching the restore target. The row's address id travels in the dialog
     * arguments under key_address_id, and request code 1 tells onPositive to start a restore step
     * (101) for it.
     */
    void showRestoreConfirm(ViewAuiHistoryListItem view) {
        AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿復元対象を切り替える", "【復元対象を切り替える】", null);
        AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿切り替える確認");
        String string = getString(R.string.aui_restore_description);
        String addressId = view.getAddressId();
        Bundle arguments = new Bundle();
        arguments.putString("key_address_id", addressId);
        MessageDialogFragment3.newStringMessageBundleInstance(
                string,
                R.string.common_restore,
                R.string.common_cancel,
                null,
                1,
                arguments
        ).show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }

    /**
     * Same shape as the restore confirm, but request code 2 makes onPositive start a delete step
     * (103) for the row's address id.
     */
    private void showDeleteConfirm(ViewAuiHistoryListItem view) {
        AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿過去データの削除＿削除", "【削除】", null);
        AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿過去データの削除＿確認");
        String string = getString(R.string.aui_delete_past_data_description);
        String addressId = view.getAddressId();
        Bundle arguments = new Bundle();
        arguments.putString("key_address_id", addressId);
        MessageDialogFragment3.newStringMessageBundleInstance(
                string,
                R.string.common_delete_something,
                R.string.aui_delete_past_data_cancel,
                null,
                2,
                arguments
        ).show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }

    /**
     * Hides listLayout when a restore step ends. The bound check and the null binding check make
     * it do nothing once the views are gone, and an exception from the view is only logged.
     */
    private void hideRestoreProgress() {
        if (!areViewsBound()) {
            return;
        }
        if (this.binding != null) {
            try {
                if (this.binding.listLayout.getVisibility() == View.VISIBLE) {
                    this.binding.listLayout.setVisibility(View.GONE);
                    DebugLog.log("gone");
                }
                else {
                    DebugLog.log("already gone");
                }
            } catch (Throwable t) {
                DebugLog.logException(t);
            }
        }
    }

    /**
     * Only code 10, which restoreAddress passes to its error dialogs, is logged as closing a
     * switch error. The 0 passed by the other requests is ignored.
     */
    private static void logSwitchErrorClose(int error) {
        if (error == 10) {
            AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿切り替えるエラー＿閉じる", "【閉じる】", null);
        }
    }

    /**
     * BACK goes to the base toolbar handling and HELP opens the help screen. Any other button is
     * ignored.
     */
    private void onToolbarButtonClick(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            onToolbarAction(button);
        } else if (button == DataDefenderToolbar.ToolbarButton.HELP) {
            AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿はてなボタン", "【はてなボタン】", null);
            startActivity(AuiHistoryHelpActivity.createIntent(this));
        }
    }

    /**
     * Queues the restore on the handler thread because SBRestoreSynchronousRequest blocks.
     */
    private void postRestore(final String token, final String addressId) {
        if (!this.areViewsBound()) {
            return;
        }
        this.handler.post(() -> this.restoreAddress(token, addressId));
    }

    /**
     * Runs on the handler thread. It blocks on the contract status request and, on success, hands
     * the address count and the same action code on to the backup search step. A retryable
     * response goes back to the token step with reduced set. Any other response shows an error
     * dialog and then clears the progress through showContractStatusError.
     */
    private void fetchContractStatus(final String token, final int action) {
        if (!this.areViewsBound()) {
            return;
        }
        final Context context = this.getApplicationContext();
        try {
            final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            final BackupGetContractStatusResponse run = new BackupGetContractStatusSynchronousRequest(token, socketTimeout).run();
            // Checked again because the request can block for up to the socket timeout, and the
            // views can be unbound in the meantime.
            if (!this.areViewsBound()) {
                return;
            }
            if (run != null && run.isSuccess()) {
                final BackupStatusResponse.Response response = run.getResponse();
                DebugLog.log("res=" + response);
                // The address count later decides, in updateList, whether the first history entry
                // is marked current.
                final int addressCount = response.getAddressCount();
                DebugLog.log("contacts status count=" + addressCount);
                this.postBackupSearch(token, addressCount, action);
            }
            else if (ErrorDialog.isRetryableResponse(run)) {
                this.runOnUiThread(() -> this.retryContractStatus(action));
            }
            else {
                ErrorDialog.newResponseDialog(context, run, null, 0).show(this.getSupportFragmentManager());
                this.runOnUiThread(() -> this.showContractStatusError(action));
            }
        }
        catch (HttpRequestException ex) {
            DebugLog.logException(ex);
            if (!this.areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(context, ex, null, 0).show(this.getSupportFragmentManager());
            this.runOnUiThread(() -> this.onContractStatusHttpError(action));
        }
        catch (Throwable t2) {
            // An unexpected exception shows no dialog; the handler only resets the progress views.
            DebugLog.logException(t2);
            this.runOnUiThread(() -> this.onContractStatusUnexpectedError(action));
        }
    }

    /**
     * Only RESULT_OK from the delete activity reloads the history as a fresh load (100). Any other
     * result leaves the list as it was.
     */
    private void onResultReceived(final ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK)
            startRequest(false, null, 100);
    }

    /**
     * Counterpart of hideRestoreProgress. It only shows listLayout if it is not already visible.
     */
    private void showRestoreProgress() {
        if (!this.areViewsBound()) {
            return;
        }
        if (this.binding != null) {
            try {
                if (this.binding.listLayout.getVisibility() == View.VISIBLE) {
                    DebugLog.log("already visible");
                }
                else {
                    this.binding.listLayout.setVisibility(View.VISIBLE);
                    DebugLog.log("visible");
                }
            } catch (Throwable t) {
                DebugLog.logException(t);
            }
        }
    }

    /**
     * Builds the view, configures the toolbar, starts the handler thread and then starts the first
     * history load (100).
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = ScrollContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setToolbarViews(new ToolbarViews(binding.bottomBar.getRoot(), binding.footerLayout));

        updateOrientation();
        showProgress();

        DataDefenderToolbar dataDefenderToolbar = getToolbar();
        // Without a toolbar the method stops here, so no handler thread is started and no load is
        // requested.
        if (dataDefenderToolbar == null) {
            return;
        }
        dataDefenderToolbar.setTitle(R.string.aui_history);
        dataDefenderToolbar.setRefreshButtonVisible(false);
        dataDefenderToolbar.setHelpButtonVisible(true);
        dataDefenderToolbar.setBackButtonVisible(true);
        dataDefenderToolbar.setOnToolbarListener((button) -> {
            onToolbarButtonClick(button);
        });

        // The timestamp gives each thread a distinct name. The looper must be running before
        // startRequest, because each later step posts to this handler.
        handlerThread = new HandlerThread(AuiHistoryActivity.class.getSimpleName() + System.currentTimeMillis());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴");
        startRequest(false, null, 100);
    }

    @Override
    protected void onDestroy() {
        // HandlerThread.quit drops messages still in the queue, so a queued request step is
        // abandoned when the screen closes.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * Entry point of the pipeline for every action. It shows the progress view that matches msgId,
     * then requests a token. reduced goes straight to requestToken and is true only on retries.
     * userData carries the target address id, or null when the list only needs reloading.
     */
    protected void startRequest(boolean reduced, String userData, int msgId) {
        if (msgId == 101) {
            showRestoreProgress();
        } else {
            showProgress();
        }
        AlmlClientWrapper almlClientWrapper = new AlmlClientWrapper();
        almlClientWrapper.requestToken(this, ServiceModeUtils.getReservedName(), ServiceModeUtils.getReservedAltName(),
                (resultCode, token, message, map) -> {
                    this.onRequestDone(msgId, userData, resultCode, token, message, map);
                }, reduced);
    }


    // msgId: 100 history, 101 restore, 102 protect, 103 delete
    private void onRequestDone(int msgId, String addressId, int resultCode, String token, String message, Map map) {
        if (!this.areViewsBound()) {
            return;
        }
        DebugLog.log("ALML:トークン取得:" + resultCode);
        DebugLog.log("ALML:トークン:" + (token != null ? "(masked)" : "null"));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);

        // A zero result code means a token was obtained. For 101, 102 and 103, a non-null address
        // id sends the mutating request. A null id means the mutation already succeeded, so only
        // the reload is needed, and a reload always starts at the contract status.
        if (resultCode == 0) {
            switch (msgId) {
                case 100:
                    this.postContractStatus(token, msgId);
                    break;
                case 102:
                    if (addressId != null) {
                        postLock(token, addressId);
                    } else {
                        this.postContractStatus(token, msgId);
                    }
                    break;
                case 103:
                    if (addressId != null) {
                        postDelete(token, addressId);
                    } else {
                        this.postContractStatus(token, msgId);
                    }
                    break;
                case 101:
                    if (addressId != null) {
                        postRestore(token, addressId);
                    } else {
                        this.postContractStatus(token, msgId);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Token failure: when AlmlErrorInfo has an error to show, the step is remembered for
            // the dialog's retry. The progress view is cleared whether or not a dialog appears.
            AlmlErrorInfo errorInfo = new AlmlErrorInfo(this, 1, resultCode, map);
            if (errorInfo.hasAnyError()) {
                this.pendingAddressId = addressId;
                this.pendingAction = msgId;
                MessageDialogFragment.newInstance(this, errorInfo, null, 0).show(this.getSupportFragmentManager());
            }
            if (msgId == 101) {
                this.hideRestoreProgress();
            } else {
                this.hideProgress();
            }
        }
    }

    /**
     * Queues the contract status fetch on the handler thread. action rides along so the last step
     * knows which toast to show.
     */
    private void postContractStatus(final String token, final int action) {
        if (!this.areViewsBound()) {
            return;
        }
        this.handler.post(() -> this.fetchContractStatus(token, action));
    }

    /**
     * Shows the general progress, then queues the delete on the handler thread.
     */
    private void postDelete(final String token, final String addressId) {
        this.showProgress();
        if (!this.areViewsBound()) {
            return;
        }
        this.handler.post(() -> this.deleteBackup(token, addressId));
    }

    /**
     * All the error handlers below follow one rule. They clear whichever progress view the action
     * used and, for the initial history load (100), fall back to the no-past-data view so the
     * screen is not left empty. This one runs after a transport error in the contract status step,
     * once its exception dialog is shown.
     */
    private void onContractStatusHttpError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Runs after a non-retryable contract status response, once its error dialog is shown.
     */
    private void showContractStatusError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Runs after an unexpected exception in the contract status step, where no dialog is shown.
     */
    private void onContractStatusUnexpectedError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Runs after a non-retryable backup search response, once its error dialog is shown.
     */
    private void showSearchError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Unlike the error handlers, this shows the no-past-data view for every action, because the
     * search succeeded but returned no usable entries.
     */
    private void showNoData(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            this.hideProgress();
        }
        this.showNoPastData();
    }

    /**
     * Retries go back through the token step with reduced set, so a fresh token is requested
     * before the request is sent again.
     */
    private void retryBackupSearch(int action) {
        startRequest(true, null, action);
    }

    private void retryContractStatus(int action) {
        startRequest(true, null, action);
    }

    /**
     * Keeps the address id, so the retry sends the delete itself again rather than only reloading
     * the list.
     */
    private void retryDelete(String addressId) {
        startRequest(true, addressId, 103);
    }

    /**
     * Runs on the handler thread. On success, RESULT_OK is set for the caller, and the pipeline
     * restarts with msgId 103 and no address id. That reloads the list and ends with the
     * delete-complete toast in showChangeResult.
     */
    private void deleteBackup(final String token, final String addressId) {
        if (!this.areViewsBound()) {
            return;
        }
        final Context context = this.getApplicationContext();
        try {
            final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            final BackupDeleteResponse backupDeleteResponse = new BackupDeleteSynchronousRequest(token, socketTimeout).setAddressId(addressId).run();
            if (!this.areViewsBound()) {
                return;
            }
            if (backupDeleteResponse != null && backupDeleteResponse.isSuccess()) {
                this.setResult(RESULT_OK);
                this.startRequest(false, null, 103);
            }
            else if (ErrorDialog.isRetryableResponse(backupDeleteResponse)) {
                this.runOnUiThread(() -> this.retryDelete(addressId));
            }
            else {
                ErrorDialog.newResponseDialog(context, backupDeleteResponse, null, 0).show(this.getSupportFragmentManager());
                this.runOnUiThread(this::hideProgress);
            }
        }
        catch (HttpRequestException ex) {
            DebugLog.logException(ex);
            if (!this.areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(context, ex, null, 0).show(this.getSupportFragmentManager());
            this.runOnUiThread(this::hideProgress);
        }
        catch (Throwable t2) {
            DebugLog.logException(t2);
            this.runOnUiThread(this::hideProgress);
        }
    }

    /**
     * Switches to the empty state by hiding the help button and actionLayout and revealing
     * bodyLayout. The screen view is tracked even when the toolbar or binding is missing.
     */
    private void showNoPastData() {
        AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿過去データなし");
        DataDefenderToolbar dataDefenderToolbar = getToolbar();
        if (dataDefenderToolbar == null || binding == null) {
            return;
        }
        dataDefenderToolbar.setHelpButtonVisible(false);
        binding.actionLayout.setVisibility(View.GONE);
        binding.bodyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on the handler thread. A successful search becomes AuiHistoryItem rows only when the
     * first file has a backup date. Otherwise, and for a null or empty list, showNoData takes
     * over. addressCount is passed through unchanged for updateList.
     */
    private void searchBackupFiles(final String token, final int action, int addressCount) {
        if (!this.areViewsBound()) {
            return;
        }
        final Context context = this.getApplicationContext();
        try {
            final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            final BackupAddrSearchResponse backupAddrSearchResponse = new BackupAddrSearchSynchronousRequest(token, socketTimeout).run();
            if (!this.areViewsBound()) {
                return;
            }
            if (backupAddrSearchResponse == null || !backupAddrSearchResponse.isSuccess()) {
                if (ErrorDialog.isRetryableResponse(backupAddrSearchResponse)) {
                    this.runOnUiThread(() -> this.retryBackupSearch(action));
                    return;
                }
                ErrorDialog.newResponseDialog(context, backupAddrSearchResponse, null, 0).show(this.getSupportFragmentManager());
                this.runOnUiThread(() -> this.showSearchError(action));
            }
            else {
                final List<BackupFileSearchResponse.Response.File> fileList = backupAddrSearchResponse.getResponse().getFileList();
                // Only the first entry's date is checked. For example, three files whose first has
                // a date all become rows, even if a later one has none.
                if (fileList != null && !fileList.isEmpty() && fileList.get(0).getFileBackupDate() != null) {
                    final ArrayList list = new ArrayList();
                    for (int i = 0; i < fileList.size(); ++i) {
                        final BackupFileSearchResponse.Response.File file = fileList.get(i);
                        list.add(new AuiHistoryItem(
                                file.getAddressId(),
                                file.getFileBackupDateString(),
                                file.getDataCount(),
                                file.getProtect()
                        ));
                    }
                    // The list is built off the UI thread and handed over whole, so the views are
                    // touched only inside showChangeResult.
                    this.runOnUiThread(() -> this.showChangeResult(action, list, addressCount));
                }
                else {
                    this.runOnUiThread(() -> this.showNoData(action));
                }
            }
        }
        catch (HttpRequestException ex) {
            DebugLog.logException(ex);
            if (!this.areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(context, ex, null, 0).show(this.getSupportFragmentManager());
            this.runOnUiThread(() -> this.onHttpError(action));
        }
        catch (Throwable t2) {
            DebugLog.logException(t2);
            this.runOnUiThread(() -> this.onUnexpectedError(action));
        }
    }

    /**
     * Queues the backup search on the handler thread, keeping the address count from the contract
     * status step.
     */
    private void postBackupSearch(final String token, final int addressCount, final int action) {
        if (!this.areViewsBound()) {
            return;
        }
        this.handler.post(() -> this.searchBackupFiles(token, action, addressCount));
    }

    /**
     * Runs after a transport error in the search step, once its exception dialog is shown.
     */
    private void onHttpError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        }
        else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Runs after any other exception in the search step, where no dialog is shown.
     */
    private void onUnexpectedError(int action) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        }
        else {
            this.hideProgress();
        }
        if (action == 100) {
            this.showNoPastData();
        }
    }

    /**
     * Final step, on the UI thread. It clears the progress, rebuilds the rows and then confirms
     * the finished action. Only a completed restore (101) sets RESULT_OK here; a delete sets it
     * earlier in deleteBackup, and a plain load (100) shows no toast.
     */
    private void showChangeResult(int action, ArrayList<AuiHistoryItem> items, int addressCount) {
        if (!this.areViewsBound()) {
            return;
        }
        if (action == 101) {
            this.hideRestoreProgress();
        } else {
            hideProgress();
        }
        updateList(items, addressCount);
        switch (action) {
            case 103:
                AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿過去データの削除＿完了");
                Toast.makeText(this, this.getString(R.string.aui_delete_past_data_complete), Toast.LENGTH_SHORT).show();
                break;
            case 101:
                AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿復元対象変更完了");
                Toast.makeText(this, this.getString(R.string.aui_restore_complete), Toast.LENGTH_SHORT).show();
                this.setResult(RESULT_OK);
                break;
            case 102:
                AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿保護対象変更完了");
                Toast.makeText(this, this.getString(R.string.public_protect_complete), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the lock response names a different id than the one sent. The list is not reloaded
     * in that case.
     */
    private void showIdMismatch() {
        if (!this.areViewsBound()) {
            return;
        }
        this.hideProgress();
        Toast.makeText(this, "取得した履歴IDが一致しません。", Toast.LENGTH_SHORT).show();
    }

    /**
     * sbId is the row's address id, handed over from startRequest's userData.
     */
    private void postLock(final String token, final String sbId) {
        this.showProgress();
        if (!this.areViewsBound()) {
            return;
        }
        this.handler.post(() -> this.lockAddress(token, sbId));
    }

    private void retrySbLock(String sbId) {
        this.startRequest(true, sbId, 102);
    }

    /**
     * Runs on the handler thread and sends the lock request for one entry. A success whose
     * returned sbid is null, or equal to the id sent, reloads the list with msgId 102. A different
     * id stops at showIdMismatch.
     */
    private void lockAddress(final String token, final String sbId) {
        if (!this.areViewsBound()) {
            return;
        }
        final Context context = this.getApplicationContext();
        try {
            final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            final SBLockResponse sbLockResponse = new SBLockSynchronousRequest(token, socketTimeout).setSbId(sbId).run();
            if (!this.areViewsBound()) {
                return;
            }
            if (sbLockResponse != null && sbLockResponse.isSuccess()) {
                final String sbid = sbLockResponse.getResponse().getLocked().getSbid();
                // A null sbid counts as a match, so only a non-null, different id is treated as a
                // mismatch.
                if (sbid != null && !sbid.equals(sbId)) {
                    this.runOnUiThread(() -> this.showIdMismatch());
                }
                else {
                    this.startRequest(false, null, 102);
                }
            }
            else if (ErrorDialog.isRetryableResponse(sbLockResponse)) {
                this.runOnUiThread(() -> this.retrySbLock(sbId));
            }
            else {
                ErrorDialog.newResponseDialog(context, sbLockResponse, null, 0).show(this.getSupportFragmentManager());
                this.runOnUiThread(this::hideProgress);
            }
        }
        catch (HttpRequestException ex) {
            DebugLog.logException(ex);
            if (!this.areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(context, ex, null, 0).show(this.getSupportFragmentManager());
            this.runOnUiThread(this::hideProgress);
        }
        catch (Throwable t2) {
            DebugLog.logException(t2);
            this.runOnUiThread(this::hideProgress);
        }
    }

    private void retryRestore(String sbId) {
        startRequest(true, sbId, 101);
    }

    /**
     * Runs on the handler thread. On success it first restarts the pipeline to reload the list
     * with msgId 101, then broadcasts an address book data change. Non-retryable responses and
     * exceptions hide listLayout, and their error dialogs carry code 10 so that closing them is
     * logged by logSwitchErrorClose.
     */
    private void restoreAddress(final String token, final String sbId) {
        if (!this.areViewsBound()) {
            return;
        }
        final Context context = this.getApplicationContext();
        try {
            final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
            final TalriNoApiResponse talriNoApiResponse = new SBRestoreSynchronousRequest(token, socketTimeout).setSbId(sbId).run();
            if (!this.areViewsBound()) {
                return;
            }
            if (talriNoApiResponse != null && talriNoApiResponse.isSuccess()) {
                this.startRequest(false, null, 101);
                this.openAddressBook();
            }
            else {
                // Tracked for every unsuccessful response, whether it will be retried or not.
                AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿切り替えるエラー");
                if (ErrorDialog.isRetryableResponse(talriNoApiResponse)) {
                    this.runOnUiThread(() -> this.retryRestore(sbId));
                }
                else {
                    ErrorDialog.newResponseDialog(context, talriNoApiResponse, null, 10).show(this.getSupportFragmentManager());
                    this.runOnUiThread(() -> this.hideRestoreProgress());
                }
            }
        }
        catch (HttpRequestException ex) {
            DebugLog.logException(ex);
            if (!this.areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(context, ex, null, 10).show(this.getSupportFragmentManager());
            this.runOnUiThread(() -> this.hideRestoreProgress());
        }
        catch (Throwable t2) {
            DebugLog.logException(t2);
            this.runOnUiThread(() -> this.hideRestoreProgress());
        }
    }

    /**
     * Each row's popup listener captures its own view, so the handler knows which entry was
     * chosen.
     */
    private boolean onItemMenuClick(ViewAuiHistoryListItem view, MenuItem menuItem) {
        return this.handleMenuItem(menuItem, view);
    }

    /**
     * Adjusts and renders the rows. With a positive addressCount, a single entry switches to the
     * no-past-data view instead of a list, and two or more entries get the first one marked
     * current. For example, addressCount 5 with three files makes row one current and shows rows
     * two and three as past backups. With addressCount 0 no row is marked.
     */
    private void updateList(ArrayList<AuiHistoryItem> list, int addressCount) {
        if (addressCount > 0) {
            if (list.size() == 1) {
                showNoPastData();
                return;
            } else {
                ((AuiHistoryItem) list.get(0)).markAsCurrent();
            }
        }
        // The manual dialog appears once: the flag is cleared right after the dialog is shown, so
        // later reloads skip it.
        WelsavioPreferences sharedPreferences = WelsavioPreferences.getInstance(this);
        if (sharedPreferences.isAuiHistoryHelpEnabled()) {
            AnalyticsTracker.trackScreenView("アドレス帳お預かり履歴＿マニュアルダイアログ");
            MessageDialogFragment3 manualDialog = AuiHistoryManualDialog.newInstance();
            if (!this.areViewsBound()) {
                return;
            }
            manualDialog.show(this.getSupportFragmentManager(), MessageDialogFragment3.TAG);
            sharedPreferences.clearAuiHistoryHelp();
        }
        if (binding == null) {
            return;
        }
        // Rows are rebuilt from scratch on each reload, so old row views never remain.
        binding.headerLayout.removeAllViews();
        // Protected rows are counted first so each row's menu can be adjusted in the second pass.
        // For example, with three of five rows protected, the two unprotected rows lose the
        // protect entry.
        int protectedCount = 0;
        for (AuiHistoryItem item : list) {
            if (item.isProtected()) {
                protectedCount++;
            }
        }
        for (AuiHistoryItem item : list) {
            HistoryListItemBinding itemBinding =
                    HistoryListItemBinding.inflate(this.getLayoutInflater(), binding.headerLayout, false);
            ViewAuiHistoryListItem itemView = itemBinding.getRoot();
            itemView.setData(item);
            // When popupMenu is null, the row gets no menu listener and no protection-limit check.
            PopupMenu popupMenu = itemView.popupMenu;
            if (popupMenu != null) {
                popupMenu.setOnMenuItemClickListener((menuItem) -> {
                    return this.onItemMenuClick(itemView, menuItem);
                });
                // Only up to three entries may be protected
                if (protectedCount >= 3 && !item.isProtected()) {
                    popupMenu.getMenu().findItem(R.id.auiMnuProtect).setVisible(false);
                }
            }
            binding.headerLayout.addView(itemView);
        }
    }

    /**
     * Tells the address book module that its data changed after a successful restore.
     */
    private void openAddressBook() {
        new FragmentViewUpdater().broadcastDataChange(ModuleType.ADDRESS_BOOK, false, this);
    }

    /**
     * Protect and unprotect share showProtectConfirm and the same lock request. For delete, a row
     * whose menu is visible opens the separate delete activity, whose RESULT_OK reloads the list
     * via onResultReceived; other rows get the in-screen confirm dialog. A null host activity
     * reports the item as unhandled.
     */
    private boolean handleMenuItem(final MenuItem item, final ViewAuiHistoryListItem view) {
        switch (item.getItemId()) {
            case R.id.auiMnuProtect:
            case R.id.auiMnuUnProtect:
                showProtectConfirm(view);
                return true;
            case R.id.auiMnuDelete:
                if (view.isMenuVisible()) {
                    AnalyticsTracker.trackEvent("【Click】アドレス帳一覧＿メニュー＿データ全件削除", "【データ全件削除】", null);
                    final FragmentActivity activity = this.getHostActivity();
                    if (activity == null) {
                        return false;
                    }
                    resultLauncher.launch(AuiDeleteActivity.createIntent(activity));
                }
                else {
                    this.showDeleteConfirm(view);
                }
                return true;
            case R.id.auiMnuRestore:
                showRestoreConfirm(view);
                return true;
            case R.id.auiMnuBack:
                this.finish();
                return true;
        }
        return false;
    }

    /**
     * Shows no dialog. It logs which of the two menu actions was chosen, based on isActionEnabled,
     * and starts the lock step (102) for the row at once. A row without an address id is ignored.
     */
    void showProtectConfirm(ViewAuiHistoryListItem view) {
        final String addressId = view.getAddressId();
        if (addressId == null) {
            return;
        }
        if (view.isActionEnabled()) {
            AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿保護する", "【保護する】", null);
        } else {
            AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿保護解除する", "【保護解除する】", null);
        }
        startRequest(false, addressId, 102);
    }

    /**
     * Error dialogs report their code through this listener; see logSwitchErrorClose.
     */
    @Override
    public ErrorDialog.RetryListener getListener() {
        return error -> logSwitchErrorClose(error);
    }

    /**
     * Callbacks for the token-error dialog raised in onRequestDone. onType1 reruns the remembered
     * step with reduced false. The other two callbacks show the empty state only if the failed
     * step was the initial load, and otherwise leave the current list in place.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                if (AuiHistoryActivity.this.areViewsBound() && pendingAction == 100) {
                    showNoPastData();
                }
            }

            @Override
            public void onType1(int requestCode, Bundle arguments) {
                if (AuiHistoryActivity.this.areViewsBound()) {
                    AuiHistoryActivity.this.startRequest(false, pendingAddressId, pendingAction);
                }
            }

            @Override
            public void onType3() {
                if (AuiHistoryActivity.this.areViewsBound() && pendingAction == 100) {
                    showNoPastData();
                }
            }
        };
    }

    /**
     * Handles the restore (1) and delete (2) confirm dialogs. Only the positive button acts: it
     * reads the row's id from key_address_id and starts the matching pipeline step, and nothing
     * happens without arguments or an id. Neutral and cancel do nothing, and negative only logs.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onNeutral(int requestCode, Bundle arguments) {}

            @Override
            public void onDialogCancelled(int requestCode, Bundle arguments) {}

            @Override
            public void onPositive(int requestCode, Bundle arguments) {
                if (!AuiHistoryActivity.this.areViewsBound()) {
                    return;
                }
                String addressId;
                if (arguments != null) {
                    addressId = arguments.getString("key_address_id");
                } else {
                    addressId = null;
                }
                if (addressId == null) {
                    return;
                }
                if (requestCode == 1) {
                    AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿切り替える確認＿切り替える", "【切り替える】", null);
                    AuiHistoryActivity.this.startRequest(false, addressId, 101);
                } else if (requestCode == 2) {
                    AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿過去データの削除＿確認＿削除する", "【削除する】", null);
                    AuiHistoryActivity.this.startRequest(false, addressId, 103);
                }
            }

            @Override
            public void onNegative(int requestCode, Bundle arguments) {
                if (!AuiHistoryActivity.this.areViewsBound()) {
                    return;
                }
                if (requestCode == 1) {
                    AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿切り替える確認＿キャンセル", "【キャンセル】", null);
                } else if (requestCode == 2) {
                    AnalyticsTracker.trackEvent("【Click】アドレス帳お預かり履歴＿過去データの削除＿確認＿キャンセル", "【キャンセル】", null);
                }
            }
        };
    }

}
