/*
 * Wraps SBLockRequest for the synchronous base runner. createRequest supplies a new SBLockRequest,
 * and setSbId forwards to the instance from getRequest and returns this for chaining. run defers
 * to the base and only narrows the result to SBLockResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;

public class SBLockSynchronousRequest extends SynchronousBaseRequest<SBLockRequest, SBLockResponse> {

    public SBLockSynchronousRequest(String id, int dataId) {
        super(id, dataId);
    }

    @Override
    protected SBLockRequest createRequest() {
        return new SBLockRequest();
    }

    @Override
    public SBLockResponse run() throws HttpRequestException {
        return super.run();
    }

    public SBLockSynchronousRequest setSbId(String sbId) {
        getRequest().setSbId(sbId);
        return this;
    }
}
