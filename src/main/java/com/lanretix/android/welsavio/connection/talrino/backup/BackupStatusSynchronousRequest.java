/*
 * Runs a backup-status call synchronously and, when the reply succeeds, stores the Smart Pass
 * status string in app preferences as a side effect.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public class BackupStatusSynchronousRequest extends SynchronousBaseRequest<BackupStatusRequest, BackupStatusResponse>{

	public BackupStatusSynchronousRequest(String tag, int timeout) {
		super(tag, timeout);
	}

	/**
	 * Changes the cache flag on the request object from getRequest and returns this for chaining,
	 * so it has to be called before run.
	 */
	public BackupStatusSynchronousRequest setCache(boolean useCache) {
		BackupStatusRequest request = getRequest();
		request.setUseCache(useCache);
		return this;
	}

	@Override
	protected BackupStatusRequest createRequest() {
		return new BackupStatusRequest();
	}

	@Override
	public BackupStatusResponse run() throws HttpRequestException {

		BackupStatusResponse response = super.run();

		BackupStatusResponse.Response backupStatus = null;
		// Preferences are touched only when the reply exists and reports success; a failed or null
		// reply is still returned unchanged.
		if (response != null && response.isSuccess()) {
			backupStatus = response.getResponse();
		}

		if (backupStatus != null) {
			String spassStatus = backupStatus.getSpassStatusString();
			WelsavioPreferences.getInstance(WelsavioBaseApplication.getAppContext()).setSmartPassMember(spassStatus);
		}
		return response;
	}
}
