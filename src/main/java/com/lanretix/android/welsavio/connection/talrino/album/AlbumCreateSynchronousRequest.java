/*
 * Synchronous wrapper for AlbumCreateRequest: createRequest supplies the request, and the four
 * setters forward to the instance from getRequest and return this, so a call reads
 * setAlbumName(name).addMediaIds(ids).run(). Media ids accumulate in that one request, so repeated
 * addMediaId calls extend the same list rather than replace it.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class AlbumCreateSynchronousRequest extends SynchronousBaseRequest<AlbumCreateRequest, AlbumCreateResponse> {

    public AlbumCreateSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected AlbumCreateRequest createRequest() {
        return new AlbumCreateRequest();
    }

    public AlbumCreateSynchronousRequest addMediaId(String mediaId) {
        getRequest().addMediaId(mediaId);
        return this;
    }

    public AlbumCreateSynchronousRequest addMediaIds(List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }

    public AlbumCreateSynchronousRequest setAlbumMediaId(String albumMediaId) {
        getRequest().setAlbumMediaId(albumMediaId);
        return this;
    }

    public AlbumCreateSynchronousRequest setAlbumName(String albumName) {
        getRequest().setAlbumName(albumName);
        return this;
    }
}
