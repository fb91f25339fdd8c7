/*
 * Builds and sends a multipart backup upload whose form fields and body depend on whether the type
 * is media. addFormDataPart always sends the name, then a hash for media or an IMEI for other
 * types. createRequestBody streams media content from a URI or file path at write time and
 * otherwise uses the superclass body. run narrows upload failures to BackupUploadException, and
 * url picks the host from the service method and the type.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;

import app.contacts.BaseStorageUtility;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;


public class BackupUploadRequest extends TalriNoApiUploadRequest<BackupUploadResponse> {

	private static final String TAG = "BackupUploadRequest";

	/**
	 * Stays null unless setIMEI is called, and then no imei part is sent.
	 */
	private String mIMEI = null;
	/**
	 * Sent only for media uploads, and only when not empty.
	 */
	private String mHash;

	public BackupUploadRequest(String filePath, int type) {
		super(filePath, type);
	}

	@Override
	public TalriNoApiUploadRequest<BackupUploadResponse> setIMEI(String imei) {
		mIMEI = imei;
		return this;
	}
	@Override
	public TalriNoApiUploadRequest<BackupUploadResponse> setHash(String hash) {
		mHash = hash;
		return this;
	}

	@Override
	protected void addFormDataPart(MultipartBody.Builder multipartBuilder) {

		multipartBuilder.addFormDataPart("name", mName);
		DebugLog.debug(TAG, "[buildRequestBody]           name = " + mName);

		// Media uploads never send the IMEI and other uploads never send the hash, whatever was
		// set.
		if (mType.isMedia()) {
			if (StringUtils.isNotEmpty(mHash)) {
				multipartBuilder.addFormDataPart("hash", mHash);
			}
			DebugLog.debug(TAG, "[buildRequestBody]           hash = " + mHash);
		} else {
			if (mIMEI != null) {
				multipartBuilder.addFormDataPart("imei", mIMEI);
				DebugLog.debug(TAG, "[buildRequestBody]           imei = " + mIMEI);
			}
		}
	}

	@Override
	protected String getServiceMethod() {
		return "auone.api.backup.uploadInPara";
	}

	@Override
	protected RequestBody createRequestBody() {

		RequestBody requestBody = null;
		if (mType.isMedia()) {
			try {
				// メディアはファイルの内容をそのままストリームで送る
				requestBody = new RequestBody() {
					@Nullable
					@Override
					public MediaType contentType() {
						return FILE;
					}

					@Override
					public void writeTo(BufferedSink sink) throws IOException {
						InputStream inputStream = null;

						try {
							// A set URI takes precedence over mFilePath.
							if (mUri != null) {
								inputStream = BaseStorageUtility.openInputStreamByUri(mUri);
							} else {
								inputStream = BaseStorageUtility.openInputStream(new File(mFilePath));
							}
						} catch (Exception e) {
							DebugLog.logThrowable(TAG, "[writeTo]", e);
						}

						// When no stream could be opened, the write fails with an IOException.
						if (inputStream == null) {
							DebugLog.debug(TAG, "[writeTo] inputStream is null");
							throw new IOException("inputStream is null");
						}

						// The finally block closes the stream even if copying into the sink
						// throws.
						try {
							sink.writeAll(Okio.source(inputStream));
						} finally {
							inputStream.close();
						}
					}
				};
			} catch (Exception e) {
				DebugLog.logThrowable(TAG, "[createRequestBody]", e);
			}
		} else {
			requestBody = super.createRequestBody();
		}
		return requestBody;
	}

	@Override
	protected Class<BackupUploadResponse> clazz() {
		return BackupUploadResponse.class;
	}

	@Override
	protected BackupUploadResponse newResponse() {
		return new BackupUploadResponse();
	}

	@Override
	protected TalriNoApiUploadException getException(Response response) {
		return new BackupUploadException(response);
	}

	public static class BackupUploadException extends TalriNoApiUploadRequest.TalriNoApiUploadException {
		public BackupUploadException(Response response) {
			super(response);
		}
	}

	@Override
	public BackupUploadResponse run(Context context) throws BackupUploadException {

		try {
			return super.run(context);
		} catch (TalriNoApiUploadException e) {
			// The cast holds only when the thrown exception was made by getException, which
			// returns this subclass.
			throw (BackupUploadException) e;
		}
	}

	@Override
	protected String url() {
		return TalriNoApiHost.getHost(getServiceMethod(), mType);
	}
}
