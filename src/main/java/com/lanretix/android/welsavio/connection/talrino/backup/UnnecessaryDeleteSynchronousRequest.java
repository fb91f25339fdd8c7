/*
 * Synchronous form of the unnecessary-media delete call. Its add methods forward ids to the
 * UnnecessaryDeleteRequest returned by getRequest and return this, so calls can be chained before
 * the base class runs the request.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class UnnecessaryDeleteSynchronousRequest extends SynchronousBaseRequest<UnnecessaryDeleteRequest, UnnecessaryDeleteResponse> {
    public UnnecessaryDeleteSynchronousRequest(String accessToken, int registerId) {
        super(accessToken, registerId);
    }

    public UnnecessaryDeleteSynchronousRequest addMediaId(final String mediaId) {
        getRequest().addMediaId(mediaId);
        return this;
    }

    public UnnecessaryDeleteSynchronousRequest addMediaIds(final List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }

    @Override
    protected UnnecessaryDeleteRequest createRequest() {
        return new UnnecessaryDeleteRequest();
    }
}
