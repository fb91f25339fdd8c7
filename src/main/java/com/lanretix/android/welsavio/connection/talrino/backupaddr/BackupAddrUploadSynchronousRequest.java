/*
 * Sends a prepared BackupAddrUploadRequest synchronously with retries. The body is the base
 * multipart form plus a file_data part read from the request's file path, using the request's name
 * as the filename and its media type. createRequest returns null, so the request must come in
 * through the constructor.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;

public class BackupAddrUploadSynchronousRequest  extends SynchronousBaseRequest<BackupAddrUploadRequest, BackupAddrUploadResponse> {
	private static final String TAG =  BackupAddrUploadSynchronousRequest.class.getSimpleName();

	public BackupAddrUploadSynchronousRequest(BackupAddrUploadRequest request, int maxRetryCount) {
		super(request, maxRetryCount);
	}

	@Override
	protected BackupAddrUploadRequest createRequest() {
		return null;
	}

    @Override
    protected RequestBody createRequestBody() {
        // Overridden so that the body is the multipart form built below, including the file part.
        return buildMultipartBuilder().build();
    }

	@Override
	protected MultipartBody.Builder buildMultipartBuilder(){
		MultipartBody.Builder multipartBuilder = super.buildMultipartBuilder();

        BackupAddrUploadRequest request = getRequest();
		// The request's file path must be set: new File(null) throws a NullPointerException.
		File file = new File(request.getFilePath());

		RequestBody body = createFileRequestBody(file, request.getFileMediaType());
		// The part's filename comes from getName, separately from the "name" parameter that
		// getParams also sends.
		multipartBuilder.addFormDataPart("file_data", request.getName(), body);
		DebugLog.d(TAG, "[buildMultipartBuilder] key:file_data, value:" + body);
		// File.length() reports 0 for a missing file, so this log line shows when the path points
		// to nothing.
		DebugLog.d(TAG, "[buildMultipartBuilder] file_data size:" + file.length());

		return multipartBuilder;
	}
}
