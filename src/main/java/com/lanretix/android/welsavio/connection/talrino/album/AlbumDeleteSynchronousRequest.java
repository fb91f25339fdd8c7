/*
 * Synchronous wrapper for AlbumDeleteRequest; createRequest supplies the request, and setAlbumId
 * forwards to the instance from getRequest and returns this, so the id can be set and run in one
 * chain.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class AlbumDeleteSynchronousRequest extends SynchronousBaseRequest<AlbumDeleteRequest, AlbumDeleteResponse> {

    public AlbumDeleteSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected AlbumDeleteRequest createRequest() {
        return new AlbumDeleteRequest();
    }

    public AlbumDeleteSynchronousRequest setAlbumId(String albumId) {
        getRequest().setAlbumId(albumId);
        return this;
    }
}
