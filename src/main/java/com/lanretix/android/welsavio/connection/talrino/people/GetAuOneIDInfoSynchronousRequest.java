/*
 * Wraps GetAuOneIDInfoRequest for synchronous use: the constructor passes the access token and
 * timeout to SynchronousBaseRequest, and createRequest() gives it a new request each time it is
 * called.
 */
package com.lanretix.android.welsavio.connection.talrino.people;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

/**
 * au one ID情報取得要求を同期処理で送信するリクエスト
 */
public class GetAuOneIDInfoSynchronousRequest
        extends SynchronousBaseRequest<GetAuOneIDInfoRequest, GetAuOneIDInfoResponse> {

    public GetAuOneIDInfoSynchronousRequest(String accessToken, int timeout) {
        super(accessToken, timeout);
    }

    @Override protected GetAuOneIDInfoRequest createRequest() {
        return new GetAuOneIDInfoRequest();
    }
}
