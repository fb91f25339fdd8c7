/*
 * Runs a cloud backup job that uploads local photos and videos to a remote backup service, or
 * downloads cloud media back to the device and registers it in the media store. runUploadList and
 * runDownloadList act as coordinators: each walks its list, starts one worker thread per item up
 * to a configured limit, polls until the workers remove their tasks, then records every item it
 * never started as a failure. Workers and coordinators share the static LOCK, the changed flag,
 * the task lists and per-type TransferStats. requestStop cancels in-flight requests and clears the
 * task lists, which lets the coordinators' waiting loops end.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleType;

import app.backup2.MediaScanListener;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.ausdbackup.process.sdbackup.MediaStoreUpdateTask;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.BaseMediaInfo;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;
import com.lanretix.android.welsavio.services.ScanRequest;

import app.contacts.StorageUtils;
import api.ApiException;
import errors.NoSpaceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A backup module for the CLOUD_MEDIA type. Uploads go through BackupUploadRequest and downloads
 * through BackupDownloadSynchronousRequest. Per-item results flow into recordResult, into per-type
 * TransferStats and into CloudBackupPrefs, so the stored summary tracks each finished item.
 */
@SuppressWarnings("deprecation")
public class CloudMediaBackupProcess extends MediaStoreUpdateTask implements BackupModule
{
    private static final String TAG = "i";
    /**
     * Static, so every instance of this class shares it. It guards the media lists, the changed
     * flag and status-listener calls made from worker threads.
     */
    private static final Object LOCK = new Object();

    private ZipBackupModule handler;

    /**
     * Both limits come from WelsavioPreferences at construction. They cap how many worker threads
     * a coordinator loop keeps in its task list at once.
     */
    private final int maxDownloadTasks;
    private final int maxUploadTasks;

    protected String authToken;
    /**
     * Copy of the download items taken at construction. Each download worker removes its own item
     * when it finishes.
     */
    private List pendingDownloads;
    private List downloadMediaIds;

    /**
     * Replaced wholesale at the start of runUploadList and appended to by addInterruptedUploads,
     * both under LOCK. The coordinator reads its size under the same lock on each pass, so items
     * appended while the loop runs are still picked up.
     */
    private List uploadList;

    /**
     * Created fresh in runUploadList, with counts and total bytes taken from the whole list before
     * any transfer starts. updateBackupResult then adds successes and failures to them.
     */
    private TransferStats imageStats;
    private TransferStats videoStats;

    private BroadcastReceiver networkReceiver;

    private CloudBackupPrefs preferences = null;

    /**
     * Set when the upload list changes or a worker finishes. Progress callbacks pass it to
     * onResumed, and those that clear it also force an immediate setTotalSize, so the listener
     * hears of list changes without waiting for the next megabyte of progress.
     */
    private boolean changed = false;
    /**
     * Only ever set to true, from the thread started by requestStop. Both coordinator loops check
     * it and stop handing out new items.
     */
    private boolean canceled = false;

    /**
     * Serialises updateBackupResult, so concurrent workers do not interleave their stats updates
     * and the saved summaries.
     */
    private final Object runLock = new Object();

    /**
     * Pairs one upload item with its in-flight request. The request field is filled while
     * uploadMediaFile runs and cleared afterwards, so requestStop cancels only requests that are
     * still live.
     */
    private static class UploadTask
    {
        private final MediaInfo media;
        BackupUploadRequest uploadRequest = null;

        UploadTask(MediaInfo cloudMediaInfo)
        {
            media = cloudMediaInfo;
        }
    }

    private final ArrayList<UploadTask> uploadTasks = new ArrayList<>();

    /**
     * Download counterpart of UploadTask. downloadMedia fills and clears downloadRequest the same
     * way, so requestStop can cancel it.
     */
    static class DownloadTask
    {
        private final CloudBrowseMedia media;
        BackupDownloadSynchronousRequest downloadRequest = null;

        DownloadTask(CloudBrowseMedia cloudBrowseMedia)
        {
            media = cloudBrowseMedia;
        }
    }

    private final ArrayList<DownloadTask> downloadTasks = new ArrayList<>();

    /**
     * The scan request supplies the auth token (its label) and the download items. Upload items
     * arrive later through runUploadList.
     */
    public CloudMediaBackupProcess(Context context, MediaScanListener statusListener, ScanRequest scanRequest)
    {
        super(context, statusListener, scanRequest.getMode(), scanRequest.getName());
        handler = new ZipBackupModule(context, this);
        preferences = CloudBackupPrefs.getInstance(context);
        authToken = scanRequest.getLabel();
        downloadMediaIds = scanRequest.getItems();
        // With no items, pendingDownloads stays null; runDownloadList then returns before it
        // starts any download.
        if (downloadMediaIds != null) {
            pendingDownloads = new ArrayList<>(downloadMediaIds);
        }
        uploadList = new ArrayList<>();

        final WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        maxDownloadTasks = pref.getMaxThreadDownload();
        maxUploadTasks = pref.getMaxThreadUpload();

        DebugLog.trace("Max tasks: download=" + maxDownloadTasks + " upload=" + maxUploadTasks);
    }

    /**
     * Coordinator for uploads. Takes its list from item, checks the cloud's remaining space, then
     * starts one uploadMedia thread per item within the size limits. It blocks until every started
     * task is gone from uploadTasks and finally marks unstarted items as failed.
     */
    public void runUploadList(Object item)
    {
        DebugLog.debug(TAG, "[upLoadCloudMedia] start");
        if (StringUtils.isEmpty(authToken)) {
            throw new IllegalStateException("[upLoadCloudMedia] auToken null");
        }
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        List uploadList = null;
        // Anything other than a List leaves uploadList null, and the empty check below then ends
        // the run with zero progress.
        if (item instanceof List) {
            uploadList = (List) item;
        }
        List uploadedHash = new ArrayList();
        // Replacing the list under LOCK means media added through addInterruptedUploads before
        // this point is dropped. Only additions made after this assignment join the run.
        synchronized (LOCK) {
            this.uploadList = uploadList;
            changed = true;
        }
        statusListener.onMessage(getTitleForType(R.string.NOTI_TITLE_BACKUP_CLOUD_MEDIA, ModuleType.CLOUD_MEDIA));
        final WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        // ファイルサイズチェック
        final long maxSizeI = pref.getUploadImageLimitSpecSize();
        final long maxSizeV = pref.getUploadVideoLimitSpecSize();

        if (this.uploadList == null || this.uploadList.isEmpty()) {
            DebugLog.debug(TAG, "[upLoadCloudMedia] uploadList empty.");
            notifyProgress(getProcessType(), 0, 0, 0);
            return;
        }

        // Totals are taken up front, so saved results show the full planned count. For example,
        // two images of 2 MB and 3 MB give an image count of 2 and total bytes of 5 MB before
        // anything is sent.
        imageStats = new TransferStats();
        videoStats = new TransferStats();
        for (MediaInfo media : (List<MediaInfo>) this.uploadList) {
            if (media.isVideo()) {
                videoStats.setCount(videoStats.getCount() + 1);
                videoStats.setTotalBytes(videoStats.getTotalBytes() + media.getSize());
            } else {
                imageStats.setCount(imageStats.getCount() + 1);
                imageStats.setTotalBytes(imageStats.getTotalBytes() + media.getSize());
            }
        }

        long remaining;
        // Any failure while asking for remaining space, including the one-minute timeout in
        // fetchCloudRemain, ends the run before any upload or any per-item result.
        try {
            remaining = fetchCloudRemain();
        } catch (Throwable e) {
            DebugLog.exception(e);
            notifyProgress(getProcessType(), 0, 0, 0);
            return;
        }

        final AtomicReference<NoSpaceException> noSpaceError = new AtomicReference<>(null);

        uploadTasks.clear();
        int i = 0;
        try {
            // The Wi-Fi receiver is registered only when the run starts on Wi-Fi. A later loss of
            // Wi-Fi then stops the job through requestStop.
            if (NetworkUtils.isWifiConnected(WelsavioBaseApplication.getAppContext())) {
                registerNetworkChangeReceiver();
            }

            DebugLog.debug(TAG, "[upLoadCloudMedia] upload Media list " + this.uploadList.size());

            // アップロードエンジン
            final MediaStoreManager mediaStore = MediaStoreManager.getInstance();

            // Each pass checks the stop conditions, waits while the worker limit is reached, then
            // takes the next item by index. The loop ends on a stop, a cancel, the BU-03 or BU-01
            // results, or when the index reaches the end of the list.
            while (true) {
                if (isStopRequested() || isErrorState() || noSpaceError.get() != null) {
                    DebugLog.debug(TAG, "[upLoadCloudMedia] request stop.");
                    break;
                }
                if (canceled) {
                    DebugLog.debug(TAG, "[upLoadCloudMedia] canceled");
                    break;
                }
                if (DeviceAvailability.isAvailable(context)) {
                    onResult("BU-03", 0);
                    break;
                }
                // Busy-waits in 200 ms steps until a worker removes its task, since nothing
                // signals the coordinator when a slot frees up.
                if (uploadTasks.size() >= maxUploadTasks) {
                    try {
                        Thread.sleep(200);
                    } catch (Throwable e) {
                    }
                    continue;
                }
                DebugLog.info("Cloud remain=" + remaining);
                // クラウド残容量チェック
                if (remaining <= 0) {
                    onResult("BU-01", 0);
                    break;
                }
                final int idx = i;
                final MediaInfo media;
                // Reading the size and the element under LOCK keeps this in step with
                // addInterruptedUploads. The index i only advances once an item has been taken.
                synchronized (LOCK) {
                    DebugLog.trace("new Thread media " + i + "/" + this.uploadList.size());
                    if (this.uploadList.size() <= i) {
                        break;
                    }
                    media = (MediaInfo) this.uploadList.get(idx);
                    i++;
                }
                final long mediaSize = media.getSize();

                // Images and videos have separate limits, and a file exactly at the limit is still
                // uploaded. Oversized items count as failures with SIZE_OVER_ERROR and do not
                // reduce the remaining estimate.
                final long sizeLimit = media.isVideo() ? maxSizeV : maxSizeI;
                if (sizeLimit >= mediaSize) {
                    final UploadTask task = new UploadTask(media);
                    // Checking the stop flag under the same lock that requestStop's thread takes
                    // to cancel and clear tasks means a task cannot be added after that clearing
                    // has begun.
                    synchronized (uploadTasks) {
                        if (isStopRequested()) {
                            break;
                        }
                        uploadTasks.add(task);
                        DebugLog.trace("run count=" + uploadTasks.size());
                    }
                    // アップロードエンジン起動
                    DebugLog.trace("media size=" + media.getSize());
                    remaining -= media.getSize();
                    new Thread(() -> uploadMedia(media, uploadedHash, mediaStore, task,
                            noSpaceError)).start();
                } else {
                    updateBackupResult(false, media);
                    reportMediaError(media, BackupStatus.ErrorType.SIZE_OVER_ERROR);
                }
            }
        } finally {
            // Runs on every exit path, including the break cases, so the receiver never outlives
            // the loop.
            unregisterNetworkChangeReceiver();
        }

        // Polls until workers, or requestStop's clearing, empty uploadTasks. Progress and results
        // from workers still arrive while this waits.
        while (!uploadTasks.isEmpty()) {
            DebugLog.debug(TAG, "Waiting for the end of running media. count=" + uploadTasks.size());
            try {
                Thread.sleep(200);
            } catch (Throwable ignored) {
            }
        }

        final NoSpaceException e = noSpaceError.get();
        // Only the first NoSpaceException recorded by a worker is turned into BU-01, and only when
        // the run was not stopped by the user or the network receiver.
        if (!isStopRequested() && e != null) {
            onResult("BU-01", 0);
        }
        if (uploadTasks.isEmpty()) {
            DebugLog.trace("No media running.");
        } else {
            DebugLog.trace("Error stop: media running count=" + uploadTasks.size());
        }

        // The index i points past the last item handed out. Every item from there to the end,
        // including items added while waiting, is counted as a failure and reported as an
        // unexpected error.
        for (; i < this.uploadList.size(); i++) {
            final MediaInfo pendingMedia = (MediaInfo) this.uploadList.get(i);
            updateBackupResult(false, pendingMedia);
            reportUnexpectedError(pendingMedia);
        }

        DebugLog.debug(TAG, "[upLoadCloudMedia] end");
    }

    /**
     * Worker body for one upload. It either sends the file or, for a hash already seen in this
     * run, reports success without a transfer. It then always signals completion and removes its
     * task, which the coordinator's waiting loop depends on.
     */
    private void uploadMedia(MediaInfo media, List uploadedHash, MediaStoreManager mediaStore, UploadTask task,
            AtomicReference<NoSpaceException> noSpaceError)
    {
        DebugLog.trace("start upload = " + media);
        boolean success = false;
        try {
            // The hash is recorded before uploadMediaFile runs, whatever its result. A later item
            // with a recorded hash is counted as a success without any transfer.
            final boolean first;
            synchronized (uploadedHash) {
                first = !uploadedHash.contains(media.getHash());
                if (first) {
                    uploadedHash.add(media.getHash());
                }
            }
            if (first) {
                success = uploadMediaFile(mediaStore, task);
            } else {
                // 同一ハッシュのメディアはアップロード済みとして扱う
                success = true;
                statusListener.onFileStarted(media.getFileName());
                // Emits the same start, progress and size calls a real transfer would, so the
                // listener counts the duplicate as a finished file of its full size.
                notifyProgress(getProcessType(), uploadList.size(), media.getSize(), media.getSize());
                statusListener.onResumed(true);
                setTotalSize(media.getSize());
                updateBackupResult(true, media);
                addSize(media.getSize());
            }
        } catch (NoSpaceException e) {
            if (noSpaceError.get() == null) {
                noSpaceError.set(e);
            }
        } catch (Throwable e) {
            DebugLog.exception(e);
            updateBackupResult(false, media);
            reportUnexpectedError(media);
        } finally {
            // Set even on failure, so the next progress callback from another worker forces a
            // listener refresh.
            synchronized (LOCK) {
                changed = true;
            }
        }
        // Completion is reported before the task leaves uploadTasks. The coordinator cannot finish
        // waiting while this item's completion is still pending.
        finishWithMediaInfo(getProcessType(), success, media);
        synchronized (uploadTasks) {
            uploadTasks.remove(task);
            DebugLog.trace("run count=" + uploadTasks.size() + "\n\tend upload media=" + media);
        }
    }

    /**
     * Turns raw download callbacks into listener updates. setTotalSize is called on start, at each
     * new whole megabyte and at the end, rather than on every chunk.
     */
    private static class DownloadStatusListener implements TalriNoApiDownloadRequest.OnDownloadStatusListener
    {
        final CloudMediaBackupProcess outer;

        private long reportedMegabytes = 0;
        private long reportedBytes;
        private long progressBytes;

        DownloadStatusListener(CloudMediaBackupProcess outer)
        {
            this.outer = outer;
        }

        /**
         * Integer division by 1048576 gives whole megabytes. For example, progress of 2,621,440
         * bytes is 2 MB; if 1 MB was last reported, 2,621,440 bytes is passed to setTotalSize. A
         * pending changed flag forces the same call even without a new megabyte.
         */
        @Override
        public void onDownloadingFile(String path, long progress, long max)
        {
            boolean requestNotify = false;
            synchronized (LOCK) {
                outer.statusListener.onResumed(outer.changed);
                if (outer.changed) {
                    requestNotify = true;
                    outer.changed = false;
                }
            }
            progressBytes = progress;
            final long megaBytes = progress / 1048576L;
            if (reportedMegabytes < megaBytes) {
                DebugLog.debug(TAG, "[uploadMediaFile] downLoadCloudMedia filePath:"
                        + path + ", progress:" + progress + ". max:" + max);
                reportedMegabytes = megaBytes;
                reportedBytes = progress;
                requestNotify = true;
            }
            if (requestNotify) {
                outer.setTotalSize(reportedBytes);
            }
        }

        /**
         * Reports the last raw progress value, so the final size is exact even when the file did
         * not end on a megabyte boundary.
         */
        @Override
        public void onFinishFile(String mediaId, boolean success)
        {
            DebugLog.debug(TAG, "[downLoadCloudMedia] onFinishFile mediaId:" + mediaId + ", success:"
                    + success);
            outer.setTotalSize(progressBytes);
        }

        /**
         * Resets the counters, since one listener instance is created per download request.
         * Progress uses the full item count and treats maxPos as both done and total for the
         * file-start notice.
         */
        @Override
        public void onStart(String downloadName, long maxPos)
        {
            DebugLog.debug(TAG, "[downLoadCloudMedia] onStart mediaId:" + downloadName);
            progressBytes = 0;
            reportedMegabytes = 0;
            synchronized (LOCK) {
                outer.statusListener.onFileStarted(downloadName);
                outer.notifyProgress(outer.getProcessType(), outer.downloadMediaIds.size(),
                        maxPos, maxPos);
                outer.statusListener.onResumed(true);
            }
            outer.setTotalSize(0);
        }
    }

    /**
     * Static entry point that forwards to the instance method. It lets code outside an instance
     * run one download against a given process.
     */
    public static void downloadMediaTask(CloudMediaBackupProcess outer, CloudBrowseMedia cloudBrowseMedia, int socketTimeout, File file, TalriNoApiDownloadRequest.FileNameChecker fileNameChecker, DownloadTask downloadTask, MediaStoreManager mediaStore, AtomicReference<BackupDownloadSynchronousRequest.BackupDownloadException> downloadError)
    {
        outer.downloadMedia(cloudBrowseMedia, socketTimeout, file, fileNameChecker, downloadTask, mediaStore, downloadError);
    }

    /**
     * The socket-timeout setting is passed to the request constructor.
     */
    private void downloadMedia(CloudBrowseMedia cloudBrowseMedia, int socketTimeout, File file, TalriNoApiDownloadRequest.FileNameChecker fileNameChecker, DownloadTask downloadTask, MediaStoreManager mediaStoreManager, AtomicReference<BackupDownloadSynchronousRequest.BackupDownloadException> downloadError)
    {
        // Downloads one cloud item into the given directory, then fills in its hash if missing and
        // registers it in the media store. The item is counted as successful once the download and
        // hashing succeed; a later media store failure is only logged.
        DebugLog.trace("start download = " + cloudBrowseMedia);

        final BackupDownloadSynchronousRequest downloadRequest =
                (BackupDownloadSynchronousRequest) new BackupDownloadSynchronousRequest(authToken,
                        socketTimeout)
                        .setType(cloudBrowseMedia.isVideo() ?
                                FileTypes.VIDEO : FileTypes.PHOTO)
                        .setMediaId(cloudBrowseMedia.getMediaId())
                        .setFilePath(
                                file.getAbsolutePath())
                        .setFileNameChecker(fileNameChecker)
                        .setOnDownloadStatusListener(new DownloadStatusListener(this));

        // Published on the task so requestStop can cancel the request while run() blocks.
        downloadTask.downloadRequest = downloadRequest;

        BackupDownloadResponse response;
        boolean success = false;
        try {
            response = downloadRequest.run(context);

            // A null response is treated as a cancelled download and counted as a failure.
            if (response == null) {
                DebugLog.debug(TAG, "[downLoadCloudMedia] cancel");
                recordResult(false);
                return;
            }

            if (!response.isSuccess() || response.getFile() == null) {
                DebugLog.warn(
                        TAG, "[downLoadCloudMedia] download failed. code=" + response.code
                                + " message=" + response.message);
                recordResult(false);
                return;
            }
            DebugLog.debug(TAG, "[downLoadCloudMedia] success download");
            final BackupDownloadResponse.BackupFileInfo info = response.getFile();

            // The server type string is parsed as an integer; 4 selects video, anything else or an
            // unparsable value keeps image.
            MediaType type = MediaType.IMAGE;
            try {
                if (4 == Integer.parseInt(info.getType())) {
                    type = MediaType.VIDEO;
                }
            } catch (Exception e) {
                DebugLog.warnThrowable(e, "fileType parse failed.");
            }

            String hash = info.getHash();
            String mediaId = info.getName();

            // Without a server hash, one is computed locally: from the content URI on API 29 and
            // above, from the file path below that.
            if (StringUtils.isEmpty(hash)) {
                DebugLog.verbose(TAG, "[downLoadCloudMedia] hash not exist. createHash");
                if (StorageUtils.API_AT_LEAST_29) {
                    hash = mediaStoreManager.createHashFromUri(downloadRequest.getUri(), type);
                } else {
                    hash = mediaStoreManager.createHashFromFile(info.getFilePath());
                }
                DebugLog.verbose(TAG, "[downLoadCloudMedia] hash:" + hash);

                // The file is on disk, so the item still counts as successful, but it is not
                // registered in the media store because the lookup and registration both key on
                // the hash.
                if (StringUtils.isEmpty(hash)) {
                    DebugLog.warn(TAG, "[downLoadCloudMedia] create hash failed");
                    // ダウンロード自体は成功しているため成功として扱う
                    success = true;
                    recordResult(true);
                    return;
                }
            }

            // Keeps the browse item's cached hash in step with the value just used, so later
            // lookups by this object see it.
            if (StringUtils.isNotEmpty(hash) && !hash.equals(cloudBrowseMedia.getCloudHash())) {
                cloudBrowseMedia.setCloudHash(hash);
            }

            // The success count and added size are recorded here, before media store registration,
            // so a later registration failure does not turn this into a failed item.
            success = true;
            recordResult(true);
            addSize(info.getBytes());

            // The result of this lookup only decides which log message is written; registration
            // below runs either way.
            final BaseMediaInfo existMedia = mediaStoreManager.getLocalMediaInfoByName(hash, type,
                    mediaId);

            // 同一mediaIdの内部メディアチェック
            DebugLog.debug(TAG, "[downLoadCloudMedia] 内部DBを検索 Hash " + hash);
            if (!existMedia.isEmpty()) {
                // 重複した内部メディア
                DebugLog.debug(TAG,
                        "[downLoadCloudMedia] すでに内部DBに存在するメディア " + info.getFilePath());
                DebugLog.debug(TAG, "[downLoadCloudMedia] 重複した内部メディア情報 " + existMedia);
            } else {
                // 新規内部メディア
                DebugLog.debug(TAG, "[downLoadCloudMedia] 内部DBに存在しない Hash " + hash);
            }

            // MediaStore登録 & mediaScanローカル(gallery)反映
            final String filePath = info.getFilePath();
            boolean mediaStoreResult;
            // On API 29 and above the file is registered by its content URI, and any exception
            // counts as a failed registration. Below that, the path-based scan uses the server's
            // taken date.
            if (StorageUtils.API_AT_LEAST_29) {
                try {
                    mediaStoreResult = updateMediaStore(downloadRequest.getUri(), hash, type, mediaId);
                } catch (Exception e) {
                    DebugLog.errorWithException(TAG, "[downLoadCloudMedia]", e);
                    mediaStoreResult = false;
                }
            } else {
                mediaStoreResult = updateMediaStore(filePath, hash, type, mediaId, info.getTakenDate());
            }

            if (mediaStoreResult) {
                DebugLog.debug(TAG,
                        "[downLoadCloudMedia] 内部DBへの登録成功 " + info.getFilePath());
            } else {
                DebugLog.error(TAG,
                        "[downLoadCloudMedia] 内部DBへの登録に失敗:id = "
                                + info.getId() + ", hash = " + info.getHash());
            }
        } catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
            DebugLog.warnWithException(TAG, "[downLoadCloudMedia] BackupUploadException", e);
            if (!isStopRequested()) {
                DebugLog.debug(TAG, "BackupDownloadException TYPE : " + e.getType());
                // 最初に発生したエラーのみ保持する
                if (downloadError.get() == null && (e.getType() == 3 || e.getType() != 4)) {
                    downloadError.set(e);
                }
            }
            recordResult(false);
        } catch (Throwable e) {
            DebugLog.exception(e);
            recordResult(false);
        } finally {
            // Clearing the request keeps requestStop from cancelling a finished download. Removing
            // the task is the last step, because the coordinator's wait loop ends when
            // downloadTasks is empty.
            downloadTask.downloadRequest = null;
            finishWithCloudMedia(getProcessType(), success, cloudBrowseMedia);

            synchronized (LOCK) {
                pendingDownloads.remove(cloudBrowseMedia);
                changed = true;
            }

            synchronized (downloadTasks) {
                downloadTasks.remove(downloadTask);
                DebugLog.trace("run count=" + downloadTasks.size() + "\n\tend download media=" + cloudBrowseMedia);
            }
        }
    }

    /**
     * Runs on a helper thread for fetchCloudRemain. The value is written only on a successful
     * response, so any other response leaves the caller's initial -1.
     */
    private void fetchRemainingBytes(AtomicLong atomicLong, AtomicBoolean atomicBoolean, CountDownLatch countDownLatch)
    {
        try {
            final BackupStatusSynchronousRequest request =
                    new BackupStatusSynchronousRequest(authToken,
                            WelsavioPreferences.getInstance(context).getSocketTimeout());
            final BackupStatusResponse response = request.run();
            if (response != null && response.isSuccess() && response.getResponse() != null) {

                atomicLong.set(response.getResponse().getRemainingBytes());
                DebugLog.trace("remain=" + atomicLong.get());
            } else {
                DebugLog.info("response=" + response + (response == null ? "" : ("\n\t" + response.getResponse())));
            }
        } catch (Throwable th) {
            DebugLog.exception(th);
            // Only a thrown exception sets the failure flag. An unsuccessful response is not a
            // failure here and instead yields -1.
            atomicBoolean.set(true);
        }
        // Reached on every path, since the catch takes all Throwables, so the waiting caller is
        // released unless its timeout comes first.
        countDownLatch.countDown();
    }

    /**
     * Unregisters any earlier receiver first, so repeated runs on one instance never leave two
     * receivers registered.
     */
    private void registerNetworkChangeReceiver()
    {
        unregisterNetworkChangeReceiver();
        networkReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                DebugLog.debug(TAG, "[setNetworkChangeReceiver] " + networkInfo);
                final boolean connected;
                if (networkInfo != null) {
                    connected = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected());
                } else {
                    connected = false;
                }
                // A missing extra is treated as disconnected. Any non-Wi-Fi or disconnected state
                // reports WIFI_ERROR and calls requestStop, which both coordinator loops then
                // notice.
                if (!connected) {
                    DebugLog.debug(TAG, "[setNetworkChangeReceiver] HandDown");
                    onResult("WIFI_ERROR", 0);
                    requestStop();
                }
            }
        };

        IntentFilter iFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, iFilter);
        DebugLog.debug(TAG, "[registerNetworkChangeReceiver] registerReceiver");
    }

    private void reportUnexpectedError(MediaInfo media)
    {
        reportMediaError(media, BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR);
    }

    /**
     * Stores the error under the VIDEO or IMAGE page. It names the item by its content URI,
     * falling back to the display URI, or null when both are missing.
     */
    private void reportMediaError(MediaInfo media, BackupStatus.ErrorType errorType)
    {
        final ModuleType page = media.isVideo() ? ModuleType.VIDEO : ModuleType.IMAGE;
        Uri uri = media.getContentUri();
        if (uri == null) {
            uri = media.getDisplayUri();
        }
        final String srcName = uri == null ? null : uri.toString();
        preferences.markValid(BackupStatus.BackupType.MANUAL_BACKUP,
                processName, page, errorType, srcName);
    }

    /**
     * Safe to call repeatedly: the null check and reset make a second call do nothing.
     */
    private void unregisterNetworkChangeReceiver()
    {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            DebugLog.debug(TAG, "[unregisterNetworkChangeReceiver] unregisterReceiver");
            networkReceiver = null;
        }
    }

    public ModuleType getProcessType()
    {
        return ModuleType.CLOUD_MEDIA;
    }

    /**
     * Path-based registration used below API 29. It asks the media scanner to scan the file and
     * validates the returned URI. It then records the file in the internal store by URI or,
     * failing that, by path, and returns true only if the record's upload state could be set to
     * COMPLETE.
     */
    private boolean updateMediaStore(String path, String hash, MediaType type, String mediaId, Date dateModified)
    {
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        MediaScannerConnection.MediaScannerConnectionClient client;

        final AtomicReference<Uri> mediaUri = new AtomicReference<>(null);
        // With an empty path no scan is made, so mediaUri stays null and the path-based
        // registration below is used.
        if (StringUtils.isNotEmpty(path)) {
            client = new MediaScannerConnection.MediaScannerConnectionClient()
            {

                @Override
                public void onMediaScannerConnected()
                {

                }

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    DebugLog.debug(TAG,
                            "[updateMediaStore] onScanCompleted path=" + path + ", uri=" + uri);
                    // Only URIs under the MediaStore authority are kept; a null or foreign URI
                    // leaves mediaUri null.
                    if (uri == null) {
                        DebugLog.warn(TAG, "[updateMediaStore] mediaScan failed");
                    } else if (!uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                        DebugLog.warn(TAG, "[updateMediaStore] unknown uri");
                    } else {
                        DebugLog.debug(TAG, "[updateMediaStore] mediaScan success");
                        mediaUri.set(uri);
                    }

                    countDownLatch.countDown();
                }
            };
            final String[] args = {path};
            MediaScannerConnection.scanFile(context, args, null, client);

            try {
                // Waits up to three minutes for the scan callback. A timeout or interrupt is only
                // logged, and the code continues with whatever URI was set so far, possibly none.
                if (!countDownLatch.await(3, TimeUnit.MINUTES)) {
                    DebugLog.warn(TAG, "[updateMediaStore] media scan timeout");
                }
            } catch (InterruptedException e) {
                DebugLog.warnWithException(TAG, "InterruptedException", e);
            }
        }

        Uri media = null;

        final boolean image = MediaType.IMAGE.equals(type);
        final ContentResolver resolver = context.getContentResolver();
        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();

        media = mediaUri.get();

        if (media != null) {
            if (dateModified != null) {
                final long dateValue = dateModified.getTime();
                final ContentValues values = new ContentValues();
                // MediaStore holds DATE_MODIFIED in seconds but DATE_TAKEN in milliseconds, so
                // only the first is divided. For example, 90,500 ms is stored as 90 and 90,500.
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateValue / 1000);
                if (image) {
                    values.put(MediaStore.Images.Media.DATE_TAKEN, dateValue);
                } else {
                    values.put(MediaStore.Video.Media.DATE_TAKEN, dateValue);
                }
                try {
                    final int updated = resolver.update(media, values, null, null);
                    DebugLog.trace("Media Store Update Date result=" + updated);
                } catch (Throwable t) {
                    DebugLog.errorThrowable(t, "Media Store Update Date");
                }
            }

            DebugLog.trace("Check scanner uri=" + media);

            // Reads the row's _ID from the scanned URI and rebuilds a URI under the external image
            // or video collection. That URI is used only if it resolves to a row; otherwise media
            // is cleared and the path route below is taken.
            try (Cursor cursor = resolver.query(media, null, null, null, null)) {
                String id = null;
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                }
                Uri switched = null;
                if (!StringUtils.isEmpty(id)) {
                    Uri checkUri;
                    if (image) {
                        checkUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        checkUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    switched = Uri.withAppendedPath(checkUri, id);
                }
                DebugLog.trace("media uri=" + switched);

                if (switched == null) {
                    media = null;
                } else {
                    // MediaStoreに登録済みのメディアか確認する
                    try (Cursor c = resolver.query(switched, null,
                            null, null, null)) {
                        if (c == null || !c.moveToFirst()) {
                            DebugLog.warnMessage("Not media store uri");
                            media = null;
                        }
                    }
                }
            } catch (Throwable e) {
                DebugLog.exception(e);
                media = null;
            }
        }

        // A confirmed MediaStore URI is registered by URI; anything else falls back to registering
        // by path with the taken date.
        if (media != null) {
            // MediaStore登録
            if (!mediaStoreManager.addInternalMedia(media, hash, type)) {
                DebugLog.debug(TAG, "[updateMediaStore] update internalMedia failed");
                return false;
            }
        } else {
            if (!mediaStoreManager.addInternalMediaFromPath(path, hash, type, dateModified)) {
                DebugLog.debug(TAG, "[updateMediaStore] update internalMedia failed");
                return false;
            }
        }

        MediaInfo mediaInfo = mediaStoreManager.getLocalMediaInfoByName(hash, type, mediaId);
        DebugLog.debug(TAG, "[updateMediaStore] " + mediaInfo);

        // The item is looked up again by hash, type and name. A missing record or a failed status
        // update makes the whole call return false.
        if (!mediaInfo.isEmpty()
                && mediaStoreManager.updateUploadStatus(mediaInfo, UploadState.COMPLETE)) {
            DebugLog.debug(TAG, "[updateMediaStore] update status success");
            return true;
        } else {
            DebugLog.warn(TAG, "[updateMediaStore] update status failed");
            return false;
        }
    }

    /**
     * Called from many worker threads. It records the result in the base class, updates the
     * matching TransferStats and saves a fresh BackupResult snapshot for that media type.
     */
    private void updateBackupResult(boolean success, MediaInfo media)
    {
        synchronized (runLock) {
        super.recordResult(success);
        if (media.isVideo()) {
            videoStats.addResult(success, media.getSize());
            preferences.saveCloudBackupResult(BackupStatus.BackupType.MANUAL_BACKUP,
                    processName, ModuleType.VIDEO,
                    new BackupResult(videoStats.getSuccessCount(), videoStats.getFailCount(),
                            videoStats.getCount(), videoStats.getSuccessBytes(), videoStats.getTotalBytes(),
                            videoStats.getSuccessBytes(), videoStats.getTotalBytes()));
        } else {
            imageStats.addResult(success, media.getSize());
            preferences.saveCloudBackupResult(BackupStatus.BackupType.MANUAL_BACKUP,
                    processName, ModuleType.IMAGE,
                    new BackupResult(imageStats.getSuccessCount(), imageStats.getFailCount(),
                            imageStats.getCount(), imageStats.getSuccessBytes(), imageStats.getTotalBytes(),
                            imageStats.getSuccessBytes(), imageStats.getTotalBytes()));
        }
        }
    }

    /**
     * Sends one file and maps the response to a recorded result and a reported error. It returns
     * true only on a successful response. A storage error is recorded as a failure and then thrown
     * as NoSpaceException; other exceptions, apart from BackupUploadException, reach the caller.
     */
    private boolean uploadMediaFile(MediaStoreManager mediaStoreManager, UploadTask uploadTask) throws NoSpaceException
    {
        DebugLog.debug(TAG, "uploadMediaFile start");

        boolean success = false;
        final MediaInfo mediaInfo = uploadTask.media;
        final String fileName = mediaInfo.getFileName();
        final String filePath = mediaInfo.getFilePath();
        DebugLog.debug(TAG, "[uploadMediaFile]fileName=" + fileName + " filePath=" + filePath);
        final Uri mediaUri;
        // On API 29 and above the request also carries the content URI. Progress callbacks then
        // have to match both URI and path.
        if (StorageUtils.API_AT_LEAST_29) {
            mediaUri = mediaInfo.getContentUri();
        } else {
            mediaUri = null;
        }

        // アップロード実行
        final BackupUploadRequest uploadRequest = new BackupUploadRequest(authToken,
                WelsavioPreferences.getInstance(context).getSocketTimeout());
        // The request is stored on the task in the same statement that builds it, so requestStop
        // can cancel it as soon as run() starts.
        final BackupUploadRequest request = uploadTask.uploadRequest =
                (BackupUploadRequest) uploadRequest.setType(mediaInfo.isVideo() ? FileTypes.VIDEO : FileTypes.PHOTO)
                        .setHash(mediaInfo.getHash()).setName(fileName)
                        .setBackupDate(System.currentTimeMillis())
                        .setFilePath(filePath).setDataCount(1L)
                        .setUploadMode("manual")
                        .setDateValue(mediaInfo.getDateTakenValue()).setUri(mediaUri)
                        .setOnUploadStatusListener(new TalriNoApiUploadRequest.OnUploadStatusListener()
                        {
                            private long reportedMegabytes = 0;
                            private long reportedBytes;
                            private long progress;

                            @Override
                            public void onStart(String path, Uri uri, long maxPos)
                            {
                                DebugLog.debug(TAG, "[uploadMediaFile] onStart filePath:" + path + " uri=" + uri + " max=" + maxPos);
                                progress = 0;
                                reportedMegabytes = 0;
                                // Callbacks whose URI or path differ from this item are ignored,
                                // so a callback for another file cannot move this item's progress.
                                if (mediaUri != null && !mediaUri.equals(uri)) {
                                    return;
                                }
                                if (!StringUtils.isSame(path, filePath, false)) {
                                    return;
                                }

                                synchronized (LOCK) {
                                    statusListener.onResumed(changed);
                                    statusListener.onFileStarted(mediaInfo.getFileName());
                                    notifyProgress(getProcessType(), uploadList.size(), maxPos, maxPos);
                                    statusListener.onResumed(true);
                                }
                                setTotalSize(0);
                            }

                            @Override
                            public void onUploadingFile(String path, Uri uri, long progress, long max)
                            {
                                if (mediaUri != null && !mediaUri.equals(uri)) {
                                    return;
                                }
                                if (!StringUtils.isSame(path, filePath, false)) {
                                    return;
                                }

                                boolean requestNotify = false;
                                synchronized (LOCK) {
                                    statusListener.onResumed(changed);
                                    if (changed) {
                                        requestNotify = true;
                                        changed = false;
                                    }
                                }
                                // 1MB進むごとに進捗を通知する
                                this.progress = progress;
                                // Progress goes to setTotalSize only at whole-megabyte steps. For
                                // example, at 3,200,000 bytes megaBytes is 3, so it is reported
                                // once if 2 MB was the last step; a pending changed flag also
                                // forces a report.
                                final long megaBytes = progress / 1048576L;
                                if (reportedMegabytes < megaBytes) {
                                    DebugLog.debug(TAG, "[uploadMediaFile] onUploadingFile filePath:"
                                            + path + " uri=" + uri + ", progress:" + progress + ". max:" + max);
                                    reportedMegabytes = megaBytes;
                                    reportedBytes = progress;
                                    requestNotify = true;
                                }
                                if (requestNotify) {
                                    setTotalSize(reportedBytes);
                                }
                            }

                            @Override
                            public void onFinishFile(String path, Uri uri, boolean success)
                            {
                                DebugLog.debug(TAG, "[uploadMediaFile] onFinishFile filePath:"
                                        + path + " uri=" + uri + ", success:"
                                        + success + " progress=" + progress);
                                if (mediaUri != null && !mediaUri.equals(uri)) {
                                    return;
                                }
                                if (!StringUtils.isSame(path, filePath, false)) {
                                    return;
                                }
                                setTotalSize(progress);
                            }
                        });

        // Success marks the item COMPLETE in the internal store and adds its size. A null response
        // means the request was cancelled and counts as an unexpected error.
        try {
            final BackupUploadResponse response =
                    request.run(context);
            if (response != null) {
                if (response.isSuccess()) {
                    DebugLog.debug(TAG, "[uploadMediaFile] upload success. id="
                            + response.getUploaded().getId() + ", date="
                            + response.getUploaded().getUploadDateString());

                    updateBackupResult(true, mediaInfo);
                    addSize(mediaInfo.getSize());
                    // アップロード状態を更新
                    mediaStoreManager.updateUploadStatus(mediaInfo, UploadState.COMPLETE);
                    success = true;
                } else {
                    DebugLog.warn(TAG, "[uploadMediaFile] upload failed. code=" + response.code
                            + ", message=" + response.message);

                    updateBackupResult(false, mediaInfo);
                    BackupStatus.ErrorType errorType = BackupStatus.ErrorType.UNEXPECTED_MEDIA_ERROR;

                    // Thrown after the failure is recorded but before any error is reported. The
                    // caller keeps the exception and the coordinator turns it into BU-01.
                    if (response.isStorageError()) {
                        throw new NoSpaceException();
                    }

                    // Known validation codes pick a more specific error type, and any other code
                    // keeps the unexpected type. The codes are also stored on the media record.
                    if (response.isValidationError()) {
                        if (TextUtils.equals(response.code, "01101")
                                && response.subcode.equals("01")) {
                            errorType = BackupStatus.ErrorType.VALID_STR_ERROR;
                        } else if (TextUtils.equals(response.code, "01001")) {
                            errorType = BackupStatus.ErrorType.SIZE_OVER_ERROR;
                        } else if (TextUtils.equals(response.code, "01004")) {
                            errorType = BackupStatus.ErrorType.UNSUPPORTED_MEDIA_ERROR;
                        }

                        mediaStoreManager.updateValidError(mediaInfo, response.code, response.subcode);
                    }
                    reportMediaError(mediaInfo, errorType);
                }
            } else {
                DebugLog.debug(TAG, "[uploadMediaFile] cancel");

                updateBackupResult(false, mediaInfo);
                reportUnexpectedError(mediaInfo);
            }
        } catch (BackupUploadRequest.BackupUploadException e) {
            DebugLog.warnWithException(TAG, "[uploadMediaFile] BackupUploadException", e);
            updateBackupResult(false, mediaInfo);
            reportUnexpectedError(mediaInfo);
        } finally {
            DebugLog.debug(TAG, "uploadMediaFile end");
            // Cleared on every exit so requestStop never cancels a request that has already
            // finished.
            uploadTask.uploadRequest = null;
        }

        return success;
    }

    @Override
    protected String getBackupDirPath()
    {
        return null;
    }

    public void onIdle(Object object)
    {
    }

    /**
     * Appends media to the running upload list under LOCK and skips items
     * BaseMediaInfo.containsInfo already finds there. This must come after runUploadList has
     * assigned its list, or the additions are replaced.
     */
    public void addInterruptedUploads(Object object)
    {
        DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] start");
        synchronized (LOCK) {
            List mediaInfos = (List) object;

            DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] uploadList mediaInfos : " + mediaInfos);
            if (mediaInfos != null) {
                DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] uploadList mediaInfos size : " + mediaInfos.size());

                for (Object temp : mediaInfos) {
                    MediaInfo mediaInfo = (MediaInfo) temp;
                    // Setting changed tells the next progress callback to refresh the listener, so
                    // the new total shows up during the run.
                    if (!BaseMediaInfo.containsInfo(mediaInfo, uploadList)) {
                        uploadList.add(mediaInfo);
                        changed = true;
                        DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] uploadList new media add:" + mediaInfo);
                    } else {
                        DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] uploadList new media alread exist:" + mediaInfo);
                    }
                }
            }
        }

        DebugLog.debug(TAG, "[interruptCloudMediaUpLoad] end");
    }

    @Override
    public int getFailedCount()
    {
        return 1;
    }

    @Override
    public int getPendingCount()
    {
        return 1;
    }

    @Override
    public BRInfo getBackupInfo()
    {
        return createRunInfo(getUploadTotal(), getFailedCount());
    }

    public BRInfo createRunInfo(long total, int failed)
    {
        return new BRInfo(total, failed);
    }

    public long getUploadTotal()
    {
        return 1;
    }

    @Override
    public BRInfo getRestoreInfo()
    {
        return createRunInfo(getDownloadTotal(), getPendingCount());
    }

    public long getDownloadTotal()
    {
        return 1;
    }

    @Override
    public BRInfo getCountInfo()
    {
        return null;
    }

    @Override
    public BRInfo getSizeInfo()
    {
        return null;
    }

    /**
     * Marks the job stopped in the base class, then cancels live transfers on a separate thread.
     * That thread waits for each task-list lock in turn, which may be held by a coordinator or a
     * finishing worker.
     */
    @Override
    public void requestStop()
    {
        DebugLog.debug(TAG, "stopProcess");
        super.requestStop();
        DebugLog.debug(TAG, "stopProcess backupCloudRunInfoList:"
                + uploadTasks.size()
                + ", restoreCloudRunInfoList:" + downloadTasks.size());

        // 実行中のすべての転送をキャンセルする
        if (!uploadTasks.isEmpty() || !downloadTasks.isEmpty()) {
            new Thread()
            {
                @Override public void run()
                {
                    // Set before any cancelling, so the coordinator loops stop handing out items
                    // even while the cancels are still running.
                    canceled = true;
                    synchronized (uploadTasks) {
                        for (UploadTask task : uploadTasks) {
                            final BackupUploadRequest uploadRequest = task.uploadRequest;
                            task.uploadRequest = null;
                            DebugLog.debug(TAG, "stopProcess cancel:" + uploadRequest);
                            if (uploadRequest != null) {
                                uploadRequest.cancel();
                            }
                        }
                        // Clearing the list lets the coordinator's waiting loop end without
                        // waiting for each worker to remove its own task.
                        uploadTasks.clear();
                    }
                    synchronized (downloadTasks) {
                        for (DownloadTask task : downloadTasks) {
                            final BackupDownloadSynchronousRequest downloadRequest =
                                    task.downloadRequest;
                            task.downloadRequest = null;
                            DebugLog.debug(TAG, "stopProcess cancel:" + downloadRequest);
                            if (downloadRequest != null) {
                                downloadRequest.cancel();
                            }
                        }
                        downloadTasks.clear();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs the status request on its own thread and waits at most one minute. A timeout, an
     * interrupt or a thrown request error becomes ApiException; an unsuccessful response returns
     * -1.
     */
    private long fetchCloudRemain() throws ApiException
    {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicLong atomicLong = new AtomicLong(-1);
        final AtomicBoolean b = new AtomicBoolean(false);

        final Thread thread = new Thread(() -> fetchRemainingBytes(atomicLong, b, countDownLatch));
        thread.start();

        try {
            if (!countDownLatch.await(1, TimeUnit.MINUTES)) {
                DebugLog.warnMessage("timeout");
                throw new ApiException();
            }
        } catch (InterruptedException e) {
            DebugLog.warnException(e);
            throw new ApiException();
        }

        if (b.get()) {
            throw new ApiException();
        }
        DebugLog.trace("Cloud remain=" + atomicLong.get());
        return atomicLong.get();
    }

    /**
     * Coordinator for downloads, built like runUploadList. It checks preconditions, starts up to
     * maxDownloadTasks CloudBrowseDownloadTask threads over downloadMediaIds, waits for them and
     * maps the first stored download error to a job result.
     */
    public void runDownloadList(Object object)
    {
        DebugLog.debug(TAG, "[downLoadCloudMedia] start");

        if (StringUtils.isEmpty(authToken)) {
            throw new IllegalStateException("[downLoadCloudMedia] auToken null");
        }

        statusListener.onMessage(getTitleForType(R.string.NOTI_TITLE_BACKUP_CLOUD_MEDIA, ModuleType.CLOUD_MEDIA));

        // Unlike the upload run, a stop or error state already set returns here without touching
        // progress.
        if (isStopRequested() || isErrorState()) {
            return;
        }
        if (downloadMediaIds == null || downloadMediaIds.isEmpty()) {
            DebugLog.debug(TAG, "[downLoadCloudMedia] downloadList empty.");
            notifyProgress(getProcessType(), 0, 0, 0);
            return;
        }

        DebugLog.debug(TAG, "[downLoadCloudMedia] mMediaIds.size = "
                + String.valueOf(downloadMediaIds.size()));

        changed = true;
        notifyProgress(getProcessType(), downloadMediaIds.size(), 0, 0);

        final MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
        // Downloads go into a DCIM backup directory. If it cannot be created, the run reports
        // BU-06 before any download starts.
        final File downloadDir = BackupTaskBase.createBackupFile(
                BackupTaskBase.DirectoryType.DCIM);

        DebugLog.debug(TAG, "[downLoadCloudMedia] downloadDir: " + downloadDir);
        if (downloadDir == null) {
            onResult("BU-06", 0);
            notifyProgress(getProcessType(), 0, 0, 0);
            return;
        }

        final AtomicReference<BackupDownloadSynchronousRequest.BackupDownloadException> downloadError = new AtomicReference<>(null);
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // One checker is shared by all download threads of this run and removed by name at the
        // end.
        final TalriNoApiDownloadRequest.FileNameChecker fileNameChecker =
                new TalriNoApiDownloadRequest.FileNameChecker(context, processName);

        downloadTasks.clear();
        int i = 0;
        try {
            if (NetworkUtils.isWifiConnected(WelsavioBaseApplication.getAppContext())) {
                registerNetworkChangeReceiver();
            }

            final WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
            final int socketTimeout = pref.getSocketTimeout();

            while (true) {
                // Any stored download error stops new items; workers already running finish or are
                // cancelled by requestStop.
                if (isStopRequested() || isErrorState() || downloadError.get() != null) {
                    DebugLog.debug(TAG, "[downLoadCloudMedia] request stop.");
                    break;
                } else if (canceled) {
                    DebugLog.debug(TAG, "[downLoadCloudMedia] canceled");
                    break;
                } else if (DeviceAvailability.isAvailable(context)) {
                    onResult("BU-03", 0);
                    break;
                }

                // Same 200 ms busy-wait as the upload loop, since there is no signal when a
                // download slot frees up.
                if (downloadTasks.size() >= maxDownloadTasks) {
                    try {
                        Thread.sleep(200);
                    } catch (Throwable ignored) {
                    }
                    continue;
                }

                final CloudBrowseMedia media;
                synchronized (LOCK) {
                    DebugLog.trace("new Thread media " + i + "/" + downloadMediaIds.size());
                    if (downloadMediaIds.size() <= i) {
                        break;
                    }
                    media = (CloudBrowseMedia) downloadMediaIds.get(i);
                    i++;
                }

                final DownloadTask task = new DownloadTask(media);
                // The stop check and the add share requestStop's lock, so no task is added after
                // cancellation has cleared the list.
                synchronized (downloadTasks) {
                    if (isStopRequested()) {
                        break;
                    }
                    downloadTasks.add(task);
                    DebugLog.trace("run count=" + downloadTasks.size());
                }

                new Thread(new CloudBrowseDownloadTask(this, media, socketTimeout, downloadDir,
                        fileNameChecker, task, mediaStoreManager, downloadError)).start();
            }
        } finally {
            unregisterNetworkChangeReceiver();
        }

        // Polls until workers, or requestStop's clearing, empty downloadTasks.
        while (!downloadTasks.isEmpty()) {
            DebugLog.debug(TAG, "Waiting for the end of running media. count=" + downloadTasks.size());
            try {
                Thread.sleep(200);
            } catch (Throwable ignored) {
            }
        }
        final BackupDownloadSynchronousRequest.BackupDownloadException ex = downloadError.get();
        // Error type 3 reports BU-02 and every other stored type reports BU-06. Nothing is
        // reported after a stop request.
        if (!isStopRequested() && ex != null) {
            if (ex.getType() == 3) {
                onResult("BU-02", 0);
            } else {
                onResult("BU-06", 0);
            }
        }
        if (downloadTasks.isEmpty()) {
            DebugLog.trace("No media running.");
        } else {
            DebugLog.trace("Error stop: media running count=" + downloadTasks.size());
        }

        // Items never started each count as one failure. For example, with 10 items and a stop
        // after 6 were handed out, 4 failures are recorded here.
        for (int i1 = i; i1 < downloadMediaIds.size(); i1++) {
            recordResult(false);
        }

        // Removes the file-name checker registered for this process name, even when the run ended
        // through a stop or an error.
        TalriNoApiDownloadRequest.FileNameChecker.removeChecker(context, processName);
    }

    /**
     * Per-media-type tally for one upload run. count and totalBytes are set from the full list
     * before uploads start, while successes, failures and successful bytes grow as items finish.
     */
    private static class TransferStats
    {

        private int count = 0;
        private int successCount = 0;
        private int failCount = 0;
        private long totalBytes = 0;
        private long successBytes = 0;

        public TransferStats()
        {
        }

        /**
         * The flag means success: successes add their bytes and failures only increase the fail
         * count, so successBytes never counts failed items.
         */
        public void addResult(boolean requestNotify, long bytes)
        {
            if (requestNotify) {
                ++successCount;
                successBytes += bytes;
            } else {
                ++failCount;
            }
        }

        public int getFailCount()
        {
            return failCount;
        }

        public int getSuccessCount()
        {
            return successCount;
        }

        public long getSuccessBytes()
        {
            return successBytes;
        }

        public int getCount()
        {
            return this.count;
        }

        /**
         * Used only while building the up-front totals; results never change count.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public long getTotalBytes()
        {
            return this.totalBytes;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }


    }
}
