/*
 * Blocking wrapper for the terms-of-service request. setTermsVer forwards both version parts to
 * the request from createRequest and returns this for chaining.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class BackupSetTermsOfServiceSynchronousRequest extends SynchronousBaseRequest<BackupSetTermsOfServiceRequest, BackupSetTermsOfServiceResponse>
{
	public BackupSetTermsOfServiceSynchronousRequest(String fileId, int targetVersionId)
	{
		super(fileId, targetVersionId);
	}

	public BackupSetTermsOfServiceSynchronousRequest setTermsVer(String major, String minor)
	{
		getRequest().setTermsVer(major, minor);
		return this;
	}

	@Override
	protected BackupSetTermsOfServiceRequest createRequest()
	{
		return new BackupSetTermsOfServiceRequest();
	}
}
