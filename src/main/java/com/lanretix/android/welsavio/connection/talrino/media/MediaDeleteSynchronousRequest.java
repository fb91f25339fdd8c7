/*
 * Synchronous wrapper that creates a MediaDeleteRequest and forwards id lists to it before the
 * call runs.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

public class MediaDeleteSynchronousRequest extends SynchronousBaseRequest<MediaDeleteRequest, MediaDeleteResponse> {
    public MediaDeleteSynchronousRequest(String url, int connectionTimeout) {
        super(url, connectionTimeout);
    }

    @Override
    protected MediaDeleteRequest createRequest() {
        return new MediaDeleteRequest();
    }

    /**
     * Each call appends to the ids already collected rather than replacing them; a null list is
     * ignored.
     */
    public MediaDeleteSynchronousRequest addMediaIds(final List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }
}
