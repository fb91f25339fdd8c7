/*
 * Turns media scan callbacks into start, progress, finish and error events posted via
 * DefaultConfig.getDefaultConfig(). For SD restore and SD backup it also stores a BackupResult
 * snapshot in CloudBackupPrefs. The start and progress events are built once in the constructor
 * and then changed and posted again; finish and error events are new on each call. Finish events
 * copy their title, count and size from the start event, so those are set only if onMessage or
 * onFileStarted and onItemDone ran first.
 */
package app.backupmode;

import app.backup.modules.DefaultConfig;
import app.backup.modules.ModuleType;
import app.backup2.MediaScanListener;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.events.BackupErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupStartEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.FinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ProgressUpdateEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreStartEvent;
import com.lanretix.android.welsavio.services.modules.events.StartEvent;

abstract class ProgressEventTask implements MediaScanListener {

    protected static final String LOG_TAG = ProgressEventTask.class.getSimpleName();

    protected ModuleType syncType;
    protected BaseProcess.ProcessType operation;
    protected ProcessHost.ProcessMode trigger;
    protected String accountId;
    protected StartEvent startEvent;
    protected ProgressUpdateEvent progressEvent;
    /**
     * Set by onResumed and sent as the progress event flag on each onProgress call.
     */
    private boolean suppressed = false;
    /**
     * Set by onPaused and reported as the cancelled state of the next finish event.
     */
    protected boolean paused = false;

    public ProgressEventTask(ScanRequest request) {
        syncType = request.getType();
        operation = request.getProcessType();
        trigger = request.getMode();
        accountId = request.getName();
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initializers.
        initEvents();
    }

    protected void dispatchError(String errorCode, int errorType, ErrorEvent evt) {
        evt.setErrorCode(errorCode);
        DebugLog.debug(LOG_TAG, "[doErrorEvent] " + evt); //$NON-NLS-1$
        DefaultConfig.getDefaultConfig().post(evt);
    }

    /**
     * Totals come from the start event, not the arguments. For example, after onItemDone(type, 12,
     * 4096, total) the finish event reports 12 items and 4096 bytes.
     */
    protected void dispatchFinish(int successCount, int failedCount, FinishEvent evt) {
        evt.setSuccessCount(successCount);
        evt.setFailedCount(failedCount);
        evt.setLabel(startEvent.getTitle());
        evt.setTotalCount(startEvent.getCount());
        evt.setTotalLength(startEvent.getSize());
        evt.setCancelled(paused);
        DebugLog.debug(LOG_TAG, "[doFinish] " + evt); //$NON-NLS-1$
        DefaultConfig.getDefaultConfig().post(evt);
    }

    protected void initEvents() {
        // Only SD_RESTORE and SD_BACKUP get their own event types; every other operation uses the
        // base StartEvent and ProgressUpdateEvent.
        if (operation == BaseProcess.BaseProcessType.SD_RESTORE) {
            startEvent = new RestoreStartEvent(syncType, trigger);
            progressEvent = new RestoreProgressEvent(syncType, trigger);
        } else if (operation == BaseProcess.BaseProcessType.SD_BACKUP) {
            startEvent = new BackupStartEvent(syncType, trigger);
            progressEvent = new BackupProgressEvent(syncType, trigger);
        } else {
            startEvent = new StartEvent(syncType, trigger);
            progressEvent = new ProgressUpdateEvent(syncType, trigger);
        }
    }

    protected boolean isAutoTrigger() {
        return trigger == ProcessHost.ProcessMode.Auto;
    }

    @Override
    public void onProgress(long progress) {
        // The same progress event instance is used for every update and also carries the label and
        // limits set by earlier callbacks.
        progressEvent.setProgress(progress);
        progressEvent.setFlag(suppressed);
        DebugLog.debug(LOG_TAG, "[setProgress] " + progressEvent); //$NON-NLS-1$
        DefaultConfig.getDefaultConfig().post(progressEvent);
    }

    @Override
    public void onPaused(boolean pause) {
        paused = pause;
    }

    @Override
    public void onResumed(boolean resumed) {
        suppressed = resumed;
    }

    public ModuleType getSyncType() {
        return syncType;
    }

    @Override
    public void onMessage(String text) {
        // Empty text only logs a warning: nothing is posted and the titles keep their old values.
        if (StringUtils.isEmpty(text)) {
            DebugLog.warn(LOG_TAG, "[onStart] Sending message is empty."); //$NON-NLS-1$
            return;
        }
        startEvent.setTitle(text);
        progressEvent.setLabel(text);
        DebugLog.debug(LOG_TAG, "[onStart] " + startEvent); //$NON-NLS-1$
        DefaultConfig.getDefaultConfig().post(startEvent);
    }

    @Override
    public void onItemDone(ModuleType sType, int count, long size, long total) {
        // Sets the totals for the run. The start event keeps the count and size, and the progress
        // event restarts at 0 with the count and total as its limits.
        startEvent.setCount(count);
        startEvent.setSize(size);
        progressEvent.setProgress(0);
        progressEvent.setMaxCount(count);
        progressEvent.setMaxProgress(total);
        // For SD operations this stores a zeroed snapshot, for example 0 done of 12 items, before
        // the reset progress event is posted.
        onBatchUpdated(0, 0, 0);
        DebugLog.debug(LOG_TAG, "[setMaxNum] " + progressEvent); //$NON-NLS-1$
        DefaultConfig.getDefaultConfig().post(progressEvent);
    }

    @Override
    public void onFileStarted(String label) {
        startEvent.setTitle(label);
        progressEvent.setLabel(label);
    }

    @Override
    public void onCountUpdated(int successCount, int failedCount, long total) {
        DebugLog.debug(LOG_TAG, "[onFinish] successCount=" + successCount + ", failedCount=" + failedCount + ", successSize=" + total);
        // SD restore and SD backup store the final counts before posting their finish event; other
        // operations post a plain FinishEvent and store nothing.
        if (operation == BaseProcess.BaseProcessType.SD_RESTORE) {
            RestoreFinishEvent evt = new RestoreFinishEvent(syncType, trigger);
            onBatchUpdated(successCount, failedCount, total);
            dispatchFinish(successCount, failedCount, evt);
        } else if (operation == BaseProcess.BaseProcessType.SD_BACKUP) {
            BackupFinishEvent evt = new BackupFinishEvent(syncType, trigger);
            onBatchUpdated(successCount, failedCount, total);
            dispatchFinish(successCount, failedCount, evt);
        } else {
            dispatchFinish(successCount, failedCount, new FinishEvent(syncType, trigger));
        }
    }

    @Override
    public void onFileFailed(String errorCode, int failedCount) {
        // Picks the error event class by operation in the same way initEvents picks start events;
        // the failed count is passed as the error type argument.
        dispatchError(errorCode, failedCount,
                operation == BaseProcess.BaseProcessType.SD_RESTORE ?
                        new RestoreErrorEvent(syncType, trigger) :
                        operation == BaseProcess.BaseProcessType.SD_BACKUP ?
                                new BackupErrorEvent(syncType, trigger) :
                                new ErrorEvent(syncType, trigger));
    }

    @Override
    public void onStageChanged(int incremental) {
        // Stored on the progress event without posting; the next onProgress or onItemDone carries
        // it.
        progressEvent.setCount(incremental);
    }

    @Override
    public void onBatchUpdated(int successCount, int failedCount, long size) {
        // The snapshot joins the given counts and size with the start event totals and the
        // progress event position and limit. For operations other than the two SD types, nothing
        // is written.
        ProcessPreferences prefs = CloudBackupPrefs.getInstance(WelsavioBaseApplication.getAppContext());
        if (operation == BaseProcess.BaseProcessType.SD_RESTORE)
            prefs.putSdRestoreResult(syncType, new BackupResult(successCount, failedCount, startEvent.getCount(), size, startEvent.getSize(), progressEvent.getProgress(), progressEvent.getMaxProgress()));
        else if (operation == BaseProcess.BaseProcessType.SD_BACKUP)
            prefs.putSdBackupResult(syncType, new BackupResult(successCount, failedCount, startEvent.getCount(), size, startEvent.getSize(), progressEvent.getProgress(), progressEvent.getMaxProgress()));
    }
}
