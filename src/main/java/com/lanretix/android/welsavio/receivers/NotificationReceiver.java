/*
 * Handles two custom broadcasts for server-driven notifications. The get action clears its alarm
 * time and starts a TokenFetcher thread, which obtains an auth token and calls back into
 * fetchNotification or fetchScheduledNotification. Both of those reach requestNotificationInfo,
 * which asks NotificationInfoFetcher for a Push notification, records it in NotificationStore as
 * displayed and schedules its display through NotificationAlarms. The display action clears its
 * own alarm time, posts the notification carried in the intent extras and records it.
 */
package com.lanretix.android.welsavio.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import base.BaseBroadcastReceiver;

import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.NotificationInfoFetcher;
import com.lanretix.android.welsavio.commons.NotificationPicker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.GetNotificationInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.services.NotificationAlarms;

public class NotificationReceiver extends BaseBroadcastReceiver {

	private static final String TAG = NotificationReceiver.class.getSimpleName();

	static String getTag() {
		return TAG;
	}

	static void fetchNotification(final Context context, String token) {
		fetchImmediateNotification(context, token);
	}

	static void fetchScheduledNotification(final Context context, String token, Long time) {
		requestNotificationInfo(context, token, time);
	}

	private static void fetchImmediateNotification(Context context, String token) {
		requestNotificationInfo(context, token, null);
	}

	/**
	 * A null time means an immediate fetch. In that case the next get-information alarm is
	 * scheduled before the null check, so polling continues even when the response fails to parse.
	 * A non-null time schedules the display at that time and schedules no further fetch.
	 */
	private static void requestNotificationInfo(final Context context, String authToken,
											final Long time) {
		NotificationInfoFetcher fetcher = NotificationInfoFetcher.create(context);
		fetcher.setRequestKey(authToken);
		fetcher.getNotification(new NotificationInfoFetcher.NotificationCallback() {
			@Override
			public void onResult(Object result) {
				onNotificationInfo((GetNotificationInfoResponse.Response.NotificationInfo) result);
			}

			public void onNotificationInfo(GetNotificationInfoResponse.Response.NotificationInfo info) {
				if (time == null) {
					NotificationAlarms.scheduleNextGetInformation(context);
					// 通知情報レスポンス解析時エラー例外処理
					if (info == null) {
						return;
					}
					NotificationStore.getInstance(context).recordDisplay(info.getNotificationId(),
							true);
					NotificationAlarms.rescheduleDisplayNotification(context, info);
				} else {
					// 通知情報レスポンス解析時エラー例外処理
					if (info == null) {
						return;
					}
					NotificationStore.getInstance(context).recordDisplay(info.getNotificationId(),
							true);
					NotificationAlarms.scheduleDisplayNotificationAt(context, info, time);
				}
			}
		}, NotificationPicker.NotificationType.Push);
	}


	private void startFetch(Context context) {
		startFetchThread(context, null);
	}

	/**
	 * Returns immediately and the fetch runs on the new thread. A null userTime leads TokenFetcher
	 * to call fetchNotification; a non-null one leads it to call fetchScheduledNotification.
	 */
	public static void startFetchThread(final Context context, final Long userTime) {
		// 通知情報取得へ
		Thread thread = new Thread(new TokenFetcher(context, userTime));
		thread.start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DebugLog.d(TAG, "[onReceive] action = " + action);
		if (StringUtils.isEmpty(action)) {
			return;
		}

		WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
		if (TextUtils.equals(action, "com.lanretix.android.welsavio.action.ACTION_GET_NOTIFICATION")) {
			prefs.clearGetInformationAlarmTime();
			startFetch(context);
		} else if (TextUtils.equals(action, "com.lanretix.android.welsavio.action.ACTION_DISPLAY_NOTIFICATION")) {
			prefs.clearDisplayInformationAlarmTime();
			// Extras that are absent from the intent come back as null and are passed on as null.
			String notificationId = intent.getStringExtra("notification_id");
			String message = intent.getStringExtra("notification_message");
			String url = intent.getStringExtra("notification_url");
			NotificationManager notificationManager =
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (NotificationBuilderBase.canNotify(notificationManager)) {
				// Because the id is fixed at 1030, each new display notification replaces one that
				// is still shown.
				notificationManager.notify(1030,
						CloudNotifier.buildUriNotification(context, message, url));
				AnalyticsTracker.trackScreenViewIndexed(
						"擬似通知（Androidのみ）",
						8,
						notificationId);
			}
			// The id is recorded as displayed even when canNotify is false and nothing was shown.
			NotificationStore.getInstance(context).recordDisplay(notificationId, true);
		}
	}
}
