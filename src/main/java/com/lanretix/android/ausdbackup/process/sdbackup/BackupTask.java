/*
 * Handles the SD-card backup task's files and its broadcast exchange with another component.
 * Restore helpers list RCS or SMS backup files under the removable SD restore path, and
 * getDataSize sums their sizes while recording in dataType which kind it found. TemporaryFolder
 * copies files by chunked channel transfer and recreates a working folder. The two request methods
 * register a local receiver, broadcast a request and then block on the shared resultLatch until a
 * reply or a timeout.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backupmode.BaseProcess;
import app.backupmode.BaseProcess.BaseProcessType;
import app.backupmode.ProcessHost;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import app.sms.backup.BackupBroadcaster;
import app.sms.backup.CmailSupport;

import errors.BackupException2;
import errors.CopyException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lombok.SneakyThrows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanretix.android.ausdbackup.process.sms.RcsStatus;
import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BackupTask extends MediaStoreUpdateTask {
	private final static String TAG = "v";
	/**
	 * Each request method replaces this latch, and the receivers count down whatever latch the
	 * field holds at that moment, so only one request may be waiting at a time.
	 */
	private CountDownLatch resultLatch;
	
	public interface TemporaryFolderOps {
		boolean copyFile(File file, File target);
		boolean isReady();
	}

	public abstract class TemporaryFolder implements TemporaryFolderOps {
		@Override
		public boolean copyFile(File file, File target) {
			boolean result = false;
			try {
				StorageUtils.checkFreeSpace(target, file.length());

				try (FileInputStream in = new FileInputStream(file);
						FileOutputStream out = new FileOutputStream(target);
						FileChannel ic = in.getChannel();
						FileChannel oc = out.getChannel()) {
					// Moves 1 GiB per transferTo call; 1,073,741,824 still fits in int arithmetic.
					// A 2.5 GiB file moves as 1 GiB, 1 GiB, then 0.5 GiB, or in more steps when
					// transferTo returns less.
					final long CHUNK = 1024 * 1024 * 1024;
					long remain = ic.size();
					long position = 0;

					result = false;
					while (remain > 0) {
						long writeSize = (remain > CHUNK ? CHUNK : remain);
						long rc = ic.transferTo(position, writeSize, oc);
						// A zero or negative count stops the loop instead of spinning, which
						// leaves remain above zero and leads to the CopyException below.
						if (rc <= 0) {
							break;
						}
						remain -= rc;
						position += rc;
					}

					if (remain > 0) {
						throw new CopyException("size=" + file.length() + " remain=" + remain);
					}

					result = true;
				} catch (CopyException e) {
					throw e;
				} catch (Exception e) {
					DebugLog.error(TAG, "[BaseTemporaryFolder#copy]", e);
				}
			} catch (CopyException e) {
				DebugLog.error(TAG, "[BaseTemporaryFolder#copy]", e);
				sendFreeSpaceError(BaseProcessType.SD_BACKUP);
			}
			return result;
		}

		protected boolean recreateFolder(String folder) {
			// mkdirs runs only inside the log message, so that line is what recreates the folder.
			// The result is the outcome of the deletion, so a folder that did not exist yields
			// false even when mkdirs succeeds.
			File file = new File(folder);
			boolean result = deleteRecursively(file);
			DebugLog.d(TAG, "[BaseTemporaryFolder#clean] " + file + " result=" + file.mkdirs());
			return result;
		}
		
		protected boolean deleteRecursively(File file) {
			// Children are deleted first because File.delete fails on a non-empty directory. The
			// first failure stops the walk and returns false, leaving the remaining entries in
			// place.
			if (file.isDirectory()) {
				String[] children = file.list();
				if (children != null && children.length > 0) {
					for (String child : children) {
						boolean result = deleteRecursively(new File(file, child));
						if (!result) {
							return false;
						}
					}
				}
			}
			return file.delete();
		}
	}
	protected BaseSmsModule.SmsBRInfo.DataType dataType;

	public class DefaultFolderCleaner extends TemporaryFolder {
		@Override
		public boolean isReady() {
			return recreateFolder(CmailSupport.getExportPath());
		}
	}

	public BackupTask(Context context, MediaScanListener listener, ProcessHost.ProcessMode mode, String processName) {
		super(context, listener, mode, processName);
	}

	@Override
	public void clean() {
		super.clean();
	}

	@Override
	public int getPendingCount() {
		return 1;
	}

	@Override
	protected String getBackupDirPath() {
		// Returns null when no removable SD backup path exists. Otherwise the folder name is
		// appended directly, with no separator added here.
		String path = BaseStorageUtility.getRemovableSDBackupPath(context);
		if (StringUtils.isEmpty(path)) {
			return null;
		} else {
			return path + CmailSupport.getBackupFolderName();
		}
	}

	@Override
	public int getFailedCount() {
		// Yields 0 or 1, not a file count: 1 when restorable files exist, and 0 without restore
		// permission or files. RCS files are checked only when hasRcsVersion is true.
		if (!checkPermission(BaseProcessType.SD_RESTORE)) {
			return 0;
		}
		if (CmailSupport.hasRcsVersion()) {
			File[] rcsfiles = listRcsFiles();
			if (rcsfiles != null && rcsfiles.length > 0) {
				return 1;
			}
		}

		// getRestoreFolder may already point at the RCS path, so this can scan the RCS folder with
		// the SMS zip filter.
		File[] smsFiles = listSmsFiles();
		if (smsFiles == null || smsFiles.length <= 0) {
			return 0;
		} else {
			return 1;
		}
	}

	private File[] listRcsFiles() {
		File restoreFile = new File(getRcsFolder());
		return StorageUtils.listFilesCompat(new File(getRcsFolder()), new CmailSupport.BackupFileFilter(StorageUtils.isScopedStorageFile(restoreFile)));
	}

	private File[] listSmsFiles() {
		File restoreFile = new File(getRestoreFolder());
		return StorageUtils.listFilesCompat(restoreFile, new CmailSupport.SmsZipFileFilter(StorageUtils.isScopedStorageFile(restoreFile)));
	}

	public String getRestoreFolder() {
		if (CmailSupport.hasRcsVersion() && CmailSupport.hasBackupFiles()) {
			return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.rcsPath;
		} else {
			return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.smsPath;
		}
	}

	protected String getRcsFolder() {
		return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.rcsPath;
	}

	private long sumFileSize(File[] dataFiles) {
		long totalSize = 0;
		for (File f : dataFiles) {
			totalSize += f.length();
		}
		return totalSize;
	}

	public long getDataSize() {
		// RCS files win even when SMS files also exist, and hasRcsVersion is not checked here. For
		// example, two SMS zips of 3 and 5 bytes with no RCS files give 8 and set DATA_SMS; no
		// files at all give 0 and DATA_NONE. Call this before reading dataType.
		File[] rcsFiles = listRcsFiles();
		if (rcsFiles != null && rcsFiles.length > 0) {
			this.dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_RCS;
			return sumFileSize(rcsFiles);
		}

		File[] smsFiles = listSmsFiles();
		if (smsFiles != null && smsFiles.length > 0) {
			this.dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_SMS;
			return sumFileSize(smsFiles);
		} else {
			this.dataType = BaseSmsModule.SmsBRInfo.DataType.DATA_NONE;
			return 0;
		}
	}

	public void handleError(Context context, String event, String errorCode) {
		// errorCode is passed in as the event argument with a numeric code of 0, and event itself
		// is then forwarded through sendCommand.
		super.onResult(errorCode, 0);
		sendCommand(context, event);
	}

	public boolean checkPermission(BaseProcess.ProcessType processType) {
		return CmailSupport.isBackupAvailable(context, processType);
	}

	@SneakyThrows
	protected long requestLastModified() {
		// The receiver is registered before the request is broadcast, so a fast reply cannot be
		// missed.
		resultLatch = new CountDownLatch(1);
		final Bundle extras = new Bundle();
		IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.SMS_ACTION_RESULT_EXPORT_LAST_MOD");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				extras.putAll(intent.getExtras());
				DebugLog.d(TAG, "[requestLastModified] onReceive " + intent.getExtras());
				resultLatch.countDown();
			}
		};
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		broadcaster.registerReceiver(receiver, filter);
		BackupBroadcaster.sendSmsExportLastModifiedRequest(context);
		try {
			// Waits at most 10 seconds. A timeout or an interruption becomes BackupException2
			// S52001, and the finally block unregisters the receiver on every path.
			if (!resultLatch.await(10, TimeUnit.SECONDS)) {
				DebugLog.d(TAG, "[requestLastModified] time out.");
				throw new BackupException2("S52001");
			}
		} catch (BackupException2 e) {
			throw e;
		} catch (Exception e) {
			DebugLog.warn(TAG, "[requestLastModified]", e);
			throw new BackupException2("S52001");
		} finally {
			broadcaster.unregisterReceiver(receiver);
		}

		// -1 means the reply carried no last_modified extra.
		long result = extras.getLong("last_modified", -1);
		DebugLog.d(TAG, "[requestLastModified] lastMod = " + result);
		return result;
	}

	@SneakyThrows
	protected RcsStatus requestRcsStatus() {
		resultLatch = new CountDownLatch(1);
		IntentFilter filter = new IntentFilter("com.lanretix.android.ausdbackup.process.RCS_ACTION_RESULT_RCS_STATUS");
		final Bundle extras = new Bundle();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				extras.putAll(intent.getExtras());
				DebugLog.d(TAG, "[requestRcsStatus] onReceive " + intent.getExtras());
				resultLatch.countDown();
			}
		};
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		broadcaster.registerReceiver(receiver, filter);
		BackupBroadcaster.sendRcsStatusRequest(context);
		try {
			// Uses the same handshake as requestLastModified but allows 180 seconds for the reply.
			if (!resultLatch.await(180, TimeUnit.SECONDS)) {
				DebugLog.d(TAG, "[requestStatus] time out.");
				throw new BackupException2("S52001");
			}
		} catch (BackupException2 e) {
			throw e;
		} catch (Exception e) {
			DebugLog.warn(TAG, "[requestStatus]", e);
			throw new BackupException2("S52001");
		} finally {
			broadcaster.unregisterReceiver(receiver);
		}
		// Missing extras read as 0 for both the status and the error code.
		return new RcsStatus(extras.getInt("com.lanretix.android.cmail.EXTRA_RCS_STATUS"), extras.getInt("com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE"));
	}

	public void cancelOperation(Context context, String action) {
		super.requestStop();

		sendCommand(context, action);
	}

	public void sendCommand(Context context, String action) {
		// With an RCS version, only the two cancel actions are forwarded, each by its own
		// BackupBroadcaster call, and other actions are dropped. Otherwise the action goes as an
		// explicit broadcast to one fixed receiver class, naming this package and
		// SmsResultReceiver for the reply, and only holders of the given permission receive it.
		if (CmailSupport.hasRcsVersion()) {
			if ("com.lanretix.android.cmail.vmessage.backup.export_cancel".equals(action)) {
				BackupBroadcaster.sendRcsExportCancel(context);
			} else if ("com.lanretix.android.cmail.vmessage.backup.import_cancel".equals(action)) {
				BackupBroadcaster.sendRcsImportCancel(context);
			}
		} else {
			Intent intent = new Intent(action);
			intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
			intent.putExtra("calling_package", context.getPackageName());
			intent.putExtra("calling_class", SmsResultReceiver.class.getName());
			StorageUtils.dumpIntent(TAG, intent);
			context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
		}
	}
}
