/*
 * Synchronous wrapper for the list request: the constructor passes token and file type to the base
 * class, and createRequest supplies a new IdPwListRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class IdPwListSynchronousRequest extends SynchronousBaseRequest<IdPwListRequest, IdPwListResponse> {

    public IdPwListSynchronousRequest(final String refreshTokenType, final int fileType) {
        super(refreshTokenType, fileType);
    }

    @Override
    protected IdPwListRequest createRequest() {
        return new IdPwListRequest();
    }
}
