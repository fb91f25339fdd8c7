/*
 * Synchronous wrapper for FileDeleteRequest. The token and API version go to
 * SynchronousBaseRequest, createRequest supplies a new FileDeleteRequest, and setFileId forwards
 * the id to the request from getRequest, returning this wrapper for chaining.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class FileDeleteSynchronousRequest extends SynchronousBaseRequest<FileDeleteRequest, FileDeleteResponse> {

    public FileDeleteSynchronousRequest(String auToken, int apiVersion) {
        super(auToken, apiVersion);
    }

    @Override
    protected FileDeleteRequest createRequest() {
        return new FileDeleteRequest();
    }

    public FileDeleteSynchronousRequest setFileId(String fileId) {
        getRequest().setFileId(fileId);
        return this;
    }
}
