/*
 * Synchronous wrapper around SBRestoreRequest; createRequest supplies the request, and setSbId and
 * setStatus forward to the instance from getRequest and return this, so calls chain as
 * setSbId(s).setStatus().run(). run only narrows the return type.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;

public class SBRestoreSynchronousRequest extends SynchronousBaseRequest<SBRestoreRequest, SBRestoreResponse> {

    public SBRestoreSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected SBRestoreRequest createRequest() {
        return new SBRestoreRequest();
    }

    @Override
    public SBRestoreResponse run() throws HttpRequestException {
        return super.run();
    }

    public SBRestoreSynchronousRequest setSbId(String sbId) {
        getRequest().setSbId(sbId);
        return this;
    }

    public SBRestoreSynchronousRequest setStatus() {
        getRequest().setStatus();
        return this;
    }
}
