/*
 * Defines the getNotificationInfo backup API call: the service method name it targets and the
 * response class its reply is parsed into.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

public class GetNotificationInfoRequest extends TalriNoApiRequest<GetNotificationInfoResponse> {

	@Override
	protected String getServiceMethod() {
		return "auone.api.backup.getNotificationInfo";
	}

	@Override
	public Class<GetNotificationInfoResponse> clazz() {
		return GetNotificationInfoResponse.class;
	}
}
