/*
 * Builds the API request that turns automatic analysis on or off for the backup service. The flag
 * is stored as "1" or "0" and sent as the analyze_flg parameter. The Content-Type header from the
 * base class is removed from each request.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class BackupSetAutomaticAnalysisRequest extends TalriNoApiRequest<BackupSetAutomaticAnalysisResponse>
{
	/**
	 * Stays null until setAnalyzeFlag is called, and then getParams leaves analyze_flg out
	 * entirely.
	 */
	private String mAnalyzeFlag = null;

	@Override
	public Class<BackupSetAutomaticAnalysisResponse> clazz()
	{
		return BackupSetAutomaticAnalysisResponse.class;
	}

	@Override
	public int method()
	{
		return 1;
	}

	@Override
	public Map<String, String> getHeaders()
	{
		Map<String, String> headers = super.getHeaders();
		// Removed from the header map that super.getHeaders returns before that map goes back to
		// the caller.
		headers.remove("Content-Type");
		return headers;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> params = super.getParams();
		if (StringUtils.isNotEmpty(mAnalyzeFlag))
			params.put("analyze_flg", mAnalyzeFlag);

		return params;
	}

	@Override
	protected String getServiceMethod()
	{
		return "auone.api.backup.setAutomaticAnalysis";
	}

	public BackupSetAutomaticAnalysisRequest setAnalyzeFlag(boolean analyzeFlag)
	{
		mAnalyzeFlag = analyzeFlag ? "1" : "0";
		return this;
	}
}
