/*
 * Blocking wrapper for the automatic analysis request. The constructor passes the file id and
 * target version to the base class, and setAnalyzeFlag forwards to the request that createRequest
 * built.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class BackupSetAutomaticAnalysisSynchronousRequest extends SynchronousBaseRequest<BackupSetAutomaticAnalysisRequest, BackupSetAutomaticAnalysisResponse>
{
	public BackupSetAutomaticAnalysisSynchronousRequest(String fileId, int targetVersionId)
	{
		super(fileId, targetVersionId);
	}

	public BackupSetAutomaticAnalysisSynchronousRequest setAnalyzeFlag(boolean analyzeFlag)
	{
		getRequest().setAnalyzeFlag(analyzeFlag);
		return this;
	}

	@Override
	protected BackupSetAutomaticAnalysisRequest createRequest()
	{
		return new BackupSetAutomaticAnalysisRequest();
	}
}
