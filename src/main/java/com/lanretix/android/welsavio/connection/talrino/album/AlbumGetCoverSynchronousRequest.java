/*
 * Synchronous wrapper for AlbumGetCoverRequest: createRequest supplies the request, and both
 * setters forward to the instance from getRequest and return this to chain. Leaving the condition
 * unset keeps the request's POSTED_DATE default, while passing null drops it from the call.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumGetCoverSynchronousRequest extends SynchronousBaseRequest<AlbumGetCoverRequest, AlbumGetCoverResponse> {

    public AlbumGetCoverSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected AlbumGetCoverRequest createRequest() {
        return new AlbumGetCoverRequest();
    }

    public AlbumGetCoverSynchronousRequest setAlbumId(String albumId) {
        getRequest().setAlbumId(albumId);
        return this;
    }

    public AlbumGetCoverSynchronousRequest setMediaIDCondition(AlbumBaseRequest.AlbumMediaIDCondition mediaIDCondition) {
        getRequest().setMediaIDCondition(mediaIDCondition);
        return this;
    }
}
