/*
 * Builds the backup status API request. It has no method override and so uses the base request's
 * default. It always sends use_cache as "yes" or "no" and the device model from Build.MODEL.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.os.Build;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class BackupStatusRequest extends TalriNoApiRequest<BackupStatusResponse>
{
	private boolean mUseCache = false;

	@Override
	public Class<BackupStatusResponse> clazz()
	{
		return BackupStatusResponse.class;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		// Sent on every call, with "no" as the default until setUseCache(true) is called.
		params.put("use_cache", mUseCache ? "yes" : "no");
		params.put("device", Build.MODEL);

		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.api.backup.status";
	}

	public BackupStatusRequest setUseCache(boolean useCache)
	{
		mUseCache = useCache;
		return this;
	}
}
