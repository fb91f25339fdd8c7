/*
 * Wraps the duplicate-media list request for synchronous use. The base class gets its request
 * object from createRequest, and the paging setters forward to that object and return this so
 * calls chain.
 */
package com.lanretix.android.welsavio.connection.talrino.hash;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class GetListDuplicateMediaSynchronousRequest extends SynchronousBaseRequest<GetListDuplicateMediaRequest, GetListDuplicateMediaResponse> {
    private static final String TAG = GetListDuplicateMediaSynchronousRequest.class.getSimpleName();

    public GetListDuplicateMediaSynchronousRequest(String refreshTokenType, int fileType) {
        super(refreshTokenType, fileType);
    }

    @Override
    protected GetListDuplicateMediaRequest createRequest() {
        return new GetListDuplicateMediaRequest();
    }

    /**
     * Changes the wrapped request that the base class holds, not a field of this class.
     */
    public GetListDuplicateMediaSynchronousRequest setPage(final int page) {
        getRequest().setPage(page);
        return this;
    }

    public GetListDuplicateMediaSynchronousRequest setPerPage(final int perPage) {
        getRequest().setPerPage(perPage);
        return this;
    }
}
