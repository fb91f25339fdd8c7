/*
 * Fetches the notification list from the server once, then answers from a cached
 * NotificationPicker. The first getNotification call runs the blocking request on a new thread and
 * posts the outcome to the main looper, so the callback runs on the main thread. Later calls pick
 * from the cache synchronously on the caller's thread. Failure and an empty list both reach the
 * callback as null and cache nothing, so the next call fetches again. The key from setRequestKey
 * is read when the fetch runs.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.welsavio.commons.NotificationPicker.NotificationType;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse.Response.NotificationInfo;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class NotificationInfoFetcher {
	private static final String TAG = "h0";
	private Context context;
	private NotificationPicker picker;
	private long lastRequestTime = 0;
	private String requestKey = "";

	private NotificationInfoFetcher(Context context) {
		this.context = context;
	}

	public static NotificationInfoFetcher create(Context context) {
		return new NotificationInfoFetcher(context);
	}

	/**
	 * Runs on the worker thread. Every outcome is posted through the handler rather than delivered
	 * here, so the callback never runs on this thread.
	 */
	private void fetchNotification(final NotificationCallback callback, final NotificationType notificationType) {
		final Handler handler = new Handler(Looper.getMainLooper());
		try {
			final int socketTimeout = WelsavioPreferences.getInstance(context).getSocketTimeout();
			GetNotificationInfoSynchronousRequest request = new GetNotificationInfoSynchronousRequest(requestKey, socketTimeout);
			GetNotificationInfoResponse response = request.run();
			if (response == null || !response.isSuccess()) {
				DebugLog.error(TAG, "[requestNotificationInfo] error");
				handler.post(() -> notifyError(callback));
				return;
			}

			DebugLog.debug(TAG, "[requestNotificationInfo] success");

			final NotificationInfo[] infos = response.getResponse().getNotificationList();

			if (infos == null || infos.length == 0) {
				DebugLog.debug(TAG, "[requestNotificationInfo] infos is null or length 0");
				handler.post(() -> notifyEmpty(callback));
				return;
			}

			// The picker is assigned before posting, so the posted runnable finds it set.
			picker = new NotificationPicker(context, infos);
			handler.post(() -> notifyPicked(callback, notificationType));
		} catch (HttpRequestException ex) {
			DebugLog.logException(TAG, "[requestNotificationInfo]", ex);
			DebugLog.error(TAG, "[requestNotificationInfo] error");
			handler.post(() -> notifyError(callback));
		}
	}

	private static void notifyEmpty(final NotificationCallback callback) {
		callback.onResult(null);
	}

	private void notifyPicked(final NotificationCallback callback, final NotificationType notificationType) {
		callback.onResult(picker.pickNotification(notificationType));
	}

	private static void notifyError(final NotificationCallback callback) {
		callback.onResult(null);
	}

	private void fetchInBackground(final NotificationCallback callback, final NotificationType notificationType) {
		new Thread(() -> fetchNotification(callback, notificationType)).start();
	}

	/**
	 * Each call made while picker is still null starts its own fetch thread, so overlapping first
	 * calls send separate requests.
	 */
	public void getNotification(final NotificationCallback callback, final NotificationType notificationType) {
		if (picker == null) {
			fetchInBackground(callback, notificationType);
		} else {
			callback.onResult(picker.pickNotification(notificationType));
		}
	}

	public void setRequestKey(final String key) {
		this.requestKey = key;
	}

	/**
	 * Receives the picked NotificationInfo, or null on error, empty list or no eligible entry.
	 */
	public interface NotificationCallback {
		void onResult(Object notificationInfo);
	}
}
