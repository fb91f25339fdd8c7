/*
 * Holds the shared state of a backup process: atomic success and failure counts, a byte total, a
 * stop flag and an error flag, with changes forwarded to the optional statusListener. onResult
 * records an error event and releases the one-shot completionLatch, which the free-space and
 * temporary-file error senders block on. Because those senders are synchronized, the other
 * synchronized methods wait until onResult, which is not synchronized, arrives.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;

import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;

import app.backup2.MediaScanListener;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.modules.events.ErrorEvent;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SdBackupProcessBase {
	private final static String TAG = "y";

	protected Context context = null;
	public MediaScanListener statusListener = null;

	public interface ProgressListener {
		boolean onStart(long total);
		boolean onItemResult(Object metaData, long index, long totalCount);
		boolean onProgress(long value, long total);
	}

	protected final String processName;
	private final ProcessHost.ProcessMode mode;
	public SdBackupProcessBase(ProcessHost.ProcessMode mode, String processName) {
		this.mode = mode;
		this.processName = processName;
	}

	protected final AtomicInteger successCount = new AtomicInteger(0);
	protected final AtomicInteger failureCount = new AtomicInteger(0);
	protected final AtomicLong successSize = new AtomicLong(0);
	private final AtomicLong totalBytes = new AtomicLong(0);
	protected final AtomicBoolean stopRequested = new AtomicBoolean(false);
	protected final AtomicBoolean errorOccurred = new AtomicBoolean(false);
	protected String errorMessage;


	/**
	 * The count is one and is never reset, so after the first onResult every later await returns
	 * at once.
	 */
	protected final CountDownLatch completionLatch = new CountDownLatch(1);

	protected synchronized void addSize(long size) {
		successSize.addAndGet(size);
	}

	/**
	 * Removes the folder itself as well as its contents. Failures are logged for files and ignored
	 * for folders, so a folder that could not be emptied simply stays.
	 */
	private void deleteFolderContents(File folder) {
		if (folder == null)
			return;

		File[] fileArray = folder.listFiles();
		if (fileArray != null) {
			for (File file : fileArray) {
				if (file.isDirectory()) {
					deleteFolderContents(file); // 再帰的に削除
				} else {
					boolean result = file.delete();
					DebugLog.d(TAG, "[cleanFolder] delete result=" + result + ":" + file.getAbsolutePath());
				}
			}
		}

		folder.delete();
	}

	public void cleanFolder(File file) {
		deleteFolderContents(file);
	}

	public synchronized void finishProcess(Enum type) {
		DebugLog.d(TAG, "[finishProcess] " + type.name()
				+ " Success=" + successCount.get()
				+ " Failure=" + failureCount.get()
				+ " SuccessSize=" + successSize.get()
		);

		DebugLog.d(TAG, "[finishProcess] isErrorState = " + isErrorState());
		// Once an error has been recorded the listener hears nothing here; otherwise it gets the
		// pause state first, then the final counts.
		if (!isErrorState()) {
			if (statusListener != null) {
				statusListener.onPaused(stopRequested.get());
				statusListener.onCountUpdated(successCount.get(), failureCount.get(), successSize.get());
			}
		}
	}

	public ProcessHost.ProcessMode getMode() {
		return mode;
	}

	public int getSuccessCount() {
		return successCount.get();
	}

	/**
	 * Only a valid error code sets the error flag and message, but for every event the listener is
	 * told and the latch is released.
	 */
	public void onResult(String event, int errorCode) {
		if (ErrorEvent.isValidErrorCode(event)) {
			errorOccurred.set(true);
			errorMessage = event;
		}
		if (statusListener != null) {
			statusListener.onFileFailed(event, errorCode);
		}
		completionLatch.countDown();
	}

	protected boolean isAutoMode() {
		return (mode == ProcessHost.ProcessMode.Auto);
	}

	public boolean isAborted() {
		return isErrorState() || isStopRequested();
	}
	public boolean isErrorState() {
		return errorOccurred.get();
	}

	public boolean isStopRequested() {
		return stopRequested.get();
	}

	protected synchronized void sendFreeSpaceError(BaseProcess.ProcessType processType) {
		DebugLog.info(TAG, "[sendFreeSpaceExceededError] ProcessType = " + processType);
		// send free space exception
		Intent intent = new Intent();
		intent.setAction("com.lanretix.android.datadefend.service.ACTION_FREESPACE_EXCEEDED_ERROR");
		intent.putExtra("com.lanretix.android.datadefend.service.FREESPACE_EXCEEDED_ERROR_EXTRA_TYPE", processType.name());
		context.sendBroadcast(intent);

		try {
			// There is no timeout, so without an onResult call this waits forever while holding
			// the monitor. An interruption is only logged, and the method then returns.
			completionLatch.await(); // Block until onResult releases the latch
		} catch(Exception e) {
			DebugLog.error(TAG, "[sendFreeSpaceExceededError]", e);
		}
	}

	protected synchronized void sendTemporaryFileError(BaseProcess.ProcessType processType) {
		// send temporary file error exception
		Intent intent = new Intent();
		intent.setAction("com.lanretix.android.datadefend.service.ACTION_TEMPORARY_FILE_ERROR");
		intent.putExtra("com.lanretix.android.datadefend.service.TEMPORARY_FILE_ERROR_EXTRA_TYPE", processType.name());
		context.sendBroadcast(intent);


		try {
			completionLatch.await(); // Block until onResult releases the latch
		} catch(Exception e) {
			DebugLog.error(TAG, "[sendTemporaryFileError]", e);
		}
	}


	public synchronized void notifyProgress(ModuleType moduleType, int stage, long fileIndex, long totalFiles) {
		if (statusListener != null) {
			statusListener.onItemDone(moduleType, stage, fileIndex, totalFiles);
		}
	}
	protected synchronized void invalidateSuccess() {
		// -1 marks the count as invalid; a later recordResult(true) would bring it back to 0.
		successCount.set(-1);
	}

	public void requestStop() {
		stopRequested.set(true);
	}

	public synchronized void setTotalSize(long size) {
		totalBytes.set(size);
		if (statusListener != null)
			statusListener.onProgress(size);
	}


	protected void recordResults(int fileCount, boolean success) {
		// Each item is reported to the listener separately, and a zero or negative count records
		// nothing.
		for (int i = 0; i < fileCount; i++) {
			recordResult(success);
		}
	}
	protected synchronized void recordResult(boolean success) {
		if (success)
			successCount.incrementAndGet();
		else
			failureCount.incrementAndGet();

		// The stage value is the number of items recorded so far, successes plus failures; for
		// example, 3 successes and 1 failure give 4.
		if (statusListener != null) {
			statusListener.onBatchUpdated(successCount.get(), failureCount.get(), successSize.get());
			statusListener.onStageChanged(successCount.get() + failureCount.get());
		}
	}
}
