/*
 * Runs one job per start intent as a foreground service and passes the job's events on to bound
 * clients. onHandleWork accepts only the start action. It reads mode, type and extras, starts the
 * foreground notification and lets a subclass run the job through startProcess. It then runs
 * onAfterProcess and finish whether or not the job started; finish posts the result, updates
 * preferences and resets the per-job fields. Each handle*Event method stamps its event with
 * processId, refreshes the notification and sends the event to every callback registered through
 * the binder. Subclasses supply createState, startProcess, updateProgress and shouldNotify.
 */
package com.lanretix.android.welsavio.services;

import app.backup.modules.ModuleType;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase.ResultStatus;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreStartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class DataDefendProcessService
    extends
        ErrorHandleIntentService {

    /**
     * Passed to the superclass constructor as the worker name and used as the tag for every log
     * line in this class.
     */
    private static final String TAG = "w";

    public DataDefendProcessService() {
        super(TAG);
    }

    /**
     * Set from the current millisecond clock when a job starts and cleared in finish. It is copied
     * into every event and into the request tag, so all events of one job carry the same id.
     */
    protected String processId;
    protected NotificationManager notificationManager;
    /**
     * Id of the foreground notification, set by setupNotification before startForeground. Progress
     * updates reuse it so they replace the ongoing notification, while result notifications use
     * getNotificationId instead.
     */
    protected int notificationId;

    /**
     * Host of the module currently running. runProcess assigns it, the binder thread reads it in
     * isPackageRestorable, and finish sets it to null at the end of each job.
     */
    protected ProcessHost process;
    protected ProcessHost.ProcessMode mode;
    protected BaseProcess.ProcessType type;
    /**
     * Modules requested for this job, in intent order. That order drives the progress percentage,
     * and onStartCommand takes a non-null value to mean a job is in progress.
     */
    protected List<ModuleType> dataIds;
    protected BRTargetFileInfo targetFileInfo;
    protected CloudNotifier notificationBuilder;
    protected CloudBackupPrefs preferences;
    /**
     * Overall percentage from updateNotificationProgress, between 0 and 100. Each start event
     * shows it again, and finish resets it to 0.
     */
    protected int progress;

    /**
     * Builder behind the foreground notification; progress code changes its text and rebuilds it,
     * so the null checks skip updates until startForegroundNotification has created it.
     */
    protected NotificationCompat.Builder notifyBuilder;

    /**
     * Hook that runs after mode and type are parsed but before processId and the notifier exist,
     * so overrides cannot rely on those fields yet.
     */
    protected void onPrepare(final Intent intent,
            final ProcessState state) {

    }

    /**
     * The target info extra may be missing, and then runProcess builds every request with null
     * info.
     */
    protected void readExtras(final Intent intent,
            final ProcessState state) {
        dataIds = parseDataIds(intent);
        targetFileInfo = intent.
                getParcelableExtra(
                        "com.lanretix.android.datadefend.service.PROCESS_EXTRA_BR_INFO");
    }

    /**
     * Called once per start intent; the returned state goes through every hook of that job, so
     * per-job flags belong in it rather than in fields.
     */
    protected abstract ProcessState createState();

    /**
     * foregroundStarted decides both whether the work starts and whether a completion notification
     * is posted; addressBookOnly only affects the forced flag that buildRequest sets for
     * ADDRESS_BOOK.
     */
    protected abstract static class ProcessState {
        protected boolean foregroundStarted = false;
        protected boolean addressBookOnly;
    }

    /**
     * Intents with no action or any other action are ignored without changing any field.
     */
    @Override
    protected void onHandleWork(final Intent intent, final int startId) {
        final String action = intent.getAction();
        DebugLog.debug(TAG, "[onHandleIntent] action=" + action);
        if (StringUtils.isEmpty(action) == false
            && action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START")) {
            final ProcessState state = createState();
            mode = ProcessHost.parseMode(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_MODE"));
            type = ProcessHost.getBaseProcessType(intent.getStringExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_TYPE"));

            onPrepare(intent, state);

            // processId must exist before createForTask, which receives it, and before any event
            // is stamped.
            processId = String.valueOf(System.currentTimeMillis());
            notificationBuilder = CloudNotifier
                .createForTask(getApplicationContext(), type, mode, processId);

            readExtras(intent, state);
            // If startForeground fails the job is skipped, but onAfterProcess and finish still run
            // so the fields are reset.
            if (startForegroundNotification(intent, state)) {

                onAfterStart(state);

                startProcess(intent, state);
            }

            onAfterProcess(state);
            finish(state);
        }
    }

    protected void onAfterStart(final ProcessState state) {

    }

    protected void onAfterProcess(final ProcessState state) {

    }

    /**
     * setupNotification has to run first because it sets notificationId. Any Throwable from
     * startForeground is logged and the method returns false, leaving foregroundStarted false.
     */
    private boolean startForegroundNotification(final Intent intent, final ProcessState state) {
        setupNotification(intent, state);

        notifyBuilder = notificationBuilder.createBuilderForMode();
        try {
            startForeground(notificationId, notifyBuilder.build());
            state.foregroundStarted = true;
        } catch (Throwable t) {
            DebugLog.logException(t);
        }
        return state.foregroundStarted;
    }

    protected void setupNotification(final Intent intent, final ProcessState state) {
        // Default foreground id; subclasses may choose another before the notification is built.
        notificationId = 210;
    }

    protected abstract void startProcess(Intent intent,
            ProcessState state);

    /**
     * Waits 750 ms before judging the outcome; an interrupt only ends the wait early and is
     * swallowed.
     */
    private void finish(final ProcessState state) {
        try {
            Thread.sleep(750);
        } catch (final Throwable t) {
            ;
        }

        // With a host, silent is true while it still reports running, and a result is posted only
        // when it is not done and foreground had started. With no host both flags are true, so a
        // job that never created a host ends with a STOP result.
        final boolean silent;
        final boolean notify;
        if (process != null) {
            silent = process.isRunning();
            notify = !process.isDone() && state.foregroundStarted;
        } else {
            silent = true;
            notify = true;
        }

        beforeFinish(silent);

        if(notify) {
            notifyComplete(silent);
        }

        updateState(silent);

        // Clearing dataIds here lets onStartCommand treat the next start intent as a fresh job.
        process = null;
        mode = ProcessHost.ProcessMode.DEF;
        type = BaseProcess.BaseProcessType.DEF;
        dataIds = null;
        targetFileInfo = null;
        progress = 0;
        processId = null;

        // stopForeground(true) also removes the ongoing notification; it is called only if
        // foreground was actually entered.
        if (state.foregroundStarted) {
            stopForeground(true);
        }
    }

    /**
     * Progress is the 1-based position of the finished module in dataIds over the list size. With
     * 4 ids and the second one finished, idx 1 gives round(2*100/4) = 50. A module missing from
     * the list gives idx -1 and 0%. The value is written back into the event so callbacks see the
     * same total.
     */
    private
            void
            updateNotificationProgress(
                    final RestoreFinishEvent e) {

        // Returns before the foreground notification exists, or after finish has cleared dataIds.
        if (this.dataIds == null
            || this.notificationBuilder == null
            || this.notifyBuilder == null) {
            return;
        }
        int total = this.dataIds.size();
        ModuleType type = e.getModuleTypes();
        int idx = this.dataIds.indexOf(type);

        this.progress = Math.round((idx + 1) * 100.0F / total);

        notificationBuilder.applyStateText(notifyBuilder,
            progress);

        notificationManager.notify(this.notificationId,
            this.notifyBuilder.build());
        DebugLog.debug(TAG,
            "[updateSdNotificationProgress]"
                + " progress = " + this.progress);
        e.setTotalProgress(progress);
    }

    /**
     * Shows the current progress again, without recomputing it, when a module starts, then tells
     * every callback.
     */
    protected void handleStartEvent(final RestoreStartEvent e) {
        final String tag = e.getModuleTypes().name();
        e.setProcessCode(processId);
        DebugLog.debug(TAG, "onStartEvent " + tag);

        if (notificationBuilder != null
            && notifyBuilder != null) {
            notificationBuilder.applyStateText(notifyBuilder, this.progress);
            notificationManager.notify(notificationId, notifyBuilder.build());
        }

        // beginBroadcast must be paired with finishBroadcast and cannot be nested, so each
        // broadcast holds the list's lock. A RemoteException from one client is logged and the
        // loop goes on to the others.
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                --i;
                try {
                    final IProcessServiceCallback
                            c = callbacks.getBroadcastItem(i);
                    c.onStart(e);

                } catch (final RemoteException re) {
                    DebugLog.warn(TAG, "onStartEvent", re);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    protected abstract void updateProgress(RestoreProgressEvent e);

    /**
     * updateProgress runs before the log line and the broadcast so that the total progress it may
     * set on the event is what both of them read.
     */
    protected void handleProgressUpdateEvent(final RestoreProgressEvent e) {
        e.setProcessCode(processId);
        final String tag = e.getModuleTypes().name();
        final long progress = e.getProgress();
        final long total = e.getMaxProgress();

        updateProgress(e);

        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG,
                "[onProgressUpdateEvent] " + "this:" + this + ","
                    + tag + " " + progress + "/" + total + " / "
                    + e.getTotalProgress() + "%");
        }

        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                --i;
                try {
                    final IProcessServiceCallback
                            c = callbacks.getBroadcastItem(i);
                    c.onProgress(e);

                } catch (final RemoteException re) {
                    DebugLog.warn(TAG, "onProgressUpdateEvent", re);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Every error is sent to the callbacks; only codes that pass the filter also post a failure
     * notification.
     */
    protected void handleErrorEvent(final RestoreErrorEvent e) {
        e.setProcessCode(processId);
        final String tag = e.getModuleTypes().name();
        final String errorCode = e.getErrorCode();
        DebugLog.info(TAG, "[onErrorEvent] " + tag + ", errorCode=" + errorCode);

        // エラーコードのフィルタを通過しているかどうか判定
        final boolean valid = notificationBuilder != null
                && ErrorEvent.isValidErrorCode(errorCode);
        if (valid) {
            updateErrorNotification(e);
        }

        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                --i;
                try {
                    final IProcessServiceCallback
                            c = callbacks.getBroadcastItem(i);
                    c.onError(e);

                } catch (final RemoteException re) {
                    DebugLog.warn(TAG, "onErrorEvent", re);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * Posts under id 240, the same id getNotificationId returns by default, so a later result
     * notification with that id replaces this one. Nothing is posted when canNotify returns false.
     */
    protected void updateErrorNotification(RestoreErrorEvent e) {
        if (NotificationBuilderBase
                .canNotify(notificationManager)) {
            Notification notification = notificationBuilder
                    .buildResultNotification(ResultStatus.FAILED,
                    e.getErrorCode());
            notificationManager.notify(
                    240,
                    notification);
        }
    }

    /**
     * handleFinish runs before the broadcast, so the event already carries the updated total
     * progress when callbacks receive it.
     */
    protected void handleFinishEvent(final RestoreFinishEvent e) {
        e.setProcessCode(processId);
        final String eventTag = e.getModuleTypes().name();
        final int success = e.getSuccessCount();
        final int failed = e.getFailedCount();
        final int total = e.getTotalCount();
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(TAG,
                    "[onFinishEvent] " + eventTag + " s:" + Integer.toString(success)
                            + " f:" + Integer.toString(failed) + " total:"
                            + Integer.toString(total));
        }

        handleFinish(e);

        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                --i;
                try {
                    final IProcessServiceCallback
                            c = callbacks.getBroadcastItem(i);
                    c.onFinish(e);

                } catch (final RemoteException re) {
                    DebugLog.warn(TAG, "[onFinishEvent]", re);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    protected void handleFinish(final RestoreFinishEvent e) {
        updateNotificationProgress(e);
    }

    /**
     * Id for result notifications, kept apart from the foreground id so results are not removed
     * when foreground stops.
     */
    protected int getNotificationId() {
        return 240;
    }

    /**
     * Builds and runs the host for one module. It returns false to stop: when executeProcess does,
     * or when the host still reports running or done after execution. If the ProcessHost
     * constructor throws IllegalStateException, the method returns true and process keeps its
     * previous value.
     */
    protected boolean runProcess(final ModuleType type,
            final ProcessState state) {
        final BRInfo info;
        // Per-module info comes from the target file info extra; without it every request gets
        // null.
        if (targetFileInfo != null) {
            info = targetFileInfo.getInfo(type);
        } else {
            info = null;
        }

        final ScanRequest request = buildRequest(type, state, info);

        try {
            process = new ProcessHost(this, request);
        } catch (final IllegalStateException ise) {
            DebugLog.warn(TAG, "IllegalStateException", ise);
            return true;
        }
        DebugLog.debug(TAG, "[onHandleIntent] " + "Run Process : "
                + process.getDataType());


        if (executeProcess(request, state) == false) {
            return false; // 停止要求
        }

        DebugLog.debug(TAG,
                "[onHandleIntent] " + "Finish Process : "
                        + process.getDataType());

        if (process.isRunning() || process.isDone()) {
            DebugLog.debug(TAG,
                    "[onHandleIntent] " + "Cancel Process.");
            return false; // 停止要求
        }

        return true;
    }

    protected void beforeFinish(final boolean silent) {

    }

    /**
     * The default only copies the process type onto the host and reports no stop; subclasses run
     * the host and return false on a stop request.
     */
    protected boolean executeProcess(final ScanRequest request,
            final ProcessState state) {

        process.setProcessType(request.getProcessType());

        return true;
    };

    /**
     * The parameter type is the module and hides the field. setPolicy and setForced therefore see
     * the module, while setCallback gets the process type through this.type. setForced is true
     * only for ADDRESS_BOOK when addressBookOnly is set.
     */
    protected ScanRequest buildRequest(final ModuleType type,
            final ProcessState state,
            final BRInfo info) {
        return ScanRequest.newBuilder()
                .setPolicy(type)
                .setListener(mode)
                .setCallback(this.type)
                .setTag(processId)
                .setForced(type.equals(ModuleType.ADDRESS_BOOK)
                        && state.addressBookOnly)
                .setInfo(info)
                .build();
    }

    /**
     * Client callbacks registered through the binder; RemoteCallbackList drops entries whose
     * process has died.
     */
    private final RemoteCallbackList<IProcessServiceCallback> callbacks = new RemoteCallbackList<>();

    /**
     * Returned from onBind; its methods run on binder threads, not on the worker that runs the
     * job.
     */
    private final RestoreProcessService2.RestoreProcessStub binder = new RestoreProcessService2.RestoreProcessStub() {

        @Override
        public void setCallback(IProcessServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void removeCallback(IProcessServiceCallback cb) {
            callbacks.unregister(cb);
        }

        // Copies process into a local so that finish setting the field to null cannot cause a
        // NullPointerException between the check and the use. Returns true only when a host
        // exists, its process type equals the type derived from the argument, and the stored
        // running flag equals 2.
        @Override
        public boolean isPackageRestorable(String packageName) {
            final ProcessHost current = process;
            if (current == null) {
                return false;
            }
            final BaseProcess.ProcessType type = current.getProcessType();
            final BaseProcess.ProcessType requestType = ProcessHost.getBaseProcessType(packageName);

            final boolean typeMatch = type.equals(requestType);
            if (!typeMatch) {
                return false;
            }
            return preferences.getRestoreProcessRunning() == 2;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * preferences and notificationManager are set here, before any intent is handled, because the
     * handlers use them without null checks. The running flag starts at 4, the same value
     * updateState writes when a job ends.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.debug(TAG, "onCreate");

        preferences = CloudBackupPrefs.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(
            Context.NOTIFICATION_SERVICE);
        preferences.setRestoreProcessRunning(4);
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs when a new intent arrives. While a job is in progress another start intent goes to
     * resolveIntent, and a null result, which the default always returns, asks the current job to
     * stop. The intent is handed to the superclass in every case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags,
            int startId) {
        DebugLog.debug(TAG, "onStartCommand " + "intent:" + intent
                + ", flag:" + flags + ", startId:" + startId);
        if (dataIds == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String action = intent.getAction();
        if (StringUtils.isNotEmpty(action) == false
            || action.equals("com.lanretix.android.datadefend.service.ACTION_PROCESS_START") == false) {
            return super.onStartCommand(intent, flags, startId);
        }

        final Intent resolveIntent = resolveIntent(intent);
        if (resolveIntent != null) {
            intent = resolveIntent;
        } else {
            onStopRequested();
            return super.onStartCommand(intent, flags, startId);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Default never replaces the intent, so every extra start intent during a job triggers
     * onStopRequested.
     */
    protected Intent resolveIntent(final Intent intent) {
        return null;
    }

    /**
     * Keeps the extra's order. The extra must be present, and each name must match a ModuleType
     * constant exactly, because valueOf throws IllegalArgumentException otherwise.
     */
    private List<ModuleType> parseDataIds(final Intent intent) {
        final ArrayList<String> idArray = intent.getStringArrayListExtra("com.lanretix.android.datadefend.service.PROCESS_EXTRA_DATA_ID");

        final List<ModuleType> typeArray = new ArrayList<ModuleType>(idArray.size());
        for (final String name : idArray) {
            typeArray.add(ModuleType.valueOf(name));
        }
        return typeArray;
    }

    /**
     * Null between jobs and while a job has not yet built its first host.
     */
    @Override
    ProcessHost getProcess() {
        return process;
    }

    /**
     * The default ignores silent and sets the running flag back to 4; subclasses can store other
     * states.
     */
    protected void updateState(boolean silent) {
        preferences.setRestoreProcessRunning(4);
    }

    /**
     * Posts under getNotificationId only when a notifier exists, shouldNotify allows the id and
     * canNotify returns true. Silent gives STOP. Otherwise every module except APP_SETTINGS with a
     * stored result is counted: no success, including nothing counted, gives FAILED; any failure
     * alongside a success gives PART_FAILED; otherwise SUCCESS. For example, 3 succeeded and 1
     * failed gives PART_FAILED.
     */
    private void notifyComplete(boolean silent) {
        int notifyId = getNotificationId();
        if (notificationBuilder != null && shouldNotify(notifyId)) {
            if (NotificationBuilderBase.canNotify(notificationManager)) {
                if (silent) {
                    Notification stopNotify = notificationBuilder
                            .buildResultNotification(ResultStatus.STOP, null);
                    notificationManager.notify(notifyId, stopNotify);
                } else {
                    // Mutable counters that countResult can increment in place, since it cannot
                    // return two numbers.
                    AtomicInteger success = new AtomicInteger(0);
                    AtomicInteger failed = new AtomicInteger(0);

                    final BackupStatus prefs = getUserPreferences(CloudBackupPrefs.getInstance(this));
                    if (prefs != null) {
                        for (final ModuleType type : ModuleType.values()) {
                            if (type.equals(ModuleType.APP_SETTINGS)) {
                                continue;
                            }
                            final BackupResult result = prefs.getResult(type);
                            if (result == null) {
                                continue;
                            }
                            countResult(type, result, success, failed);
                        }
                    }

                    ResultStatus status;
                    if (success.get() == 0) {
                        status = ResultStatus.FAILED;
                    } else if (failed.get() > 0) {
                        status = ResultStatus.PART_FAILED;
                    } else {
                        status = ResultStatus.SUCCESS;
                    }

                    Notification finishNotification = notificationBuilder
                            .buildResultNotification(status, null);
                    notificationManager
                            .notify(notifyId, finishNotification);
                }
            }
        }

        // Callbacks get the silent flag even when no notification was posted.
        synchronized (callbacks) {
            int i = callbacks.beginBroadcast();
            while (i > 0) {
                --i;
                try {
                    final IProcessServiceCallback c = callbacks.getBroadcastItem(i);
                    c.setSilent(silent);
                } catch (final RemoteException e) {
                    DebugLog.warn(TAG, "notifyComplete", e);
                }
            }
            callbacks.finishBroadcast();
        }
    }

    /**
     * The default reads the SD restore results; a null result skips counting, which then yields
     * FAILED.
     */
    protected BackupStatus getUserPreferences(final CloudBackupPrefs prefs) {
        return prefs.getSdRestoreResults();
    }

    /**
     * Counts a module as one success only when its result reports all items succeeded; anything
     * else counts as one failure.
     */
    protected void countResult(ModuleType type,
            BackupResult result,
            AtomicInteger successCount,
            AtomicInteger failedCount) {
        if (result.isAllSucceeded()) {
            successCount.incrementAndGet();
        } else {
            failedCount.incrementAndGet();
        }
    }

    protected abstract boolean shouldNotify(int notifyId);

    /**
     * Logs the action and always returns false.
     */
    protected boolean canHandle(Intent intent) {
        final String action = intent.getAction();
        DebugLog.debug(TAG, "onHandleIntent action=" + action);
        return false;
    }
}
