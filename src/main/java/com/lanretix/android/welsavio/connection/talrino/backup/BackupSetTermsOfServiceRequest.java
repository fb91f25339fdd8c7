/*
 * Builds the API request that records which terms-of-service version the user agreed to.
 * setTermsVer pads the major and minor parts to three digits each and joins them with a dot, and
 * getParams sends the result as agree_ver when it is set.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Locale;
import java.util.Map;

public class BackupSetTermsOfServiceRequest extends TalriNoApiRequest<BackupSetTermsOfServiceResponse>
{
	private static final String TAG = "BackupSetTermsOfServiceRequest";

	private String mTermsVer = null;

	// Zero-pads a version number to three digits
	private String formatVersion(String version)
	{
		return String.format(Locale.getDefault(), "%03d", Integer.parseInt(version));
	}

	@Override
	public Class<BackupSetTermsOfServiceResponse> clazz()
	{
		return BackupSetTermsOfServiceResponse.class;
	}

	@Override
	public int method()
	{
		return 1;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		if (StringUtils.isNotEmpty(mTermsVer))
			params.put("agree_ver", String.valueOf(mTermsVer));

		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.api.backup.setTermsOfService";
	}

	/**
	 * For "1" and "12" this stores "001.012"; "1234" is not cut and stays "1234". If either part
	 * is not a number, parseInt throws, the error is logged, and mTermsVer keeps its earlier value
	 * (null at first), so agree_ver is not sent.
	 */
	public BackupSetTermsOfServiceRequest setTermsVer(String major, String minor)
	{
		try
		{
			mTermsVer = formatVersion(major) + "." + formatVersion(minor);
		}
		catch (Exception e)
		{
			DebugLog.e(TAG, "", e);
		}

		return this;
	}
}
