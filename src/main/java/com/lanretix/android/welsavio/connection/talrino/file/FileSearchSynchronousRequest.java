/*
 * Synchronous wrapper for FileSearchRequest: the token and API version go to
 * SynchronousBaseRequest, and createRequest supplies a new FileSearchRequest.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class FileSearchSynchronousRequest extends SynchronousBaseRequest<FileSearchRequest, FileSearchResponse> {

    public FileSearchSynchronousRequest(String auToken, int apiVersion) {
        super(auToken, apiVersion);
    }

    @Override
    protected FileSearchRequest createRequest() {
        return new FileSearchRequest();
    }
}
