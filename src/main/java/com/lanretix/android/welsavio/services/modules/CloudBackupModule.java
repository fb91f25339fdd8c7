/*
 * Backs up the device's images to a cloud store and restores them from it, using content hashes to
 * match cloud entries against a local media table. For a restore, createDownloadMediaList pages
 * through cloud search results and drops entries already present locally. restoreFromCloud then
 * starts one thread per remaining item, and each runDownloadTask downloads the file, hashes it and
 * registers it through the media scanner and MediaStore. For a backup, backupToCloud (or
 * uploadShareMedia for a preselected list) reads the remaining quota and starts one thread per
 * file running uploadMediaFile, which maps server failures to error types stored per process. The
 * coordinator loops and worker threads share the uploadTasks and downloadTasks lists, locked on
 * the list itself; coordinators poll these every 200 ms to cap concurrency and to wait for
 * completion. requestStop cancels whatever requests those lists still hold.
 */
package com.lanretix.android.welsavio.services.modules;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.commons.MediaHashHelper;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.db.ProcessResultDao;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;
import com.lanretix.android.welsavio.services.ScanRequest;

import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import api.ApiException;
import errors.BackupException2;
import errors.NoSpaceException;

import app.backup2.MediaScanListener;

import lombok.SneakyThrows;

import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.backup.modules.ObjectListHelper;
import app.backup.modules.CloudListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The worker threads started here call the inherited recordResult, addSize and setTotalSize
 * concurrently, so those methods are reached from several threads at once while one coordinator
 * thread runs the scheduling loop.
 */
public class CloudBackupModule extends BaseImageModule implements ModuleListener {
    private static final String logTag = "n";
    /**
     * When true, the first count in getSizeInfo and the reconciliation in updateMediaHashStatus
     * treat cloud copies flagged trash or deleted as not uploaded; it comes from
     * request.isExclusive() or setEnabled.
     */
    protected boolean autoBackup = false;
    /**
     * Credential passed to every search, status, upload and download request. restoreFromCloud and
     * backupToCloud throw IllegalStateException while it is null or empty, and only the
     * ScanRequest constructor or setPath assigns it.
     */
    protected String auToken;
    /**
     * Overwritten with the media result count of each successful search page and reset to 0
     * whenever listing fails; in this class it is only written and logged.
     */
    private int cloudRestorableCount = 0;
    /**
     * Receives one markValid entry per failed upload through reportUploadError; only the
     * ScanRequest constructor assigns it.
     */
    private CloudBackupPrefs cloudBackupPrefs = null;
    /**
     * Preloaded info. backupToCloud uses its count and size for the first progress call, and a
     * share image list inside an ImageBRInfo redirects the whole backup to uploadShareMedia.
     */
    private BRInfo brInfo;
    /**
     * In-flight downloads. The coordinator adds under this list's lock and each worker removes its
     * own task under the same lock in finally. The size is therefore the number of running
     * workers, and an empty list means all have ended or requestStop cleared it.
     */
    private final ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
    private final Object downloadLock = new Object();
    /**
     * In-flight uploads, kept under the same add-under-lock and self-remove rules as
     * downloadTasks; both backupToCloud and uploadShareMedia clear it before scheduling.
     */
    private final ArrayList<UploadTask> uploadTasks = new ArrayList<>();
    /**
     * Concurrency caps read once from WelsavioPreferences in every constructor; the scheduling
     * loops sleep while the matching list has reached this size.
     */
    private final int maxDownloadTasks;
    private final int maxUploadTasks;
    private final ZipBackupModule listener = new ZipBackupModule(context, this);
    /**
     * Non-null only while a search request is running; searchMedia and searchMediaByHash assign it
     * before run() and reset it in finally, even when run() throws.
     */
    protected BackupMediaSearchSynchronousRequest currentSearchRequest;
    private AbstractDevice callback;

    /**
     * Takes the token, progress target, preloaded info and auto flag from the scan request, and is
     * the only constructor that also loads cloudBackupPrefs.
     */
    public CloudBackupModule(@NonNull Context context, @NonNull MediaScanListener statusListener, @NonNull ScanRequest request) {
        super(context, statusListener, request);
        this.auToken = request.getLabel();
        this.callback = request.getConfig();
        this.brInfo = request.getInfo();
        this.autoBackup = request.isExclusive();
        this.cloudBackupPrefs = CloudBackupPrefs.getInstance(context);
        final WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = prefs.getMaxThreadDownload();
        this.maxUploadTasks = prefs.getMaxThreadUpload();
        DebugLog.trace("Max tasks: download=" + this.maxDownloadTasks + " upload=" + this.maxUploadTasks);
    }

    /**
     * Sets only the thread limits; auToken, brInfo and cloudBackupPrefs stay unset until set
     * elsewhere.
     */
    public CloudBackupModule(@NonNull Context context, @NonNull ProcessHost.ProcessMode processMode) {
        super(context, processMode);

        final WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = prefs.getMaxThreadDownload();
        this.maxUploadTasks = prefs.getMaxThreadUpload();
        DebugLog.trace("Max tasks: download=" + this.maxDownloadTasks + " upload=" + this.maxUploadTasks);
    }

    @Override
    public void setProgressListener(@NonNull AbstractDevice listener) {
        this.callback = listener;
    }

    /**
     * Pairs one cloud media entry with its running request so requestStop can cancel it;
     * runDownloadTask sets request before run() and nulls it in finally.
     */
    static class DownloadTask {
        BackupDownloadSynchronousRequest request = null;
        private final BackupMediaSearchResponse.Response.Media media;

        DownloadTask(@NonNull BackupMediaSearchResponse.Response.Media media) {
            this.media = media;
        }
    }

    /**
     * Upload counterpart of DownloadTask; uploadMediaFile sets request and clears it in finally,
     * and the worker removes this exact instance from uploadTasks when done.
     */
    static class UploadTask {
        BackupUploadRequest request = null;
        private final MediaInfo info;

        UploadTask(@NonNull MediaInfo info) {
            this.info = info;
        }

        @NonNull
        static MediaInfo getInfo(@NonNull UploadTask task) {
            return task.info;
        }
    }

    /**
     * クラウドバックアップ処理を停止します
     */
    @Override
    public void requestStop() {
        DebugLog.debug(logTag, "stopProcess");
        // The parent stop flag is raised before any cancel work, so coordinators that check
        // isStopRequested inside their synchronized add blocks refuse new tasks from this point
        // on.
        super.requestStop();

        // With both lists empty no request is in flight, so no cancel thread is started.
        if (!this.uploadTasks.isEmpty() || !this.downloadTasks.isEmpty()) {
            // Cancelling in-flight requests runs on a separate thread, so cancel() neither waits
            // for the list locks nor for the network. The stop flag is set before start(), so
            // it is seen before the lists are cleared.
            new Thread() {
                @Override
                public void run() {
                    synchronized (uploadTasks) {
                        for (UploadTask task : uploadTasks) {
                            // The field is read once into r and nulled before cancel(), so a
                            // worker clearing task.request in its finally cannot turn the checked
                            // reference into null between the check and the call.
                            TalriNoApiUploadRequest r = task.request;
                            task.request = null;
                            if (r != null) {
                                r.cancel();
                            }
                        }
                        // Clearing the list lets the coordinator's wait loop end without waiting
                        // for cancelled workers; their later remove calls find nothing and leave
                        // the list unchanged.
                        uploadTasks.clear();
                    }

                    synchronized (downloadTasks) {
                        for (final DownloadTask task : downloadTasks) {
                            TalriNoApiDownloadRequest r = task.request;
                            task.request = null;
                            if (r != null) {
                                r.cancel();
                            }
                        }
                        // Same cancel-then-clear sequence for downloads, done under the download
                        // list's own lock after the upload lock is released.
                        downloadTasks.clear();
                    }
                }
            }.start();
        }
    }

    /**
     * auCloudからのリストア処理を行います。
     */
    public void restoreFromCloud() {
        // Rejects a missing token before any message or progress is sent, so a module built
        // without setPath fails immediately.
        if (StringUtils.isEmpty(this.auToken)) {
            throw new IllegalStateException("[restoreCloud] auToken null");
        }

        this.statusListener.onMessage(getTitleForType(BackupTarget.IMAGE.getName(), BackupTarget.IMAGE.toModuleType()));

        // Raw lists: downloadList receives cloud Media entries with no matching local hash, and
        // allList every Media entry returned by the search, matched or not.
        final ArrayList downloadList = new ArrayList();
        final ArrayList allList = new ArrayList();
        long restoreSize;

        // When listing fails, the ApiException is logged and passed on to the caller.
        try {
            // restoreSize is the byte sum over downloadList only. Any ApiException from listing is
            // logged and rethrown unchanged.
            restoreSize = this.createDownloadMediaList(downloadList, allList);
        } catch (ApiException e) {
            DebugLog.warnWithThrowable(logTag, "[restoreCloud]", e);
            throw e;
        }

        // createDownloadMediaList returns 0 with partly filled lists when stopped, so this check
        // keeps a stop during listing from starting downloads.
        if (this.isStopRequested() || this.isErrorState()) {
            return;
        }

        if (downloadList.isEmpty()) {
            DebugLog.debug(logTag, "[restoreCloud] downloadList empty.");
            // With nothing to download, progress is still reported as zero items and zero bytes so
            // the listener hears from this module.
            this.notifyProgress(this.getModuleType(), 0, 0, 0);
            return;
        }

        DebugLog.debug(logTag, "[restoreCloud] 総ダウンロード件数 = " + downloadList.size() + ", length=" + restoreSize);
        this.notifyProgress(this.getModuleType(), downloadList.size(), restoreSize, restoreSize);

        // Gets the media bytes of every item handled, whether skipped, failed or downloaded, and
        // each sum is pushed through setTotalSize. For example, items of 100 and 250 bytes give
        // setTotalSize(100) then setTotalSize(350), in whatever order they finish.
        final AtomicLong downloadFileBytes = new AtomicLong(0);
        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        final File targetFolder = BackupTaskBase.createBackupFile(BackupTaskBase.DirectoryType.DCIM);
        DebugLog.debug(logTag, "[restoreCloud] ダウンロードディレクトリ = " + targetFolder);

        // Holds the first download exception a worker keeps; once set, this loop starts no further
        // items.
        final AtomicReference error = new AtomicReference();
        error.set(null);

        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();

        // One checker for this process name is shared by every download worker and removed by
        // removeChecker at the end.
        final TalriNoApiDownloadRequest.FileNameChecker checker = new TalriNoApiDownloadRequest.FileNameChecker(context, this.processName);

        // Drops tasks left from an earlier run; no worker of this run exists yet.
        this.downloadTasks.clear();

        int i = 0;
        // i advances only when an item is taken, so the sleep-and-continue branch below retries
        // the same index once a slot frees.
        while (i < downloadList.size()) {
            // キャンセル要求やエラーとなった場合は抜ける
            if (this.isStopRequested() || this.isErrorState() || error.get() != null) {
                DebugLog.debug(logTag, "[restoreCloud] request stop.");
                break;
            }

            // デバイスが利用不可とみなされた場合(バッテリー残量低下、デバイス停止)は抜ける
            if (DeviceAvailability.isAvailable(this.context)) {
                this.onResult("BU-03", 0);
                break;
            }

            // 最大並列タスク数を超えたら空きが出るのを待つ
            if (this.downloadTasks.size() >= this.maxDownloadTasks) {
                try {
                    Thread.sleep(200);
                } catch (final Throwable ignored) {
                }
                continue;
            }

            DebugLog.trace("new Thread media " + i + "/" + downloadList.size());
            final BackupMediaSearchResponse.Response.Media media = (BackupMediaSearchResponse.Response.Media) downloadList.get(i++);

            // ネットワークに接続していない場合、Idle状態の場合はダウンロード非実施
            if (!NetworkUtils.isOnline(this.context)
                    || (StorageUtils.API_AT_LEAST_23 && powerManager.isDeviceIdleMode()) && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context)) {
                this.recordResult(false);
                this.setTotalSize(downloadFileBytes.addAndGet(media.getMediaBytes()));
                continue;
            }

            final DownloadTask task = new DownloadTask(media);
            // The stop check sits inside the same lock requestStop's cancel thread takes, so a
            // task added here is either seen and cancelled by that thread or never added.
            synchronized (this.downloadTasks) {
                if (this.isStopRequested()) {
                    break;
                }
                this.downloadTasks.add(task);
                DebugLog.trace("run count=" + this.downloadTasks.size());
            }
            // One plain thread per item; the number of live threads is bounded only by the size
            // check above.
            new Thread(() -> this.runDownloadTask(media, socketTimeout, targetFolder, checker, task, mediaStoreManager, error, downloadFileBytes)).start();
        }

        // Ends when every worker has removed its task, or when requestStop's thread has cleared
        // the list.
        while (!this.downloadTasks.isEmpty()) {
            DebugLog.debug(logTag, "Waiting for the end of running media. count=" + this.downloadTasks.size());
            try {
                Thread.sleep(200);
            } catch (final Throwable ignored) {
            }
        }

        // After the wait, a stored exception of type 3 becomes BU-02 with a free-space error, and
        // any other type becomes BU-06 with a temporary-file error; nothing is reported after a
        // stop.
        final TalriNoApiDownloadRequest.TalriNoDownloadException dex = (BackupDownloadSynchronousRequest.BackupDownloadException) error.get();
        if (!this.isStopRequested() && dex != null) {

            if (dex.getType() == 3) {
                this.onResult("BU-02", 0);
                this.sendFreeSpaceError(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);

            } else {
                this.onResult("BU-06", 0);
                this.sendTemporaryFileError(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);
            }
        }
        if (this.downloadTasks.isEmpty()) {
            DebugLog.trace("No media running.");
        } else {
            DebugLog.trace("Error stop: media running count=" + this.downloadTasks.size());
        }

        // Each index from i onward was never started, so each counts as one failure.
        while (i < downloadList.size()) {
            this.recordResult(false);
            ++i;
        }

        // Removes the checker created for this process name so a later run starts with a new one.
        TalriNoApiDownloadRequest.FileNameChecker.removeChecker(this.context, this.processName);
    }

    @Override
    public void setEnabled(boolean value) {
        // Sets the flag read by upload counting and hash reconciliation.
        this.autoBackup = value;
    }

    @Override
    @Nullable
    @SneakyThrows
    public BRInfo applyInfo(@Nullable BRInfo info) {
        DebugLog.debug(logTag, "[getRestoreCloudInfo] brInfo:" + info);

        // A null or zero-count input skips the cloud search entirely and returns a fresh info
        // marked DATA_NONE.
        if (info == null || info.getCount() == 0) {
            info = createEmptyBRInfo();
            info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
            return info;
        }

        // Without storage permission the input info is returned as it came in, with no search.
        if (!checkStoragePermission(info)) {
            return info;
        }

        final ArrayList downloadList = new ArrayList();
        final ArrayList allList = new ArrayList();

        // Runs the full paged search and local matching, which also marks matched local rows
        // COMPLETE; ApiException escapes through @SneakyThrows.
        final long length = this.createDownloadMediaList(downloadList, allList);

        DebugLog.debug(logTag, "[getRestoreCloudInfo] restoreCount = " + downloadList.size() + ", restoreSize = " + length);
        DebugLog.debug(logTag, "[getRestoreCloudInfo] allCount = " + allList.size());
        DebugLog.debug(logTag, "[getRestoreCloudInfo] mCloudRestoreableCount = " + this.cloudRestorableCount);

        // The result covers only what still needs downloading: length bytes over
        // downloadList.size() items.
        info = (BaseImageModule.ImageBRInfo) createBRInfo(length, downloadList.size());

        // For example, if the cloud holds 5 images all present locally, allList has 5 and
        // downloadList 0, so the state is RESTORE_COMPLETED; an empty cloud result gives DATA_NONE
        // instead.
        if (allList.size() > 0) {
            if (info.getCount() == 0) {
                info.addState(BRInfo.BRInfoState.STATE_RESTORE_COMPLETED);
            }

        } else {
            // 0件
            info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
        }

        return info;
    }

    @Override
    @NonNull
    public BRInfo getCountInfo() {
        // Does no counting: the info stays empty and only gains NEED_STORAGE_PERMISSION when
        // permission is missing.
        final BaseImageModule.ImageBRInfo info = (BaseImageModule.ImageBRInfo) createEmptyBRInfo();

        if (!checkStoragePermission(info)) {
            info.addState(BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION);
        }

        return info;
    }

    @Override
    @NonNull
    public BRInfo getSizeInfo() {
        final BaseImageModule.ImageBRInfo info = (BaseImageModule.ImageBRInfo) createEmptyBRInfo();

        if (!checkStoragePermission(info)) {
            return info;
        }

        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        // Internal image data is updated before the local check and counts, so they reflect the
        // device's current images.
        mediaStoreManager.updateInternalMediaData(MediaType.IMAGE);

        try {
            // A null local cursor surfaces as BackupException2 and becomes DATA_CONFORM_ERROR
            // instead of a count.
            if (!hasLocalImages()) {
                info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
                return info;
            }
        } catch (BackupException2 e) {
            info.addState(BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR);
            return info;
        }

        // The first count honours autoBackup. If anything is pending, cloud hashes are checked so
        // files already stored become COMPLETE, and the count is taken again with false.
        mediaStoreManager.getUploadMediaCount(this.getMode(), MediaType.IMAGE, info, this.autoBackup);
        DebugLog.debug(logTag, "[getBackupCloudInfo] current upload count=" + info.getCount());

        if (info.getCount() > 0) {
            DebugLog.debug(logTag, "[getBackupCloudInfo] updateImageMediaHash");
            this.updateImageMediaHash();
            // For example, 10 pending locally and all 10 found in the cloud by hash give a second
            // count of 0, so the last-completed time is stored and BACKUP_COMPLETED is set.
            mediaStoreManager.getUploadMediaCount(this.getMode(), MediaType.IMAGE, info, false);
            if (info.getCount() == 0) {
                CloudPreferences.create(this.context).setLastCompletedTime(this.getModuleType(), System.currentTimeMillis());
                //未バックアップ0の状態なので、処理完了状態とする
                info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
            }
            DebugLog.debug(logTag, "[getBackupCloudInfo] update upload count=" + info.getCount());

        } else {
            CloudPreferences.create(this.context).setLastCompletedTime(this.getModuleType(), System.currentTimeMillis());
            //未バックアップ0の状態なので、処理完了状態とする
            info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
        }

        return info;
    }

    @Override
    public void setPath(@Nullable String path) {
        // The value becomes auToken, the credential used by every request.
        this.auToken = path;
    }

    /**
     * Uploads one file synchronously and records one result for each handled outcome. It returns
     * the file's size whatever the outcome, and callers add that size to the processed total even
     * when the upload failed.
     */
    private long uploadMediaFile(@NonNull final MediaStoreManager msm, @NonNull final UploadTask task) throws NoSpaceException {
        final MediaInfo info = UploadTask.getInfo(task);
        final long bytes = info.getSize();
        final String name = info.getFileName();
        final String path = info.getFilePath();

        DebugLog.debug(logTag, "[uploadMediaFile]fileName=" + name + " filePath=" + path);

        // Published on the task so requestStop can cancel this upload; the finally below resets
        // it.
        BackupUploadRequest r = task.request = new BackupUploadRequest(this.auToken, WelsavioPreferences.getInstance(this.context).getSocketTimeout());
        r.setType(FileTypes.PHOTO);
        r.setHash(info.getHash());
        r.setName(name);
        r.setBackupDate(System.currentTimeMillis());
        r.setFilePath(path);
        r.setDataCount(1L);
        // Sends "auto" only for ProcessMode.Auto; every other mode is sent as "manual".
        r.setUploadMode(this.getMode() == ProcessHost.ProcessMode.Auto ? "auto" : "manual");
        r.setDateValue(info.getDateTakenValue());

        // On API 29 or later, or for share files, the content URI is sent; otherwise the URI is
        // set to null and only the file path set above remains.
        if (StorageUtils.API_AT_LEAST_29 || info.isShareFile()) {
            r.setUri(info.getContentUri());
        } else {
            r.setUri(null);
        }

        try {
            final BackupUploadResponse response = r.run(this.context);

            // A null response is treated as a cancelled upload and stored as an unexpected error.
            if (response == null) {
                DebugLog.debug(logTag, "[uploadMediaFile] cancel");
                this.reportUnexpectedError(info);
                this.recordResult(false);

            } else if (response.isSuccess()) {
                DebugLog.debug(logTag, "[uploadMediaFile] upload success. id=" + response.getUploaded().getId() + ", date=" + response.getUploaded().getUploadDateString());
                this.recordResult(true);
                this.addSize(bytes);

                // Share files leave the local upload state untouched on success; only the result
                // and size are counted.
                if (!info.isShareFile()) {
                    msm.updateUploadStatus(info, UploadState.COMPLETE);

                } else {
                    DebugLog.debug(logTag, "[uploadMediaFile] Share file not set complete");
                }

            } else {
                DebugLog.warn(logTag, "[uploadMediaFile] upload failed. code=" + response.code + ", message=" + response.message);
                this.recordResult(false);
                //アップロードエラーの種別が不明のときは共通のエラーでカウントする
                BackupStatus.ErrorType error = BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR;

                // Storage errors are thrown after the failure is recorded, so reportUploadError is
                // skipped on this path and the worker's NoSpaceException handler takes over.
                if (response.isStorageError()) {
                    throw new NoSpaceException();
                }

                if (response.isValidationError()) {
                    // Code mapping: 01101 with subcode 01 gives VALID_STR_ERROR, 01001 gives
                    // SIZE_OVER_ERROR and 01004 gives UNSUPPORTED_MEDIA_ERROR. Any other
                    // validation code keeps UNEXPECTED_MEDIA_ERROR.
                    if (TextUtils.equals(response.code, "01101") && response.subcode.equals("01")) {
                        error = BackupStatus.ErrorType.VALID_STR_ERROR;

                    } else if (TextUtils.equals(response.code, "01001")) {
                        error = BackupStatus.ErrorType.SIZE_OVER_ERROR;

                    } else if (TextUtils.equals(response.code, "01004")) {
                        error = BackupStatus.ErrorType.UNSUPPORTED_MEDIA_ERROR;
                    }

                    if (!info.isShareFile()) {
                        // The raw validation code and subcode are stored on the local row, but
                        // only for non-share files.
                        msm.updateValidError(info, response.code, response.subcode);
                    }
                }

                this.reportUploadError(info, error);
            }

        } catch (BackupUploadRequest.BackupUploadException e) {
            DebugLog.warnWithThrowable(logTag, "[uploadMediaFile] BackupUploadException", e);
            this.reportUnexpectedError(info);
            this.recordResult(false);

        } finally {
            // Clearing here means requestStop finds no request to cancel once the upload has
            // returned or thrown.
            task.request = null;
        }
        return bytes;
    }

    private void reportUnexpectedError(@NonNull MediaInfo info) {
        this.reportUploadError(info, BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR);
    }

    private void reportUploadError(@NonNull final MediaInfo info, @NonNull final BackupStatus.ErrorType errorType) {
        // The file is identified by its content URI, falling back to the display URI, or by null
        // when both are missing. One entry is stored under the auto or manual backup type for this
        // process name.
        Uri uri = info.getContentUri();
        if (uri == null) {
            uri = info.getDisplayUri();
        }
        final String path = uri == null ? null : uri.toString();

        this.cloudBackupPrefs.markValid(this.isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, this.processName, ModuleType.IMAGE, errorType, path);
    }

    /**
     * アップロード失敗のエラー統計を送信する
     */
    private void notifyUploadErrors() {
        // Counts stored validation error types for this process and image module and sends one
        // analytics event per type with the count as value; for example, 3 size-over entries give
        // one event with value "3".
        final Map<BackupStatus.ErrorType, Integer> errorTypes = ProcessResultDao.countValidationErrorTypes(this.processName, ModuleType.IMAGE);
        final String target = this.context.getString(BackupTarget.IMAGE.getName());

        for (final Map.Entry<BackupStatus.ErrorType, Integer> entry : errorTypes.entrySet()) {
            AnalyticsTracker.logAndTrackEvent(
                    "【Imp】自動お預かり個別エラー",
                    String.format("【%s_%s】", target, this.getErrorMessage(entry.getKey())), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Every type other than size-over, unsupported and unexpected falls back to the invalid-string
     * label.
     */
    private String getErrorMessage(BackupStatus.ErrorType errorType) {
        if (BackupStatus.ErrorType.SIZE_OVER_ERROR.equals(errorType)) {
            return this.context.getString(R.string.ga_label_size_over_error);
        } else if (BackupStatus.ErrorType.UNSUPPORTED_MEDIA_ERROR.equals(errorType)) {
            return this.context.getString(R.string.ga_label_unsupported_media_error);
        } else if (BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR.equals(errorType)) {
            return this.context.getString(R.string.ga_label_unexpected_media_error);
        } else {
            return this.context.getString(R.string.ga_label_valid_str_error);
        }
    }

    private void showNotification(@NonNull final String label) {
        // Posts an analytics event carrying the label in both the label and value positions; no
        // notification is built here.
        AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーに預ける（エラーあり）",
                String.format("【%s】", label), label);
    }

    private BackupMediaSearchResponse searchMedia(int page, boolean isTrash, boolean isDelete) throws HttpRequestException {
        // Requests one page of at most 200 photo entries, passing the trash and delete flags
        // through; page numbers come from createDownloadMediaList, which starts at 1.
        final BackupMediaSearchSynchronousRequest request = this.currentSearchRequest = new BackupMediaSearchSynchronousRequest(this.auToken, WelsavioPreferences.getInstance(this.context).getSocketTimeout())
                .setMediaType(CloudListHelper.toList(FileTypes.PHOTO))
                .setPage(page)
                .setPerPage(200)
                .setGetTrash(isTrash)
                .setGetDelete(isDelete);
        try {
            return request.run();

        } finally {
            this.currentSearchRequest = null;
        }
    }

    private BackupMediaSearchResponse searchMediaByHash(@NonNull final List hashList) throws HttpRequestException {
        // Same request keyed by a list of hashes instead of a page number, also capped at 200 per
        // page.
        final BackupMediaSearchSynchronousRequest request = this.currentSearchRequest = new BackupMediaSearchSynchronousRequest(this.auToken, WelsavioPreferences.getInstance(this.context).getSocketTimeout())
                .setMediaType(ObjectListHelper.toList(FileTypes.PHOTO))
                .setPerPage(200)
                .setMediaHash(hashList);

        try {
            return request.run();

        } finally {
            this.currentSearchRequest = null;
        }
    }

    @SneakyThrows
    private void updateMediaHashStatus(final List list, final List hashList, final boolean isAutoBackup) {
        final BackupMediaSearchResponse response;

        try {
            response = this.searchMediaByHash(hashList);
            if (response == null) {
                return;

            } else if (!response.isSuccess()) {
                DebugLog.warn(logTag, "[updateImageMediaHash] request failed.");
                if (DebugLog.isLoggable()) {
                    DebugLog.warn(logTag, "[updateImageMediaHash] code=" + response.code + " message=" + response.message);
                }
                throw new ApiException(response);
            }
        } catch (HttpRequestException e) {
            throw new ApiException();
        }

        final List<BackupMediaSearchResponse.Response.Media> responseMedias = response.getResponse().getMediaList();
        final HashSet<MediaInfo> completeUpdateList = new HashSet<>();
        final HashSet<MediaInfo> deleteUpdateList = new HashSet<>();

        // For each cloud entry, the first local item with an equal hash is chosen. With autoBackup
        // set, a cloud entry in trash or deleted sends that item back to NOT_UPLOAD; otherwise it
        // becomes COMPLETE. Local items with no cloud match keep their state.
        for (final BackupMediaSearchResponse.Response.Media rm : responseMedias) {
            final String hash = rm.getMediaHash();
            for (final MediaInfo info : (List<MediaInfo>) list) {
                if (hash.equals(info.getHash())) {
                    // ゴミ箱／削除フラグが立っている場合は未アップロードに戻す
                    if ((isAutoBackup && (rm.isMediaTrash() || rm.isMediaDelete())) ){
                        deleteUpdateList.add(info);

                    } else {
                        completeUpdateList.add(info);
                    }
                    break;
                }
            }
        }

        DebugLog.debug(logTag, "[updateImageMediaHash] completeUpdateList Count=" + completeUpdateList.size());
        DebugLog.debug(logTag, "[updateImageMediaHash] deleteUpdateList Count=" + deleteUpdateList.size());

        // Each batch runs only when its set is non-empty, and the NOT_UPLOAD batch runs before the
        // COMPLETE batch.
        if (!deleteUpdateList.isEmpty()) {
            DebugLog.debug(logTag, "[updateImageMediaHash] updateUploadStatusToNOT_UPLOAD ret="
                    + MediaStoreManager.getInstance().updateUploadStatusBatch(deleteUpdateList, UploadState.NOT_UPLOAD));
        }

        if (!completeUpdateList.isEmpty()) {
            DebugLog.debug(logTag, "[updateImageMediaHash] updateUploadStatusToCOMPLETE ret="
                    + MediaStoreManager.getInstance().updateUploadStatusBatch(completeUpdateList, UploadState.COMPLETE));
        }
    }

    /**
     * クラウド上の預かり状況をもとにアップロード状態を更新する
     */
    private void updateImageMediaHash() {
        final MediaStoreManager msm = MediaStoreManager.getInstance();

        List targetList = msm.createUploadMediaList(this.getMode(), MediaType.IMAGE, true);
        int listSize = targetList.size();
        // Under 200 items a single hash request covers the whole list.
        if (targetList.size() < 200) {
            List hashList = this.extractHashes(targetList);
            this.updateMediaHashStatus(targetList, hashList, this.autoBackup);

        } else {
            // 200件に分けて送信する
            for (int i = 0; i <= listSize / 200; i++) {
                List sub;
                if ((i + 1) * 200 < listSize) {
                    sub = targetList.subList(i * 200, (i + 1) * 200);
                } else {
                    sub = targetList.subList(i * 200, listSize);
                }

                List hashList = this.extractHashes(sub);
                this.updateMediaHashStatus(targetList, hashList, this.autoBackup);
            }
        }
    }

    /**
     * Keeps list order and adds every hash, including those of items reporting isEmpty, after a
     * warning.
     */
    private List extractHashes(final List list) {
        List hashList = new ArrayList<>();
        for (final MediaInfo info : (List<MediaInfo>) list) {
            if (info.isEmpty()) {
                DebugLog.warn(logTag, "発生しないはず");
            }
            hashList.add(info.getHash());
        }
        return hashList;
    }

    /**
     * アップロード処理を行います
     */
    public void backupToCloud() {
        DebugLog.debug(logTag, "[backupCloud] start");

        if (StringUtils.isEmpty(this.auToken)) {
            throw new IllegalStateException("[backupCloud] auToken null");
        }

        this.statusListener.onMessage(getTitle(BackupTarget.IMAGE.getName()));

        // Per-file size limit; a larger file fails locally with SIZE_OVER_ERROR without any
        // request to the server.
        final long limitBytes = WelsavioPreferences.getInstance(this.context).getUploadImageLimitSpecSize();

        BRInfo info = this.brInfo;
        List sharePhotoList = null;

        // シェア写真がある場合
        if (info instanceof BaseImageModule.ImageBRInfo && ((BaseImageModule.ImageBRInfo) info).getShareImageList() != null) {
            DebugLog.debug(logTag, "[backupCloud] Has share image list");
            sharePhotoList = ((BaseImageModule.ImageBRInfo) info).getShareImageList();

            // プログレス表示の開始を行う
            this.notifyProgress(this.getModuleType(), info.getCount(), info.getSize(), info.getSize());

            // 共有写真アップロード処理
            this.uploadShareMedia(sharePhotoList, limitBytes);
            return;
        }

        List targetList = null;
        final PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

        try {
            // プログレス表示の開始を行う
            if (info != null) {
                this.notifyProgress(this.getModuleType(), info.getCount(), info.getSize(), info.getSize());
            }

            final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
            // Lists the images still to upload for the current mode; its size is what the finally
            // block compares with the success count.
            targetList = mediaStoreManager.createUploadMediaList(this.getMode(), MediaType.IMAGE, false);
            DebugLog.debug(logTag, "[backupCloud] upload Media list " + targetList.size());

            if (mediaStoreManager.hasFileLimitOver(MediaType.IMAGE)) {
                AnalyticsTracker.trackEvent("【Imp】ファイル容量超過", "【写真】", null);
            }

            // remain stays -1 for an empty list; the loop does not run then, so that -1 never
            // triggers BU-01.
            long remain = -1;

            if (!targetList.isEmpty()) {
                try {
                    // 空き容量
                    remain = this.getCloudRemain();
                } catch (Throwable th) {
                    DebugLog.logError(th);
                    this.showNotification("ユーザステータス取得不可");
                    return;
                }
            }

            // データ転送
            final AtomicLong processSize = new AtomicLong(0);
            // Holds the first NoSpaceException any worker reports; once set, no further files are
            // scheduled.
            final AtomicReference error = new AtomicReference();

            error.set(null);

            this.uploadTasks.clear();

            DebugLog.trace("Media count=" + targetList.size());

            int index = 0;
            // index advances only when an item is taken, so waiting for a free slot retries the
            // same file.
            while (index < targetList.size()) {
                // キャンセル要求やエラーとなった場合は抜ける
                final boolean stopRequested = this.isStopRequested();
                if (stopRequested || this.isErrorState() || error.get() != null) {
                    DebugLog.debug(logTag, "[backupCloud] request stop.");
                    if (stopRequested) {
                        this.showNotification("ユーザによる中止");
                    }
                    break;
                }

                // デバイスが利用不可とみなされた場合(バッテリー残量低下、デバイス停止)は抜ける
                if (DeviceAvailability.isAvailable(this.context)) {
                    this.onResult("BU-03", 0);
                    this.showNotification("ローバッテリー");
                    break;
                }

                // 最大並列タスク数を超えたら空きが出るのを待つ
                if (this.uploadTasks.size() >= this.maxUploadTasks) {
                    try {
                        Thread.sleep(200);
                    } catch (final Throwable e) {
                    }
                    continue;
                }

                DebugLog.info("Cloud remain=" + remain);
                // remain is a local estimate: the server value minus each scheduled file's size.
                // For example, with 1,000 bytes left and files of 600 and 500 bytes, both are
                // scheduled (1,000 to 400 to -100) and the third file stops the loop with BU-01.
                if (remain <= 0) {
                    this.onResult("BU-01", 0);
                    this.showNotification("アップロード前サーバ空き容量不足");
                    break;
                }

                DebugLog.trace("new Thread media " + index + "/" + targetList.size());
                final MediaInfo mediaInfo = (MediaInfo) targetList.get(index++);

                // 1.ネットワークに接続していない場合はアップロード非実施 2.Idle状態の場合はアップロード非実施
                boolean isOnline = NetworkUtils.isOnline(this.context);
                boolean isIdleMode = StorageUtils.API_AT_LEAST_23 && powerManager.isDeviceIdleMode();
                // An offline file, or one skipped in idle mode without exemption, is stored as an
                // unexpected error and its size still advances the total. Both analytics labels
                // can be sent for one file.
                if (!isOnline || (isIdleMode && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context))) {
                    this.recordResult(false);
                    this.reportUnexpectedError(mediaInfo);
                    this.setTotalSize(processSize.addAndGet(mediaInfo.getSize()));
                    if (!isOnline) {
                        this.showNotification("オフライン");
                    }
                    if (isIdleMode) {
                        this.showNotification("システムIdle");
                    }
                    continue;
                }

                // ファイルサイズの上限値を超えていたらエラーとする
                if (limitBytes < mediaInfo.getSize()) {
                    this.recordResult(false);
                    this.reportUploadError(mediaInfo, BackupStatus.ErrorType.SIZE_OVER_ERROR);
                    this.showNotification("ファイルサイズ上限超えサイズ超過");
                    continue;
                }

                final UploadTask task = new UploadTask(mediaInfo);
                // Same locked stop check as in restoreFromCloud, pairing with requestStop's cancel
                // thread.
                synchronized (this.uploadTasks) {
                    if (this.isStopRequested()) {
                        break;
                    }
                    this.uploadTasks.add(task);
                    DebugLog.trace("run count=" + this.uploadTasks.size());
                }
                DebugLog.trace("media size=" + mediaInfo.getSize());
                remain -= mediaInfo.getSize();
                new Thread(() -> this.runUploadTask(mediaInfo, processSize, mediaStoreManager, task, error)).start();
            }

            while (!this.uploadTasks.isEmpty()) {
                DebugLog.debug(logTag, "Waiting for the end of running media. count=" + this.uploadTasks.size());
                try {
                    Thread.sleep(200);
                } catch (final Throwable e) {
                }
            }

            // Only runUploadTask writes to error and it only stores NoSpaceException, so the cast
            // holds; BU-01 is reported unless a stop was requested.
            final NoSpaceException nex = (NoSpaceException) error.get();
            if (!this.isStopRequested() && nex != null) {
                this.onResult("BU-01", 0);
            }
            if (this.uploadTasks.isEmpty()) {
                DebugLog.trace("No media running.");
            } else {
                DebugLog.trace("Error stop: media running count=" + this.uploadTasks.size());
            }

            // Each file never started counts as a failure and is stored as an unexpected error.
            while (index < targetList.size()) {
                this.recordResult(false);
                this.reportUnexpectedError((MediaInfo) targetList.get(index));
                index++;
            }

        } finally {
            // Runs even after a failed quota lookup, so the statistics cover every error stored
            // for this process.
            if (this.isAutoMode()) {
                this.notifyUploadErrors();
            }

            // The last-completed time is written when the preloaded info had zero items, or when
            // the success count equals the listed file count. For example, 12 listed and 12
            // successes writes it, while 11 successes does not.
            if (info != null && info.getCount() == 0) {
                CloudPreferences.create(this.context).setLastCompletedTime(ModuleType.IMAGE, System.currentTimeMillis());
            } else {
                if (targetList != null && targetList.size() == getSuccessCount()) {
                    CloudPreferences.create(this.context).setLastCompletedTime(ModuleType.IMAGE, System.currentTimeMillis());
                }
            }
        }
    }

    public boolean hasLocalImages() throws BackupException2 {
        // Returns true when the local image query has at least one row. A null cursor becomes
        // BackupException2, and a non-null cursor is closed on every exit.
        Cursor cursor = MediaStoreManager.getInstance().getLocalStoredMedia(MediaType.IMAGE);
        if (cursor == null) {
            throw new BackupException2("S00998");
        }
        try {
            return cursor.moveToFirst();

        } finally {
            cursor.close();
        }
    }

    /**
     * Matches one page of cloud media against every local row, removing matched entries from the
     * page list in place; what remains is appended to downloadList and its byte total returned.
     */
    private long addDownloadList(@NonNull final Cursor cursor, @NonNull MediaStoreManager msm, @NonNull final ArrayList downloadList, @Nullable final ArrayList allList, @NonNull final BackupMediaSearchResponse response) {
        // Rewinds the cursor shared across pages so each page is compared with all local rows from
        // the start.
        cursor.moveToPosition(-1);

        final List<BackupMediaSearchResponse.Response.Media> responseMedia = response.getResponse().getMediaList();
        long length = 0;

        if (responseMedia == null || responseMedia.isEmpty()) {
            DebugLog.debug(logTag, "[addDownloadList] このページのメディア件数が空");
            return 0;
        }

        // allList receives the page before matching, so it counts all cloud items, including those
        // already present locally.
        if (allList != null) {
            allList.addAll(responseMedia);
        }

        DebugLog.debug(logTag, "[addDownloadList] このページのメディア件数 = " + responseMedia.size());

        final int hashIndex = cursor.getColumnIndexOrThrow("hash");
        final int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        // Cost is local rows times remaining page entries; the outer loop exits early once every
        // entry on the page has been matched.
        while (cursor.moveToNext()) {
            // キャンセル要求やエラーとなった場合は抜ける
            if (this.isStopRequested() || this.isErrorState()) {
                // A stop mid-match returns 0 and leaves downloadList without this page, although
                // allList already holds it.
                return 0;
            }

            if (responseMedia.isEmpty()) {
                // 残りのダウンロード対象のメディアが無い
                break;
            }

            final String localHash = cursor.getString(hashIndex);
            final String path = cursor.getString(pathIndex);

            DebugLog.debug(logTag, "[addDownloadList] local h:" + localHash);
            Iterator iter = responseMedia.iterator();

            while (iter.hasNext()) {
                // キャンセル要求やエラーとなった場合は抜ける
                if (this.isStopRequested() || this.isErrorState()) {
                    return 0;
                }

                final BackupMediaSearchResponse.Response.Media rm = (BackupMediaSearchResponse.Response.Media) iter.next();

                // ハッシュが未設定のデータに対応
                String cloudHash = rm.getMediaHash();
                // For a cloud entry without a hash, a JPEG name gets an empty hash and any other
                // name a hash built from name and byte size. The value is written back into the
                // entry, so later code and the download list see it.
                if (StringUtils.isEmpty(cloudHash)) {
                    if (MediaStoreManager.isJpegFile(rm.getMediaName())) {
                        DebugLog.debug(logTag, "[addDownloadList] ハッシュがないJPEG id = " + rm.getMediaId() + ", name = " + rm.getMediaName());
                        cloudHash = "";
                        rm.setMediaHash(cloudHash);

                    } else {
                        DebugLog.debug(logTag, "[addDownloadList] ハッシュがない画像 id = " + rm.getMediaId() + ", name = " + rm.getMediaName());
                        cloudHash = MediaHashHelper.getHashString(rm.getMediaName(), rm.getMediaBytes(), (String) null);
                        rm.setMediaHash(cloudHash);
                    }
                }

                // A match marks the local row COMPLETE and removes the cloud entry, so it is
                // neither downloaded nor compared with later rows.
                if (localHash.equals(cloudHash)) {
                    // すでに保存済みのメディアなので除外する
                    DebugLog.debug(logTag, "[addDownloadList] すでに保存済みのメディアなので除外する id = "
                            + rm.getMediaId() + ", name = " + rm.getMediaName() + ", hash = " + rm.getMediaHash());
                    DebugLog.debug(logTag, "[addDownloadList] 実ファイルパス = " + path);

                    // バックアップ状態を "バックアップ済み" に設定する
                    final MediaInfo info = MediaInfo.fromCursor(cursor);
                    final boolean ret = msm.updateUploadStatus(info, UploadState.COMPLETE);
                    DebugLog.debug(logTag, "[addDownloadList] バックアップ済みに設定 ret = " + ret);

                    iter.remove();
                }
            }
        }

        downloadList.addAll(responseMedia);
        DebugLog.debug(logTag, "[addDownloadList] このページのダウンロード対象件数 = " + responseMedia.size());

        // The returned length sums only the entries left after matching, the same entries just
        // added to downloadList.
        for (final BackupMediaSearchResponse.Response.Media rm : responseMedia) {
            length += rm.getMediaBytes();
        }
        return length;
    }

    /**
     * クラウド上のメディアと内部DBを突合してダウンロード対象メディア一覧を作成します
     *
     * @return ダウンロード対象メディアの合計サイズ
     */
    private long createDownloadMediaList(@NonNull final ArrayList downloadList, @NonNull final ArrayList allList) throws ApiException {
        // page is incremented before each request, so the first request asks for page 1.
        int page = 0;
        boolean hasNextPage = true;
        long size = 0;

        DebugLog.verbose(logTag, "[createDownloadMediaList] start");

        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        mediaStoreManager.updateInternalMediaData(MediaType.IMAGE);

        Cursor cursor = mediaStoreManager.getLocalStoredMedia(MediaType.IMAGE);
        // A null local cursor returns 0 with both lists untouched and no search made.
        if (cursor == null) {
            return 0;
        }
        DebugLog.debug(logTag, "[createDownloadMediaList] 内部DB件数 = " + String.valueOf(cursor.getCount()));
        try {
            while (hasNextPage) {
                // キャンセル要求やエラーとなった場合は抜ける
                if (this.isStopRequested() || this.isErrorState()) {
                    DebugLog.debug(logTag, "[createDownloadMediaList] cancel");
                    return 0;
                }

                page++;
                BackupMediaSearchResponse response;
                try {
                    response = this.searchMedia(page, false, false);
                } catch (HttpRequestException e) {
                    DebugLog.warnWithThrowable(logTag, "[createDownloadMediaList]", e);
                    // Listing failures empty both lists and reset the restorable count so no
                    // caller acts on a partial listing. HTTP errors and unsuccessful responses
                    // throw ApiException, while a null response returns 0.
                    downloadList.clear();
                    allList.clear();
                    this.cloudRestorableCount = 0;
                    throw new ApiException();
                }

                if (response == null) {
                    downloadList.clear();
                    allList.clear();
                    this.cloudRestorableCount = 0;
                    return 0;

                } else if (!response.isSuccess()) {
                    DebugLog.warn(logTag, "[createDownloadMediaList] BackupMediaSearchResponse code:" + response.code + " message:" + response.message);
                    downloadList.clear();
                    allList.clear();
                    this.cloudRestorableCount = 0;
                    throw new ApiException(response);
                }

                DebugLog.debug(logTag, "[createDownloadMediaList] 内部DBと突合を開始 ページ = " + String.valueOf(page));
                // Sizes add up across pages, while the restorable count is overwritten by each
                // page, so the last page's value remains.
                size += this.addDownloadList(cursor, mediaStoreManager, downloadList, allList, response);
                this.cloudRestorableCount = response.getResponse().getMediaResult();
                hasNextPage = response.getResponse().hasNextPage();
            }

        } finally {
            // The cursor is closed on every exit from the loop, including the throws above.
            cursor.close();
        }
        DebugLog.debug(logTag, "[createDownloadMediaList] 突合したダウンロード件数 = " + String.valueOf(downloadList.size()));
        DebugLog.debug(logTag, "[createDownloadMediaList] 預かり済み全件数 = " + String.valueOf(allList.size()));
        return size;
    }

    private long getCloudRemain() throws ApiException {
        // Queries the remaining quota on a separate thread and waits at most one minute. A null or
        // unsuccessful response leaves -1, which callers treat as no space (BU-01). An exception,
        // a timeout or an interruption raises ApiException.
        final AtomicLong remain = new AtomicLong(-1);
        final AtomicBoolean error = new AtomicBoolean(false);

        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(() -> {
            try {
                final BackupStatusResponse response = new BackupStatusSynchronousRequest(auToken, WelsavioPreferences.getInstance(context).getSocketTimeout()).run();
                if (response == null || !response.isSuccess() || response.getResponse() == null) {
                    DebugLog.info("response=" + response + (response == null ? "" : "\n\t" + response.getResponse()));
                } else {
                    remain.set(response.getResponse().getRemainingBytes());
                    DebugLog.trace("remain=" + remain.get());
                }
            } catch (Throwable e) {
                DebugLog.logError(e);
                error.set(true);

            } finally {
                // countDown sits in finally so the waiting thread is released on every outcome of
                // the request.
                latch.countDown();
            }
        }).start();

        try {
            if (latch.await(1, TimeUnit.MINUTES)) {
                if (error.get()) {
                    throw new ApiException();
                }

            } else {
                DebugLog.notice("timeout");
                // On timeout the request thread keeps running, and anything it later writes to
                // remain is no longer read.
                throw new ApiException();
            }
        } catch (InterruptedException e) {
            DebugLog.warnThrowable(e);
            throw new ApiException();
        }
        DebugLog.trace("Cloud remain=" + remain.get());
        return remain.get();
    }

    /**
     * Worker body for one upload. A NoSpaceException is stored only when none is stored yet and
     * leaves the processed total unchanged, while any other throwable counts as one unexpected
     * failure. The task is removed last, which frees the slot the coordinator polls for.
     */
    void runUploadTask(@NonNull final MediaInfo info, @NonNull final AtomicLong processSize, @NonNull final MediaStoreManager msm, @NonNull final UploadTask task,
                               @NonNull final AtomicReference errorRef) {
        try {
            DebugLog.trace("start upload media=" + info);
            final long length = this.uploadMediaFile(msm, task);
            this.setTotalSize(processSize.addAndGet(length));

        } catch (NoSpaceException nex) {
            if (errorRef.get() == null) {
                errorRef.set(nex);
            }
            this.showNotification("アップロード後サーバ空き容量不足");

        } catch (Throwable e) {
            this.recordResult(false);
            this.reportUnexpectedError(info);
            DebugLog.logError(e);
        }

        synchronized (this.uploadTasks) {
            this.uploadTasks.remove(task);
            DebugLog.trace("run count=" + this.uploadTasks.size() + "\n\tend upload media=" + info);
        }
    }

    /**
     * Worker body for one cloud entry. Every exit runs the finally, which adds the entry's bytes
     * to the shared total, clears the request and removes runner from downloadTasks.
     */
    void runDownloadTask(@NonNull BackupMediaSearchResponse.Response.Media task, int socketTimeout, File targetFolder,
                                 TalriNoApiDownloadRequest.FileNameChecker checker, DownloadTask runner, MediaStoreManager manager, AtomicReference error, AtomicLong downloadFileBytes) {
        final String id = task.getMediaId();
        final String name = task.getMediaName();

        DebugLog.trace("start download media id = " + id + ", name = " + name + ", hash = " + task.getMediaHash());

        BackupDownloadSynchronousRequest r = (BackupDownloadSynchronousRequest) new BackupDownloadSynchronousRequest(this.auToken, socketTimeout)
                .setType(FileTypes.PHOTO)
                .setMediaId(id)
                .setFilePath(targetFolder.getAbsolutePath())
                .setFileName(name)
                .setFileNameChecker(checker);

        // Published on the task so requestStop can cancel the download.
        runner.request = r;

        try {
            final BackupDownloadResponse response = r.run(this.context);
            // A null response counts as a cancelled download and a single failure.
            if (response == null) {
                DebugLog.debug(logTag, "[restoreCloud] cancel");
                this.recordResult(false);
                return;

            } else if (!response.isSuccess() || response.getFile() == null) {
                DebugLog.warn(logTag, "[restoreCloud] download failed. code=" + response.code + " message=" + response.message);
                this.recordResult(false);
                return;
            }

            DebugLog.debug(logTag, "[restoreCloud] ダウンロード成功");
            final BackupDownloadResponse.BackupFileInfo bf = response.getFile();

            String hash = bf.getHash();
            // Without a server hash, one is computed from the file path below API 29 or from the
            // request's content URI on 29 and later; if none can be computed the item fails.
            if (StringUtils.isEmpty(hash)) {
                DebugLog.verbose(logTag, "[restoreCloud] ハッシュがないためアプリで生成する");
                if (!StorageUtils.API_AT_LEAST_29) {
                    hash = manager.createHashFromFile(bf.getFilePath());
                } else {
                    try {
                        hash = manager.createHashFromUri(r.getUri(), MediaType.IMAGE);
                    } catch (final Exception e) {
                        DebugLog.debugWithThrowable(logTag, "[restoreCloud]", e);
                    }
                }
                DebugLog.verbose(logTag, "[restoreCloud] 生成ハッシュ:" + hash);
                if (StringUtils.isEmpty(hash)) {
                    DebugLog.warn(logTag, "[restoreCloud] ハッシュ生成失敗");
                    this.recordResult(false);
                    return;
                }
            }

            // A local entry with the same hash and name marks the download as a duplicate: the new
            // file is deleted and the item counts as a failure, not a success.
            MediaInfo targetInfo = manager.getLocalMediaInfoByName(hash,
                    MediaType.IMAGE, bf.getName());
            if (!targetInfo.isEmpty()) {
                // 同じハッシュと名前のメディアが内部DBにある場合はダウンロードしたファイルを削除
                boolean isDeleted = new File(bf.getFilePath()).delete();
                if (isDeleted) {
                    DebugLog.debug(logTag, "[restoreCloud] すでに内部DBに存在するメディアのため削除 " + bf.getFilePath());
                    DebugLog.debug(logTag, "[restoreCloud] 重複した内部メディア情報 " + targetInfo);
                }
                recordResult(false);
                return;
            }

            String path = bf.getFilePath();
            DebugLog.debug(logTag, "[restoreCloud] filePath " + path);

            boolean isSuccess = false;
            // Registration uses the file path with the server's taken date below API 29, and the
            // request's content URI on 29 and later.
            if (!StorageUtils.API_AT_LEAST_29) {
                isSuccess = this.updateMediaStore(path, hash, bf.getName(), bf.getTakenDate());
            } else {
                try {
                    isSuccess = this.updateMediaStore(r.getUri(), hash, MediaType.IMAGE, bf.getName());
                } catch (final Exception e) {
                    DebugLog.debugWithThrowable(logTag, "[restoreCloud]", e);
                }
            }

            if (isSuccess) {
                this.recordResult(true);
                this.addSize(bf.getBytes());
                DebugLog.debug(logTag, "[restoreCloud] 内部DBへの登録成功 " + bf.getFilePath());

            } else {
                DebugLog.error(logTag, "[restoreCloud] 内部DBへの登録に失敗:id = " + bf.getId() + ", hash = " + bf.getHash());
                this.recordResult(false);
            }

        } catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
            DebugLog.warnWithThrowable(logTag, "[restoreCloud] BackupUploadException", e);
            if (!this.isStopRequested()) {
                DebugLog.debug(logTag, "BackupDownloadException TYPE : " + e.getType());
                // Only the first exception is kept, and only when no stop was requested. The
                // condition accepts every type except 4, so type 4 failures are counted but do not
                // stop scheduling.
                if (error.get() == null
                        && ((e.getType() == 3)
                        || (e.getType() != 4))) {

                    error.set(e);
                }
            }
            this.recordResult(false);

        } catch (Throwable e) {
            DebugLog.logError(e);
            this.recordResult(false);

        } finally {
            this.setTotalSize(downloadFileBytes.addAndGet(task.getMediaBytes()));
            runner.request = null;
            synchronized (this.downloadTasks) {
                this.downloadTasks.remove(runner);
                DebugLog.trace("run count=" + this.downloadTasks.size() + "\n\tend download media id = " + id + ", name = " + name + ", hash = " + task.getMediaHash());
            }
        }
    }

    /**
     * Registers a downloaded file by path: it scans the file, waits up to three minutes and checks
     * that the resulting URI resolves in MediaStore. It then adds the file to the internal table
     * and returns true only if a final lookup by hash and name finds a row whose status changes to
     * COMPLETE.
     */
    private boolean updateMediaStore(@Nullable final String path, @NonNull final String hash, @NonNull final String name, @Nullable final Date date) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Uri> ref = new AtomicReference<>(null);
        Uri uri = null;

        if (StringUtils.isNotEmpty(path)) {
            MediaScannerConnection.scanFile(this.context, new String[]{path}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            DebugLog.debug(logTag, "[updateMediaStore] onScanCompleted path=" + path + ", uri=" + uri);

                            if (uri == null) {
                                DebugLog.warn(logTag, "[updateMediaStore] mediaScan failed");

                            } else if (!uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                                // 不明なURI
                                DebugLog.warn(logTag, "[updateMediaStore] unknown uri");

                            } else {
                                // スキャン処理成功
                                DebugLog.debug(logTag, "[updateMediaStore] mediaScan success");
                                ref.set(uri);
                            }

                            // countDown runs for every scan callback outcome, and ref is set only
                            // for a URI with the MediaStore authority.
                            latch.countDown();
                        }
                    });

            try {
                // A timeout or an interruption falls through with ref still null, which leads to
                // the path-based or refresh step below.
                if (!latch.await(3, TimeUnit.MINUTES)) {
                    DebugLog.warn(logTag, "[updateMediaStore] media scan timeout");
                }
            } catch (InterruptedException e) {
                DebugLog.warnWithThrowable(logTag, "InterruptedException", e);
            }
        }

        final ContentResolver cr = this.context.getContentResolver();
        final MediaStoreManager msm = MediaStoreManager.getInstance();

        uri = ref.get();

        if (uri != null) {
            if (date != null) {
                // 更新日時と撮影日時を元データの日時で書き換える
                final long dateTimeMs = date.getTime();
                final ContentValues values = new ContentValues();
                // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, hence the division;
                // for example, 5,000 ms becomes 5 s.
                values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTimeMs / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, dateTimeMs);
                try {
                    final int result = cr.update(uri, values, null, null);
                    DebugLog.trace("Media Store Update Date result=" + result);
                } catch (Throwable th) {
                    DebugLog.logErrorWithMessage(th, "Media Store Update Date");
                }
            }

            // スキャン結果のURIからIDを取得し、メディアストア上のURIとして引けるものだけを利用する
            DebugLog.trace("Check scanner uri=" + uri);
            // The scanner URI is kept only after its _ID row is found and that ID also resolves
            // under the external images URI; any failure in these queries sets uri to null.
            try (
                    Cursor c = cr.query(uri, null, null, null, null)
            ) {
                String id = null;
                if (c != null && c.moveToFirst()) {
                    int index = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    id = c.getString(index);
                }
                Uri nuri = StringUtils.isEmpty(id) ? null : Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                DebugLog.trace("media uri=" + nuri);

                if (nuri != null) {
                    // MediaStoreからメディアを引く
                    try (
                            Cursor cursor = cr.query(nuri, null, null, null, null)
                    ) {
                        if (cursor == null || !cursor.moveToFirst()) {
                            DebugLog.notice("Not media store uri");
                            uri = null;
                        }
                    }
                } else {
                    uri = null;
                }
            } catch (Throwable th) {
                DebugLog.logError(th);
                uri = null;
            }
        }

        // With a checked URI the internal row is added from it. Otherwise, below API 29 with a
        // path, the row is built from the path and date, and in any other case the internal image
        // data is updated instead.
        if (uri != null) {
            if (!msm.addInternalMedia(uri, hash, MediaType.IMAGE)) {
                // 内部DBへの登録失敗
                DebugLog.debug(logTag, "[updateMediaStore] update internalMedia failed");
                return false;
            }

        } else {
            if (!StorageUtils.API_AT_LEAST_29 && !StringUtils.isEmpty(path)) {
                if (!msm.addInternalMediaFromPath(path, hash, MediaType.IMAGE, date)) {
                    // 内部DBへの登録に失敗
                    DebugLog.debug(logTag, "[updateMediaStore] update internalMedia failed");
                    return false;
                }

            } else {
                msm.updateInternalMediaData(MediaType.IMAGE);
            }
        }

        // Whichever branch ran, success is decided by this lookup and the COMPLETE update.
        MediaInfo info = msm.getLocalMediaInfoByName(hash, MediaType.IMAGE, name);
        DebugLog.debug(logTag, "[updateMediaStore] " + info);
        if (!info.isEmpty() && msm.updateUploadStatus(info, UploadState.COMPLETE)) {
            DebugLog.debug(logTag, "[updateMediaStore] update status success");
            return true;
        }
        DebugLog.warn(logTag, "[updateMediaStore] update status failed");
        return false;
    }

    /**
     * Uploads the preselected share list with the same slot, quota-estimate, network and
     * size-limit rules as backupToCloud. It keeps no shared error slot: a worker's
     * NoSpaceException calls onResult(BU-01) itself instead of being stored.
     */
    private void uploadShareMedia(@NonNull final List mediaList, long limitBytes) {
        if (mediaList.isEmpty()) {
            return;
        }

        final MediaStoreManager msm = MediaStoreManager.getInstance();

        DebugLog.debug(logTag, "[uploadShareMedia] upload Media list " + mediaList.size());
        long remain = -1;
        if (!mediaList.isEmpty()) {
            try {
                // 空き容量
                remain = this.getCloudRemain();
            } catch (Throwable th) {
                DebugLog.logError(th);
                this.showNotification("ユーザステータス取得不可");
                return;
            }
        }

        // データ転送
        final PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        final AtomicLong processSize = new AtomicLong(0);
        this.uploadTasks.clear();

        int listSize = mediaList.size();
        DebugLog.trace("Media count=" + listSize);

        int i = 0;
        while (i < mediaList.size()) {
            // キャンセル要求やエラーとなった場合は抜ける
            final boolean stopRequested = this.isStopRequested();
            if (stopRequested || this.isErrorState()) {
                DebugLog.debug(logTag, "[uploadShareMedia] request stop.");
                if (stopRequested) {
                    this.showNotification("ユーザによる中止");
                }
                break;
            }

            // デバイスが利用不可とみなされた場合(バッテリー残量低下、デバイス停止)は抜ける
            if (DeviceAvailability.isAvailable(this.context)) {
                this.onResult("BU-03", 0);
                DebugLog.debug(logTag, "[uploadShareMedia] LowBattery");
                this.showNotification("ローバッテリー");
                break;
            }

            // 最大並列タスク数を超えたら空きが出るのを待つ
            if (this.uploadTasks.size() >= this.maxUploadTasks) {
                try {
                    Thread.sleep(200);
                } catch (final Throwable e) {
                }
                continue;
            }

            DebugLog.info("Cloud remain=" + remain);
            if (remain <= 0) {
                // 空き容量不足
                this.onResult("BU-01", 0);
                this.showNotification("アップロード前サーバ空き容量不足");
                break;
            }

            DebugLog.trace("new Thread media " + i + "/" + mediaList.size());
            final MediaInfo info = (MediaInfo) mediaList.get(i++);

            // 1.ネットワークに接続していない場合はアップロード非実施 2.Idle状態の場合はアップロード非実施
            boolean isOnline = NetworkUtils.isOnline(this.context);
            boolean isIdleMode = StorageUtils.API_AT_LEAST_23 && powerManager.isDeviceIdleMode();
            if (!isOnline || (isIdleMode && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context))) {
                this.recordResult(false);
                this.reportUnexpectedError(info);
                this.setTotalSize(processSize.addAndGet(info.getSize()));
                if (!isOnline) {
                    this.showNotification("オフライン");
                }
                if (isIdleMode) {
                    this.showNotification("システムIdle");
                }
                continue;
            }

            if (limitBytes < info.getSize()) {
                this.recordResult(false);
                this.reportUploadError(info, BackupStatus.ErrorType.SIZE_OVER_ERROR);
                this.showNotification("ファイルサイズ上限超えサイズ超過");
                continue;
            }

            final UploadTask task = new UploadTask(info);
            synchronized (this.uploadTasks) {
                if (this.isStopRequested()) {
                    break;
                }
                this.uploadTasks.add(task);
                DebugLog.trace("run count=" + this.uploadTasks.size());
            }
            DebugLog.trace("media size=" + info.getSize());
            remain -= info.getSize();
            new Thread(() -> runShareUploadTask(info, processSize, msm, task)).start();
        }

        // Unlike the other wait loops, this one also stops waiting, with BU-03, when isAvailable
        // returns true, even if uploads are still running.
        while (!this.uploadTasks.isEmpty()) {
            DebugLog.debug(logTag, "Waiting for the end of running media. count=" + this.uploadTasks.size());
            if (DeviceAvailability.isAvailable(this.context)) {
                this.onResult("BU-03", 0);
                break;
            }
            try {
                Thread.sleep(200);
            } catch (final Throwable e) {
            }
        }
        DebugLog.trace("No media running.");

        // Items never started are each counted as a failure with an unexpected-error entry.
        while (i < mediaList.size()) {
            this.recordResult(false);
            this.reportUnexpectedError((MediaInfo) mediaList.get(i++));
        }
    }

    /**
     * Like runUploadTask but without an error reference; a NoSpaceException reports BU-01 directly
     * and does not add to the processed total.
     */
    private void runShareUploadTask(@NonNull final MediaInfo info, @NonNull final AtomicLong processSize, @NonNull final MediaStoreManager msm, @NonNull final UploadTask task) {
        try {
            DebugLog.trace("start upload media=" + info);
            final long length = this.uploadMediaFile(msm, task);
            this.setTotalSize(processSize.addAndGet(length));

        } catch (NoSpaceException ex) {
            this.onResult("BU-01", 0);
            DebugLog.debug(logTag, "[uploadShareMedia] No Storage");
            this.showNotification("アップロード後サーバ空き容量不足");

        } catch (Throwable e) {
            this.recordResult(false);
            this.reportUnexpectedError(info);
            DebugLog.logError(e);
        }

        synchronized (this.uploadTasks) {
            this.uploadTasks.remove(task);
            DebugLog.trace("run count=" + this.uploadTasks.size() + "\n\tend upload media=" + info);
        }
    }

    /**
     * Sets only the thread limits; token, preloaded info and cloudBackupPrefs stay unset.
     */
    public CloudBackupModule(@NonNull Context context) {
        super(context);

        final WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = prefs.getMaxThreadDownload();
        this.maxUploadTasks = prefs.getMaxThreadUpload();
        DebugLog.trace("Max tasks: download=" + this.maxDownloadTasks + " upload=" + this.maxUploadTasks);
    }
}
