/*
 * Builds per-target backup info for a file-info load service from cloud server responses.
 * shouldLoad fetches the backup status first. It fetches a file search only when that status
 * reports zero email bytes, then gathers multi-device data types for the cloud "other" targets and
 * clears completion records for targets this device no longer has data for. It returns true only
 * when all of that succeeds; otherwise it may report a result to callbacks and returns false. The
 * responses are kept on the CloudLoadContext from createState, and loadInfo reads them for each
 * module type to choose where that type's info comes from. The infoLoader requester is built from
 * the start intent in restoreModuleTypes and is dropped by reset.
 */
package com.lanretix.android.welsavio.services;

import api.ApiException;
import errors.BackupException;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.modules.BackupModule;
import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;
import app.sms.backup.CmailSupport;

import com.lanretix.android.ausdbackup.process.sdbackup.BRMail;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.DeviceInfo;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.connection.talrino.file.FileSearchResponse;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.info.TalriNoRequester;
import com.lanretix.android.welsavio.services.info.BaseErrorInfo;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseMailModule;
import com.lanretix.android.welsavio.services.modules.ZipBackupModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloudフォルダのファイル情報をロードするサービス
 */
@SuppressWarnings("JavaDoc")
public abstract class CloudBackupInfoLoadService extends FileInfoLoadService2 {

	/**
	 * Built from the start intent in restoreModuleTypes and set to null by reset. While it is
	 * null, loadInfo returns null and shouldLoad returns false without reporting anything.
	 */
	protected TalriNoRequester infoLoader = null;
	/**
	 * Handed to the blocking fetches in shouldLoad so they can check isStopRequested, which turns
	 * true once the current start ID leaves startIds.
	 */
	private final TalriNoRequester.CancelChecker cancelChecker = CloudBackupInfoLoadService.this::isStopRequested;
	/*== コンストラクタ ====================================================*/
	public CloudBackupInfoLoadService(String name) {
		super(name);

	}
	/*== メソッド (protected/private) ===============================*/

	private void clearCompletedBackups(Context context, @NonNull CloudLoadContext loadState, @NonNull BackupTarget[] targets) {
		var applicationContext = context.getApplicationContext();
		var cloudPreferences = CloudPreferences.create(applicationContext);

		// The address book is judged only by the count in the status response: zero or less clears
		// its completion record, with no per-device check.
		var cloudStatusResponse = loadState.cloudStatus;
		if (cloudStatusResponse != null) {
			var cloudStatus = cloudStatusResponse.getResponse();
			if (cloudStatus != null) {
				// アドレスのデータ数を確認する。0ならクリアする
				if (cloudStatus.getAddressCount() <= 0) {
					var type = ModuleType.ADDRESS_BOOK;
					DebugLog.debug("Complete clear:" + type + " count=" + cloudStatus.getAddressCount());
					cloudPreferences.clearType(type);
				}
			}
		}

		// This device's IMEI is compared with each stored data entry to decide whether this device
		// still has data on the server.
		var deviceInfo = DeviceInfo.create(context);
		var imei = deviceInfo.getImei();

		// For each target, only the first module whose target matches is examined. If none of its
		// entries carries this IMEI, or no module matches at all, the target's completion record
		// is cleared. Example: an SMS target whose entries come only from two other devices leaves
		// found false, so the SMS completion and the RCS thread list are both cleared.
		for (var target : targets) {
			boolean found = false;
			outerLoop:
			for (Object module : loadState.modules) {
				// modules is a raw List filled by getDataTypes in shouldLoad, so each element is
				// cast here.
				var dataType = (MultiDeviceUtils.DataType)module;
				if (target == dataType.getTarget()) {
					// 自分のデータがあるか？
					var dataList = dataType.getDataList(context, MultiDeviceUtils.DATA_SORT_TYPE.BACKUP_DATE);
					for (var data : dataList) {
						if (MultiDeviceUtils.isEqual(imei, data.getIMEI())) {
							found = true;
							// The labelled break leaves the module loop as soon as one entry from
							// this device is found.
							break outerLoop;
						}
					}
					// The matching module had no entry from this device, so no further modules are
					// searched for this target.
					break;
				}
			}
			if (!found) {
				var type = target.toModuleType();
				DebugLog.debug("Complete clear:" + type);
				cloudPreferences.clearType(type);
				if (target == BackupTarget.SMS) {
					// SMSならRCSもクリア
					var prefs = WelsavioPreferences.getInstance(applicationContext);
					prefs.clearRcsCompleteBackupThreadList();
				}
			}
		}
	}

	/**
	 * Builds the load intent with the module type names, attaches the token and device info with
	 * TalriNoRequester.putExtras, and starts serviceClass. restoreModuleTypes later builds
	 * infoLoader from this same intent.
	 */
	protected static void startLoadService(Context context, Class serviceClass, final ArrayList moduleList, String talrinoToken, DeviceInfo deviceInfo) {
		var intent = FileInfoLoadService.createLoadIntent(context, serviceClass, moduleList);
		TalriNoRequester.putExtras(intent, talrinoToken, deviceInfo);
		context.startService(intent);
	}

	@Override
	protected void restoreModuleTypes(@Nullable Intent intent) {
		// A null intent leaves both the module types and infoLoader unchanged.
		if (intent == null) {
			return;
		}
		super.restoreModuleTypes(intent);

		infoLoader = new TalriNoRequester(getContext(), intent);
	}

	@Override
	protected LoadErrorState createState() {
		// Supplies the cloud-specific state, so shouldLoad can store the server responses where
		// loadInfo reads them.
		return new CloudLoadContext();
	}

	@Override
	protected BRInfo loadInfo(LoadState loadState, ModuleType type, @Nullable BackupModule module) {
		// Returns null when there is no requester, when the type has no BackupTarget, or when the
		// state is not a CloudLoadContext.
		if (infoLoader == null) {
			return null;
		}

		var target = BackupTarget.valueOfModuleType(type);
		if (target == null) {
			return null;
		}

		var cloudLoadContext = (loadState instanceof CloudLoadContext)? (CloudLoadContext)loadState : null;
		if (cloudLoadContext == null) {
			return null;
		}

		// Sources are tried in order, each only while info is still null: other-device data, then
		// this device's status entry, then the mail file list.
		BRInfo info = null;

		// 他端末データ
		if (target.isCloudOtherTarget(false, false) && cloudLoadContext.modules != null) {
			// For other-device targets, MultiDeviceUtils picks the info from the modules gathered
			// in shouldLoad, using the self-device backup date sort.
			info = MultiDeviceUtils.getBRInfoWithNewBackupDate(getContext(), MultiDeviceUtils.DATA_SORT_TYPE.SELF_DEVICE_BACKUP_DATE, cloudLoadContext.modules, target);
		}
		// 自端末データ
		if (info == null && target.isCloudMainTarget(false)) {
			var cloudStatus = cloudLoadContext.cloudStatus;
			if (cloudStatus != null) {
				// Reads this device's entry for the target from the status response that
				// shouldLoad stored.
				info = cloudStatus.getResponse().getTargetInfo(target);
			}
		}
		// メールはファイルリストを参照して作る
		if (info == null && target == BackupTarget.MAIL) {
			var fileSearch = cloudLoadContext.fileSearch;
			// fileSearch is set only when the status reported zero email bytes. The first file in
			// the list supplies the size and the ID.
			if (fileSearch != null && fileSearch.getResponse() != null && fileSearch.getResponse().getFileInfoList() != null && !fileSearch.getResponse().getFileInfoList().isEmpty()) {
				var file = (FileSearchResponse.Response.FileInfo)fileSearch.getResponse().getFileInfoList().get(0);
				DebugLog.debug("旧Cloud Eメールあり fileId=" + file.getId());
				// Counted as one item sized by the first file, while the whole list is kept for
				// later selection.
				info = ZipBackupModule.createInfoForTypeWithData(target, file.getSize(), 1);
				// The cast relies on createInfoForTypeWithData returning a MailBRInfo for MAIL.
				var mailInfo = (BaseMailModule.MailBRInfo)info;
				mailInfo.setMailFileId(file.getId());
				// 選択時利用するファイルリスト
				mailInfo.setFileList(BRMail.toMailInfoList(fileSearch.getResponse().getFileInfoList()));
				info.addState(BRInfo.BRInfoState.STATE_EMAIL_DATA_SELECT);
			}
		}

		// Only ModuleListener modules are filled from the request; any other module falls through
		// to an empty info for the target.
		if (module instanceof ModuleListener) {
			var moduleListener = (ModuleListener)module;
			try {
				infoLoader.fillRequest(moduleListener);
				// ID_PASSWORD always goes through applyInfo, even with no server info. Any other
				// target with nothing found gets an empty info with a display state.
				if (info != null || target == BackupTarget.ID_PASSWORD) {
					info = moduleListener.applyInfo(info);
				} else {
					info = ZipBackupModule.createInfoForType(target);
					// WIFI_SETTING is hidden. SMS shows "no data" only when Cmail is installed and
					// is hidden otherwise. Every other target shows "no data".
					info.addState((target == BackupTarget.WIFI_SETTING) ?
							BRInfo.BRInfoState.STATE_VIEW_GONE :
							((target == BackupTarget.SMS) ?
									CmailSupport.isCmailInstalled(getContext()) ? BRInfo.BRInfoState.STATE_DATA_NONE : BRInfo.BRInfoState.STATE_VIEW_GONE :
									BRInfo.BRInfoState.STATE_DATA_NONE));
				}
				return info;
			} catch (BackupException e) {
				DebugLog.warn(e);
				// The failure goes on targetFileInfo and on the state. For an ApiException with a
				// response, the error becomes a network error carrying that response's code and
				// message.
				targetFileInfo.setStorage(e);
				cloudLoadContext.error = new ErrorInfo();
				if (e instanceof ApiException) {
					var response = ((ApiException)e).getResponse();
					if (response != null) {
						cloudLoadContext.error = ErrorInfo.createNetworkError(0, response.code, response.message);
					}
				}
				// failed is set to 1, and the method still returns an empty info for the target
				// instead of throwing.
				cloudLoadContext.failed = 1;
			} catch (OutOfMemoryError e) {
				// Rethrown so the Throwable catch below does not swallow it.
				throw e;
			} catch (Throwable e) {
				DebugLog.warn(e);
				cloudLoadContext.failed = 1;
			}
		}

		// Reached for modules that are not listeners and after a caught failure.
		return ZipBackupModule.createInfoForType(target);
	}

	@Override
	protected boolean shouldLoad(final int startId, LoadState loadState) {
		// Without a requester or a cloud state, this returns false without reporting any result.
		if (infoLoader != null && loadState instanceof CloudLoadContext) {
			var cloudLoadContext = (CloudLoadContext)loadState;
			var context = getContext();
			// This call blocks. Any result other than a BackupStatusResponse is handled as an
			// error below.
			var result = infoLoader.fetchBackupStatusSync(context, cancelChecker);
			if (result instanceof BackupStatusResponse) {
				cloudLoadContext.cloudStatus = (BackupStatusResponse)result;
				var status = cloudLoadContext.cloudStatus.getResponse();
				// Zero email bytes in the status means mail info must come from a file search
				// instead, which loadInfo reads for MAIL.
				if (status.getEmailBytes() == 0) {
					// メール取得
					result = infoLoader.fetchFileSearchSync(context, cancelChecker);
					// A stop during the file search ends with result 2 and no info, the same
					// result checkStopRequested sends.
					if (isStopRequested()) {
						DebugLog.debug("stop requested.");
						finishWithResult(2, null, null, startId);
						return false;
					}
					if (result instanceof FileSearchResponse) {
						cloudLoadContext.fileSearch = (FileSearchResponse)result;
					} else {
						// エラー
						cloudLoadContext.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
						// The kind stays Unknown unless the requester returned an ErrorInfo.
						if (result instanceof ErrorInfo) {
							cloudLoadContext.error = (ErrorInfo)result;
						}
						// Result 1 reports failure with the current targetFileInfo and the stored
						// error.
						finishWithResult(1, targetFileInfo, cloudLoadContext.error, startId);
						return false;
					}
				}

				try {
					// Gathers data types for the cloud "other" targets and calls
					// deleteWiFiRestored on each. It then clears completion records for targets
					// that lack this device's data.
					var targets = BackupTarget.valuesOfCloudBackupRestoreOther(false, false);
					var types = BackupTarget.targetsToFileTypes(targets);
					cloudLoadContext.modules = infoLoader.getDataTypes(context, types);
					for (Object dataType : cloudLoadContext.modules) {
						((MultiDeviceUtils.DataType)dataType).deleteWiFiRestored(context);
					}
					clearCompletedBackups(context, cloudLoadContext, targets);
					return true;
				} catch (Throwable ignored) {
					// Any exception here becomes an Unknown error and falls through to the failure
					// report below.
					cloudLoadContext.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
				}
			} else {
				// エラー
				cloudLoadContext.error = new ErrorInfo(BaseErrorInfo.ErrorKind.Unknown);
				if (result instanceof ErrorInfo) {
					cloudLoadContext.error = (ErrorInfo)result;
				}
			}
			// エラー
			finishWithResult(1, targetFileInfo, cloudLoadContext.error, startId);
		}

		// Also reached, with nothing reported, when infoLoader is null or the state is not a
		// CloudLoadContext.
		return false;
	}

	@Override
	protected NotificationBuilderBase.ChannelType getCategory() {
		// Selects the cloud notification channel for this service.
		return CloudNotifier.CloudChannelType.CLOUD;
	}

	@Override
	protected void reset() {
		super.reset();

		// With infoLoader null, loadInfo and shouldLoad do nothing until restoreModuleTypes builds
		// a new one.
		infoLoader = null;
	}
	/*== インナークラス ==================================================*/

	private static class CloudLoadContext extends LoadState {
		/**
		 * Set by shouldLoad from the status fetch. loadInfo reads it for this device's entries,
		 * and clearCompletedBackups reads it for the address count.
		 */
		@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
		private BackupStatusResponse cloudStatus = null;

		/**
		 * Set only when the status reported zero email bytes.
		 */
		@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
		private FileSearchResponse fileSearch = null;

		/**
		 * Raw list of MultiDeviceUtils.DataType elements from getDataTypes. It stays null if
		 * shouldLoad failed before gathering them.
		 */
		@SuppressWarnings({"CanBeFinal", "rawtypes"})
		public List modules = null;
	}
}
