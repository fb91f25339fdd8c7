/*
 * Runs a prepared BackupAddrDownloadRequest through the synchronous multipart-response base class,
 * using the given retry limit. createRequest returns null, so the request has to come in through
 * the constructor. createRequestBody adds nothing to the base body.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseMultipartResponseRequest;

import okhttp3.RequestBody;

public class BackupAddrDownloadSynchronousRequest extends SynchronousBaseMultipartResponseRequest<BackupAddrDownloadRequest, BackupAddrDownloadResponse> {

    public BackupAddrDownloadSynchronousRequest(BackupAddrDownloadRequest request, int maxRetryCount) {
        super(request, maxRetryCount);
    }

    @Override
    protected BackupAddrDownloadRequest createRequest() {
        return null;
    }

    @Override
    protected RequestBody createRequestBody() {
        return super.createRequestBody();
    }
}
