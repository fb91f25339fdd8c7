/*
 * Runs one backup or restore job per start intent on the worker thread, and keeps the foreground
 * notification, the running flag in CloudBackupPrefs and bound clients in step with it.
 * onHandleWork reads the mode, type and data ids from the intent and starts the foreground
 * notification. It hands the job to the subclass's runBackup, then ends in finishService even when
 * the foreground start or data loading failed, and finishService posts the result and resets the
 * per-run fields. Subclasses drive each module through runProcess and report events through the
 * notify methods, which update the notification and broadcast to the callbacks registered through
 * the binder. While dataIds is non-null, onStartCommand treats further start intents as resume,
 * scheduled or stop requests.
 */
package com.lanretix.android.welsavio.services;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.backup.modules.ModuleType;
import errors.ProcessException;
import androidx.legacy.content.WakefulBroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase.ResultStatus;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.WorkerIntentService.CompletionResult;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.BackupErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupStartEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * バックアップ・復元処理に共通のIntentService
 *
 */
public abstract class BackupProcessService2 extends ErrorHandleIntentService {

    /**
     * Passed to the superclass as the worker name and used as the log tag throughout.
     */
    private final static String TAG = "m";

    /**
     * Host of the module currently running: set by runProcess, read by the binder on other
     * threads, and cleared in finishService.
     */
    protected ProcessHost process;
    protected ProcessHost.ProcessMode mode;
    protected BaseProcess.ProcessType type;
    protected String processId;
    /**
     * Percent shown in the foreground notification; it is recomputed only when a module finishes.
     */
    protected int progress;
    /**
     * Module types of the current run, non-null from loadDataIds until finishService;
     * onStartCommand uses this as its busy test.
     */
    protected List dataIds;
    /**
     * Per-module info parcelled into the start intent; when it is null, runProcess passes null
     * info and notifyStartExtract broadcasts an empty set.
     */
    protected BRTargetFileInfo targetFileInfo;

    protected CloudNotifier notificationHelper;
    protected NotificationManager notificationManager;
    /**
     * Foreground notification id, 200 unless setForegroundId is overridden; progress updates post
     * under the same id so they replace the foreground notification.
     */
    protected int notificationId;
    protected NotificationCompat.Builder notificationBuilder;

    protected CloudBackupPrefs preferences;

    /**
     * Clients registered through the binder; every broadcast is wrapped in synchronized because
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time.
     */
    private final RemoteCallbackList<IProcessServiceCallback> callbacks = new RemoteCallbackList<>();

    public BackupProcessService2() {
        super(TAG);
    }

    abstract protected void runBackup(final Context context, final Intent intent, final RunState state);

    abstract protected void processIntent(Intent intent);

    @Override
    protected void onHandleWork(Intent intent, int startId) {
        final String action = intent.getAction();

        DebugLog.debug(TAG, "onHandleIntent action=" + action);

        // Intents blanked by onStartCommand have no action and end here without starting a run.
        if (StringUtils.isEmpty(action)) {
            return;
        }

        // 処理開始
        if (action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            final Context context = getApplicationContext();
            final RunState runState = createRunState();

            // Mode and type are parsed first because onPrepare, CloudNotifier.createForTask and
            // buildProcessInfo all read them.
            mode = ProcessHost.parseMode(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE"));
            type = ProcessHost.getBaseProcessType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE"));

            // 設定
            onPrepare(intent, runState);
            targetFileInfo = intent.getParcelableExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO");
            // The start time in milliseconds serves as the run id stamped onto every event and
            // callback of this run.
            this.processId = String.valueOf(System.currentTimeMillis());
            notificationHelper = CloudNotifier.createForTask(getApplicationContext(),  type, mode, processId);
            // 2 is the value isBackupRunning requires, so the binder reports this run as active
            // from here until setIdleState writes 4.
            preferences.setBackupProcessRunning(2);

            // フォアグランド通知の開始
            if (startForegroundNotification(runState)) {
                // runBackup is skipped if the foreground start failed or loadDataIds refused, but
                // onPostProcess and finishService still run, so the state is reset either way.
                if (loadDataIds(intent, runState)) {
                    runBackup(context,intent, runState);
                }
            }

            onPostProcess(runState);
            finishService(intent, runState);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding only exposes callback registration and the running check; it never starts a run.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.debug(TAG, "onCreate");

        // 設定取得
        preferences = CloudBackupPrefs.getInstance(this);

        // 通知マネージャ取得
        this.notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Marks the process idle on creation, the same value setIdleState writes after each run.
        preferences.setBackupProcessRunning(4);
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(TAG, "onStartCommand intent:" + intent + ", flag:" + flags + ", startId:" + startId);

        //バックアップ中は停止要求だけ処理。それ以外は無視
        if (null != dataIds) {
            DebugLog.debug(TAG, "onStartCommand already running");

            // A true result means the intent must not be queued as a new run: its wake lock is
            // released and an empty intent is queued instead, which onHandleWork drops for lacking
            // an action. A false result passes the original intent through unchanged.
            if (handleProcessStart(intent)) {
                DebugLog.debug(TAG, "abort request. intent:" + intent);
                WakefulBroadcastReceiver.completeWakefulIntent(intent);

                // 開始だけrequestが送られてきた場合はnullで処理してonStartCommandが呼ばれるようにする
                intent = new Intent();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    ProcessHost getProcess() {
        return process;
    }

    protected abstract RunState createRunState();

    /**
     * データ種別の読み込み
     */
    protected boolean loadDataIds(Intent intent, RunState state) {
        // The base version always returns true; an override can return false to skip runBackup
        // while still reaching finishService.
        dataIds = parseDataIds(intent);
        return true;
    }

    protected List parseDataIds(Intent intent) {
        // Each string must be a ModuleType constant name, or valueOf throws
        // IllegalArgumentException; for example ["ADDRESS_BOOK"] yields a list holding
        // ModuleType.ADDRESS_BOOK.
        List<String> dataIds = intent.getStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID");
        ArrayList<ModuleType> types = new ArrayList<ModuleType>(dataIds.size());

        for (String dataId : dataIds) {
            types.add(ModuleType.valueOf(dataId));
        }

        return types;
    }

    /**
     * 復元前処理
     */
    protected void onPrepare(Intent intent, RunState state) {
    }

    /**
     * フォアグランド通知状態にする
     * @return フォアグランド通知に成功したらtrue
     */
    protected boolean startForegroundNotification(final RunState state) {
        // The id must be set before startForeground, and notificationHelper must already exist,
        // which onHandleWork ensures by creating it first.
        setForegroundId(state);
        notificationBuilder = notificationHelper.createBuilderForMode();
        try {
            startForeground(notificationId, notificationBuilder.build());
            state.foregroundStarted = true;
        } catch (Throwable e) {
            DebugLog.logError(e);
        }
        return state.foregroundStarted;
    }

    /**
     * フォアグランド通知のidを設定する
     */
    protected void setForegroundId(RunState state) {
        this.notificationId = 200;
    }

    /**
     * バックアップ、復元終了直前に呼び出される
     */
    protected void onPostProcess(RunState state) {

    }

    /**
     * 処理完了後ステータスの通知
     * @param completionResult CompletionResult
     */
    protected void notifyCompletion(CompletionResult completionResult) {
        // getNotificationId defaults to 230, the same id showNotification uses for errors, so a
        // posted error notification is replaced by the result notification.
        int id = getNotificationId();

        if (notificationHelper != null && shouldNotify(id)) {
            // 処理完了可否通知の表示
            if (NotificationBuilderBase.canNotify(notificationManager)) {
                switch (completionResult) {
                    // Environment ends silently, User posts a stop notice, and Complete or any
                    // other value falls through to the tally in the default branch.
                    case Environment: {
                        // 通知なし
                        break;
                    }
                    case User: {
                        // ユーザー停止要求
                        final Notification notification = notificationHelper.buildResultNotification(ResultStatus.STOP, null, false);

                        if (null != notification) {
                            notificationManager.notify(id, notification);
                        }
                        break;
                    }
                    default: {
                        final BackupStatus status = loadBackupStatus(CloudBackupPrefs.getInstance(this));
                        // AtomicIntegers act as mutable counters that the overridable countResult
                        // can increment.
                        final AtomicInteger successCount = new AtomicInteger(0);
                        final AtomicInteger failedCount = new AtomicInteger(0);
                        final int totalCount;

                        if (null != status) {
                            int count = 0;
                            // Counts one success or failure per module, not per item, and skips
                            // APP_SETTINGS and modules with no items, while totalCount sums the
                            // items. For example, a module with 10 items that all succeeded and
                            // one with 5 items where isAllSucceeded is false give success 1,
                            // failed 1, total 15, hence PART_FAILED.
                            for (ModuleType type : ModuleType.values()) {
                                if( !type.equals( ModuleType.APP_SETTINGS ) ){
                                    BackupResult result = status.getResult(type);
                                    if (null != result && result.getTotalCount() > 0) {
                                        countResult(type, result, successCount, failedCount);
                                        count += result.getTotalCount();
                                    }
                                }
                            }
                            totalCount = count;
                        } else {
                            // バックアップ可能なデータがない場合が考えられる
                            // TODO totalCount not well-defined, will be ignored anyways
                            totalCount = 0;
                        }

                        final int successCountInt = successCount.get();
                        final int failedCountInt = failedCount.get();

                        ResultStatus resultStatus = getResultStatus(successCountInt, failedCountInt, totalCount);

                        // The base getResultStatus never returns null; an override that does
                        // suppresses the result notification and, by returning here, also skips
                        // the callback broadcast below.
                        if (null == resultStatus) {
                            return;
                        }

                        // The third argument is true only for automatic runs that ended in partial
                        // failure, failure or no data.
                        final Notification notification = notificationHelper.buildResultNotification(resultStatus, null,
                                ProcessHost.ProcessMode.Auto.equals(mode) &&
                                        (ResultStatus.PART_FAILED.equals(resultStatus) ||
                                                ResultStatus.FAILED.equals(resultStatus) ||
                                                ResultStatus.NO_DATA.equals(resultStatus)));

                        if (null != notification) {
                            notificationManager.notify(id, notification);
                        }
                        break;
                    }
                }
            }
        }

        // Tells every client whether the completion should be silent, which is true only when the
        // user stopped the run. Clients are visited from last to first, and a RemoteException from
        // one does not stop the rest.
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            while (count > 0) {
                try {
                    callbacks.getBroadcastItem(count - 1).setSilent(CompletionResult.User.equals(completionResult));
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "notifyComplete", e);
                }
                --count;
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * totalCount is ignored here, and zero successes gives FAILED even when nothing failed:
     * (0,0,0) is FAILED, (3,1,4) is PART_FAILED and (3,0,3) is SUCCESS. This version never yields
     * NO_DATA.
     */
    protected ResultStatus getResultStatus(final int successCount, final int failedCount, final int totalCount) {
        // 全てにおいて失敗していた場合
        if (successCount == 0) {
            return ResultStatus.FAILED;
        }
        // 一部のデータが失敗していた場合
        if (failedCount > 0) {
            return ResultStatus.PART_FAILED;
        }
        // 全データにおいて正常終了した場合
        return ResultStatus.SUCCESS;
    }

    protected int getNotificationId() {
        return 230;
    }

    /**
     * Hook for subclasses to suppress the result notification for a given id; the base version
     * always allows it.
     */
    protected boolean shouldNotify(final int notificationId) {
        return true;
    }

    /**
     * The base version only logs the action and returns false.
     */
    protected boolean onInterruptProcess(Intent intent) {
        final String action = intent.getAction();
        DebugLog.debug(TAG, "onInterruptProcess action=" + action);
        return false;
    }

    protected void onProgressHook(BackupProgressEvent event) {
    }

    /**
     * One increment per module, so a single failed item marks the whole module as failed.
     */
    protected void countResult(final ModuleType type, BackupResult result, final AtomicInteger successCount, final AtomicInteger failedCount) {
        if (result.isAllSucceeded()) {
            successCount.incrementAndGet();
        } else {
            failedCount.incrementAndGet();
        }
    }

    protected BackupStatus loadBackupStatus(final CloudBackupPrefs preferences) {
        return preferences.getSdBackupResults();
    }

    /**
     * Decides what a start intent that arrives during a run means: true makes onStartCommand
     * discard it, and false lets it through.
     */
    private boolean handleProcessStart(Intent intent) {
        final String action = intent.getAction();

        if (StringUtils.isEmpty(action)) {
            return false;
        }

        if (action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            // 再開要求 -> そのまま継続
            if (isResumable(intent)) {
                return true;
            }

            // 自動スケジュールからの実行
            final String processMode = intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE");
            // A scheduled start is handed to processIntent at once instead of being queued behind
            // the current run.
            if (TextUtils.equals(processMode, ProcessHost.ProcessMode.Auto.name())) {
                processIntent(intent);
                return true;
            }

            // 自動実行、手動実行中の処理開始リクエストは停止要求に変換
            if (mode != ProcessHost.ProcessMode.Auto && mode != ProcessHost.ProcessMode.Manual) {
                return true;
            }
            onStopRequested();
            return false;
        }

        return false;
    }

    protected boolean isResumable(Intent intent) {
        return false;
    }

    /**
     * 必要に応じてサービス停止
     */
    protected void finishService(final Intent intent, RunState state) {
        try {
            // Pauses 750 ms before wrapping up; an interruption or any other throwable from the
            // sleep is ignored.
            Thread.sleep(750);
        } catch (Throwable ignored) {
        }

        final boolean isUserStop;
        // A host still running at this point counts as a user stop. With no host at all, a result
        // still at Complete is also turned into User, so a run in which no module started reports
        // as stopped.
        if (null != process) {
            if (process.isRunning()) {
                // ユーザーからの停止
                state.completionResult = CompletionResult.User;
            }
        } else {
            if (CompletionResult.Complete.equals(state.completionResult)) {
                state.completionResult = CompletionResult.User;
            }
        }

        // isUserStop is true for every result other than Complete, including Environment.
        isUserStop = CompletionResult.Complete.equals(state.completionResult) == false;
        onFinishState(isUserStop);

        // 処理完了可否通知の表示
        notifyCompletion(state.completionResult);

        // プロセス状態をアイドルに変更
        setIdleState(isUserStop);

        // フォアグランド通知の消去
        if (state.foregroundStarted) {
            stopForeground(true);
        }

        // Releases the wake lock held for the start intent, if a WakefulBroadcastReceiver
        // delivered it.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);

        // Setting dataIds to null is what lets onStartCommand treat the service as idle again; the
        // other fields are reset so the binder and later notifications see no stale run.
        process = null;
        type = BaseProcess.BaseProcessType.DEF;
        mode = ProcessHost.ProcessMode.DEF;
        dataIds = null;
        targetFileInfo = null;
        progress = 0;
        processId = null;
    }

    protected void onFinishState(final boolean isUserStop) {

    }

    protected void setIdleState(final boolean isUserStop) {
        preferences.setBackupProcessRunning(4);
    }


    /**
     * Builds a request for one module and runs it through a new ProcessHost. It returns true if
     * the host cannot be created (IllegalStateException) or if, after startProcess, the host is
     * neither running nor done, and false when it still reports running or done.
     */
    protected boolean runProcess(Context context, ModuleType type, RunState state) throws ProcessException {
        final BRInfo info = targetFileInfo != null ? targetFileInfo.getInfo(type) : null;

        // 処理要求情報
        ScanRequest processInfo = buildProcessInfo(type, state, info);

        try {
            // The new host replaces the previous module's host, and it is this one that the binder
            // and finishService inspect afterwards.
            process = new ProcessHost(this, processInfo);
        } catch (IllegalStateException e) {
            DebugLog.error(TAG, "IllegalStateException", e);
            return true;
        }

        DebugLog.debug(TAG, "Run Process : " + process);

        startProcess(context, processInfo, state);

        DebugLog.debug(TAG, "Finish Process!!");

        if (process.isRunning() || process.isDone()) {
            DebugLog.debug(TAG, "Cancel Process.");
            return false;
        }

        return true;
    }

    /**
     * forced is set only for ADDRESS_BOOK when the run state is exclusive, and processId tags the
     * request with this run's id.
     */
    protected ScanRequest buildProcessInfo(ModuleType type, RunState state, BRInfo info) {
        return ScanRequest.newBuilder()
                .setPolicy(type)
                .setListener(this.mode)
                .setCallback(this.type)
                .setTag(this.processId)
                .setForced(type.equals(ModuleType.ADDRESS_BOOK) && state.exclusive)
                .setLabel(state.token)
                .setConfig(state.deviceInfo)
                .setInfo(info).build();
    }

    protected void startProcess(final Context context, final ScanRequest processInfo, final RunState state) throws ProcessException {
        // The base version only copies the request's process type onto the host.
        process.setProcessType(processInfo.getProcessType());
    }

    protected void notifyStart(BackupStartEvent event) {
        final String label = event.getModuleTypes().name();
        event.setProcessCode(processId);
        DebugLog.debug(TAG, "onStartEvent " + label);

        // フォアグランド通知の更新
        if (notificationHelper != null && notificationBuilder != null) {
            // Start events refresh the foreground text with the progress reached so far, which
            // changes only in updateNotificationProgress.
            notificationHelper.applyStateText(notificationBuilder, progress);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        // notify to service-caller
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onStart(event);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onStartEvent", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    protected void notifyProgress(final BackupProgressEvent event) {
        // The run id is stamped before the hook and the broadcast, so every listener sees it.
        event.setProcessCode(processId);

        final String label = event.getModuleTypes().name();
        final long now = event.getProgress();
        final long max = event.getMaxProgress();

        // Subclasses can inspect or adjust the event here, before it is logged and sent.
        onProgressHook(event);

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG, "onProgressUpdateEvent:" + label + " " + String.valueOf(now) + "/" + String.valueOf(max) + " / " + String.valueOf(event.getTotalProgress() + "%"));
        }

        // notify to service-caller
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onProgress(event);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onProgressUpdateEvent", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    protected void notifyExtracted(final BRTargetFileInfo info, final String processCode) {
        // Forwards the given processCode together with this run's own id to each client.
        DebugLog.info(processCode);
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onFileInfoPair(info, processCode, this.processId);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onExtracted", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    protected void notifyStartExtract(final ArrayList dataIds) {
        // Builds a copy of targetFileInfo limited to the requested targets; each item must be a
        // BackupTarget whose name is also a ModuleType constant. With no targetFileInfo the empty
        // stub is still broadcast.
        final BRTargetFileInfo stub = new BRTargetFileInfo();

        if (null != this.targetFileInfo) {
            for (Object item : dataIds) {
                final BackupTarget target = (BackupTarget) item;
                final ModuleType key = ModuleType.valueOf(target.name());
                stub.putInfo(key, targetFileInfo.getInfo(key));
                stub.addType(key);
            }
        }

        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onFileInfo(stub, this.processId);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onStartExtract", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    protected void notifyError(BackupErrorEvent event) {
        event.setProcessCode(processId);

        final String label = event.getModuleTypes().name();
        DebugLog.debug(TAG, "onErrorEvent " + label);

        final String code = event.getErrorCode();

        // エラーの通知
        if (notificationHelper != null && ErrorEvent.isValidErrorCode(code)) {
            // Only codes accepted by ErrorEvent.isValidErrorCode produce a notification, and
            // automatic runs ask for the alternate resources.
            final boolean alternateResource = ProcessHost.ProcessMode.Auto.equals(this.mode);
            final Notification notification = notificationHelper.buildResultNotification(ResultStatus.FAILED, code, alternateResource);
            if (null != notification) {
                showNotification(code, notification);
            }
        }

        // エラーの報告
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onError(event);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onErrorEvent", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Posts only when NotificationBuilderBase.canNotify allows it, and always under id 230
     * whatever getNotificationId returns.
     */
    protected void showNotification(String code, Notification notification) {
        if (NotificationBuilderBase.canNotify(notificationManager)) {
            // エラー通知は固定のnotificationIdで表示する
            notificationManager.notify(230, notification);
        }
    }

    protected void notifyFinish(BackupFinishEvent event) {
        event.setProcessCode(processId);

        final String label = event.getModuleTypes().name();
        final int success = event.getSuccessCount();
        final int failed = event.getFailedCount();
        final int total = event.getTotalCount();

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG, "onFinishEvent " + label + " s:" + String.valueOf(success) + " f:" + String.valueOf(failed) + " total:" + String.valueOf(total));
        }

        // The progress update runs before the broadcast, so the event's total progress carries the
        // new percentage to clients.
        handleFinishEvent(event);

        // notify to service-caller
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();

            while (i > 0) {
                try {
                    callbacks.getBroadcastItem(i - 1).onFinish(event);
                } catch (RemoteException e) {
                    DebugLog.error(TAG, "onFinishEvent", e);
                }
                --i;
            }
            callbacks.finishBroadcast();
        }
    }

    protected void handleFinishEvent(BackupFinishEvent event) {
        updateNotificationProgress(event);
    }

    private void updateNotificationProgress(final BackupFinishEvent event) {
        // Skipped after finishService, or before a notification exists, which leaves the event's
        // total progress unchanged.
        if (null != dataIds && notificationHelper != null && notificationBuilder != null) {
            final int total = dataIds.size();
            final int index = dataIds.indexOf(event.getModuleTypes());
            // Percent of modules done, by list position: with 4 modules, finishing the one at
            // index 1 gives round(2*100/4) = 50. A module missing from the list gives index -1 and
            // so 0%.
            progress = Math.round((index + 1) * 100.0F / total);
            notificationHelper.applyStateText(notificationBuilder, progress);
            // フォアグランド通知の更新
            notificationManager.notify(notificationId, notificationBuilder.build());
            DebugLog.debug(TAG, "[updateSdNotificationProgress] progress = " + progress);
            event.setTotalProgress(progress);
        }
    }

    /**
     * Per-run state made by createRunState and passed through every step of a run;
     * completionResult starts as Complete, and finishService turns it into User in the cases
     * handled there.
     */
    protected static abstract class RunState {
        protected boolean foregroundStarted = false;
        protected CompletionResult completionResult = CompletionResult.Complete;
        /**
         * Combined with ADDRESS_BOOK, sets the request's forced flag in buildProcessInfo.
         */
        protected boolean exclusive;
        /** What a cloud run's modules read from the request's label and config. */
        protected String token;
        protected DeviceInfo deviceInfo;
    }

    private final BackupProcessInterface.Stub binder = new BackupProcessInterface.Stub() {

        @Override
        public void registerCallback(IProcessServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IProcessServiceCallback cb) {
            callbacks.unregister(cb);
        }

        @Override
        public boolean isBackupRunning(String processType) {
            // process is read once so that both checks see the same host even if the worker clears
            // the field in between.
            final ProcessHost current = process;
            return null != current
                    && current.getProcessType().equals(ProcessHost.getBaseProcessType(processType))
                    && (preferences.getBackupProcessRunning() == 2);
        }
    };
}
