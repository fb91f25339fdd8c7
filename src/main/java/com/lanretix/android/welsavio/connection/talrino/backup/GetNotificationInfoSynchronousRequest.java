/*
 * Synchronous call for notification info: it passes the access token and register id to
 * SynchronousBaseRequest and supplies a new GetNotificationInfoRequest through createRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class GetNotificationInfoSynchronousRequest extends SynchronousBaseRequest<GetNotificationInfoRequest, GetNotificationInfoResponse> {

    public GetNotificationInfoSynchronousRequest(String accessToken, int registerId) {
        super(accessToken, registerId);
    }


    @Override
    protected GetNotificationInfoRequest createRequest() {
        return new GetNotificationInfoRequest();
    }
}
