/*
 * Backs up local videos to a cloud store and restores them from it, giving each file its own
 * worker thread while the calling thread admits work and waits. backupToCloud, or
 * uploadShareMediaList for a supplied share list, first fetches the remaining cloud quota, then
 * starts up to maxUploadTasks workers that each call uploadMediaFile. restoreFromCloud pages the
 * cloud listing through createDownloadMediaList and addDownloadList, then starts up to
 * maxDownloadTasks downloadMediaTask workers that register each file through updateMediaStore. The
 * uploadTasks and downloadTasks lists are the shared state: the admitting loop adds a task under
 * the list's lock, each worker removes its own task, and the caller polls every 200 ms until the
 * list is empty. requestStop cancels the requests held in each task and the current search
 * request, then clears both lists so those waits end.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.SingletonListHelper;
import app.backup.modules.SingleItemListHelper;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;

import app.backup2.MediaBackupListener;
import app.backup2.MediaScanListener;

import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import api.ApiException;
import errors.BackupException2;
import errors.NoSpaceException;

import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.MediaHashHelper;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.DeviceAvailability;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse.Response.Media;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.db.ProcessResultDao;
import com.lanretix.android.welsavio.preferences.BackupStatus.BackupType;
import com.lanretix.android.welsavio.preferences.BackupStatus.ErrorType;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.BaseMediaInfo;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.provider.MediaType;
import com.lanretix.android.welsavio.provider.UploadState;
import com.lanretix.android.welsavio.services.ScanRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class VideoBackupModule extends BaseVideoModule
		implements ModuleListener {
    private static final String LOG_TAG = "t";

    /**
     * Pairs one local video with the upload request running for it; the request is set while the
     * upload runs and nulled afterwards, so requestStop can cancel only what is in flight.
     */
    static class UploadTask {
        BackupUploadRequest request = null;

        private final MediaInfo mediaInfo;

        UploadTask(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

	    /**
	     * Static accessor for the private mediaInfo, used by uploadMediaFile to read the item that
	     * the task wraps.
	     */
	    static MediaInfo getMediaInfo(UploadTask uploadTask) {
		    return uploadTask.mediaInfo;
	    }
    }

    /**
     * Pairs one cloud media entry with its download request; downloadMediaTask sets the request
     * and clears it in its finally block, so requestStop cancels only what is in flight.
     */
    static class DownloadTask {
        BackupDownloadSynchronousRequest request = null;

        private final Media media;

        DownloadTask(Media media) {
            this.media = media;
        }
    }

    private final ZipBackupModule taskHelper = new ZipBackupModule(context, this);

    /**
     * Concurrency caps read once from preferences at construction; the admission loops sleep and
     * retry while the running list is at or above the cap.
     */
    private final int maxDownloadTasks;
    private final int maxUploadTasks;

    /**
     * Running download tasks; the list doubles as its own lock for every add, remove and clear,
     * and restoreFromCloud treats an empty list as "all workers finished".
     */
    private final ArrayList<DownloadTask> downloadTasks = new ArrayList<>();
    private final Object taskLock = new Object();
    /**
     * Running upload tasks, shared with the same locking and emptiness rules as downloadTasks by
     * backupToCloud, uploadShareMediaList and requestStop.
     */
    private final ArrayList<UploadTask> uploadTasks = new ArrayList<>();

    /**
     * The search request currently in flight, published by searchMediaPage and searchMediaByHash
     * and nulled in their finally blocks so requestStop can cancel it.
     */
    private BackupMediaSearchSynchronousRequest mediaSearchRequest;

    private CloudBackupPrefs backupStatusStore = null;

    /**
     * Token passed to every cloud request; backupToCloud and restoreFromCloud throw
     * IllegalStateException when it is blank, and setPath can replace it.
     */
    private String auToken;

    private AbstractDevice callback;

    private BRInfo brInfo;

    /**
     * When true, updateMediaHashStatus resets local items whose cloud copy is trashed or deleted
     * to NOT_UPLOAD, and getSizeInfo's first count passes the flag through.
     */
    private boolean includeTrash;

    /**
     * Set from the last page's getMediaResult in createDownloadMediaList, reset to 0 on any
     * listing failure, and only logged by applyInfo.
     */
    private int cloudRestoreableCount = 0;

    /**
     * Takes the token from request.getLabel(), the callback from getConfig(), the info from
     * getInfo() and the trash flag from isSilent(); only this constructor sets them, so the other
     * two leave the token null until setPath is called.
     */
    public VideoBackupModule(Context context, MediaScanListener listener, ScanRequest request) {
        super(context, listener, request);
        this.auToken = request.getLabel();
        this.callback = request.getConfig();
        this.brInfo = request.getInfo();
        this.includeTrash = request.isSilent();
        this.backupStatusStore = CloudBackupPrefs.getInstance(context);
        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = pref.getMaxThreadDownload();
        this.maxUploadTasks = pref.getMaxThreadUpload();
        DebugLog.debug("Max tasks: download=" + this.maxDownloadTasks
                + " upload=" + this.maxUploadTasks);
    }

    public VideoBackupModule(Context context, ProcessHost.ProcessMode mode) {
        super(context, mode);
        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = pref.getMaxThreadDownload();
        this.maxUploadTasks = pref.getMaxThreadUpload();
        DebugLog.debug("Max tasks: download=" + this.maxDownloadTasks
                + " upload=" + this.maxUploadTasks);
    }

    public VideoBackupModule(Context context) {
	    super(context);
        WelsavioPreferences pref = WelsavioPreferences.getInstance(context);
        this.maxDownloadTasks = pref.getMaxThreadDownload();
        this.maxUploadTasks = pref.getMaxThreadUpload();
        DebugLog.debug("Max tasks: download=" + this.maxDownloadTasks
                + " upload=" + this.maxUploadTasks);
    }

	/**
	 * Reports whether the store's local video cursor has at least one row, closing the cursor in
	 * every case; a null cursor throws BackupException2, which getSizeInfo maps to
	 * STATE_DATA_CONFORM_ERROR.
	 */
	public boolean hasLocalVideos() throws BackupException2 {
		MediaStoreManager msManager = MediaStoreManager.getInstance();

		Cursor cursor = msManager.getLocalStoredMedia(MediaType.VIDEO);
		if (cursor == null) {
			throw new BackupException2("S00996");
		}

		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Runs on the calling thread and returns only after every admitted upload worker has removed
	 * itself, so the caller can read the final counts once it returns.
	 */
	public void backupToCloud() {
		statusListener.onMessage(getTitle(BackupTarget.VIDEO
				.getName()));

		// Per-file size cap; a larger file is recorded as SIZE_OVER_ERROR and never uploaded,
		// without touching the quota estimate.
		long mediaSizeSpecLimit = WelsavioPreferences.getInstance(context)
				.getUploadVideoLimitSpecSize();
		// A VideoBRInfo carrying a share list short-circuits to uploadShareMediaList and returns
		// before the token check and the media store list are used.
		if (brInfo instanceof VideoBRInfo
				&& ((VideoBRInfo) brInfo).getShareVideoList() != null) {
			DebugLog.info(LOG_TAG, "[backupCloud] Has share video list");
			notifyProgress(getModuleType(), brInfo.getCount(), brInfo.getSize(), brInfo.getSize());
			uploadShareMediaList(((VideoBRInfo) brInfo).getShareVideoList(), mediaSizeSpecLimit);
			return;
		}

		if (StringUtils.isBlank(auToken)) {
			throw new IllegalStateException("auToken null");
		}

		notifyProgress(getModuleType(), brInfo.getCount(), brInfo.getSize(), brInfo.getSize());

		MediaStoreManager msManager = MediaStoreManager.getInstance();
		List<MediaInfo> uploadMediaList = msManager.createUploadMediaList(
				getMode(), MediaType.VIDEO, false);

		if (msManager.hasFileLimitOver(MediaType.VIDEO)) {
			AnalyticsTracker.trackEvent("【Imp】ファイル容量超過",
					"【動画】", null);
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// The quota is fetched only when there is something to upload; for an empty list it stays
		// -1, but the loop below never runs. A failed fetch logs and returns before any upload
		// starts.
		long cloudRemain = -1;
		if (!uploadMediaList.isEmpty()) {
			try {
				cloudRemain = getCloudRemain();
			} catch (Throwable e) {
				DebugLog.logError(e);
				showErrorMessage("ユーザステータス取得不可");
				return;
			}
		}

		// totalMediaSize accumulates progress from all workers; noSpaceError holds the first
		// NoSpaceException a worker sees and makes the loop stop admitting new uploads.
		AtomicLong totalMediaSize = new AtomicLong(0);
		AtomicReference<NoSpaceException> noSpaceError = new AtomicReference<>(
				null);
		// Drops tasks left from an earlier run so the cap check and the wait loop count only this
		// run's workers.
		uploadTasks.clear();
		DebugLog.debug("Media count=" + uploadMediaList.size());
		int index = 0;
		for (; index < uploadMediaList.size(); index++) {
			// backup stop request
			boolean stopRequested = isStopRequested();
			// Stop, abort or a server no-space error ends admission; only a user stop emits the
			// analytics message, and items from index onward are failed after the wait.
			if (stopRequested || isAborted() || noSpaceError.get() != null) {
				DebugLog.info(LOG_TAG, "[backupCloud] request stop.");
				if (stopRequested) {
					showErrorMessage("ユーザによる中止");
				}
				break;
			}

			// When DeviceAvailability.isAvailable returns true, the run records BU-03 and stops
			// admitting; uploads already running keep going and are waited for below.
			if (DeviceAvailability.isAvailable(context)) {
				onResult("BU-03", 0);
				showErrorMessage("ローバッテリー");
				break;
			}
			// Throttle: index-- followed by continue makes the loop's index++ retry the same item
			// after 200 ms. With a cap of 3 and three workers running, item 3 waits until one
			// worker removes itself.
			if (uploadTasks.size() >= this.maxUploadTasks) {
				try {
					Thread.sleep(200);
				} catch (Throwable e) {

				}
				index--;
				continue;
			}
			DebugLog.notice("Cloud remain=" + cloudRemain);
			// The quota is a local estimate reduced by each admitted file, and only values <= 0
			// stop the loop. With 1000 remaining and files of 600 bytes, the first file leaves
			// 400, the second is still admitted and leaves -200, and the third hits BU-01.
			if (cloudRemain <= 0) {
				onResult("BU-01", 0);
				showErrorMessage("アップロード前サーバ空き容量不足");
				break;
			}
			DebugLog.debug("new Thread media " + index + "/"
					+ uploadMediaList.size());
			MediaInfo mediaInfo = uploadMediaList.get(index);
			boolean onlineStatus = NetworkUtils.isOnline(context);
			// Doze is checked only on API 23 and above; an upload starts when online and either
			// not in idle mode or exempt from battery optimizations.
			boolean deviceIdleMode = StorageUtils.API_AT_LEAST_23
					&& pm.isDeviceIdleMode();
			if (onlineStatus && (!deviceIdleMode
					|| PermissionGroupResolver.isIgnoringBatteryOptimizations(context))) {
				if (mediaSizeSpecLimit < mediaInfo.getSize()) {
					recordResult(false);
					saveUploadError(mediaInfo,
							ErrorType.SIZE_OVER_ERROR);
					showErrorMessage("ファイルサイズ上限超えサイズ超過");
				} else {
					UploadTask uploadTask = new UploadTask(mediaInfo);
					// Re-checks the stop flag under the same lock that requestStop holds while
					// clearing, so once a stop is requested no new task is added after the clear.
					synchronized (uploadTasks) {
						if (isStopRequested()) {
							// Advancing index before break excludes this item from the failure
							// marking in the tail loop below.
							index++;
							break;
						}
						uploadTasks.add(uploadTask);
						DebugLog.debug("run count=" + uploadTasks.size());
					}
					DebugLog.debug("media size=" + mediaInfo.getSize());
					// Deducted when the upload starts, not when it finishes, so concurrent uploads
					// cannot overrun the estimate checked above.
					cloudRemain -= mediaInfo.getSize();

					new Thread(() -> uploadMediaInTask(mediaInfo, totalMediaSize,
							msManager, uploadTask, noSpaceError)).start();
				}
			} else {
				// An item skipped for network or idle reasons is marked failed, and its size is
				// still added to progress so the total can reach the full size.
				markUploadFailed(mediaInfo);
				recordResult(false);
				setTotalSize(totalMediaSize.addAndGet(mediaInfo.getSize()));
				if (!onlineStatus) {
					showErrorMessage("オフライン");
				}
				if (deviceIdleMode) {
					showErrorMessage("システムIdle");
				}
			}
		}

		// Ends when every worker has removed its task, or when requestStop clears the list; there
		// is no timeout.
		while (!uploadTasks.isEmpty()) {
			DebugLog.info(LOG_TAG, "Waiting for the end of running media. count="
					+ uploadTasks.size());
			try {
				Thread.sleep(200);
			} catch (Throwable t) {
				// Continue running
			}
		}

		// The no-space result is reported once, after all workers have ended, and not when the
		// user stopped the run.
		NoSpaceException noSpaceEx = noSpaceError.get();
		if (!isStopRequested() && noSpaceEx != null) {
			onResult("BU-01", 0);
		}

		if (uploadTasks.isEmpty()) {
			DebugLog.debug("No media running.");
		} else {
			DebugLog.debug("Error stop: media running count="
					+ uploadTasks.size());
		}

		// Items never admitted because of a break are each recorded as a failure with
		// UNEXPECTED_MEDIA_ERROR.
		for (; index < uploadMediaList.size(); index++) {
			MediaInfo mediaInfo = uploadMediaList.get(index);
			markUploadFailed(mediaInfo);
			recordResult(false);
		}

		// The last completed time is recorded only when the upload list size equals
		// getPendingCount().
		if (uploadMediaList.size() == getPendingCount()) {
			CloudPreferences prefs = CloudPreferences.create(context);
			prefs.setLastCompletedTime(ModuleType.VIDEO, System.currentTimeMillis());
		}

		// In auto mode the per-error-type counts for this process are sent to analytics.
		if (isAutoMode()) {
			showErrorCounts();
		}
	}

	/**
	 * Sets the base stop flag first, so the admission loops' locked checks see it, then cancels
	 * in-flight work on a separate thread so the caller does not block on the list locks.
	 */
	@Override
	public void requestStop() {
		DebugLog.info(LOG_TAG, "stopProcess");
		super.requestStop();
		if (!uploadTasks.isEmpty() || !downloadTasks.isEmpty()
				|| mediaSearchRequest != null) {
			new Thread() {
				@Override
				public void run() {
					// Each request is detached from its task before cancel, and the list is
					// cleared so the waiting loops exit; a worker's later remove then finds
					// nothing to remove.
					synchronized (uploadTasks) {
						for (UploadTask task : uploadTasks) {
							TalriNoApiUploadRequest request = task.request;
							task.request = null;
							if (request != null) {
								request.cancel();
							}
						}
						uploadTasks.clear();
					}

					synchronized (downloadTasks) {
						for (DownloadTask task : downloadTasks) {
							TalriNoApiDownloadRequest request = task.request;
							task.request = null;
							if (request != null) {
								request.cancel();
							}
						}
						downloadTasks.clear();
					}

					// Read into a local because searchMediaPage and searchMediaByHash null the
					// field in their finally blocks on another thread.
					BackupMediaSearchSynchronousRequest searchRequest = mediaSearchRequest;
					if (searchRequest != null) {
						searchRequest.cancel();
					}
				}
			}.start();
		}
	}

    /**
     * Runs on the calling thread and returns after all download workers end; a blank token throws
     * IllegalStateException before any work starts.
     */
    public void restoreFromCloud() {
        if (StringUtils.isBlank(auToken)) {
            throw new IllegalStateException("[restoreCloud] auToken null");
        }

        statusListener.onMessage(getTitleForType(BackupTarget.VIDEO.getName(), BackupTarget.VIDEO.toModuleType()));

        long restoreMediaSize = 0L;
        ArrayList<Media> downloadList = new ArrayList<>();
        ArrayList<Media> cloudMediaList = new ArrayList<>();
        // When listing fails, the ApiException is logged and passed on to the caller.
        try {
            restoreMediaSize = createDownloadMediaList(downloadList, cloudMediaList);
        } catch (ApiException e) {
            DebugLog.error(LOG_TAG, "[restoreCloud]", e);
            throw e;
        }

        // A stop during listing returns without reporting progress or starting any download.
        if (isStopRequested() || isAborted()) {
            return;
        }

        // Nothing to download, either because the cloud is empty or because every cloud item
        // matched a local hash, so progress is reported as zero.
        if (downloadList.isEmpty()) {
            DebugLog.info(LOG_TAG, "[restoreCloud] downloadList empty.");
            notifyProgress(getModuleType(), 0, 0, 0);
            return;
        }
        DebugLog.info(LOG_TAG, "[restoreCloud] 総ダウンロード件数 = " + downloadList.size() + ", length=" + restoreMediaSize);
        notifyProgress(getModuleType(), downloadList.size(), restoreMediaSize, restoreMediaSize);

        AtomicLong totalMediaSize = new AtomicLong(0);
        MediaStoreManager msManager = MediaStoreManager.getInstance();
        // All downloads land in the directory that BackupTaskBase creates for
        // DirectoryType.MOVIES.
        File baseDir = BackupTaskBase.createBackupFile(BackupTaskBase.DirectoryType.MOVIES);
        DebugLog.info(LOG_TAG, "[restoreCloud] ダウンロードディレクトリ = " + baseDir.getAbsolutePath());

        AtomicReference<BackupDownloadSynchronousRequest.BackupDownloadException> downloadError = new AtomicReference<>(
                null);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        int socketTimeout = WelsavioPreferences.getInstance(context)
                .getSocketTimeout();

        // One checker is shared by all download threads of this process name and is removed once
        // the waits and tail are done.
        TalriNoApiDownloadRequest.FileNameChecker fileNameChecker =
                new TalriNoApiDownloadRequest.FileNameChecker(context, processName);

        downloadTasks.clear();
        int index = 0;
        for (; index < downloadList.size(); index++) {
            // backup stop request
            if (isStopRequested() || isAborted() || downloadError.get() != null) {
                DebugLog.info(LOG_TAG, "[restoreCloud] request stop.");
                break;
            }

            if (DeviceAvailability.isAvailable(context)) {
                onResult("BU-03", 0);
                break;
            }

            // Same throttle as the upload loop: sleep 200 ms and retry the same index while
            // downloadTasks is at the cap.
            if (downloadTasks.size() >= this.maxDownloadTasks) {
                try {
                    Thread.sleep(200);
                } catch (Throwable t) {

                }
                index--;
                continue;
            }
            DebugLog.debug("new Thread media " + index + "/" + downloadList.size());
            Media media = downloadList.get(index);
            boolean onlineStatus = NetworkUtils.isOnline(context);
            boolean deviceIdleMode = StorageUtils.API_AT_LEAST_23
                    && pm.isDeviceIdleMode();
            // Offline, or in idle mode without a battery-optimization exemption: the item counts
            // as failed and its cloud byte size is still added to progress.
            if (!onlineStatus || (deviceIdleMode
                    && !PermissionGroupResolver.isIgnoringBatteryOptimizations(context))) {
                recordResult(false);
                setTotalSize(totalMediaSize.addAndGet(media.getMediaBytes()));
            } else {
                DownloadTask task = new DownloadTask(media);
                // Admission under the list lock with a stop re-check, matching requestStop's
                // clear; index++ keeps this item out of the tail loop.
                synchronized (downloadTasks) {
                    if (isStopRequested()) {
                        index++;
                        break;
                    }
                    downloadTasks.add(task);
                    DebugLog.debug("run count=" + downloadTasks.size());
                }

                new Thread(() -> downloadMediaTask(media, socketTimeout, baseDir,
                        fileNameChecker, task, msManager, downloadError, totalMediaSize)).start();
            }
        }

        // Workers remove their tasks in a finally block, so this ends once all have finished or
        // requestStop clears the list.
        while (!downloadTasks.isEmpty()) {
            DebugLog.info(LOG_TAG, "Waiting for the end of running media. count=" + downloadTasks.size());
            try {
                Thread.sleep(200);
            } catch (Throwable t) {
                // Continue running
            }
        }

        // Error type 3 maps to BU-02 and a free-space notice, and any other recorded type to BU-06
        // and a temporary-file notice; nothing is reported after a user stop.
        TalriNoApiDownloadRequest.TalriNoDownloadException e = downloadError.get();
        if (!isStopRequested() && e != null) {
            if (e.getType() == 3) {
                onResult("BU-02", 0);
                sendFreeSpaceError(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);
            } else {
                onResult("BU-06", 0);
                sendTemporaryFileError(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);
            }
        }

        if (downloadTasks.isEmpty()) {
            DebugLog.debug("No media running.");
        } else {
            DebugLog.debug("Error stop: media running count="
                    + downloadTasks.size());
        }

        // Cloud items never started count only as failures; no local upload state exists to update
        // for them.
        for (; index < downloadList.size(); index++) {
            recordResult(false);
        }

        TalriNoApiDownloadRequest.FileNameChecker.removeChecker(context, processName);
    }

	/**
	 * Queries the cloud for up to one page of hashes and sets local upload states from the
	 * matches; HTTP failures and unsuccessful responses become ApiException, which getSizeInfo
	 * does not catch.
	 */
	private void updateMediaHashStatus(List<MediaInfo> mediaList, List<String> mediaHasList,
										boolean includeTrush) {
		BackupMediaSearchResponse response;
		try {
			response = searchMediaByHash(mediaHasList);
		} catch (HttpRequestException e) {
			throw new ApiException();
		}

		// A null response, for example after a cancel, leaves all local states unchanged.
		if (response == null) {
			return;
		}

		if (!response.isSuccess()) {
			DebugLog.warn(LOG_TAG, "[updateImageMediaHash] request failed.");
			if (DebugLog.isLoggable()) {
				DebugLog.warn(LOG_TAG, "[updateImageMediaHash] code=" + response.code
						+ " message=" + response.message);
			}
			throw new ApiException(response);
		}

		List<Media> responseList = response.getResponse().getMediaList();
		HashSet<MediaInfo> dbCompleteUpdateList = new HashSet<>();
		HashSet<MediaInfo> deleteUpdateList = new HashSet<>();
		// Each cloud entry maps to the first local item with the same hash; the sets collapse
		// repeated matches, so each local item is updated at most once per state.
		for (Media m : responseList) {
			String mediaHash = m.getMediaHash();
			for (MediaInfo mediaInfo : mediaList) {
				if (mediaHash.equals(mediaInfo.getHash())) {
					// With the trash flag on, a local item whose cloud copy is trashed or deleted
					// is reset to NOT_UPLOAD; every other match is marked COMPLETE.
					if (includeTrush && (m.isMediaTrash() || m.isMediaDelete())) {
						deleteUpdateList.add(mediaInfo);
					} else {
						dbCompleteUpdateList.add(mediaInfo);
					}
					break;
				}
			}
		}

		DebugLog.info(LOG_TAG, "[updateImageMediaHash] dbCompleteUpdateList Count=" + dbCompleteUpdateList.size());
		DebugLog.info(LOG_TAG, "[updateImageMediaHash] deleteUpdateList Count=" + deleteUpdateList.size());

		MediaStoreManager storeManager = MediaStoreManager.getInstance();

		// Each batch update runs only when its set is non-empty.
		if (!deleteUpdateList.isEmpty()) {
			DebugLog.info(LOG_TAG, "[updateImageMediaHash] updateUploadStatusToNOT_UPLOAD ret="
					+ storeManager.updateUploadStatusBatch(deleteUpdateList, UploadState.NOT_UPLOAD));
		}

		if (!dbCompleteUpdateList.isEmpty()) {
			DebugLog.info(LOG_TAG, "[updateImageMediaHash] updateUploadStatusToCOMPLETE ret="
					+ storeManager.updateUploadStatusBatch(dbCompleteUpdateList, UploadState.COMPLETE));
		}
	}

	/**
	 * Lists one page of video entries, 200 per page, with the trash and delete flags as given;
	 * callers number pages from 1.
	 */
	private BackupMediaSearchResponse searchMediaPage(int page, boolean getTrash, boolean getDelete)
		throws HttpRequestException {
		// The request is published in mediaSearchRequest before it runs so requestStop can cancel
		// it, and the finally block clears the field even when run throws.
		BackupMediaSearchSynchronousRequest request = mediaSearchRequest = new BackupMediaSearchSynchronousRequest(auToken,
				WelsavioPreferences.getInstance(context).getSocketTimeout())
				.setMediaType(SingletonListHelper.toList(FileTypes.VIDEO)).
					setPage(page).setPerPage(200).setGetTrash(getTrash).
					setGetDelete(getDelete);
		try {
			return request.run();
		} finally {
			mediaSearchRequest = null;
		}
	}

	/**
	 * Searches by an explicit hash list with the same per-page size of 200; syncUploadedStatus
	 * sends at most 200 hashes per call.
	 */
	private BackupMediaSearchResponse searchMediaByHash(List<String> hashList)
			throws HttpRequestException {
		BackupMediaSearchSynchronousRequest request = mediaSearchRequest = new BackupMediaSearchSynchronousRequest(auToken,
				WelsavioPreferences.getInstance(context).getSocketTimeout())
				.setMediaType(SingleItemListHelper.toList(FileTypes.VIDEO)).
					setPerPage(200).setMediaHash(hashList);
		try {
			return request.run();
		} finally {
			mediaSearchRequest = null;
		}
	}

	/**
	 * Worker body for backupToCloud: on success the sent size advances progress, a
	 * NoSpaceException is kept for the admitting loop, and any other throwable is recorded as a
	 * failed item.
	 */
	void uploadMediaInTask(MediaInfo mediaInfo,
								   AtomicLong totalMediaSize, MediaStoreManager msManager,
								   UploadTask uploadTask, AtomicReference<NoSpaceException> noSpaceError) {
		try {
			DebugLog.debug("start upload media=" + mediaInfo);

			long sentMediaSize = uploadMediaFile(msManager, uploadTask);
			setTotalSize(totalMediaSize.addAndGet(sentMediaSize));
		} catch (NoSpaceException e) {
			DebugLog.info(LOG_TAG, "[backupCloud] no space.");
			// Only the first no-space error is kept; later ones only log and emit analytics.
			if (noSpaceError.get() == null) {
				noSpaceError.set(e);
			}
			showErrorMessage("アップロード後サーバ空き容量不足");
		} catch (Throwable e) {
			DebugLog.logError(e);
			markUploadFailed(mediaInfo);
			recordResult(false);
		}

		// Runs after every path, because both catch blocks cover all throwables, and this removal
		// is what ends the caller's wait loop.
		synchronized (uploadTasks) {
			uploadTasks.remove(uploadTask);
			DebugLog.debug("run count=" + uploadTasks.size()
					+ "\n\tend upload media=" + mediaInfo);
		}
	}

	/**
	 * Share-list variant of uploadMediaInTask: a no-space error reports BU-01 at once from this
	 * worker instead of signalling the admitting loop, so admission continues.
	 */
	private void uploadShareMediaTask(MediaInfo mediaInfo,
									  AtomicLong totalMediaSize, MediaStoreManager msManager,
									  UploadTask uploadTask) {
		try {
			DebugLog.debug("start upload media=" + mediaInfo);
			long sentMediaSize = uploadMediaFile(msManager, uploadTask);
			setTotalSize(totalMediaSize.addAndGet(sentMediaSize));
		} catch (NoSpaceException e) {
			DebugLog.info(LOG_TAG, "[uploadShareMedia] no space.");
			onResult("BU-01", 0);
			showErrorMessage("アップロード後サーバ空き容量不足");
		} catch (Throwable e) {
			DebugLog.logError(e);
			markUploadFailed(mediaInfo);
			recordResult(false);
		}

		synchronized (uploadTasks) {
			uploadTasks.remove(uploadTask);
			DebugLog.debug("run count=" + uploadTasks.size()
					+ "\n\tend upload media=" + mediaInfo);
		}
	}

	/**
	 * Runs on its own thread for getCloudRemain and writes the remaining bytes into the shared
	 * AtomicLong.
	 */
	private void fetchCloudRemain(AtomicLong cloudRemain,
			AtomicBoolean fetchFailed, CountDownLatch countDownLatch) {
		try {
			int socketTimeout = WelsavioPreferences.getInstance(context)
					.getSocketTimeout();
			BackupStatusSynchronousRequest request = new BackupStatusSynchronousRequest(
					auToken, socketTimeout);
			BackupStatusResponse response = request.run();
			// An unsuccessful or empty response is only logged and fetchFailed stays false, so
			// getCloudRemain returns its initial -1 and the upload loop then stops at its quota
			// check with BU-01.
			if (response == null || !response.isSuccess()
					|| response.getResponse() == null) {
				DebugLog.notice("response=" + response
						+ (response == null ? ""
								: ("\n\t" + response.getResponse())));
			} else {
				cloudRemain.set(response.getResponse().getRemainingBytes());
				DebugLog.debug("remain=" + cloudRemain.get());
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
			fetchFailed.set(true);
		}
		// Counted down after the try/catch so the waiting caller is released on success, on a bad
		// response and on an exception alike.
		countDownLatch.countDown();
	}

	/**
	 * Worker body for restoreFromCloud: downloads one cloud video, ensures it has a hash, rejects
	 * local duplicates, then registers it with the media store; every exit records exactly one
	 * result.
	 */
	void downloadMediaTask(Media media, int socketTimeout,
								   File baseDir, TalriNoApiDownloadRequest.FileNameChecker fileNameChecker,
								   DownloadTask task,
								   MediaStoreManager msManager,
								   AtomicReference<BackupDownloadSynchronousRequest.BackupDownloadException> downloadError,
								   AtomicLong totalMediaSize) {
		String mediaId = media.getMediaId();
		String mediaName = media.getMediaName();
		DebugLog.debug("start download media id = " + mediaId + ", name = "
				+ mediaName + ", hash = " + media.getMediaHash());
		BackupDownloadSynchronousRequest request = (BackupDownloadSynchronousRequest) new BackupDownloadSynchronousRequest(
				auToken, socketTimeout).setType(FileTypes.VIDEO)
				.setMediaId(mediaId).setFilePath(baseDir.getAbsolutePath())
				.setFileName(mediaName).setFileNameChecker(fileNameChecker);

		// Published before run so requestStop can cancel the download; the finally block clears
		// it.
		task.request = request;
		try {
			BackupDownloadResponse response = request.run(context);
			// A null response is treated as a cancelled download and counted as a failure.
			if (response == null) {
				DebugLog.info(LOG_TAG, "[restoreCloud] cancel");
				recordResult(false);
				return;
			}

			if (!response.isSuccess() || response.getFile() == null) {
				DebugLog.warn(LOG_TAG, "[restoreCloud] download failed. message=" + response.message);
				recordResult(false);
				return;
			}

			DebugLog.info(LOG_TAG, "[restoreCloud] ダウンロード成功");

			BackupDownloadResponse.BackupFileInfo fileInfo = response.getFile();
			String hash = fileInfo.getHash();
			// When the server sends no hash, one is computed locally: from the file path before
			// API 29, from the request's content URI on 29 and later. If it is still blank, the
			// item fails and the downloaded file is not deleted.
			if (StringUtils.isBlank(hash)) {
				DebugLog.verbose(LOG_TAG, "[restoreCloud] ハッシュがないためアプリで生成する");
				if (!StorageUtils.API_AT_LEAST_29) {
					hash = msManager.createHashFromFile(fileInfo.getFilePath());
				} else {
					try {
						hash = msManager.createHashFromUri(request.getUri(), MediaType.VIDEO);
					} catch (Exception e) {
						DebugLog.exception(LOG_TAG, "[restoreCloud]", e);
					}
				}
				DebugLog.verbose(LOG_TAG, "[restoreCloud] 生成ハッシュ:" + hash);
				if (StringUtils.isBlank(hash)) {
					DebugLog.warn(LOG_TAG, "[restoreCloud] ハッシュ生成失敗");
					recordResult(false);
					return;
				}
			}

			// A local video with the same hash and name already exists, so the new copy is
			// deleted; the delete is logged only when it succeeds, and the item counts as a
			// failure either way.
			BaseMediaInfo dupMediaInfo = msManager.getLocalMediaInfoByName(hash, MediaType.VIDEO, fileInfo.getName());
			if (!dupMediaInfo.isEmpty()) {
				File f = new File(fileInfo.getFilePath());
				if (f.delete()) {
					DebugLog.info(LOG_TAG, "[restoreCloud] すでに内部DBに存在するメディアのため削除 " + fileInfo.getFilePath());
					DebugLog.info(LOG_TAG, "[restoreCloud] 重複した内部メディア情報 " + dupMediaInfo);
				}
				recordResult(false);
				return;
			}

			String path = fileInfo.getFilePath();
			DebugLog.info(LOG_TAG, "[restoreCloud] filePath " + path);
			boolean result;
			// Before API 29 the file is registered by path with the server's taken date; from API
			// 29 the base-class overload registers by content URI, and its exceptions count as a
			// failure.
			if (!StorageUtils.API_AT_LEAST_29) {
				result = updateMediaStore(path, hash, fileInfo.getName(), fileInfo.getTakenDate());
			} else {
				try {
					result = updateMediaStore(request.getUri(), hash, MediaType.VIDEO, fileInfo.getName());
				} catch (Exception e) {
					DebugLog.exception(LOG_TAG, "[restoreCloud]", e);
					result = false;
				}
			}
			if (result) {
				recordResult(true);
				// Restored bytes are added only on success, while progress in the finally block is
				// advanced for every item.
				addSize(fileInfo.getBytes());
				DebugLog.info(LOG_TAG, "[restoreCloud] 内部DBへの登録成功 "
						+ fileInfo.getFilePath());
			} else {
				DebugLog.trace(LOG_TAG, "[restoreCloud] 内部DBへの登録に失敗:id = "
						+ fileInfo.getId() + ", hash = "
						+ fileInfo.getHash());
				recordResult(false);
			}
		} catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
			DebugLog.error(LOG_TAG, "[restoreCloud] BackupUploadException", e);
			if (!isStopRequested()) {
				DebugLog.info(LOG_TAG, "BackupDownloadException TYPE : "
						+ e.getType());
				// Keeps the first exception whose type is anything but 4, and only when no stop
				// was requested; type 4 just counts as a failed item.
				if (downloadError.get() == null && (e.getType() == 3 || e.getType() != 4)) {
					downloadError.set(e);
				}
			}

			recordResult(false);
		} catch (Throwable e) {
			DebugLog.logError(e);
			recordResult(false);
		} finally {
			// Progress advances by the cloud-reported size whatever the outcome, and the task
			// leaves the running list so restoreFromCloud's wait can end.
			setTotalSize(totalMediaSize.addAndGet(media.getMediaBytes()));
			task.request = null;
			synchronized (downloadTasks) {
				downloadTasks.remove(task);
				DebugLog.debug("run count=" + downloadTasks.size()
						+ "\n\tend download media id = " + mediaId + ", name = "
						+ mediaName + ", hash = " + media.getMediaHash());
			}
		}
	}

	/**
	 * Uploads an explicit share list with the same admission rules as backupToCloud, but with no
	 * no-space signal; an empty list returns without any progress or quota call.
	 */
	private void uploadShareMediaList(List<MediaInfo> shareVideoList, long mediaSizeSpecLimit) {
		if (shareVideoList.isEmpty()) {
			return;
		}
		MediaStoreManager msManager = MediaStoreManager.getInstance();

		DebugLog.info(LOG_TAG, "[uploadShareMedia] upload Media list " + shareVideoList.size());

		// The quota fetch failing logs, emits analytics and returns before any upload; a -1 result
		// stops the loop at the quota check.
		long cloudRemain = -1;
		if (!shareVideoList.isEmpty()) {
			try {
				cloudRemain = getCloudRemain();
			} catch (Throwable e) {
				DebugLog.logError(e);
				showErrorMessage("ユーザステータス取得不可");
				return;
			}
		}
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		AtomicLong totalMediaSize = new AtomicLong(0);
		uploadTasks.clear();
		DebugLog.debug("Media count=" + shareVideoList.size());
		int index = 0;
		for (; index < shareVideoList.size(); index++) {
			// backup stop request
			boolean stopRequested = isStopRequested();
			if (stopRequested || isAborted()) {
				DebugLog.info(LOG_TAG, "[uploadShareMedia] request stop.");
				if (stopRequested) {
					showErrorMessage("ユーザによる中止");
				}
				break;
			}

			if (DeviceAvailability.isAvailable(context)) {
				onResult("BU-03", 0);
				showErrorMessage("ローバッテリー");
				break;
			}
			if (uploadTasks.size() >= this.maxUploadTasks) {
				try {
					Thread.sleep(200);
				} catch (Throwable e) {

				}
				index--;
				continue;
			}
			DebugLog.notice("Cloud remain=" + cloudRemain);
			if (cloudRemain <= 0) {
				onResult("BU-01", 0);
				showErrorMessage("アップロード前サーバ空き容量不足");
				break;
			}
			DebugLog.debug("new Thread media " + index + "/"
					+ shareVideoList.size());
			MediaInfo mediaInfo = shareVideoList.get(index);
			boolean onlineStatus = NetworkUtils.isOnline(context);
			boolean deviceIdleMode = StorageUtils.API_AT_LEAST_23
					&& powerManager.isDeviceIdleMode();
			if (onlineStatus && (!deviceIdleMode
					|| PermissionGroupResolver.isIgnoringBatteryOptimizations(context))) {
				if (mediaSizeSpecLimit < mediaInfo.getSize()) {
					recordResult(false);
					saveUploadError(mediaInfo, ErrorType.SIZE_OVER_ERROR);
					showErrorMessage("ファイルサイズ上限超えサイズ超過");
				} else {
					UploadTask uploadTask = new UploadTask(mediaInfo);
					synchronized (uploadTasks) {
						if (isStopRequested()) {
							index++;
							break;
						}
						uploadTasks.add(uploadTask);
						DebugLog.debug("run count=" + uploadTasks.size());
					}
					DebugLog.debug("media size=" + mediaInfo.getSize());
					cloudRemain -= mediaInfo.getSize();
					new Thread(() -> uploadShareMediaTask(mediaInfo, totalMediaSize,
							msManager, uploadTask)).start();
				}
			} else {
				recordResult(false);
				markUploadFailed(mediaInfo);
				setTotalSize(totalMediaSize.addAndGet(mediaInfo.getSize()));
				if (!onlineStatus) {
					showErrorMessage("オフライン");
				}
				if (deviceIdleMode) {
					showErrorMessage("システムIdle");
				}
			}
		}

		// Unlike backupToCloud, this wait also stops when DeviceAvailability.isAvailable turns
		// true, recording BU-03 while workers may still be running.
		while (!uploadTasks.isEmpty()) {
			DebugLog.info(LOG_TAG, "Waiting for the end of running media. count="
					+ uploadTasks.size());
			if (DeviceAvailability.isAvailable(context)) {
				onResult("BU-03", 0);
				break;
			}
			try {
				Thread.sleep(200);
			} catch (Throwable t) {
				// Continue running
			}
		}

		DebugLog.debug("No media running.");

		// Items not admitted are counted as failures and marked with UNEXPECTED_MEDIA_ERROR.
		for (; index < shareVideoList.size(); index++) {
			MediaInfo mediaInfo = shareVideoList.get(index);
			recordResult(false);
			markUploadFailed(mediaInfo);
		}
	}

    /**
     * Replaces the token for every later cloud request, including those built by running workers
     * after this call.
     */
    @Override
    public void setPath(String authToken) {
        this.auToken = authToken;
    }

    @Override
    public void setProgressListener(AbstractDevice callback) {
        this.callback = callback;
    }

    /**
     * Builds restore info by listing the cloud against local hashes; a null or zero-count input
     * yields an empty info with STATE_DATA_NONE, and a missing storage permission returns the
     * input unchanged.
     */
    @Override
    public BRInfo applyInfo(BRInfo brInfo) {
        DebugLog.info(LOG_TAG, "[getRestoreCloudInfo] brInfo:" + brInfo);
        if (brInfo == null || brInfo.getCount() == 0) {
            BRInfo info = createEmptyBRInfo();
            info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
            return info;
        }

        if (!checkStoragePermission(brInfo)) {
            return brInfo;
        }

        ArrayList<Media> downloadList = new ArrayList<>();
        ArrayList<Media> allCloudList = new ArrayList<>();

        // Makes network calls and can throw ApiException to the caller; the local upload states of
        // matched items are set to COMPLETE as a side effect.
        long restoreSize = createDownloadMediaList(downloadList, allCloudList);

        DebugLog.info(LOG_TAG, "[getRestoreCloudInfo] restoreCount = " + downloadList.size() + ", restoreSize = " + restoreSize);
        DebugLog.info(LOG_TAG, "[getRestoreCloudInfo] allCount = " + allCloudList.size());
        DebugLog.info(LOG_TAG, "[getRestoreCloudInfo] mCloudRestoreableCount = " + cloudRestoreableCount);

        BRInfo info = (VideoBRInfo) createBRInfo(restoreSize, downloadList.size());

		// A non-empty cloud with nothing left to download gives STATE_RESTORE_COMPLETED; an empty
		// cloud gives STATE_DATA_NONE.
		if (allCloudList.size() > 0) {
			if (info.getCount() == 0) {
				info.addState(BRInfo.BRInfoState.STATE_RESTORE_COMPLETED);
			}
		} else {
			info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
		}

		return info;
	}

	/**
	 * Fills downloadMediaList with the cloud videos whose hash is absent locally and
	 * cloudAllMediaList with every listed entry, returning the byte sum of the former across all
	 * pages.
	 */
	private long createDownloadMediaList(ArrayList<Media> downloadMediaList, ArrayList<Media> cloudAllMediaList) {
		DebugLog.verbose(LOG_TAG, "[createDownloadMediaList] start");

		MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();
		// Refreshes the local video table first so the cursor's hash column reflects current
		// files.
		mediaStoreManager.updateInternalMediaData(MediaType.VIDEO);

		Cursor localCursor = mediaStoreManager.getLocalStoredMedia(MediaType.VIDEO);
		// A null cursor returns 0 and leaves both lists untouched.
		if (localCursor == null) {
			return 0;
		}

		DebugLog.info(LOG_TAG, "[createDownloadMediaList] 内部DB件数 = " + String.valueOf(localCursor.getCount()));

		boolean cloudListEnd = false;
		int page = 0;
		long totalSize = 0;
		try {
			while (!cloudListEnd) {
				// A stop or abort returns 0 but keeps whatever pages were already added to both
				// lists.
				if (isStopRequested() || isAborted()) {
					DebugLog.info(LOG_TAG, "[createDownloadMediaList] cancel");
					return 0;
				}

				BackupMediaSearchResponse searchResponse;
				// Pre-incremented, so the first request asks for page 1.
				page++;
				try {
					searchResponse = searchMediaPage(page, false, false);
				} catch (HttpRequestException e) {
					// Any listing failure clears both lists and the restorable count before
					// throwing, so callers never see a partial result from a failed listing.
					DebugLog.error(LOG_TAG, "[createDownloadMediaList]", e);
					downloadMediaList.clear();
					cloudAllMediaList.clear();
					cloudRestoreableCount = 0;
					throw new ApiException();
				}
				if (searchResponse == null) {
					downloadMediaList.clear();
					cloudAllMediaList.clear();
					cloudRestoreableCount = 0;
					return 0;
				}
				if (searchResponse.isSuccess()) {
					DebugLog.info(LOG_TAG, "[createDownloadMediaList] 内部DBと突合を開始 ページ = " + String.valueOf(page));
					totalSize += addDownloadList(localCursor, downloadMediaList, cloudAllMediaList, searchResponse);
					cloudRestoreableCount = searchResponse.getResponse().getMediaResult();
					// The count is overwritten by each page, so it ends as the last page's value;
					// the loop ends when the server reports no next page.
					cloudListEnd = !searchResponse.getResponse().hasNextPage();
				} else {
					DebugLog.warn(LOG_TAG, "[createDownloadMediaList] BackupMediaSearchResponse"
							+ " code:" + searchResponse.code
							+ " message:" + searchResponse.message);
					downloadMediaList.clear();
					cloudAllMediaList.clear();
					cloudRestoreableCount = 0;
					throw new ApiException(searchResponse);
				}
			}
		} finally {
			localCursor.close();
		}

		DebugLog.info(LOG_TAG, "[createDownloadMediaList] 突合したダウンロード件数 = " + String.valueOf(downloadMediaList.size()));
		DebugLog.info(LOG_TAG, "[createDownloadMediaList] 預かり済み全件数 = " + String.valueOf(cloudAllMediaList.size()));

		return totalSize;
	}

	/**
	 * Compares one page of cloud entries with every local row, drops the cloud entries already
	 * stored locally, and returns the bytes of the remaining ones; the page's own list is mutated
	 * in place.
	 */
	private long addDownloadList(Cursor localCursor, ArrayList<Media> downloadMediaList, ArrayList<Media> cloudAllMediaList,
									   BackupMediaSearchResponse response) {
		long size = 0;
		// Rewinds so each page is compared against all local rows from the start.
		localCursor.moveToPosition(-1);
		List<Media> cloudMediaList = response.getResponse().getMediaList();
		if (cloudMediaList == null || cloudMediaList.isEmpty()) {
			DebugLog.info(LOG_TAG, "[addDownloadList] このページのメディア件数が空");
			return size;
		}

		// The full page is added to the all-media list before any entry is removed.
		if (cloudAllMediaList != null) {
			cloudAllMediaList.addAll(cloudMediaList);
		}

		DebugLog.info(LOG_TAG, "[addDownloadList] このページのメディア件数 = " + String.valueOf(cloudMediaList.size()));
		int col_hash = localCursor.getColumnIndexOrThrow("hash");
		int col_data = localCursor.getColumnIndexOrThrow("_data");
		MediaStoreManager mediaStoreManager = MediaStoreManager.getInstance();

		while (localCursor.moveToNext()) {
			if (isStopRequested() || isAborted()) {
				return 0;
			}

			// Once every cloud entry on this page has matched, the remaining local rows are not
			// scanned.
			if (cloudMediaList.isEmpty()) {
				break;
			}
			String hash = localCursor.getString(col_hash);
			String filePath = localCursor.getString(col_data);
			if (BackupTaskBase.DEBUG) {
				DebugLog.info(LOG_TAG, "[addDownloadList] local h:" + hash);
			}

			Iterator<Media> iterator = cloudMediaList.iterator();
			while (iterator.hasNext()) {
				if (isStopRequested() || isAborted()) {
					return 0;
				}

				Media media = iterator.next();
				String mediaHash = media.getMediaHash();
				// A cloud entry without a hash gets one derived from its name and byte size, which
				// is written back into the entry and used for matching.
				if (StringUtils.isBlank(mediaHash)) {
					DebugLog.info(LOG_TAG, "[addDownloadList] ハッシュがない画像 id = "
							+ media.getMediaId() + ", name = " + media.getMediaName());
					mediaHash = MediaHashHelper.getHashString(
							media.getMediaName(), media.getMediaBytes(), (String) null);
					media.setMediaHash(mediaHash);
				}
				// A match marks the local row COMPLETE and drops the cloud entry; the inner loop
				// continues, so repeated cloud entries with the same hash are all dropped.
				if (hash.equals(mediaHash)) {
					DebugLog.info(LOG_TAG, "[addDownloadList] すでに保存済みのメディアなので除外する id = " + media.getMediaId()
							+ ", name = " + media.getMediaName()
							+ ", hash = " + media.getMediaHash());
					DebugLog.info(LOG_TAG, "[addDownloadList] 実ファイルパス = " + filePath);
					DebugLog.info(LOG_TAG, "[addDownloadList] バックアップ済みに設定 ret = "
							+ mediaStoreManager.updateUploadStatus(MediaInfo.fromCursor(localCursor), UploadState.COMPLETE));
					iterator.remove();
				}
			}
		}

		// The survivors are the download targets. Example: a page with A, B and C of 10, 20 and 30
		// bytes, where B's hash is local, adds A and C and returns 40.
		downloadMediaList.addAll(cloudMediaList);

		DebugLog.info(LOG_TAG, "[addDownloadList] このページのダウンロード対象件数 = " + String.valueOf(cloudMediaList.size()));

		for (Media m : cloudMediaList) {
			size += m.getMediaBytes();
		}

		return size;
	}

	/**
	 * Counts pending uploads, then reconciles them with cloud hashes and recounts, recording a
	 * completion time when nothing remains to upload.
	 */
	@Override
	public BRInfo getSizeInfo() {
		VideoBRInfo brInfo = (VideoBRInfo) createEmptyBRInfo();

		if (!checkStoragePermission(brInfo)) {
			return brInfo;
		}

		MediaStoreManager msManager = MediaStoreManager.getInstance();
		msManager.updateInternalMediaData(MediaType.VIDEO);
		// The first count honours the trash flag; the recount after syncing passes false.
		msManager.getUploadMediaCount(getMode(), MediaType.VIDEO,
				brInfo, includeTrash);

		try {
			// No local video at all gives STATE_DATA_NONE; a null store cursor gives
			// STATE_DATA_CONFORM_ERROR.
			if (!hasLocalVideos()) {
				brInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
				return brInfo;
			}
		} catch (BackupException2 e) {
			brInfo.addState(BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR);
			return brInfo;
		}

		// Only with pending items is the cloud queried; if the recount reaches 0, every pending
		// item was found in the cloud.
		if (brInfo.getCount() > 0) {
			syncUploadedStatus();
			msManager.getUploadMediaCount(getMode(), MediaType.VIDEO, brInfo, false);
			if (brInfo.getCount() == 0) {
				CloudPreferences.create(context).setLastCompletedTime(getModuleType(), System.currentTimeMillis());
				brInfo.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
			}
		} else {
			CloudPreferences.create(context).setLastCompletedTime(getModuleType(), System.currentTimeMillis());
			brInfo.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
		}

		return brInfo;
	}

	/**
	 * Returns an empty info, adding STATE_NEED_STORAGE_PERMISSION when the permission check fails;
	 * no counting is done here.
	 */
	@Override
	public BRInfo getCountInfo() {
		VideoBRInfo brInfo = (VideoBRInfo) createEmptyBRInfo();

		if (!checkStoragePermission(brInfo)) {
			brInfo.addState(BRInfo.BRInfoState.STATE_NEED_STORAGE_PERMISSION);
		}

		return brInfo;
	}

	/**
	 * Sets the trash flag used by syncUploadedStatus and getSizeInfo.
	 */
	@Override
	public void setEnabled(boolean trash) {
		includeTrash = trash;
	}

	/**
	 * Records the generic UNEXPECTED_MEDIA_ERROR for an item.
	 */
	private void markUploadFailed(MediaInfo mediaInfo) {
		ErrorType errorType = ErrorType.UNEXPECTED_MEDIA_ERROR;
		saveUploadError(mediaInfo, errorType);
	}

	/**
	 * Stores the error against the content URI, or the display URI when that is null, or a null
	 * string when both are; the backup type follows the auto mode flag.
	 */
	private void saveUploadError(MediaInfo mediaInfo, ErrorType errorType) {
		Uri uri = mediaInfo.getContentUri();
		if (uri == null) {
			uri = mediaInfo.getDisplayUri();
		}

		String uriString = uri == null ? null : uri.toString();

		BackupType backupType = isAutoMode() ? BackupType.AUTO_BACKUP : BackupType.MANUAL_BACKUP;
		backupStatusStore.markValid(backupType, processName, ModuleType.VIDEO,
				errorType, uriString);
	}

	/**
	 * Uploads the media file of the given task and returns its size.
	 */
	private long uploadMediaFile(MediaStoreManager msManager,
								 UploadTask uploadTask) throws NoSpaceException {
		// Builds the upload with the item's hash, name, path and taken date plus the current time;
		// the content URI is sent only on API 29 and later or for share files.
		MediaInfo mediaInfo = UploadTask.getMediaInfo(uploadTask);
		BackupUploadRequest request = (BackupUploadRequest) new BackupUploadRequest(auToken,
				WelsavioPreferences.getInstance(context).getSocketTimeout())
				.setType(FileTypes.VIDEO)
				.setHash(mediaInfo.getHash())
				.setName(mediaInfo.getFileName())
				.setBackupDate(System.currentTimeMillis())
				.setFilePath(mediaInfo.getFilePath()).setDataCount(1L)
				.setUploadMode(getMode() == ProcessHost.ProcessMode.Auto ?
						"auto" : "manual")
				.setDateValue(mediaInfo.getDateTakenValue())
				.setUri(!StorageUtils.API_AT_LEAST_29 && !mediaInfo.isShareFile() ? null :
						mediaInfo.getContentUri());
		// Published so requestStop can cancel the upload; cleared in the finally block, including
		// when NoSpaceException is thrown.
		uploadTask.request = request;
		try {
			BackupUploadResponse response = request.run(context);
			// A null response means the upload was cancelled; the item is marked failed.
			if (response == null) {
				DebugLog.info(LOG_TAG, "[uploadMediaFile] cancel");
				markUploadFailed(mediaInfo);
				recordResult(false);
			} else {
				if (response.isSuccess()) {
					DebugLog.info(LOG_TAG, "[uploadMediaFile] upload Success. " + "id="
							+ response.getUploaded().getId()
							+ ", date=" + response.getUploaded().getUploadDateString());
					recordResult(true);
					addSize(mediaInfo.getSize());
					// Share files are uploaded but not marked COMPLETE in the local store.
					if (!mediaInfo.isShareFile()) {
						msManager.updateUploadStatus(mediaInfo, UploadState.COMPLETE);
					} else {
						DebugLog.info(LOG_TAG, "[uploadMediaFile] Share file not set complete");
					}
				} else {
					DebugLog.warn(LOG_TAG, "[uploadMediaFile] upload failed. code="
							+ response.code + ", message=" + response.message);
					recordResult(false);
					ErrorType errorType = ErrorType.UNEXPECTED_MEDIA_ERROR;
					// A storage error is thrown to the worker without saving an error type; the
					// result was already recorded as a failure above.
					if (response.isStorageError()) {
						throw new NoSpaceException();
					} else if (response.isValidationError()) {
						// Validation codes map to error types: 01101 with subcode 01 to
						// VALID_STR_ERROR, 01001 to SIZE_OVER_ERROR, 01004 to
						// UNSUPPORTED_MEDIA_ERROR; others stay UNEXPECTED_MEDIA_ERROR.
						if (TextUtils.equals(response.code, "01101") && response.subcode.equals("01")) {
							errorType = ErrorType.VALID_STR_ERROR;
						} else if (TextUtils.equals(response.code, "01001")) {
							errorType = ErrorType.SIZE_OVER_ERROR;
						} else if (TextUtils.equals(response.code, "01004")) {
							errorType = ErrorType.UNSUPPORTED_MEDIA_ERROR;
						}
						if (!mediaInfo.isShareFile()) {
							msManager.updateValidError(mediaInfo, response.code, response.subcode);
						}
					}
					saveUploadError(mediaInfo, errorType);
				}
			}
		} catch (BackupUploadRequest.BackupUploadException e) {
			DebugLog.error(LOG_TAG, "[uploadMediaFile] BackupUploadException", e);
			markUploadFailed(mediaInfo);
			recordResult(false);
		} finally {
			uploadTask.request = null;
		}
		// The file's size is returned on success and on every handled failure, so progress counts
		// attempted bytes rather than only uploaded ones.
		return mediaInfo.getSize();
	}

	/**
	 * Runs fetchCloudRemain on a separate thread and waits at most one minute; a timeout, an
	 * interrupt or a thrown fetch error becomes ApiException, and a bad response returns -1.
	 */
	private long getCloudRemain() throws ApiException {
		CountDownLatch countDownLatch = new CountDownLatch(1);
		AtomicLong cloudRemain = new AtomicLong(-1);
		AtomicBoolean fetchFailed = new AtomicBoolean(false);
		new Thread(() -> fetchCloudRemain(cloudRemain, fetchFailed, countDownLatch)).start();

		try {
			if (!countDownLatch.await(1, TimeUnit.MINUTES)) {
				DebugLog.note("timeout");
				throw new ApiException();
			}
		} catch (InterruptedException e) {
			DebugLog.logThrowable(e);
			throw new ApiException();
		}

		if (fetchFailed.get()) {
			throw new ApiException();
		}

		DebugLog.debug("Cloud remain=" + cloudRemain.get());
		return cloudRemain.get();
	}

	/**
	 * Lists the pending uploads and sends their hashes to the cloud in groups of 200, so local
	 * states match what the cloud already holds.
	 */
	private void syncUploadedStatus() {
		List<MediaInfo> uploadMediaList = MediaStoreManager.getInstance()
				.createUploadMediaList(getMode(),
						MediaType.VIDEO,
						true);
		int mediaCount = uploadMediaList.size();
		if (uploadMediaList.size() < 200) {
			updateMediaHashStatus(uploadMediaList,
					extractHashes(uploadMediaList), includeTrash);
		} else {
			// query the cloud in chunks of 200 hashes
			int page = 0;
			// Chunks are [start, end), capped at the list size. For 450 items, pages 0, 1 and 2
			// send items 0-199, 200-399 and 400-449; each call still matches against the full
			// list.
			while (page <= mediaCount / 200) {
				int start = page * 200;
				page++;
				int end = page * 200;
				updateMediaHashStatus(uploadMediaList,
						(end < mediaCount
								? extractHashes(uploadMediaList.subList(start, end))
								: extractHashes(uploadMediaList.subList(start, mediaCount))),
						includeTrash);
			}
		}
	}

	/**
	 * Sends one analytics event per validation error type recorded for this process, with its
	 * count as the value.
	 */
	private void showErrorCounts() {
		Map<ErrorType, ?> countMap = ProcessResultDao.countValidationErrorTypes(processName, ModuleType.VIDEO);
		final String target = context.getString(BackupTarget.VIDEO.getName());
		for (Map.Entry<ErrorType, ?> errorType : countMap.entrySet()) {
			AnalyticsTracker.logAndTrackEvent(
					"【Imp】自動お預かり個別エラー",
					String.format("【%s_%s】", target, getErrorLabel(errorType.getKey())),
					String.valueOf(errorType.getValue()));
		}
	}

	/**
	 * Maps SIZE_OVER, UNSUPPORTED and UNEXPECTED to their own labels; every other type,
	 * VALID_STR_ERROR included, gets the error_4 label.
	 */
	private String getErrorLabel(ErrorType type) {
		String label;
		if (ErrorType.SIZE_OVER_ERROR.equals(type)) {
			label = context.getString(R.string.imp_auto_report_small_failed_backup_result_error_5);
		} else if (ErrorType.UNSUPPORTED_MEDIA_ERROR.equals(type)) {
			label = context.getString(R.string.imp_auto_report_small_failed_backup_result_error_3);
		} else if (ErrorType.UNEXPECTED_MEDIA_ERROR.equals(type)) {
			label = context.getString(R.string.imp_auto_report_small_failed_backup_result_error_6);
		} else { // default
			label = context.getString(R.string.imp_auto_report_small_failed_backup_result_error_4);
		}
		return label;
	}

	/**
	 * Emits an analytics event tagged with this module's label in brackets and the given message.
	 */
	private void showErrorMessage(String message) {
		String process = String.format("【%s】", label);
		AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーに預ける（エラーあり）", process, message);
	}

	/**
	 * Collects one hash per item in order; an empty item only triggers a warning and its hash is
	 * still added.
	 */
	private List<String> extractHashes(List<MediaInfo> uploadMediaSubList) {
		List<String> hashList = new ArrayList<>();
		for (MediaInfo mediaInfo : uploadMediaSubList) {
			if (mediaInfo.isEmpty()) {
				DebugLog.warn(LOG_TAG,"発生しないはず");
			}
			hashList.add(mediaInfo.getHash());
		}
		return hashList;
	}

	/**
	 * Registers a downloaded file (the pre-API-29 path) by scanning it, optionally stamping its
	 * dates, adding it to the internal table and marking it COMPLETE; true only if that final
	 * status update succeeds.
	 */
	private boolean updateMediaStore(String path, String hash,
									 String name, Date date) {
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		final AtomicReference<Uri> scanedUriRef = new AtomicReference<>(null);
		Uri uri = null;
		// The scan runs asynchronously, and the callback only counts down the latch and keeps URIs
		// whose authority is "media".
		MediaScannerConnection.scanFile(context, new String[]{path}, null,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						DebugLog.info(LOG_TAG, "[updateMediaStore] onScanCompleted path="
								+ path + ", uri=" + uri);
						if (uri == null) {
							DebugLog.warn(LOG_TAG, "[updateMediaStore] mediaScan failed");
						} else if (!uri.getAuthority().equals("media")) {
							DebugLog.warn(LOG_TAG, "[updateMediaStore] unknown uri");
						} else {
							DebugLog.info(LOG_TAG, "[updateMediaStore] mediaScan success");
							scanedUriRef.set(uri);
						}
						countDownLatch.countDown();
					}

					@Override
					public void onMediaScannerConnected() {
					}
				});
		try {
			// Waits up to three minutes; on timeout or interrupt the method goes on with whatever
			// URI was captured, possibly none.
			if (!countDownLatch.await(3, TimeUnit.MINUTES)) {
				DebugLog.warn(LOG_TAG, "[updateMediaStore] media scan timeout");
			}
		} catch (InterruptedException e) {
			DebugLog.error(LOG_TAG, "InterruptedException", e);
		}

		ContentResolver cr = context.getContentResolver();
		MediaStoreManager msManager = MediaStoreManager.getInstance();
		Uri mediaUri = scanedUriRef.get();
		if (mediaUri != null) {
			// DATE_MODIFIED takes seconds and DATE_TAKEN milliseconds, so a timestamp of 5000 ms
			// is stored as 5 and 5000; an update failure is only logged.
			if (date != null) {
				long timestamp = date.getTime();
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATE_MODIFIED,
						timestamp / 1000);
				values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
				try {
					int result = cr.update(mediaUri, values, null, null);
					DebugLog.debug("Media Store Update Date result=" + result);
				} catch (Throwable t) {
					DebugLog.logErrorMessage(t, "Media Store Update Date");
				}
			}
			DebugLog.debug("Check scanner uri=" + mediaUri);
			// The scanned URI is accepted only when its _ID also resolves under the external video
			// table, which confirms it is a video row.
			try (Cursor cursor = cr.query(mediaUri, null, null, null, null)) {
				String id = null;
				if (cursor != null && cursor.moveToFirst()) {
					id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
				}
				Uri videoUri = StringUtils.isBlank(id) ? null : Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				DebugLog.debug("media uri=" + videoUri);
				if (videoUri != null) {
					try (Cursor mediaStoreCur = cr.query(videoUri, null, null, null,
							null)) {
						if (mediaStoreCur != null && mediaStoreCur.moveToFirst()) {
							uri = mediaUri;
						} else {
							DebugLog.note("Not media store uri");
						}
					}
				}
			} catch (Throwable t) {
				DebugLog.logError(t);
			}
		}

		// With a confirmed URI the item is added by URI; otherwise, before API 29 and with a path,
		// it is added by path with the taken date, and in the remaining case the internal table is
		// just refreshed.
		if (uri != null) {
			if (!msManager.addInternalMedia(uri, hash, MediaType.VIDEO)) {
				DebugLog.warn(LOG_TAG, "[updateMediaStore] update internalMedia failed");
				return false;
			}
		} else {
			if (!StorageUtils.API_AT_LEAST_29 && !StringUtils.isBlank(path)) {
				if (!msManager.addInternalMediaFromPath(path, hash, MediaType.VIDEO, date)) {
					DebugLog.warn(LOG_TAG, "[updateMediaStore] update internalMedia failed");
					return false;
				}
			} else {
				msManager.updateInternalMediaData(MediaType.VIDEO);
			}
		}

		// Looks the file up by hash and name; an empty result or a failed status update returns
		// false, which downloadMediaTask records as a failure.
		MediaInfo mediaInfo = msManager.getLocalMediaInfoByName(hash, MediaType.VIDEO, name);
		DebugLog.info(LOG_TAG, "[updateMediaStore] " + mediaInfo);
		if (!mediaInfo.isEmpty() && msManager.updateUploadStatus(mediaInfo, UploadState.COMPLETE)) {
			DebugLog.info(LOG_TAG, "[updateMediaStore] update status success");
			return true;
		} else {
			DebugLog.warn(LOG_TAG, "[updateMediaStore] update status failed");
			return false;
		}
	}

}
