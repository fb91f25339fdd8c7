/*
 * Wraps BackupGetDeviceListRequest for blocking use through SynchronousBaseRequest.
 * createRequest() supplies a new request, and each setter forwards to the object returned by
 * getRequest(). Every setter returns this, so options can be chained before the base class runs
 * the call.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class BackupGetDeviceSynchronousRequest extends SynchronousBaseRequest<BackupGetDeviceListRequest, BackupGetDeviceListResponse> {

    public BackupGetDeviceSynchronousRequest(String userCode, int pid) {
        super(userCode, pid);
    }

    @Override
    protected BackupGetDeviceListRequest createRequest() {
        return new BackupGetDeviceListRequest();
    }

    /**
     * The name differs here: setImei on this wrapper feeds setIMEI on the inner request.
     */
    public BackupGetDeviceSynchronousRequest setImei(String value) {
        getRequest().setIMEI(value);
        return this;
    }

    public BackupGetDeviceSynchronousRequest setMode(BackupGetDeviceListRequest.Mode value) {
        getRequest().setMode(value);
        return this;
    }

    public BackupGetDeviceSynchronousRequest setPage(int value) {
        getRequest().setPage(value);
        return this;
    }

    public BackupGetDeviceSynchronousRequest setPerPage(int value) {
        getRequest().setPerPage(value);
        return this;
    }
}
