/*
 * Synchronous wrapper for AlbumAddMediaRequest: createRequest supplies the request, and each
 * setter forwards to the instance from getRequest and returns this. Ids added over several calls
 * therefore all land in that one request's list, while null ids and null lists are dropped by the
 * request itself.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class AlbumAddMediaSynchronousRequest extends SynchronousBaseRequest<AlbumAddMediaRequest, AlbumAddMediaResponse> {

    public AlbumAddMediaSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected AlbumAddMediaRequest createRequest() {
        return new AlbumAddMediaRequest();
    }

    public AlbumAddMediaSynchronousRequest addMediaId(String mediaId) {
        getRequest().addMediaId(mediaId);
        return this;
    }

    public AlbumAddMediaSynchronousRequest addMediaIds(List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }

    public AlbumAddMediaSynchronousRequest setAlbumId(String albumId) {
        getRequest().setAlbumId(albumId);
        return this;
    }
}
