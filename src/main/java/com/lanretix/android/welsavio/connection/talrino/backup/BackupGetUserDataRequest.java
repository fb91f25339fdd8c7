/*
 * Request for the backup user-data call, answered by BackupGetUserDataResponse through clazz();
 * its only parameter of its own is a cache flag set through setUseCache.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class BackupGetUserDataRequest extends TalriNoApiRequest<BackupGetUserDataResponse> {
	private static final String USE_CACHE_NO = "no";
	private static final String USE_CACHE_YES = "yes";
	private boolean mUseCache = false;

	@Override
	public Class<BackupGetUserDataResponse> clazz() {
		return BackupGetUserDataResponse.class;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		// use_cache is always sent: "yes" after setUseCache(true), otherwise "no", since the flag
		// starts false.
		params.put("use_cache", mUseCache ? USE_CACHE_YES : USE_CACHE_NO);
		return params;
	}

	@Override
	protected String getServiceMethod() {
		return "auone.openapi.backup.getUserData";
	}

	@Override
	public int method() {
		return 0;
	}

	public void setUseCache(boolean use) {
		mUseCache = use;
	}

	/**
	 * デバッグ用：レスポンスを取得.
	 * 
	 * @param fileCode ファイルコード
	 * @return Response
	 */
	@Override
	public BackupGetUserDataResponse debugFileResponse(String fileCode) {
		// Only delegates to the base implementation, returning the same typed response.
		return super.debugFileResponse(fileCode);
	}
}
