/*
 * Synchronous wrapper that creates a MediaCheckServerStatusRequest and forwards mode and retry
 * settings to it before run executes the call.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;

public class MediaCheckServerStatusSynchronousRequest extends SynchronousBaseRequest<MediaCheckServerStatusRequest, MediaCheckServerStatusResponse> {
    public MediaCheckServerStatusSynchronousRequest(String url, int connectionTimeout) {
        super(url, connectionTimeout);
    }

    @Override
    protected MediaCheckServerStatusRequest createRequest() {
        return new MediaCheckServerStatusRequest();
    }

    /**
     * The auto flag only picks the label passed to the base run together with 2; it does not
     * change the request's own mode, which only setAuto sets.
     */
    public MediaCheckServerStatusResponse run(final boolean auto) throws HttpRequestException {
        return super.run(2, auto ? "auto" : "manual");
    }

    /**
     * Returns this so calls chain with setRetry before run.
     */
    public MediaCheckServerStatusSynchronousRequest setAuto() {
        getRequest().setAuto();
        return this;
    }

    public MediaCheckServerStatusSynchronousRequest setRetry(final boolean retry) {
        getRequest().setRetry(retry);
        return this;
    }

}
