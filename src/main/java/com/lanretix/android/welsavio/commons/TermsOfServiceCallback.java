/*
 * Wraps an auth callback so that a successful result also reports the user's agreed terms version
 * to the backup server. When the result is 0 and preferences show the terms as unsent, a new
 * thread sends them, then forwards the result. On success it also marks them sent and schedules
 * the first information fetch. Otherwise the result is forwarded at once on the calling thread.
 * The delegate is called in every case, whether or not the terms request succeeds.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.connection.talrino.backup.BackupSetTermsOfServiceResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupSetTermsOfServiceSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.NotificationAlarms;
import com.lanretix.market.alml.lib.AuthHelper;

import java.util.Map;

public class TermsOfServiceCallback implements AuthHelper.AuthCallback {
	private static final String logTag = "g";

	private Context context;
	private WelsavioPreferences preferences;
	private AuthHelper.AuthCallback delegate;

	public TermsOfServiceCallback(Context context, AuthHelper.AuthCallback delegate) {
		this.context = context;
		this.delegate = delegate;
		this.preferences = WelsavioPreferences.getInstance(context);
	}

	/**
	 * The client ID from the auth result doubles as the session ID. An HTTP failure or
	 * unsuccessful response leaves the sent flag false, so the next successful result tries again.
	 */
	private void requestSetTermsOfService(final String clientId, final int result,
										  final String str, final Map map) {
		try {
			final String sessionId = clientId;
			final int socketTimeout = preferences.getSocketTimeout();
			BackupSetTermsOfServiceSynchronousRequest request = new BackupSetTermsOfServiceSynchronousRequest(sessionId, socketTimeout);
			BackupSetTermsOfServiceResponse response = request
					.setTermsVer(preferences.getTermsAgreedVersion(), preferences.getTermsAgreedMinorVersionValue()).run();
			if (response != null && response.isSuccess()) {
				DebugLog.debug(logTag, "[requestSetTermsOfService] success");
				preferences.setSentAgreedTerms(true);
				NotificationAlarms.scheduleFirstGetInformation(context);
			} else {
				DebugLog.debug(logTag, "[requestSetTermsOfService] fail");
			}
		} catch (HttpRequestException ex) {
			DebugLog.logException(logTag, "[requestSetTermsOfService]", ex);
		}
		// Runs on the worker thread, so on this path the delegate receives the result off the
		// caller's thread.
		delegate.onResult(result, clientId, str, map);
	}

	private void runAsync(final int result, final String clientId, final String str, final Map map) {
		new Thread(() -> requestSetTermsOfService(clientId, result, str, map)).start();
	}

	@Override
	public void onResult(final int result, final String clientId, final String str, final Map map) {
		// Nonzero results skip the terms request entirely.
		if (result == 0 && !preferences.isSentAgreedTerms()) {
			runAsync(result, clientId, str, map);
		} else {
			delegate.onResult(result, clientId, str, map);
		}
	}
}
