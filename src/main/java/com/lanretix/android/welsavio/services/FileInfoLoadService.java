/*
 * Base load service that tracks start requests and reports load progress and results to bound
 * clients. onStartCommand records each ACTION_LOAD_START start ID in startIds. isStopRequested
 * treats currentStartId as stopped once it is missing from that list, so clearing the list on a
 * stop or destroy makes the running load see a stop. Clients bind through the binder to ask
 * whether a load is running and whether it covers given module types, and to register callbacks.
 * The broadcast methods and finishWithResult call those callbacks while holding a lock on them.
 * restoreModuleTypes reads the module names written by createLoadIntent and needs targetFileInfo,
 * which reset creates.
 */
package com.lanretix.android.welsavio.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* ===========================================================================
	FileInfoLoadService:ファイル情報をロードするサービス
--------------------------------------------------------------------------- */

@SuppressWarnings("JavaDoc")
public abstract class FileInfoLoadService extends WorkerIntentService {
	/*== 定数/Enum =========================================================*/
	protected static final String ACTION_LOAD_START = "com.lanretix.android.welsavio.service.FileInfoLoadService.ACTION_LOAD_START";
	/**
	 * Key for the list of ModuleType names: createLoadIntent writes it, and restoreModuleTypes
	 * parses each name with ModuleType.valueOf.
	 */
	private static final String EXTRA_MODULE_LIST = "extra_key_module_list";
	/*== フィールド ========================================================*/
	protected List startIds = Collections.synchronizedList(new ArrayList());
	/**
	 * Read by the binder on client threads and written through setRunning. finishWithResult sets
	 * it back to false.
	 */
	private boolean running = false;

	/**
	 * Replaced by reset. restoreModuleTypes sets its order and clears it, so reset has to have
	 * created it first.
	 */
	protected BRTargetFileInfo targetFileInfo;
	/**
	 * 0 means no foreground notification. startForegroundNotification takes a new ID, and
	 * stopForegroundNotification releases it and sets this back to 0.
	 */
	protected int notificationId = 0;
	protected long totalLength;
	protected NotificationManager notificationManager;
	protected NotificationCompat.Builder notificationBuilder;
	protected CloudNotifier cloudNotifier;
	protected List moduleTypeNames = null;
	/**
	 * ModuleType values parsed from moduleTypeNames, in the same order.
	 */
	protected List moduleTypes = null;
	/**
	 * finishWithResult sets this to -1. Start IDs from the system are positive, so isStopRequested
	 * returns true while this is -1.
	 */
	protected int currentStartId = -1;
	/**
	 * Broadcasts lock on this list because RemoteCallbackList allows only one broadcast at a time.
	 */
	protected final RemoteCallbackList callbacks = new RemoteCallbackList();
	private final IFileInfoLoadService.Stub binder = new IFileInfoLoadService.Stub() {
		@Override
		public boolean isRunning() {
			DebugLog.debug("running=" + running + " this=" + FileInfoLoadService.this);
			return running;
		}

		@Override
		public void registerCallback(IFileInfoLoadServiceCallback callback) {
			callbacks.register(callback);
		}

		@Override
		public void unregisterCallback(IFileInfoLoadServiceCallback callback) {
			callbacks.unregister(callback);
		}

		@Override
		public boolean fetchFileList(List moduleTypeStringList) {
			DebugLog.debug("running=" + running + " this=" + FileInfoLoadService.this + "\nmModuleTypeNames=" + moduleTypeNames + "\nmoduleTypesStringList=" + moduleTypeStringList);
			// Answers false when no load is running. Otherwise it answers true if any requested
			// name matches a name being loaded, compared with StringUtils.isEqual. Example:
			// loading [SMS, MAIL] and asked about [MAIL] gives true.
			if (!running || moduleTypeNames == null || moduleTypeStringList == null) {
				return false;
			}
			//noinspection TypeMayBeWeakened
			@SuppressWarnings("unchecked") List<String> typeNameList = moduleTypeNames;
			@SuppressWarnings("unchecked") final List<String> typeStringList = moduleTypeStringList;

			for (final String target : typeNameList) {
				for (final String typeString : typeStringList) {
					if (StringUtils.isEqual(target, typeString, false)) {
						return true;
					}
				}
			}
			return false;
		}
	};

	/*== コンストラクタ ====================================================*/
	public FileInfoLoadService(String name) {
		super(name);
	}
	/*== メソッド (protected/private) ===============================*/

	public static void stopServiceByClass(Context context, @SuppressWarnings("rawtypes") Class serviceClass) {
		DebugLog.info("class=" + serviceClass.getSimpleName());
		// Stops only the service whose class name matches, through the local stop broadcast that
		// WorkerIntentService handles.
		WorkerIntentService.sendStopForClass(context, serviceClass.getName());
	}

	/**
	 * リロードインテントの作成
	 *
	 * @param context       Context
	 * @param moduleTypeList 対象ModuleTypeリストの文字列化
	 */
	protected static Intent createLoadIntent(Context context, Class serviceClass, final ArrayList moduleTypeList) {
		DebugLog.debug("class=" + serviceClass.getSimpleName() + " moduleTypeList:" + StringUtils.join(moduleTypeList, ","));
		Intent intent = new Intent(context, serviceClass);
		intent.setAction(ACTION_LOAD_START);
		intent.putExtra(EXTRA_MODULE_LIST, moduleTypeList);
		return intent;
	}

	protected Context getContext() {
		return this;
	}
	@SuppressWarnings("CallToSuperMethodBeforeFinishedConstructing")
	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	protected void broadcastFileInfo(BRTargetFileInfo targetFileInfo, String progress) {
		// A failing callback is logged and the remaining callbacks still receive the call;
		// broadcastModuleList and finishWithResult loop the same way.
		synchronized (callbacks) {
			// Broadcast to all clients the new value.
			final int n = callbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					((IFileInfoLoadServiceCallback)callbacks.getBroadcastItem(i)).onFileInfoLoaded(targetFileInfo, progress);
				} catch (Throwable e) {
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
					DebugLog.error(e);
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	protected void broadcastModuleList(List moduleList) {
		synchronized (callbacks) {
			// Broadcast to all clients the new value.
			final int n = callbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					((IFileInfoLoadServiceCallback)callbacks.getBroadcastItem(i)).onFileListLoaded(moduleList);
				} catch (Throwable e) {
					// The RemoteCallbackList will take care of removing
					// the dead object for us.
					DebugLog.error(e);
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void restoreModuleTypes(@Nullable Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.hasExtra(EXTRA_MODULE_LIST)) {
			// These names are also what the binder's fetchFileList compares against.
			moduleTypeNames = intent.getStringArrayListExtra(EXTRA_MODULE_LIST);
			var list = new ArrayList();
			for (var name : moduleTypeNames) {
				list.add((ModuleType.valueOf((String)name)));
			}
			moduleTypes = list;
			// The order follows the names in the intent.
			targetFileInfo.setOrder(moduleTypes);
			targetFileInfo.clear();
		}
	}

	/**
	 * IDの削除
	 *
	 * @param startId StartID
	 */
	protected void removeStartId(final int startId) {
		DebugLog.debug("startId=" + startId);
		// Integer.valueOf makes List.remove match the ID by value instead of using it as an index.
		startIds.remove(Integer.valueOf(startId));
	}

	protected void setRunning(boolean running) {
		DebugLog.debug("running=" + running + " this=" + this);
		this.running = running;
	}

	protected void startForegroundNotification() {
		// getCategory chooses the notification channel, so subclasses decide where the load
		// notification appears.
		cloudNotifier = CloudNotifier.createWithType(getApplicationContext(), getCategory(), NotificationBuilderBase.OperationType.LOAD_FILE_INFO);

		notificationId = NotificationBuilderBase.nextId();
		var builder = notificationBuilder = cloudNotifier.createBuilderForMode();
		Notification notification = builder.build();
		startForeground(notificationId, notification);
	}

	protected void stopForegroundNotification() {
		// Passing true also removes the notification, and the ID is then released.
		stopForeground(true);
		NotificationBuilderBase.releaseId(notificationId);
		notificationId = 0;
	}
	/*== インナークラス ==================================================*/

	protected static abstract class LoadErrorState {
		/**
		 * Stays null until a load step records a failure.
		 */
		@SuppressWarnings("WeakerAccess")
		ErrorInfo error = null;
		/**
		 * 0 until a load step fails; subclasses set it to 1.
		 */
		@SuppressWarnings("WeakerAccess")
		int failed = 0;
	}
	/**
	 * IDの追加
	 *
	 * @param startId StartID
	 */
	protected void addStartId(final int startId) {
		DebugLog.debug("startId=" + startId);
		startIds.add(startId);
	}

	/**
	 * ストップチェック。ストップされていたら後始末。
	 * ストップ要求があったときのみtrueを返す。
	 *
	 * @return true...ストップ要求
	 */
	protected boolean checkStopRequested() {
		// Reports result 2 with no info and ends the current start ID.
		if (isStopRequested()) {
			DebugLog.debug("stop requested.");
			finishWithResult(2, null, null, currentStartId);
			// フォアグラウンド要求があった場合はここで解除
			if (notificationId >= 10000) {
				stopForegroundNotification();
			}
			return true;
		}
		return false;
	}

	/**
	 * すべてのIDの削除
	 */
	protected void clearStartIds() {
		DebugLog.debug("id count=" + startIds.size());
		// Emptying the list makes isStopRequested true for the load in progress.
		startIds.clear();
	}

	protected NotificationBuilderBase.ChannelType getCategory() {
		return NotificationBuilderBase.StorageChannel.SD;
	}

	@SuppressLint("Override")
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	@SuppressLint("Override")
	@Override
	public void onDestroy() {
		DebugLog.methodStart();

		clearStartIds();

		super.onDestroy();
	}

	@Override
	protected void onStopRequested() {
		// WorkerIntentService calls this on a stop broadcast or a task removal. Clearing the IDs
		// is how the running load notices the stop.
		clearStartIds();
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.debug("intent:" + intent + ", flag:" + flags + ", startId:" + startId);
		// Only load-start intents register an ID; control intents go straight to the base class.
		if (ACTION_LOAD_START.equals(intent.getAction())) {
			addStartId(startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected void reset() {
		// Starts a fresh targetFileInfo and a zero totalLength; moduleTypeNames keeps its value.
		moduleTypes = null;
		targetFileInfo = new BRTargetFileInfo();
		targetFileInfo.clearInfos();
		totalLength = 0;
	}

	/**
	 * 現在のStartIDが登録されていなければストップ要求とみなす
	 *
	 * @return true...ストップ要求あり
	 */
	protected boolean isStopRequested() {
		// Example: with startIds [3, 5] and currentStartId 5 this gives false. Once clearStartIds
		// or finishWithResult removes 5, it gives true.
		return !startIds.contains(currentStartId);
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	protected void finishWithResult(int result, BRTargetFileInfo targetFileInfo, ErrorInfo info, int startId) {
		synchronized (callbacks) {
			final int n = callbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					((IFileInfoLoadServiceCallback)callbacks.getBroadcastItem(i)).onFileInfoResult(result, targetFileInfo, info);
				} catch (Throwable e) {
					DebugLog.error(e);
				}
			}
			callbacks.finishBroadcast();
		}
		// After the callbacks, the start ID is dropped, currentStartId goes to -1 and running goes
		// to false. One call therefore ends the load for both the clients and the stop check.
		removeStartId(startId);
		currentStartId = -1;
		setRunning(false);
	}
}
