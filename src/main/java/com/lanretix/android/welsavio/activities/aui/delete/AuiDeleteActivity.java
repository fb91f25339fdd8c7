/*
 * Runs the screen that deletes all backed-up address-book data. The user confirms in a dialog,
 * then a chain of steps runs: token request, contract-status check, file search and delete. Each
 * network step runs synchronously on a private HandlerThread, and its outcome goes back through
 * runOnUiThread to a small method that hides progress and clears the deleting flag. The deleting
 * flag decides whether a status check goes on to delete or only ends the initial load. The
 * statusCode field decides whether dismissing an error dialog closes the screen. On success the
 * delete panel is swapped for the completion panel and an address-book data change is broadcast.
 */
package com.lanretix.android.welsavio.activities.aui.delete;

import app.backup.modules.ModuleType;
import app.talrino.ErrorDialog;
import app.ui.binding.ListScreenBinding2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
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

import java.util.List;
import java.util.Map;

/**
 * AUバックアップアドレス帳登録データ全件削除画面。
 */
public class AuiDeleteActivity
        extends ToolbarActivity
        implements MessageDialogFragment3.CallbackProvider, ErrorDialog.ListenerProvider, MessageDialogFragment.ToolbarProvider {

    /**
     * View binding inflated in onCreate; it stays null before that, which is why onDeleteFinished
     * checks it before touching the layouts.
     */
    ListScreenBinding2 binding = null;

    /** 削除処理中フラグ。 */
    private boolean deleting = false;


    /** 直前まで削除処理中だったフラグ。 */
    private boolean wasPending;

    /** バックグラウンド処理用スレッド。 */
    HandlerThread workerThread = null;
    /** バックグラウンド処理用ハンドラ。 */
    Handler workerHandler;
    /** ダイアログ表示用チェック（10: ダイアログを閉じたら画面を終了する） */
    int statusCode = 10;

    /**
     * Builds a plain explicit intent with no extras; everything the screen needs it fetches
     * itself, starting from onCreate.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AuiDeleteActivity.class);
    }

    /**
     * Result callback handed to ErrorDialog through getListener; only result 10 closes the screen,
     * matching the statusCode that checkContractStatus passes to its error dialogs before any
     * status check has succeeded.
     */
    private void onDialogResult(int result) {
        if (areViewsBound() && result == 10) {
            finish();
        }
    }

    /**
     * The delete button only opens the confirmation dialog; the deletion itself starts from that
     * dialog's positive button (id 2).
     */
    private void onDeleteClicked(View ignored) {
        showDeleteConfirmation();
    }

    /**
     * Back button handler; closeScreen records the click before finishing.
     */
    private void onBackClicked(View ignored) {
        closeScreen();
    }

    /**
     * Callback from AlmlClientWrapper.requestToken. Result code 0 means a token was obtained, and
     * the status check is queued on the worker thread. Any other code is wrapped with the map into
     * an error info, which is shown only if it holds an error, and the progress state is ended.
     * emergency_code is not used here.
     */
    private void onTokenReceived(int resultCode, String token, String emergency_code, Map map) {

        if (areViewsBound()) {

            Logger.logDebug("ALML:トークン取得:" + resultCode);
            Logger.logDebug("ALML:トークン:" + token);
            Logger.logDebug("ALML:osVersion:" + Build.VERSION.RELEASE);

            if (resultCode == 0) {
                scheduleStatusCheck(token);
            } else {
                AlmlErrorInfo errorInfo = new AlmlErrorInfo(
                        this,
                        1,
                        resultCode,
                        map);
                if (errorInfo.hasAnyError()) {
                    MessageDialogFragment.newInstance(this, errorInfo, null, 0)
                            .show(getSupportFragmentManager());
                }

                hideProgress();

                // 直前の削除処理中フラグを保持してリセット
                wasPending = deleting;
                // Clearing deleting lets the back key work again in onKeyDown. The value saved
                // into wasPending just before lets onType1 resume a deletion on retry instead of
                // only re-running the status check.
                deleting = false;
            }
        }
    }

    /**
     * Runs on the UI thread after a retryable search response. It restarts the whole chain from a
     * new token with uuidDelete true and leaves deleting untouched, so the new status check
     * searches again.
     */
    private void retryAfterSearchAuthError(){
        startCommonRequest(true);
    }

    /**
     * The outcome handlers run on the UI thread and only end the progress state, since the error
     * dialog, if any, was already shown by the caller. Each returns early when views are unbound,
     * because the activity may be gone by the time the worker finishes.
     */
    private void onSearchServerError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    /**
     * Shown when the search finds no usable file. Dialog id 1 makes its positive button set
     * RESULT_OK and finish the screen. The tracked string is the screen-view label for this
     * dialog.
     */
    private void showEmptyBackupDialog(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u524a\u9664\u4e0d\u53ef\u30c0\u30a4\u30a2\u30ed\u30b0");
        MessageDialogFragment3 dialog = MessageDialogFragment3.newTitledInstance(R.string.aui_common_error, R.string.aui_addr_empty, R.string.dialog_ok, -1, null, 1);
        dialog.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }

    /**
     * The exception dialog was already shown on the worker side with code 0, so dismissing it
     * leaves the screen open.
     */
    private void onSearchNetworkError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    /**
     * Any other throwable from the search lands here; nothing is shown beyond hiding progress, and
     * clearing deleting frees the back key.
     */
    private void onSearchUnexpectedError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    /**
     * Worker-thread step that searches the backed-up address files using the token and the socket
     * timeout from preferences. Views are rechecked after run() because the request blocks and the
     * activity may have been destroyed meanwhile. On success it either reports an empty backup or
     * queues deletion of the first file. A retryable failure restarts from a new token. Other
     * failures show an error dialog with code 0, so closing it keeps the screen open.
     */
    private void searchBackupAddress(String token) {
        if (!areViewsBound()) { return; }
        Context appContext = getApplicationContext();
        try {
            BackupAddrSearchSynchronousRequest request = new BackupAddrSearchSynchronousRequest(
                    token,
                    WelsavioPreferences.getInstance(appContext).getSocketTimeout()
            );
            BackupAddrSearchResponse response = request.run();
            if (!areViewsBound()){
                return;
            }
            if (response != null && response.isSuccess()) {
                BackupFileSearchResponse.Response res = response.getResponse();
                List<BackupFileSearchResponse.Response.File> fileList;
                fileList = res.getFileList();

                // Only the first entry is inspected. For example, three files whose first has a
                // null backup date count as empty, even if the later two have dates.
                if (fileList == null || fileList.isEmpty() || fileList.get(0).getFileBackupDate() == null) {
                    // バックアップが空の場合
                    runOnUiThread(this::showEmptyBackupDialog);
                } else {
                    // 先頭のファイルのアドレスIDで削除する
                    BackupFileSearchResponse.Response.File file = fileList.get(0);
                    // scheduleDelete posts to the same worker handler, so the delete runs after
                    // this method returns rather than nested inside it.
                    scheduleDelete(token, file.getAddressId());
                }
            } else {
                // A null response also reaches this branch and is passed to isRetryableResponse as
                // is.
                if (ErrorDialog.isRetryableResponse(response)) {
                    runOnUiThread(this::retryAfterSearchAuthError);
                } else {
                    ErrorDialog.newResponseDialog(appContext, response, null, 0).show(getSupportFragmentManager());
                    runOnUiThread(this::onSearchServerError);
                }
            }
        } catch (HttpRequestException e) {
            Logger.logError(e);
            if (!areViewsBound()) { return; }
            ErrorDialog.newExceptionDialog(appContext, e, null, 0)
                    .show(getSupportFragmentManager());
            runOnUiThread(this::onSearchNetworkError);
        } catch (Throwable e){
            Logger.logError(e);
            runOnUiThread(this::onSearchUnexpectedError);
        }
    }

    /**
     * Success path: clears progress and the deleting flag, switches to the completion layout, then
     * broadcasts the address-book change so other views can react.
     */
    private void onDeleteSucceeded(){
        if (!areViewsBound()) {
            return;
        }
        hideProgress();
        deleting = false;
        onDeleteFinished();
        requestAddressBookSync();
    }

    /**
     * Same restart as retryAfterSearchAuthError, reached after a retryable delete response;
     * deleting is still true, so the chain searches and deletes again.
     */
    private void retryAfterDeleteAuthError(){
        startCommonRequest(true);
    }

    private void onDeleteServerError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    private void onDeleteNetworkError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    private void onDeleteUnexpectedError(){
        if (!areViewsBound()) {
            return;
        }
        hideProgress();
        deleting = false;
    }

    /**
     * Worker-thread step that deletes the backup identified by addressId, built like
     * searchBackupAddress. Views are rechecked after the blocking run(), and success moves to the
     * completion state on the UI thread. A retryable failure restarts from a new token, and other
     * failures show a dialog with code 0.
     */
    private void deleteBackupAddress(String token, String addressId) {
        if (!areViewsBound()) {
            return;
        }
        Context appContext = getApplicationContext();
        try {
            BackupDeleteSynchronousRequest request = new BackupDeleteSynchronousRequest(
                    token,
                    WelsavioPreferences.getInstance(appContext).getSocketTimeout()
            );
            BackupDeleteResponse response =
                    request.setAddressId(addressId)
                            .run();
            if (!areViewsBound()){
                return;
            }
            if (response != null && response.isSuccess()) {
                runOnUiThread(this::onDeleteSucceeded);
            } else {
                if (ErrorDialog.isRetryableResponse(response)) {
                    runOnUiThread(this::retryAfterDeleteAuthError);
                } else {
                    ErrorDialog.newResponseDialog(appContext, response, null, 0).show(getSupportFragmentManager());
                    runOnUiThread(this::onDeleteServerError);
                }
            }
        } catch (HttpRequestException e) {
            Logger.logError(e);
            if (!areViewsBound()) { return; }
            ErrorDialog.newExceptionDialog(appContext, e, null, 0)
                    .show(getSupportFragmentManager());
            runOnUiThread(this::onDeleteNetworkError);
        } catch (Throwable e){
            Logger.logError(e);
            runOnUiThread(this::onDeleteUnexpectedError);
        }
    }

    /**
     * Same dialog and label as showEmptyBackupDialog, reached when the contract status reports an
     * address count of zero or less.
     */
    private void showEmptyBackupDialogOnStatus(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u524a\u9664\u4e0d\u53ef\u30c0\u30a4\u30a2\u30ed\u30b0");
        MessageDialogFragment3 dialog = MessageDialogFragment3.newTitledInstance(R.string.aui_common_error, R.string.aui_addr_empty, R.string.dialog_ok, -1, null, 1);
        dialog.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }

    /**
     * Reached when the status succeeds with a positive count but no deletion was requested, as in
     * the first load after onCreate; it only removes the progress indicator so the delete button
     * can be used.
     */
    private void onNothingToDelete(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false; // ステータス更新を経て削除処理中フラグをリセット
    }

    private void retryAfterStatusAuthError(){
        startCommonRequest(true);
    }

    private void onStatusServerError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    private void onStatusNetworkError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    private void onStatusUnexpectedError(){
        if (!areViewsBound()) { return; }
        hideProgress();
        deleting = false;
    }

    /**
     * Worker-thread step that reads the contract status. A count of zero or less shows the
     * empty-backup dialog. With a positive count, deleting chooses the path: true (set by the
     * confirmation dialog) queues the search, while false ends the load and sets statusCode to 0.
     * Error dialogs here receive the current statusCode. A failure on the first load passes 10, so
     * closing the dialog finishes the screen; the same failure after a successful load passes 0
     * and leaves it open.
     */
    private void checkContractStatus(String token) {
        if (!areViewsBound()) { return; }
        Context appContext = getApplicationContext();
        try {
            BackupGetContractStatusSynchronousRequest request = new BackupGetContractStatusSynchronousRequest(
                    token,
                    WelsavioPreferences.getInstance(appContext).getSocketTimeout()
            );
            BackupGetContractStatusResponse response = request.run();
            if (!areViewsBound()) { return; }
            if (response != null && response.isSuccess()) {
                BackupStatusResponse.Response res = response.getResponse();
                Logger.logDebug("res=" + res);
                int contactsCount = res.getAddressCount();
                Logger.logDebug("contacts status count=" + contactsCount);
                // バックアップが空の場合
                if (contactsCount <= 0) {
                    runOnUiThread(this::showEmptyBackupDialogOnStatus);
                } else {
                    if (deleting) {
                        scheduleSearch(token);
                    } else {
                        runOnUiThread(this::onNothingToDelete);
                        // 以降のダイアログを閉じても画面を終了しないようにする
                        statusCode = 0;
                    }
                }
            } else {
                if (ErrorDialog.isRetryableResponse(response)) {
                    runOnUiThread(this::retryAfterStatusAuthError);
                } else {
                    ErrorDialog.newResponseDialog(appContext, response, null, statusCode).show(getSupportFragmentManager());
                    runOnUiThread(this::onStatusServerError);
                }
            }
        } catch (HttpRequestException e) {
            Logger.logError(e);
            if (!areViewsBound()) {
                return;
            }
            ErrorDialog.newExceptionDialog(appContext, e, null, statusCode)
                    .show(getSupportFragmentManager());

            runOnUiThread(this::onStatusNetworkError);
        } catch (Throwable e) {
            Logger.logError(e);
            runOnUiThread(this::onStatusUnexpectedError);
        }
    }


    /**
     * Each schedule method queues one step on the worker handler, only while views are bound.
     * workerHandler exists only after onCreate has started the thread.
     */
    private void scheduleSearch(String token) {
        if (!areViewsBound()) { return; }
        workerHandler.post(() -> this.searchBackupAddress(token));
    }


    private void scheduleDelete(String token, String addressId) {
        if (!areViewsBound()) { return; }
        workerHandler.post(() -> this.deleteBackupAddress(token, addressId));
    }


    private void scheduleStatusCheck(String token) {
        if (!areViewsBound()) { return; }
        workerHandler.post(() -> this.checkContractStatus(token));
    }

    /**
     * Passes ADDRESS_BOOK and FALSE with this activity to FragmentViewUpdater; it is called only
     * from onDeleteSucceeded.
     */
    private void requestAddressBookSync(){
        new FragmentViewUpdater().broadcastDataChange(ModuleType.ADDRESS_BOOK, Boolean.FALSE, this);
    }

    /**
     * Puts the screen in its finished state: tracks the completion screen view, hides the toolbar
     * back button, retitles the toolbar, swaps the layouts and sets RESULT_OK for the caller. If
     * the toolbar or binding is missing, only the analytics call happens.
     */
    private void onDeleteFinished(){
        // GAトラッキング
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u5b8c\u4e86");

        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null || binding == null) {
            return;
        }
        // ツールバーと画面の表示を完了のものに変更する
        toolbar.setBackButtonVisible(false);
        toolbar.setTitle(R.string.aui_delete_result_title);
        binding.deleteLayout.setVisibility(View.GONE);
        binding.completeLayout.setVisibility(View.VISIBLE);
        setResult(Activity.RESULT_OK);
    }

    /**
     * Listener for MessageDialogFragment dialogs, such as the token error dialog. onDefault and
     * onType3 close the screen only while statusCode is still 10, that is, before a status check
     * has succeeded.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onDefault() {
                if (areViewsBound() && ((10 == statusCode))) {
                    finish();
                }
            }

            @Override
            public void onType1(int id, Bundle arguments) {
                // Restores deleting from wasPending so that a retry after a failed token request
                // during a deletion goes on to search and delete. It then asks for a new token
                // with uuidDelete false.
                if (areViewsBound()) {
                    // 直前の削除処理中フラグを復元して再取得
                    setDeleting(AuiDeleteActivity.this, getWasPending(AuiDeleteActivity.this));
                    startCommonRequest(false);
                }
            }

            @Override
            public void onType3() {
                if (areViewsBound() && ((10 == statusCode))) {
                    finish();
                }
            }

        };
    }

    /**
     * Records the click and the confirmation screen view, then shows dialog id 2 with delete and
     * cancel buttons; its buttons are handled in getCallback.
     */
    void showDeleteConfirmation() {
        // GAトラッキング
        AnalyticsTracker.trackEvent(
                "\u3010Click\u3011\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u30c7\u30fc\u30bf\u3092\u524a\u9664\u3059\u308b",
                "\u3010\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\u3011", null
        );
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u78ba\u8a8d");
        MessageDialogFragment3 dialog = MessageDialogFragment3.newTitledInstance(R.string.s_alert_attention, R.string.aui_alert_delete_summary, R.string.aui_alert_to_delete, R.string.dialog_cancel, null, 2);
        // 削除確認ダイアログの表示
        dialog.show(getSupportFragmentManager(), MessageDialogFragment3.TAG);
    }

    /**
     * Records the back click and finishes without setting a result here; onDeleteFinished has
     * already set RESULT_OK if the deletion completed.
     */
    void closeScreen() {
        // GAトラッキング
        AnalyticsTracker.trackEvent(
                "\u3010Click\u3011\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u5b8c\u4e86\uff3f\u623b\u308b",
                "\u3010\u623b\u308b\u3011", null
        );
        finish();
    }

    /**
     * Callbacks for MessageDialogFragment3 dialogs, dispatched on the id given when each dialog
     * was built: 1 is the empty-backup dialog, 2 the delete confirmation. Cancel and neutral do
     * nothing.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int id, Bundle arguments) {
            }

            @Override
            public void onNeutral(int id, Bundle arguments) {
            }

            @Override
            public void onPositive(int id, Bundle arguments) {
                if (!areViewsBound()) { return; }
                switch (id) {
                    case 1:
                        // 削除不可の場合
                        // GAトラッキング
                        AnalyticsTracker.trackEvent(
                                "\u3010Click\u3011\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u524a\u9664\u4e0d\u53ef\u30c0\u30a4\u30a2\u30ed\u30b0\uff3f\u623b\u308b",
                                "\u3010\u623b\u308b\u3011", null
                        );
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case 2:
                        // 削除ボタンの場合
                        // GAトラッキング
                        AnalyticsTracker.trackEvent(
                                "\u3010Click\u3011\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u78ba\u8a8d\uff3f\u524a\u9664\u3059\u308b",
                                "\u3010\u524a\u9664\u3059\u308b\u3011", null
                        );
                        // Setting deleting before requesting the token makes the later status
                        // check continue into search and delete. It also makes onKeyDown block the
                        // back key until an outcome handler clears the flag.
                        setDeleting(AuiDeleteActivity.this, true);
                        startCommonRequest(false);
                        break;
                }
            }

            @Override
            public void onNegative(int id, Bundle arguments) {
                if (!areViewsBound()) { return; }
                // 削除確認ダイアログのキャンセルボタンの場合
                if (id == 2) {
                    // GAトラッキング
                    AnalyticsTracker.trackEvent(
                            "\u3010Click\u3011\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664\uff3f\u78ba\u8a8d\uff3f\u30ad\u30e3\u30f3\u30bb\u30eb",
                            "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null
                    );
                }
            }
        };
    }

    /**
     * Error dialogs report their result through onDialogResult.
     */
    @Override
    public ErrorDialog.RetryListener getListener() {
        return this::onDialogResult;
    }

    /**
     * Starts every run of the chain by showing progress and asking for a token; the reply arrives
     * at onTokenReceived. uuidDelete is false for runs from onCreate, the confirmation dialog and
     * onType1, and true for retries after a retryable response.
     */
    protected void startCommonRequest(boolean uuidDelete) {
        showProgress();

        AlmlClientWrapper client = new AlmlClientWrapper();
        client.requestToken(
                this,
                ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
                this::onTokenReceived,
                uuidDelete);
    }


    /**
     * Inflates the layout, shows progress, sets up the toolbar and buttons, starts the worker
     * thread and then requests the first token. The thread must exist before startCommonRequest,
     * because the token callback posts onto workerHandler. If bindToolbar returns null, the method
     * returns early and no thread or request is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトをセット
        binding = ListScreenBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbarViews(new ToolbarViews(
                binding.toolbarLayout.getRoot(),
                binding.contentLayout
        ));
        updateOrientation();
        showProgress();

        DataDefenderToolbar toolbar = bindToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.aui_delete_title);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setBackButtonVisible(true);
        binding.deleteButton.setOnClickListener(this::onDeleteClicked);
        binding.backButton.setOnClickListener(this::onBackClicked);
        // バックグラウンド処理のハンドラを生成
        workerThread = new HandlerThread(AuiDeleteActivity.class.getSimpleName() + System.currentTimeMillis());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        AnalyticsTracker.trackScreenView("\u30a2\u30c9\u30ec\u30b9\u5e33\uff3f\u30c7\u30fc\u30bf\u5168\u4ef6\u524a\u9664");
        startCommonRequest(false);
    }

    /**
     * quitSafely lets messages already due run and then stops the looper; any step still queued
     * checks areViewsBound and returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workerThread != null) {
            workerThread.quitSafely();
        }
    }

    /**
     * While deleting is true, the back key shows a toast and the event is not passed to the
     * superclass, so the screen stays open during the deletion. Otherwise default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (deleting && (keyCode == KeyEvent.KEYCODE_BACK)) {
            Toast.makeText(this, R.string.aui_alert_dont_cancel_delete, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 匿名クラスから外部クラスの変数にアクセスするためのgetter/setter

    static boolean getWasPending(AuiDeleteActivity activity) {
        // Used by the anonymous listener classes; wasPending changes only in the failure path of
        // onTokenReceived.
        return activity.wasPending;
    }

    static void setDeleting(AuiDeleteActivity activity, boolean deleting) {
        activity.deleting = deleting;
    }
}
