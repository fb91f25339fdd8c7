/*
 * Service base that runs each start request on its own HandlerThread, one at a time, and lets stop
 * and error requests cut the queue. onStartCommand queues non-control intents, with their start
 * IDs, to WorkerHandler. WorkerHandler calls onHandleWork and then stopSelf with that ID, so the
 * service ends only after the latest request is handled. Stop and error requests arrive either as
 * start intents or as local broadcasts, and both go through handleControlIntent. It drops queued
 * work, calls onStopRequested or onError, and stops the service. Each queued request takes a wake
 * lock with a ten-minute timeout, which is released on stop, error and destroy.
 */
package com.lanretix.android.welsavio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import app.backup.modules.DefaultConfig;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import settings.WakeLockSettings;

/**
 * 要求をHandlerThread上で順に処理するサービス。<BR>
 * 停止・エラーの要求はローカルブロードキャストで受け取る。
 */

@SuppressWarnings("JavaDoc")
public abstract class WorkerIntentService extends Service {

	private static final String WAKE_LOCK_TAG = "com.lanretix.android.welsavio.services.t";
	/**
	 * Accepted both as a local broadcast and as the action of a start intent.
	 */
	private static final String ACTION_PROCESS_STOP = "com.lanretix.android.datadefend.service_PROCESS_STOP";
	private static final String ACTION_PROCESS_ERROR = "com.lanretix.android.datadefend.service_PROCESS_ERROR";
	/**
	 * Optional class name that limits a control intent to one service class.
	 */
	private static final String EXTRA_CLASS = "EXTRA_CLASS";
	private static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";

	@SuppressWarnings({"unused", "WeakerAccess"})
	public enum CompletionResult {
		/**
		 * 完了
		 */
		Complete,
		/**
		 * 環境エラーで中止
		 */
		Environment,
		/**
		 * 対象データなし
		 */
		NoData,
		/**
		 * ユーザー操作によるキャンセル
		 */
		User
	}
	/**
	 * 引数はスレッドの名まえに使用される。
	 *
	 * @param name スレッド名
	 */
	public WorkerIntentService(final String name) {
		super();
		threadName = name;
	}

	/*== フィールド ========================================================*/

	public volatile boolean stopped;

	@Override
	public void onCreate() {
		super.onCreate();

		DefaultConfig.getDefaultConfig().register(this);

		// スレッドを作成してループを実行
		HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
		thread.start();
		// onDestroy quits this looper, which ends the worker thread.
		looper = thread.getLooper();
		handler = new WorkerHandler(looper); // このhandlerを使ってループに処理を追加することができる

		// Stop and error broadcasts arrive here on the main thread while work runs on the worker
		// thread.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, createStopFilter());

		//noinspection ConstantConditions
		wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(WakeLockSettings.useScreenDimLock ? PowerManager.SCREEN_DIM_WAKE_LOCK : PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
		// Not reference counted, so one release clears any number of acquires. Example: three
		// queued requests followed by a stop are released with a single call.
		wakeLock.setReferenceCounted(false);
	}

	@Override
	public void onDestroy() {

		// Looper.quit discards any messages not yet handled, so queued requests do not run after
		// destroy.
		wakeLock.release();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);

		looper.quit();

		DefaultConfig.getDefaultConfig().unregister(this);
	}

	/*== フィールド (private)===============================================*/
	private String threadName;
	// ループして処理を実行し続けるshared Looper
	private volatile Looper looper;
	private volatile WorkerHandler handler;
	private boolean useForegroundWakeLock;
	private PowerManager.WakeLock wakeLock = null;

	/*== メソッド (protected) ===============================================*/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.debug("action:" + (intent != null ? intent.getAction() : ""));
		// Each new start clears the stopped flag left by an earlier stop or error.
		stopped = false;
		// A control intent is handled at once and never queued.
		if (!handleControlIntent(intent)) {
			// 10分でタイムアウトするように取得
			wakeLock.acquire(10L * 60 * 1000);
			Message msg = handler.obtainMessage();
			// arg1 carries the start ID that WorkerHandler passes to onHandleWork and stopSelf.
			msg.arg1 = startId;
			msg.obj = intent;
			handler.sendMessage(msg);
		}
		return getStartMode();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		DebugLog.methodStart();
		// Only a removed task whose root component class starts with the app's package prefix
		// cancels the queue.
		if (isAppComponent(rootIntent)) {
			DebugLog.debug("Application task remove.");

			// キューに残っているものをキャンセル
			handler.removeCallbacksAndMessages(null);

			// Queued work was dropped above; onStopRequested lets the subclass stop the request
			// that is already running.
			onStopRequested();
			super.onTaskRemoved(rootIntent);

		} else {
			DebugLog.debug("Other task remove.");
		}
		DebugLog.methodEnd();
	}

	protected abstract void onHandleWork(Intent intent, int startId);

	protected void acquireWakeLock() {
		wakeLock.acquire(10L * 60 * 1000);
	}

	protected IntentFilter createStopFilter() {
		var filter = new IntentFilter(ACTION_PROCESS_STOP);
		filter.addAction(ACTION_PROCESS_ERROR);
		return filter;
	}

	protected int getStartMode() {
		return useForegroundWakeLock? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	protected boolean handleControlIntent(Intent control) {
		// A null control intent gives an empty action and no class. It passes the class check,
		// matches no action, and returns false.
		var action = (control != null)? control.getAction() : "";
		var requester = (control != null)? control.getStringExtra(EXTRA_CLASS) : null;
		var name = getClass().getName();
		DebugLog.debug("action:" + action + " name=" + requester + " this name=" + name);
		// Control intents act when EXTRA_CLASS names this exact class or names none: sendStop,
		// which adds no class, stops every running service.
		if (requester == null || name.equals(requester)) {
			// 本クラスなら処理をする
			if (action == null) {
				action = "";
			}
			if (action.equals(ACTION_PROCESS_STOP)) {
				// The request being handled is not interrupted here; it can only notice the stop
				// through onStopRequested.
				stopped = true;
				wakeLock.release();
				handler.removeCallbacksAndMessages(null);
				onStopRequested();
				stopSelf();
				return true;
			} else if (action.equals(ACTION_PROCESS_ERROR)) {
				stopped = true;
				wakeLock.release();
				handler.removeCallbacksAndMessages(null);
				// control is non-null here, because a null intent gives an empty action.
				onError(control.getStringExtra(EXTRA_ERROR_CODE));
				stopSelf();
				return true;
			}
		}
		return false;
	}

	private boolean isAppComponent(Intent intent) {
		DebugLog.debug("rootIntent=" + intent);
		if (intent == null) {
			return false;
		}
		var c = intent.getComponent();
		DebugLog.debug("ComponentName=" + c);
		if (c == null) {
			return false;
		}
		var className = c.getClassName();
		DebugLog.debug("class name=" + className);
		return StringUtils.isNotEmpty(className) && className.startsWith("com.lanretix.android.welsavio");
	}

	protected static void sendLocalBroadcast(Context context, Intent broadcast) {
		DebugLog.debug("action=" + broadcast.getAction());

		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
	}

	public static void sendAction(Context context, String action) {

		sendLocalBroadcast(context, new Intent(action));
	}

	public static void sendProcessError(Context context, final String className) {
		DebugLog.debug("name=" + className);

		sendLocalBroadcast(context, new Intent(ACTION_PROCESS_ERROR).putExtra(EXTRA_CLASS, className));
	}

	public static void sendProcessErrorWithCode(Context context, final String className, final String errorCode) {
		DebugLog.debug("name=" + className + " errorCode=" + errorCode);

		sendLocalBroadcast(context, new Intent(ACTION_PROCESS_ERROR).putExtra(EXTRA_CLASS, className).putExtra(EXTRA_ERROR_CODE, errorCode));
	}

	public static void sendStop(Context context) {

		// No EXTRA_CLASS is attached, so every WorkerIntentService subclass with a registered
		// receiver stops.
		sendAction(context, ACTION_PROCESS_STOP);
	}

	public static void sendStopForClass(Context context, final String className) {
		DebugLog.debug("name=" + className);

		sendLocalBroadcast(context, new Intent(ACTION_PROCESS_STOP).putExtra(EXTRA_CLASS, className));
	}

	protected abstract void onError(final String errorCode);

	protected abstract void onStopRequested();

	protected void releaseWakeLock() {
		wakeLock.release();
	}

	/**
	 * Queues work without acquiring the wake lock, unlike onStartCommand; acquireWakeLock is
	 * available for that.
	 */
	protected void sendWorkMessage(Intent intent, int startId) {
		var msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		handler.sendMessage(msg);
	}

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The result is only logged. The filter passes only stop and error actions here.
			boolean result = WorkerIntentService.this.handleControlIntent(intent);
			DebugLog.debug("result=" + result);
		}
	};
	/*== インナークラス ==================================================*/
	private final class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("msg=" + msg);
			if (msg == null) {
				return;
			}
			DebugLog.debug("msg.obj=" + msg.obj + " msg.arg1=" + msg.arg1);

			// Messages that do not carry an Intent are skipped, but they still release their start
			// ID.
			if (msg.obj instanceof Intent) {
				var intent = (Intent)msg.obj;
				WorkerIntentService.this.onHandleWork(intent, msg.arg1);
			}
			// stopSelf with this ID stops the service only when no later start has arrived, so
			// queued requests keep it alive.
			stopSelf(msg.arg1);
		}
	}

}
