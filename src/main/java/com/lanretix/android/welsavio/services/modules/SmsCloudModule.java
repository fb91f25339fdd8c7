/*
 * Backs up SMS or RCS message data to a cloud server, restores it, and reports what there is to
 * back up or restore. For backup, runBackup asks for an export, resolves its path and uploads it
 * with a BackupUploadRequest. On success it stores the export's last-modified value and the list
 * of uploaded threads, which getSizeInfo and getBackupRcsInfo later compare with the device's
 * current state to decide whether a new backup is needed. For restore, runRestore downloads a file
 * into a temporary directory, hands it to an import request and judges the reply in
 * handleImportResult. The running upload and download requests sit in volatile fields so that
 * cancelOperation can cancel them from another thread.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleType;
import app.backup.modules.ModuleListener;

import app.backup2.MediaScanListener;

import errors.BackupException;

import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import app.sms.backup.CmailSupport;

import app.contacts.BaseStorageUtility;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lanretix.android.ausdbackup.process.sdbackup.BackupTask;
import com.lanretix.android.ausdbackup.process.sms.BaseChatThread;
import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.ausdbackup.process.sms.RcsStatus;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.db.RcsDatabaseHelper;
import com.lanretix.android.welsavio.db.RcsThreadDatabase;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.provider.AppFileProvider;
import com.lanretix.android.welsavio.services.ScanRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import com.lanretix.android.welsavio.R;

public class SmsCloudModule extends BaseSmsModule implements ModuleListener {

	private final static String LOG_TAG = SmsCloudModule.class.getSimpleName();
	/**
	 * Volatile because cancelOperation reads it from another thread; it holds the upload only
	 * while runBackup is sending, and that method's finally block resets it to null.
	 */
	private volatile BackupUploadRequest uploadRequest;
	/**
	 * Plays the same role for restore: set just before the download runs in runRestore and cleared
	 * afterward, so a cancel that arrives outside that window finds null and starts no thread.
	 */
	private volatile BackupDownloadSynchronousRequest downloadRequest;
	/**
	 * Server label passed as the first argument of every upload and download request, and shown in
	 * brackets in each analytics error event; set by the scan-request constructor or by setPath.
	 */
	private String label;
	/**
	 * Device whose IMEI the restore download searches by when no history entry names a specific
	 * file.
	 */
	private AbstractDevice deviceInfo;

	/**
	 * Identifies a thread by its id and last-message timestamp; record equality compares both
	 * fields, so a thread that has received a new message no longer equals the entry saved after
	 * the last backup, and getBackupRcsInfo relies on that.
	 */
	public record ThreadEntry(String threadId, String lastTimestamp) {
	}

	public SmsCloudModule(Context context, ProcessHost.ProcessMode mode) {
		super(context, mode);
	}

	public SmsCloudModule(Context context) {
		super(context);
	}

	/**
	 * Only this constructor fills label and deviceInfo from the request; the other two leave them
	 * null until setPath and setProgressListener are called.
	 */
	public SmsCloudModule(Context context, MediaScanListener listener,
						  ScanRequest request) {

		super(context, listener, request);
		label = request.getLabel();
		deviceInfo = request.getConfig();
	}

	/**
	 * Both error reporters tag the event with the current label in brackets, so a label of phone1
	 * becomes 【phone1】.
	 */
	private void reportBackupError(String detail) {
		AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーに預ける（エラーあり）",
				String.format("【%s】", label), detail);
	}

	private void reportRestoreError(String detail) {
		AnalyticsTracker.logAndTrackEvent("【Imp】auサーバーから戻す＿完了（エラーあり）",
				String.format("【%s】", label), detail);
	}

	/**
	 * エクスポート結果を待ち、エクスポートされたファイルのパスを返す
	 */
	private String waitForExportResult() throws Exception {
		// requestExport leaves the reply in exportExtras; a null bundle afterwards is treated as a
		// timeout.
		requestExport();
		if (exportExtras == null) {
			reportBackupError("エクスポート_タイムアウト");
			return null;
		}
		// Handles two reply formats: with RCS-version support the reply carries a boolean status
		// and a file URI, otherwise an integer result code and a file name.
		if (CmailSupport.hasRcsVersion()) {
			if (exportExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS")) {
				Uri exportUri = exportExtras.getParcelable("com.lanretix.android.cmail.EXTRA_URI_EXPORT_FILE");
				if (exportUri != null) {
					DebugLog.debug(LOG_TAG, "[requestExportCloud] result path: " + exportUri.getPath());
					return exportUri.getPath();
				}
				// Reached when the status is true but no URI came back; the method then falls
				// through to return null.
				reportBackupError("エクスポート_ファイル情報エラー");
			} else {
				DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.WORDING);
				// The error code is turned into user wording and stored as the SMS detail for the
				// auto or manual backup, so the result can be shown later.
				int errorCode = exportExtras.getInt("com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE");
				dialogResult.setWording(CmailSupport.getResolvedMessage(context, errorCode, CloudAwareProcess.CloudProcessType.CLOUD_BACKUP));
				preferences.updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.SMS, dialogResult);
				reportBackupError("エクスポート_プラメアプリからエラー");
			}
			return null;
		}
		// Result codes are 1 for success, 2 for success with a message and 3 for failure, and a
		// missing key counts as 3. Result 2 stores the dialog and still returns the file name,
		// while result 3 stores it and returns null.
		int resultCode = exportExtras.getInt("result", 3);
		if (resultCode == 2 || resultCode == 3) {
			int dialogType = CmailSupport.CodeMapper.mapCode(exportExtras.getInt("dialog_type", 1));
			String wording = exportExtras.getString("wording");
			DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.WORDING);
			dialogResult.setDialogType(dialogType);
			dialogResult.setWording(wording);
			preferences.updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.SMS, dialogResult);
			if (resultCode == 3) {
				reportBackupError("エクスポート_プラメアプリからエラー");
				return null;
			}
		}
		// On the legacy path the exported file is named by the fileName extra; an empty name is
		// reported but still returned, and runBackup then stops at its empty-path check.
		String fileName = exportExtras.getString("fileName");
		if (StringUtils.isEmpty(fileName)) {
			reportBackupError("エクスポート_ファイル情報エラー");
		}
		return fileName;
	}

	/**
	 * インポートを要求し、その結果を判定する
	 */
	private boolean handleImportResult(ArrayList<String> fileList, Uri grantUri) {
		// Passes the file list, the zip type and an optional granted URI; importExtras holds the
		// reply afterwards, and null means no reply arrived.
		requestImport(fileList, "zip", grantUri);
		if (importExtras == null) {
			reportRestoreError("インポート_タイムアウト");
			return false;
		}
		// With RCS-version support the boolean status alone decides the outcome, and a false
		// status stores translated error wording for the manual restore result.
		if (CmailSupport.hasRcsVersion()) {
			boolean status = importExtras.getBoolean("com.lanretix.android.cmail.EXTRA_RESPONSE_STATUS");
			if (!status) {
				reportRestoreError("インポート_プラメアプリからのエラー");
				DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.WORDING);
				int errorCode = importExtras.getInt("com.lanretix.android.cmail.EXTRA_RESPONSE_ERROR_CODE");
				dialogResult.setWording(CmailSupport.getErrorMessage(context, errorCode));
				preferences.updateManualRestoreDetail(processName, ModuleType.SMS, dialogResult);
			}
			return status;
		}
		// Uses the same 1/2/3 coding as export, with 3 as the default. Result 2 stores a dialog
		// but still counts as success, so the method returns true for 1 and 2 and false for 3 or
		// any other value.
		int resultCode = importExtras.getInt("result", 3);
		if (resultCode == 2 || resultCode == 3) {
			reportRestoreError("インポート_SMSアプリからのエラー");
			int dialogType = CmailSupport.CodeMapper.mapCode(importExtras.getInt("dialog_type", 1));
			String wording = importExtras.getString("wording");
			DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.WORDING);
			dialogResult.setDialogType(dialogType);
			dialogResult.setWording(wording);
			preferences.updateManualRestoreDetail(processName, ModuleType.SMS, dialogResult);
		}
		return resultCode == 1 || resultCode == 2;
	}

	/**
	 * クラウド処理結果のダイアログ情報を保存する
	 */
	@Override
	protected void handleRcsError(BaseProcess.ProcessType processType, RcsStatus rcsStatus) {
		// Only cloud backup and cloud restore produce a stored dialog; any other process type
		// returns without touching preferences.
		CmailSupport.ScreenStage status = null;
		if (processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
			status = CmailSupport.ScreenStage.StoreResult;
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
			status = CmailSupport.ScreenStage.RestoreResult;
		} else {
			return;
		}
		DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.WORDING);
		// The wording comes from the RCS status code for the chosen screen stage; backup results
		// go to the auto or manual backup detail, restore results to the manual restore detail.
		dialogResult.setWording(CmailSupport.getScreenMessage(rcsStatus.getStatusCode(), status, null));
		if (processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
			preferences.updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.SMS, dialogResult);
		} else if (processType == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
			preferences.updateManualRestoreDetail(processName, ModuleType.SMS, dialogResult);
		}
	}

	@Override
	public void setEnabled(boolean enable) {

	}

	/**
	 * Runs one cloud backup: export, resolve the path, upload, then record the outcome. Once the
	 * outer try is entered, every exit passes through its finally block, which removes temporary
	 * files.
	 */
	public void runBackup() {

		boolean isRcs = false;
		if(brInfo instanceof SmsBRInfo){
			isRcs = ((SmsBRInfo) brInfo).isRcsData();
		}
		//通知バーに処理中表示
		statusListener.onMessage(getTitle(BackupTarget.SMS.getName(isRcs)));

		// 1 selects the RCS export, used when the device has RCS-version support and the info is
		// an SmsBRInfo; 0 selects the legacy SMS export.
		int onRcsMode = 0;
		if((CmailSupport.hasRcsVersion()) && (brInfo instanceof SmsBRInfo)){
			onRcsMode = 1;
		}

		// パーミッション不許可エラーチェック
		if (brInfo.hasState(BRInfo.BRInfoState.STATE_DENIED_PERMISSION)) {
			// Only legacy mode stores a permission dialog; in RCS mode the failure is recorded
			// without a message.
			if (onRcsMode == 0) {
				//SMS Only
				String errorMessage = context.getResources().getString(R.string.sms_cloud_module_error_message);
				DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.NO_PERMISSION);
				dialogResult.setWording(errorMessage);
				preferences.updateDetail(isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP, processName, ModuleType.SMS, dialogResult);
				reportBackupError("SMSのパーミッションエラー");
			}
			recordResults(0, false);
			return;
		}

		// テンポラリディレクトリの作成確認
		BackupTask.TemporaryFolder cleanUp = new DefaultFolderCleaner();
		// The folder helper is prepared before exporting; in legacy mode the outer finally calls
		// it again.
		cleanUp.isReady();

		File tempFile = null;
		try {
			String path;
			try {
				// Any exception while waiting for the export is reported as result code BU-02 and
				// ends the run. A null or empty path ends it without a result record, because
				// waitForExportResult has already reported why.
				path = waitForExportResult();
			} catch (Exception e) {
				onResult("BU-02", 0);
				reportBackupError("テンポラリファイル準備エラー");
				return;
			}
			if (StringUtils.isEmpty(path)) {
				return;
			}
			// Read once so that the same value decides both the failure record and whether a
			// user-stop event is sent.
			boolean stopRequested = isStopRequested();
			if (isErrorState() || stopRequested) {
				recordResult(false);
				if (stopRequested) {
					reportBackupError("ユーザによる中止");
				}
				return;
			}
			String output;
			try {
				output = resolveExportPath(path);
			}catch (IOException e){
				recordResult(false);
				reportBackupError("テンポラリーファイルエラー");
				return;
			}

			int count;
			// Legacy exports report their own success_count; RCS exports are counted by reading
			// the thread count from the exported file.
			if(onRcsMode == 0){
				count = exportExtras.getInt("success_count");
			}else{
				count = CmailSupport.readThreadCount(path);
			}
			// Progress uses a fixed 1 MiB as both current and total size instead of the file's
			// real length; the total starts at half of that (524288) and is raised to the full 1
			// MiB in the upload's finally block.
			notifyProgress(ModuleType.SMS, count, 1048576L, 1048576L);
			setTotalSize(Math.round(524288.0F));
			tempFile = new File(output);

			WelsavioPreferences preferences = WelsavioPreferences.getInstance(context);

			Set<String> selectThreadIdSet = preferences.getRcsSelectedThreadIdList();

			ArrayList<ThreadEntry> lastThreadList = new ArrayList<ThreadEntry>();

			BaseChatThread chatThread = ((SmsBRInfo)brInfo).getChatThread();

			// Collects the threads being backed up, newest first, so they can be saved after a
			// successful upload; an empty selection set means all threads. With 10 threads and a
			// selection of {a, b}, the loop stops as soon as both a and b are found instead of
			// reading the rest.
			if(onRcsMode == 1 && chatThread != null) {
				try (Cursor cursor = context.getContentResolver().query(chatThread.getRoomListUri(), RcsDatabaseHelper.RcsThreadColumns.baseColumns, null, null, "thread_last_timestamp DESC")){
					if(cursor != null && cursor.moveToFirst()){
						final boolean selectAll = selectThreadIdSet.isEmpty();
						do{
							String threadId = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"));
							if(!selectAll && !selectThreadIdSet.contains(threadId)){
								continue;
							}
							String lastTimestamp = cursor.getString(cursor.getColumnIndexOrThrow("thread_last_timestamp"));
							lastThreadList.add(new ThreadEntry(threadId,lastTimestamp));
							if(!selectAll && lastThreadList.size() == selectThreadIdSet.size()){
								//選択されたスレッドを全部読み込んだ
								break;
							}
						}while(cursor.moveToNext());
					}
				} catch (Throwable throwable) {
					// A failure while reading the thread list aborts before the upload, and the
					// outer finally still removes the exported file.
					DebugLog.logThrowable(throwable);
					recordResult(false);
					reportBackupError("ハッシュ値取得失敗");
					return;
				}
			}

			try {
				// アップロード
				TalriNoApiUploadRequest<BackupUploadResponse> request = new BackupUploadRequest(
						label, preferences.getSocketTimeout()).setName(tempFile.getName())
						.setDataCount(count).setType(FileTypes.SMS).setUploadMode(
								getMode() == ProcessHost.ProcessMode.Auto ? "auto" : "manual");
				// The device id comes from MultiDeviceUtils for this label and the SMS target, and
				// the backup date is the current time.
				uploadRequest = (BackupUploadRequest) request
						.setIMEI(MultiDeviceUtils.getNextBackupDeviceId(context,label,BackupTarget.SMS)).setBackupDate(System.currentTimeMillis())
						.setFilePath(output);

				// A null response is treated as a cancellation and recorded as a failure, the same
				// way as an unsuccessful response.
				BackupUploadResponse response = uploadRequest.run(context);

				if (response != null) {
					if (response.isSuccess()) {
						DebugLog.debug(LOG_TAG, "[backupCloud] upload Success. id=" + response.getUploaded().getId() +
								", date=" + response.getUploaded().getUploadDateString());
						recordResults(count, true);
						addSize(1048576L);

						// getSizeInfo later compares against these two values: the stored long
						// hash becomes the export's last_modified extra, so an unchanged source
						// later reads as already completed.
						CloudPreferences.create(context).setLastCompletedTime(getModuleType(), System.currentTimeMillis());
						CloudPreferences.create(context).setLastCompletedLongHash(getModuleType(), exportExtras.getLong("last_modified"));

						// The saved list holds the selected threads with their timestamps at
						// upload time, and getBackupRcsInfo compares it with the current thread
						// list.
						if(onRcsMode == 1) {
							//rcsの場合のみ
							preferences.setRcsCompleteBackupThreadList(lastThreadList);
						}

						if(isAutoMode()){
							preferences.setAutoBackupTargetValue(BackupTarget.SMS, preferences.getAutoBackupTargetValue(BackupTarget.SMS));
						}
					} else {
						// A storage error additionally reports result code BU-01 before the
						// general failure record.
						if (response.isStorageError()) {
							onResult("BU-01", 0);
						}
						DebugLog.warn(LOG_TAG, "[backupCloud] Upload Failed. message="+response.message);
						recordResults(count, false);
						reportBackupError("アップロード時のエラー");
					}
				} else {
					DebugLog.debug(LOG_TAG, "[backupCloud] cancel");
					recordResults(count, false);
					reportBackupError("アップロード時のエラー");
				}
			} catch (BackupUploadRequest.BackupUploadException e) {
				DebugLog.error(LOG_TAG, "[backupCloud] BackupUploadException", e);
				recordResults(count, false);
				reportBackupError("アップロード時のエラー");
			} catch (Throwable t) {
				DebugLog.error(LOG_TAG, "[backupCloud] Throwable", t);
				recordResults(count, false);
				reportBackupError("アップロード時のエラー");
			} finally {
				// Clearing the field ends the window in which cancelOperation can cancel this
				// upload.
				uploadRequest = null;
				setTotalSize(1048576L);
			}
		} finally {
			// RCS mode deletes the directory that holds the export file, with
			// BaseStorageUtility.isBackupPath deciding the second argument; legacy mode calls the
			// folder helper again.
			if(onRcsMode == 1){
				if (tempFile != null) {
					ModuleHelper.cleanDirectory(tempFile.getParentFile(),BaseStorageUtility.isBackupPath(tempFile));
				}
			}else {
				cleanUp.isReady();
			}
		}
	}

	@Override
	protected boolean isBackupReady(){
		// A revision of 1 resets the stored hash to 0 so that the next comparison sees a change.
		// Any revision of 0 or more returns true; a negative revision or a BackupException returns
		// false.
		long revision = 0;
		try {
			revision = requestLastModified();
			if(revision == 1){
				CloudPreferences.create(context).setLastCompletedLongHash(ModuleType.SMS, 0);
				return true;
			}else if(revision > -1){
				return true;
			}
		} catch (BackupException e) {
			DebugLog.error(LOG_TAG, "[backup]", e);
			return false;
		}

		return false;
	}

	/**
	 * Marks the info as over the server size limit when the chat thread reports that the given
	 * size exceeds it; otherwise the info is left unchanged.
	 */
	protected void checkBackupSize(SmsBRInfo smsBRInfo, ChatThread chatThread, long size){
		if(chatThread.isSizeExceededServer(context, size)){
			smsBRInfo.addState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER);
		}
	}
	
	/**
	 * 復元モジュールを実行します
	 */
	public void runRestore() {
		// Runs one cloud restore: permission and status checks, download into a temporary
		// directory, optional unpacking, then import.
		boolean isRcs = false;
		if(brInfo instanceof SmsBRInfo){
			isRcs = ((SmsBRInfo) brInfo).isRcsData();
		}
		statusListener.onMessage(getTitleForType(BackupTarget.SMS.getName(isRcs), BackupTarget.SMS.toModuleType()));

		boolean isOnRcsMode = CmailSupport.hasRcsVersion();

		// Fails early in two cases: legacy mode outside auto mode, or RCS mode when the resolver
		// returns a non-null list of denied permissions. Only the legacy case stores a permission
		// dialog.
		if ((!isOnRcsMode && !isAutoMode()) || (isOnRcsMode && PermissionGroupResolver.getDeniedPermissions(context, 32) != null)) {
			reportRestoreError("パーミッション不許可");

			if (!isOnRcsMode && !isAutoMode()) {
				reportRestoreError("SMSのパーミッションエラー");
			}
			if (!isOnRcsMode) {
				String errorMessage = context.getResources().getString(R.string.sms_cloud_module_error_message);
				DialogResult dialogResult = new DialogResult(DialogResult.DialogErrorType.NO_PERMISSION);
				dialogResult.setDialogType(1);
				dialogResult.setWording(errorMessage);
				preferences.updateManualRestoreDetail(processName, ModuleType.SMS, dialogResult);
			}
			recordResults(0, false);

			return;
		}

		// Returns without recording a result when restore is not supported.
		if(!CmailSupport.isBackupSupported(context, CloudAwareProcess.CloudProcessType.CLOUD_RESTORE)){
			reportRestoreError("アプリ無効化");
			return;
		}

		// 処理中のチェック
		if (handleRcsStatus(CloudAwareProcess.CloudProcessType.CLOUD_RESTORE)) {
			// handleRcsStatus returned true, meaning the current RCS status cannot be processed,
			// so the run is recorded as failed with a count of 0.
			reportRestoreError("プラメのステータスが処理不能");
			recordResults(0, false);
			return;
		}

		File workDir = null;

		try{
			// Temporary import directory in the cache; once it exists, the outer finally deletes
			// it whatever happens next.
			workDir = createCacheTempPath(context, true, ".import");

			if (workDir == null) {
				reportRestoreError("テンポラリディレクトリの作成失敗");
				onResult("BU-02", 0);
				recordResults(0, false);
				return;
			}

			String path = null;
			boolean restoreError =false;
			try {
				BackupDownloadResponse response;
				BRInfo restoreInfo = brInfo;

				TalriNoApiDownloadRequest<BackupDownloadResponse> request = new BackupDownloadSynchronousRequest(label, WelsavioPreferences.getInstance(context).getSocketTimeout())
						.setFilePath(workDir.getAbsolutePath());
				// The download is named by data type and the current millisecond time: at time
				// 5000 an RCS restore gets rcs5000.backup and an SMS restore gets sms5000.zip.
				downloadRequest = (BackupDownloadSynchronousRequest) request
						.setFileName(isOnRcsMode && isRcs ? "rcs"+System.currentTimeMillis()+".backup" : "sms"+System.currentTimeMillis()+".zip");
				String selectId;
				// A history entry with a non-empty selected id fetches that exact file; otherwise
				// the server is searched by the SMS type and this device's IMEI.
				if ((restoreInfo instanceof BRHistoryInfo) && StringUtils.isNotEmpty(selectId = ((BRHistoryInfo)restoreInfo).getSelectId())) {
					// 履歴情報で選択されたファイルを指定
					downloadRequest.setFileId(selectId);
				} else {
					// IMEIで検索
					downloadRequest.setType(FileTypes.SMS).setIMEI(deviceInfo.getImei());
				}
				response = downloadRequest.run(context);

				// path stays null unless the response succeeds and carries a file; a null response
				// is logged as a cancellation.
				if (response != null) {
					if (response.isSuccess() && response.getFile() != null) {
						DebugLog.debug(LOG_TAG, "[restoreCloud] download Success. id=" + response.getFile().getId() +
								", date=" + response.getFile().getUploadDateString());
						path = response.getFile().getFilePath();
					} else {
						DebugLog.warn(LOG_TAG, "[restoreCloud] download Failed. message="+response.message);
					}
				} else {
					DebugLog.debug(LOG_TAG, "[restoreCloud] cancel");
				}
			} catch (BackupDownloadSynchronousRequest.BackupDownloadException e) {
				DebugLog.error(LOG_TAG, "[restoreCloud] BackupDownloadException",e);
				// Only exception type 3 counts as a storage error and is reported as BU-02; other
				// download failures leave path null.
				if(e.getType() == 3){
					restoreError = true;
					onResult("BU-02", 0);
				}
			} catch (Exception e) {
				DebugLog.error(LOG_TAG,"[restoreCloud] ", e);
			} finally {
				// When the download failed, exactly one error event is sent: a storage error for
				// type 3, otherwise a temporary file error.
				if(!restoreError && (path == null)){
					reportRestoreError("テンポラリーファイルエラー");
				}

				if(restoreError){
					reportRestoreError("ストレージエラー");
				}
				downloadRequest = null;
			}

			if (StringUtils.isEmpty(path)) {
				return;
			}
			// A stop request or an error state skips the import without recording a result here.
			boolean stopRequested = isStopRequested();
			if (isErrorState() || stopRequested) {
				if (stopRequested) {
					reportRestoreError("ユーザによる中止");
				}
			} else {
				// Files are counted in the work directory; a missing or empty listing means the
				// downloaded file has vanished.
				File[] files = workDir.listFiles();
				if (files == null || files.length == 0) {
					reportRestoreError("ダウンロード済みのファイルの消失");
				} else {
					long length = files.length;
					// Progress sizes here are file counts, not bytes: with 3 files the total
					// starts at Math.round(1.5f) = 2 and is set to 3 after the import.
					notifyProgress(ModuleType.SMS, brInfo.getCount(), length, length);
					setTotalSize(Math.round(length / 2f));
					ArrayList<String> fileList;
					Uri grantUri = null;
					// In RCS mode a single file is handed over through a content URI. SMS data is
					// first extracted from the zip, and a failed extraction reports BU-06; RCS
					// data is used as downloaded.
					if(isOnRcsMode){

						File importFile;
						if(((SmsBRInfo)brInfo).isSmsData()){
							importFile = extractZip(path, workDir);
							if(importFile == null){
								reportRestoreError("ZipファイルからVMessageファイルをテンポラリに展開失敗");
								onResult("BU-06", 0);
								return;
							}
						}else{
							importFile = new File(path);
						}

						fileList = new ArrayList<>();
						fileList.add(importFile.getAbsolutePath());

						grantUri = AppFileProvider.createUri(context, importFile, true);
						DebugLog.debug(LOG_TAG, "[restoreCloud] file="+ importFile+"\n\turi="+grantUri);

						if(grantUri == null){
							reportRestoreError("プラメへ渡すUri情報の作成失敗");
							return;
						}else{
							DebugLog.debug(LOG_TAG, "[restoreCloud] grantPackageName=com.lanretix.android.cmail");
							// The importing package needs read access to the URI because it reads
							// the file from outside this app.
							context.grantUriPermission("com.lanretix.android.cmail", grantUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
					}else{
						// Legacy mode passes the absolute path of every file in the work directory
						// and no URI.
						fileList = new ArrayList<>(files.length);
						for (File item : files) {
							DebugLog.debug(LOG_TAG, "[restoreCloud] file = "+item.getAbsolutePath());
							fileList.add(item.getAbsolutePath());
						}
					}
					// Success and failure both record the info's own count; only success adds the
					// file count to the progress size.
					if(handleImportResult(fileList, grantUri)){
						recordResults(brInfo.getCount(), true);
						addSize(length);
					}else{
						recordResults(brInfo.getCount(), false);
					}
					setTotalSize(length);
					downloadRequest = null;
				}
			}

		}finally {
			if (workDir != null) {
				ModuleHelper.cleanDirectory(workDir,true);
			}
		}
	}
	
	/**
	 * クラウド復元用のSMS情報を判定します
	 */
	@Override
	public BRInfo applyInfo(BRInfo brOrg) {
		DebugLog.debug(LOG_TAG, "[getRestoreCloudInfo] brInfo:"+brOrg);

		// The cast assumes the caller passes an SmsBRInfo, so brOrg and brInfo are the same
		// object.
		SmsBRInfo brInfo = (SmsBRInfo)brOrg;
		PackageUtils.Status appState = CmailSupport.getBackupStatus(context, CloudAwareProcess.CloudProcessType.CLOUD_RESTORE);
		DebugLog.debug(LOG_TAG, "[getRestoreCloudInfo] appState:"+appState);

		// The checks run in order, and the first match decides the returned states: app status, no
		// data, outdated app for RCS data, outdated app for SMS data on API 29 and later, missing
		// install permission, then the RCS status.
		if (appState != PackageUtils.Status.Normal) {
			return applyAppStatus(appState, brInfo, false);
		}

		// Counts as no data only when both size and count are zero or less; size 0 with count 5,
		// for example, goes on to the next check.
		if (0 >= brOrg.getSize() && brOrg.getCount() <= 0) {
			brOrg.addState(BRInfo.BRInfoState.STATE_DATA_NONE);

			return brInfo;
		}
		if (brInfo.isRcsData() && CmailSupport.isCmailOutdated()) {
			brInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE);

			return brInfo;
		}

		if (StorageUtils.API_AT_LEAST_29 && brInfo.isSmsData() && CmailSupport.isCmailOutdated()) {
			brInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE);

			return brInfo;
		}

		if (!CmailSupport.hasBackupPermission(context)) {
			brInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);

			return brInfo;
		}

		// With RCS-version support, the RCS state is added only after the message permission check
		// passes; exceptions are logged, and the info is returned with the states gathered so far.
		try {
			if (CmailSupport.hasRcsVersion()!=false) {
				boolean readyCheck = checkMessagePermission(brInfo);
				if(!readyCheck){
					return brInfo;
				}
				brInfo.addState(requestRcsStatus().getBrState());
			}
		}catch (Throwable t){
			DebugLog.logThrowable(t);
		}
		return brInfo;
	}

	/**
	 * クラウドバックアップの状態を取得します
	 */
	@Override
	public BRInfo getCountInfo() {
		// Builds the info for backup counting; its data type follows whether RCS-version support
		// exists.
		PackageUtils.Status appState = CmailSupport.getBackupStatus(context, CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
		DebugLog.debug(LOG_TAG, "[getBackupCloudStatus] appState:"+appState);

		SmsBRInfo brInfo=(SmsBRInfo)createEmptyInfo();

		if(CmailSupport.hasRcsVersion()){
			brInfo.setDataType(SmsBRInfo.DataType.DATA_RCS);
		}else{
			brInfo.setDataType(SmsBRInfo.DataType.DATA_SMS);
		}

		// When the app status is not normal, a fresh info is built from that status, and any
		// STATE_DATA_NONE on it is replaced with STATE_VIEW_GONE.
		if (appState != PackageUtils.Status.Normal) {
			SmsBRInfo appStateInfo = (SmsBRInfo) applyAppStatus(appState, (SmsBRInfo) createEmptyInfo(), true);
			if(appStateInfo.hasState(BRInfo.BRInfoState.STATE_DATA_NONE)){
				appStateInfo.removeState(BRInfo.BRInfoState.STATE_DATA_NONE);
				appStateInfo.addState(BRInfo.BRInfoState.STATE_VIEW_GONE);
			}

			return appStateInfo;
		}
		if (!CmailSupport.hasBackupPermission(context)){
			brInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);

			return brInfo;
		}else{
			// Legacy mode returns the empty info without counting; RCS mode delegates to
			// getBackupRcsInfo.
			if(CmailSupport.hasRcsVersion()){
				return (SmsBRInfo) getBackupRcsInfo(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
			}else {
				return (SmsBRInfo) brInfo;
			}
		}
	}

	/**
	 * クラウド情報収集
	 */
	@Override
	public BRInfo getSizeInfo() {

		// Decides whether an SMS backup is needed by comparing the device's current last-modified
		// value with the one stored after the last successful upload; RCS mode goes through
		// getBackupRcsInfo instead.
		boolean onRcsMode = CmailSupport.hasRcsVersion();

		int notifyText = BackupTarget.SMS.getName(onRcsMode);

		// The title's return value is not kept here.
		getTitle(notifyText);

		PackageUtils.Status appState = CmailSupport.getBackupStatus(context, CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
		DebugLog.debug(LOG_TAG, "[getBackupCloudInfo] appState:"+appState);

		if (appState != PackageUtils.Status.Normal) {
			if (appState == PackageUtils.Status.Unable) {
				reportBackupError("アプリ無効化");
			}
			return applyAppStatus(appState, (SmsBRInfo) createEmptyInfo(), true);
		}
		if(!CmailSupport.hasBackupPermission(context)){
			SmsBRInfo info = (SmsBRInfo) createEmptyInfo();
			info.addState(BRInfo.BRInfoState.STATE_NEED_APP_INSTALL_PERMISSION);
			reportBackupError("インストールパーミッション不許可");

			return info;
		}else{
			if (onRcsMode) {
				return getBackupRcsInfo(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
			}
		}

		SmsBRInfo brInfo = (SmsBRInfo) createEmptyInfo();
		brInfo.setDataType(SmsBRInfo.DataType.DATA_SMS);

		CloudPreferences provider = CloudPreferences.create(context);

		long hash = 0;
		long lastRev = provider.getLastCompletedLongHash(ModuleType.SMS, 0);
		DebugLog.debug(LOG_TAG, "[getBackupCloudInfo] lastRev="+lastRev);

		try {
			hash = requestLastModified();
		} catch (BackupException e) {
			DebugLog.logError(LOG_TAG, "[getBackupCloudInfo]", e);
			reportBackupError("更新情報が同一/取得不可");
			return brInfo;
		}
		DebugLog.debug(LOG_TAG, "[getBackupCloudInfo] smsLastRev="+hash);

		// Outcomes by value: negative reports an error; 0 stores the completion time, resets the
		// stored hash and reports no data; on API 29 and later any other value asks for an app
		// update; 1 resets the stored hash and reports one 1 MiB item. Otherwise, with 500 stored,
		// a current value of 500 reports completed, 700 reports one 1 MiB item, and 300 also
		// resets the stored hash before reporting one item.
		if(hash > -1){
			if(hash == 0){
				provider.setLastCompletedTime(getModuleType(), System.currentTimeMillis());
				provider.setLastCompletedLongHash(ModuleType.SMS, 0);

				brInfo.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
				return brInfo;
			}

			if(StorageUtils.API_AT_LEAST_29){
				brInfo.addState(BRInfo.BRInfoState.STATE_NEED_APP_UPDATE);
				return brInfo;
			}

			if(hash == 1){
				provider.setLastCompletedLongHash(ModuleType.SMS, 0);

				brInfo.setCount(1);
				brInfo.setSize(1048576L);
				brInfo.setFirstSize(1048576L);
				return brInfo;
			}

			if(lastRev == hash){
				provider.setLastCompletedTime(getModuleType(), System.currentTimeMillis());

				brInfo.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);

				return brInfo;
			}
			if(lastRev < hash) {
				brInfo.setCount(1);
				brInfo.setSize(1048576L);
				brInfo.setFirstSize(1048576L);
				return brInfo;
			}
			if(lastRev > hash){
				provider.setLastCompletedLongHash(ModuleType.SMS, 0);

				brInfo.setCount(1);
				brInfo.setSize(1048576L);
				brInfo.setFirstSize(1048576L);

				return brInfo;
			}
		}else{
			DebugLog.warn(LOG_TAG, "[getBackupCloudInfo] SMS app error");
			reportBackupError("更新情報が同一/取得不可");
			return brInfo;
		}
		return createEmptyInfo();

	}

	@Override
	public void cancelOperation(Context context, String message) {
		super.cancelOperation(context, message);
		// Cancellation runs on a new thread so the caller is not blocked. The fields are read
		// once here because they may be cleared in the meantime.
		final BackupUploadRequest upload = uploadRequest;
		final BackupDownloadSynchronousRequest download = downloadRequest;
		if (upload != null || download != null) {
			new Thread() {
				@Override
				public void run() {
					if (upload != null) {
						upload.cancel();
					}
					if(download != null){
						download.cancel();
					}
				}
			}.start();
		}
	}

	@Override
	public void setPath(String path) {
		// Stores the server label used by later requests and analytics events.
		label = path;
	}

	@Override
	public void setProgressListener(AbstractDevice deviceInfo) {
		// Keeps the device whose IMEI the restore download searches by.
		this.deviceInfo = deviceInfo;
	}

	/**
	 * スレッドセレクション情報が入る
	 */
	@Override
	protected String[] getSelectedRoomIds(BaseProcess.ProcessType type) {
		// For cloud backup, an empty selection is returned as null rather than as an empty array;
		// other process types use the parent's selection.
		if(type == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP){
			WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
			Set<String> selectIds = prefs.getRcsSelectedThreadIdList();
			String[] threadIds = selectIds.toArray(new String[0]);
			return (threadIds.length <= 0) ? null : threadIds;
		}else{
			return super.getSelectedRoomIds(type);
		}
	}

	@Override
	protected void applyRcsSizeLimit(SmsBRInfo brInfo, BaseProcess.ProcessType processType, ChatThread chatThread) {
		// Cloud backup checks the thread's own estimated size against the limit; other process
		// types use the parent's check.
		if(processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
			if (chatThread.isEstimatedSizeExceeded(context)) {
				brInfo.addState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER);
			}
		}else{
			super.applyRcsSizeLimit(brInfo, processType, chatThread);
		}
	}

	@Override
	protected BRInfo getBackupRcsInfo(BaseProcess.ProcessType processType) {
		// Only cloud backup is handled here; every other type goes to the parent.
		if (processType != CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
			return super.getBackupRcsInfo(processType);
		}

		DebugLog.debug(LOG_TAG, "[getBackupRcsInfo] processType = " + processType);

		SmsBRInfo curr = (SmsBRInfo) createEmptyInfo();
		curr.setDataType(SmsBRInfo.DataType.DATA_RCS);

		// If the message permission check fails, the info is returned with whatever states that
		// check added.
		if(!checkMessagePermission(curr)){
			return curr;
		}

		try {
			curr.addState(requestRcsStatus().getBrState());

			// Any abnormal RCS status returns at once; a provisioning-needed state also sends an
			// analytics event.
			if(!curr.isNormal()){
				if(curr.hasState(BRInfo.BRInfoState.STATE_NEED_PROVISIONING)){
					reportBackupError("未プロビエラー");
				}
				return curr;
			}

			WelsavioPreferences preferences = WelsavioPreferences.getInstance(context.getApplicationContext());

			ChatThread chatThread = new ChatThread(requestRoomList());

			long chatThreadSize = chatThread.getEstimatedSize();
			DebugLog.debug(LOG_TAG, "[getBackupRcsInfo] chatTread size = " + chatThreadSize);

			long estimatedSize = 0;

			// With no thread data at all, both stored lists are cleared so that old selections and
			// completion records do not carry over.
			if (chatThreadSize == 0) {
				curr.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
				preferences.clearRcsCompleteBackupThreadList();
				preferences.clearRcsSelectedThreadIdList();

				return curr;
			}

			List<ThreadEntry> completeBackupList = preferences.getRcsCompleteBackupThreadList();
			Set<String> threadIdSet = preferences.getRcsSelectedThreadIdList();
			List<ThreadEntry> lastThreadList = new ArrayList<ThreadEntry>();
			final boolean selectAll = threadIdSet.isEmpty();

			// 全スレッドを読み込み、選択スレッドの推定サイズを合計する
			try (Cursor cursor = context.getContentResolver().query(chatThread.getRoomListUri(), RcsDatabaseHelper.RcsThreadColumns.baseColumns, null, null, "thread_last_timestamp DESC")){
				// Every thread goes into lastThreadList, but only selected ones add to
				// estimatedSize. Threads a (100), b (200) and c (300) with a selection of {a, c}
				// give 400, which replaces the whole estimate; if no selected id exists any more,
				// the selection is cleared.
				boolean isExist = false;
				if(cursor != null) {
					while (cursor.moveToNext()){
						String threadId = cursor.getString(cursor.getColumnIndexOrThrow("thread_id"));
						String threadTimestamp = cursor.getString(cursor.getColumnIndexOrThrow("thread_last_timestamp"));
						ThreadEntry threadEntry = new ThreadEntry(threadId, threadTimestamp);

						lastThreadList.add(threadEntry);

						if(threadIdSet.contains(threadId)){
							isExist = true;
							estimatedSize += cursor.getLong(cursor.getColumnIndexOrThrow("thread_estimated_size"));
						}
					}
				}
				if(!selectAll) {
					if (isExist) {
						chatThreadSize = estimatedSize;
					} else {
						// 選択スレッドが存在しない場合空にしておく
						preferences.clearRcsSelectedThreadIdList();
					}
				}
			} catch (Throwable t) {
				// A query failure is only logged, and the method continues with whatever list and
				// size it has gathered.
				DebugLog.logThrowable(t);
			}

			boolean completeBackup = false;
			// Counts as completed only when the saved list and the current list have the same size
			// and every current entry, id and timestamp alike, is in the saved list; one new
			// message changes a timestamp and breaks the match.
			if (completeBackupList.size() == lastThreadList.size()) {
				completeBackup = true;

				for (ThreadEntry threadEntry : lastThreadList) {
					if (!completeBackupList.contains(threadEntry)) {
						completeBackup = false;
						break;
					}
				}
			}

			if (completeBackup) {
				curr.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
				return curr;
			}

			// The size passed on is the selected threads' sum when a selection matched, otherwise
			// the whole estimate.
			curr.setSize(chatThreadSize);
			checkBackupSize(curr, chatThread, chatThreadSize);

			// A selection that fits within the size limit asks for thread confirmation.
			if (!selectAll && !curr.hasState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER)) {
				curr.addState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM);
			}

			try (Cursor cursor = context.getContentResolver().query(chatThread.getRoomListUri(), RcsDatabaseHelper.RcsThreadColumns.baseColumns, null, null, "thread_last_timestamp DESC")){
				if (cursor != null) {
					RcsThreadDatabase database = RcsThreadDatabase.getInstance(context);
					// When the size is over the limit or confirmation is needed, the thread table
					// is rebuilt with replaceWithSelection using the selected ids; otherwise
					// replaceAll rebuilds it from every row.
					if (curr.hasState(BRInfo.BRInfoState.STATE_RCS_BACKUP_SIZE_OVER) || curr.hasState(BRInfo.BRInfoState.STATE_RCS_CHAT_THREAD_CONFIRM)) {
						database.replaceWithSelection(cursor, threadIdSet);
					} else {
						database.replaceAll(cursor);
					}
				}
			} catch (Throwable t) {
				DebugLog.logThrowable(t);
			}

			curr.setChatThread(chatThread);
			// The count is set to 1 for RCS data, and the size carries the amount.
			curr.setCount(1);

			return curr;
		} catch (BackupException e) {
			DebugLog.logException(LOG_TAG, "[getBackupRcsInfo] errorCode:" + e.getErrorCode(), e);
		}

		// A BackupException ends here with a new info marked as busy, not the partly built one.
		SmsBRInfo brInfo = new SmsBRInfo();
		brInfo.addState(BRInfo.BRInfoState.STATE_APP_BUSY);

		return brInfo;
	}

}
