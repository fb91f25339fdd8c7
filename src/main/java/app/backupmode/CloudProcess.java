/*
 * Cloud backup and restore task that turns module callbacks into start, progress, finish and error
 * events, and saves results in the backup preferences. initEvents picks restore or backup event
 * classes from the current operation. The finish callbacks copy the title, count and size held in
 * startEvent, so events must be initialised before any finish or media callback runs. Count
 * updates first save a BackupResult through onBatchUpdated and then dispatch the finish event.
 * Each callback hands any operation it does not recognise to the ProgressEventTask behaviour.
 */
package app.backupmode;

import static com.lanretix.android.welsavio.preferences.BackupStatus.BackupType.AUTO_BACKUP;
import static com.lanretix.android.welsavio.preferences.BackupStatus.BackupType.MANUAL_BACKUP;

import app.backupmode.CloudAwareProcess.CloudProcessType;
import app.backup.modules.DefaultConfig;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.events.BackupErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.BackupStartEvent;
import com.lanretix.android.welsavio.services.modules.events.CloudMediaBackupFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.CloudMediaRestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreErrorEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreFinishEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreProgressEvent;
import com.lanretix.android.welsavio.services.modules.events.RestoreStartEvent;

abstract class CloudProcess extends ProgressEventTask {
    /**
     * Media file details copied into the error event when a media download or upload fails; they
     * start as null.
     */
    private String fileId = null;
    private String fileName = null;
    private String fileSize = null;
    private String fileTime = null;
    private String fileHash = null;

    /**
     * Preference store fetched once at construction and used by recordResult.
     */
    private final CloudBackupPrefs preferences;
    /**
     * Taken from the scan request's silent flag and handed to every BackupErrorEvent this class
     * creates.
     */
    private final boolean secure;

    public CloudProcess(ScanRequest scanRequest) {
        super(scanRequest);
        preferences = CloudBackupPrefs.getInstance(WelsavioBaseApplication.getAppContext());
        secure = scanRequest.isSilent();
    }

    @Override
    protected void initEvents() {
        // Media download reports like a restore and media upload like a backup, so each pair
        // shares the same start and progress event classes; any other operation keeps the parent's
        // events.
        if (operation == CloudProcessType.CLOUD_RESTORE || operation == CloudProcessType.CLOUD_MEDIA_DL) {
            startEvent = new RestoreStartEvent(syncType, trigger);
            progressEvent = new RestoreProgressEvent(syncType, trigger);
        } else if (operation == CloudProcessType.CLOUD_BACKUP || operation == CloudProcessType.CLOUD_MEDIA_UL) {
            startEvent = new BackupStartEvent(syncType, trigger);
            progressEvent = new BackupProgressEvent(syncType, trigger);
        } else {
            super.initEvents();
        }
    }

    /**
     * Plain backup goes to the auto or manual backup slot that isAutoTrigger picks; any other
     * operation is saved as a manual restore folder. Both calls pass this task's accountId first
     * and the argument second, and onFileFailed passes the failed file name as that argument.
     */
    public void recordResult(String accountId) {
        if (operation == CloudProcessType.CLOUD_BACKUP) {
            preferences.setFolderAndResult(isAutoTrigger() ? AUTO_BACKUP : MANUAL_BACKUP, this.accountId, accountId, syncType);
        } else { // restore
            preferences.setManualRestoreFolder(this.accountId, accountId, syncType);
        }
    }

    @Override
    public void onCloudMediaFound(boolean isSuccess, int backupCount, int failCount, long byteCount, CloudBrowseMedia browseMedia) {
        DebugLog.d(logTag, "[onFinish] success=" + isSuccess + ", successCount=" + backupCount
                + ", failedCount=" + failCount + ", successSize=" + byteCount
                + ", mediaId=" + browseMedia.getMediaId());

        // Totals come from startEvent rather than from the callback, so the event pairs the
        // amounts announced at start with the counts reached; paused marks the run as cancelled.
        CloudMediaRestoreFinishEvent event = new CloudMediaRestoreFinishEvent(syncType, trigger);
        event.setSuccess(isSuccess);
        event.setBrowseMedia(browseMedia);
        event.setSuccessCount(backupCount);
        event.setFailedCount(failCount);
        event.setLabel(startEvent.getTitle());
        event.setTotalCount(startEvent.getCount());
        event.setTotalLength(startEvent.getSize());
        event.setCancelled(paused);
        DebugLog.d(logTag, "[onFinish] " + event);
        // Posted through DefaultConfig rather than dispatchFinish, and no result is saved for this
        // media event.
        DefaultConfig.getDefaultConfig().post(event);
    }

    @Override
    public void onCountUpdated(int backupCount, int failCount, long byteCount) {
        DebugLog.d(logTag, "[onFinish] successCount=" + backupCount
                + ", failedCount=" + failCount
                + ", successSize=" + byteCount);

        // For these operations the batch result is saved before dispatchFinish runs. Media upload
        // takes this path too, but its onBatchUpdated call falls through to the parent.
        if (operation == CloudProcessType.CLOUD_RESTORE) {
            RestoreFinishEvent event = new RestoreFinishEvent(syncType, trigger);
            onBatchUpdated(backupCount, failCount, byteCount);
            dispatchFinish(backupCount, failCount, event);
        } else if (operation == CloudProcessType.CLOUD_BACKUP || operation == CloudProcessType.CLOUD_MEDIA_UL) {
            BackupFinishEvent event = new BackupFinishEvent(syncType, trigger);
            onBatchUpdated(backupCount, failCount, byteCount);
            dispatchFinish(backupCount, failCount, event);
        } else {
            super.onCountUpdated(backupCount, failCount, byteCount);
        }
    }

    @Override
    public void onFileFailed(String fileName, int errorCode) {

        // Plain restore and backup also record the folder result. Media download and upload
        // instead fill the event with the stored file details. The last branch hands the failure
        // to the parent and returns before dispatchError.
        final ErrorEvent event;
        if (operation == CloudProcessType.CLOUD_RESTORE) {
            event = new RestoreErrorEvent(syncType, trigger);
            recordResult(fileName);
        } else if (operation == CloudProcessType.CLOUD_MEDIA_DL) {
            event = new RestoreErrorEvent(syncType, trigger);
            event.setStringObject(fileId);
            event.setApiErrorCode(this.fileName);
            event.setErrorMessage(fileSize);
        } else if (operation == CloudProcessType.CLOUD_BACKUP) {
            event = new BackupErrorEvent(syncType, trigger, secure);
            recordResult(fileName);
        } else if (operation == CloudProcessType.CLOUD_MEDIA_UL) {
            // Only media upload also carries the file time and hash, as the sub-code and
            // sub-message.
            final BackupErrorEvent errorEvent = new BackupErrorEvent(syncType, trigger, secure);
            errorEvent.setStringObject(fileId);
            errorEvent.setApiErrorCode(this.fileName);
            errorEvent.setErrorMessage(fileSize);
            errorEvent.setApiErrorSubCode(fileTime);
            errorEvent.setErrorSubMessage(fileHash);
            event = errorEvent;
        } else {
            super.onFileFailed(fileName, errorCode);
            return;
        }
        dispatchError(fileName, errorCode, event);
    }

    @Override
    public void onLocalMediaFound(boolean isSuccess, int backupCount, int failCount, long byteCount, MediaInfo mediaInfo) {
        DebugLog.d(logTag, "[onFinish] success=" + isSuccess
                + ", successCount=" + backupCount
                + ", failedCount=" + failCount
                + ", successSize=" + byteCount
                + ", fileName=" + mediaInfo.getFileName());

        final CloudMediaBackupFinishEvent event = new CloudMediaBackupFinishEvent(syncType, trigger);
        event.setSuccess(isSuccess);
        event.setMediaInfo(mediaInfo);
        event.setSuccessCount(backupCount);
        event.setFailedCount(failCount);
        event.setLabel(startEvent.getTitle());
        event.setTotalCount(startEvent.getCount());
        event.setTotalLength(startEvent.getSize());
        event.setCancelled(paused);
        DebugLog.d(logTag, "[onFinish] " + event);
        DefaultConfig.getDefaultConfig().post(event);
    }

    @Override
    public void onBatchUpdated(int successCount, int failedCount, long successSize) {

        // Fetches the preference singleton again into a local that shadows the field; both come
        // from getInstance with the application context.
        final CloudBackupPrefs preferences = CloudBackupPrefs.getInstance(WelsavioBaseApplication.getAppContext());
        if (operation == CloudProcessType.CLOUD_RESTORE) {
            // Example: 8 succeeded and 2 failed against a start count of 10 gives a result of 8, 2
            // and 10. The result also holds the bytes done, the announced total size, and the
            // progress position over its maximum.
            final BackupResult result = new BackupResult(successCount, failedCount,
                    startEvent.getCount(), successSize, startEvent.getSize(),
                    progressEvent.getProgress(), progressEvent.getMaxProgress());
            preferences.saveManualRestoreResult(accountId, syncType, result);
        } else if (operation == CloudProcessType.CLOUD_BACKUP) {
            final BackupResult result = new BackupResult(successCount, failedCount,
                    startEvent.getCount(), successSize, startEvent.getSize(),
                    progressEvent.getProgress(), progressEvent.getMaxProgress());
            // Backup results go to the auto or manual slot by trigger, while restore results have
            // only a manual slot.
            preferences.saveCloudBackupResult(isAutoTrigger() ? AUTO_BACKUP : MANUAL_BACKUP, accountId, syncType, result);
        } else {
            super.onBatchUpdated(successCount, failedCount, successSize);
        }
    }

    protected static final String logTag = "j";
}
