/*
 * Runs on a worker thread to get an auth token and then start the notification fetch. waitForToken
 * posts a TokenRequestTask to the main looper and blocks on a latch that TokenCallback releases.
 * On success, run calls NotificationReceiver.fetchNotification, or fetchScheduledNotification when
 * a time was given. An offline device, a timeout, an interrupt or a nonzero result code ends the
 * run without a fetch.
 */
package com.lanretix.android.welsavio.receivers;

import api.ApiException;

import android.content.Context;
import android.os.Handler;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class TokenFetcher implements Runnable {

	final Context context;
	final Long time;

	TokenFetcher(Context context, Long time) {
		this.context = context;
		this.time = time;
	}

	/**
	 * Static bridge so that TokenCallback can reach the private parseToken.
	 */
	static String parseTokenFor(TokenFetcher fetcher, int resultCode, String token) {
		return fetcher.parseToken(resultCode, token);
	}

	/**
	 * Returns the token only when resultCode is 0, otherwise null. The log masks the token value.
	 */
	private String parseToken(int resultCode, String token) {
		DebugLog.d(NotificationReceiver.getTag(), "[requestAuToken] " + "トークン取得:" + resultCode);
		DebugLog.d(NotificationReceiver.getTag(), "[requestAuToken] " + "トークン:" + (token != null ? "***" : null));
		String authToken = null;
		if (resultCode == 0) {
			DebugLog.d(NotificationReceiver.getTag(), "[requestAuToken] " + "SUCCESS!!");
			authToken = token;
		}
		return authToken;
	}

	/**
	 * This method blocks its caller, so it must not run on the main thread. The request task is
	 * queued on that same thread and could not run until the one-minute wait ends with an
	 * ApiException.
	 */
	private String waitForToken() throws ApiException {
		CountDownLatch latch = new CountDownLatch(1);
		StringBuilder authToken = new StringBuilder();
		AtomicInteger resultCode = new AtomicInteger();
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new TokenRequestTask(this, resultCode, authToken, latch));
		try {
			if (!latch.await(1, TimeUnit.MINUTES)) {
				throw new ApiException();
			}
		} catch (InterruptedException e) {
			DebugLog.warn(NotificationReceiver.getTag(), "[InterruptedException]");
			throw new ApiException();
		}
		// On a nonzero code, TokenCallback has appended a null token, so the builder holds the
		// text "null". It is rejected here and never returned.
		if (resultCode.get() != 0) {
			throw new ApiException();
		}
		return authToken.toString();
	}

	@Override
	public void run() {
		DebugLog.d(NotificationReceiver.getTag(), "[setNewAlarm] start.");
		if (NetworkUtils.isOnline(context)) {
			try {
				String authToken = waitForToken();
				Long scheduledTime = time;
				if (scheduledTime == null) {
					NotificationReceiver.fetchNotification(context, authToken);
				} else {
					NotificationReceiver.fetchScheduledNotification(context, authToken, scheduledTime);
				}
			} catch (ApiException e) {
				DebugLog.d(NotificationReceiver.getTag(), "[setNewAlarm] ConnectionException. " + e.getMessage());
			}
		}

		DebugLog.d(NotificationReceiver.getTag(), "[setNewAlarm] end.");
	}
}
