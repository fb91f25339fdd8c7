/*
 * Binds BackupGetTermsOfServiceRequest to the synchronous base class; createRequest() only
 * supplies a new request, since that request adds no parameters.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class BackupGetTermsOfServiceSynchronousRequest extends
        SynchronousBaseRequest<BackupGetTermsOfServiceRequest, BackupGetTermsOfServiceResponse> {

    public BackupGetTermsOfServiceSynchronousRequest(String userCode, int pid) {
        super(userCode, pid);
    }

    @Override
    protected BackupGetTermsOfServiceRequest createRequest() {
        return new BackupGetTermsOfServiceRequest();
    }
}
