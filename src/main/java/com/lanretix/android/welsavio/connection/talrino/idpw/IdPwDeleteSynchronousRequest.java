/*
 * Synchronous wrapper around the delete request: createRequest gives the base class a fresh
 * IdPwDeleteRequest, and setFileId forwards the id to it and returns this for chaining.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class IdPwDeleteSynchronousRequest extends SynchronousBaseRequest<IdPwDeleteRequest, IdPwDeleteResponse> {

    public IdPwDeleteSynchronousRequest(String refreshTokenType, int fileType) {
        super(refreshTokenType, fileType);
    }

    @Override
    protected IdPwDeleteRequest createRequest() {
        return new IdPwDeleteRequest();
    }

    public IdPwDeleteSynchronousRequest setFileId(String fileId) {
        getRequest().setFileId(fileId);
        return this;
    }
}
