/*
 * Supplies TalriNoApiRequest with the service method for the au one ID info call and with
 * GetAuOneIDInfoResponse as its response class.
 */
package com.lanretix.android.welsavio.connection.talrino.people;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

/**
 * au one ID情報取得要求を送信するリクエスト
 */
public class GetAuOneIDInfoRequest extends TalriNoApiRequest<GetAuOneIDInfoResponse> {

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.people.getAuoneIDInfo";
    }

    @Override
    public Class<GetAuOneIDInfoResponse> clazz() {
        return GetAuOneIDInfoResponse.class;
    }
}
