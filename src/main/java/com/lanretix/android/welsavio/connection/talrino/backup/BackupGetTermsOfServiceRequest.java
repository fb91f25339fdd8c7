package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

/**
 * Adds no parameters of its own beyond those from TalriNoApiRequest.
 */
public class BackupGetTermsOfServiceRequest extends TalriNoApiRequest<BackupGetTermsOfServiceResponse> {

	@Override
	public Class<BackupGetTermsOfServiceResponse> clazz() {
		return BackupGetTermsOfServiceResponse.class;
	}

	@Override
	protected String getServiceMethod() {
		return "auone.api.backup.getTermsOfService";
	}
}
