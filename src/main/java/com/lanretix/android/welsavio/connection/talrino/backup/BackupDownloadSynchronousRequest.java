/*
 * Runs a backup file download through TalriNoApiDownloadRequest. It supplies the service method,
 * the host picked for it and the file type, the query parameters and a backup-specific exception
 * type. Callers set a media id or rely on the inherited type, optionally add an IMEI, then call
 * run, which rethrows failures as BackupDownloadException.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import android.content.Context;
import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiHost;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import okhttp3.Response;

public class BackupDownloadSynchronousRequest extends TalriNoApiDownloadRequest<BackupDownloadResponse> {

	private static final String 	SERVICE_METHOD = "auone.api.backup.download";
	private String 					mMediaId;
	private String 					mIMEI = null;

	public BackupDownloadSynchronousRequest(String request, int retryCount)
   {
		super(request, retryCount);
	}

	/**
	 * A media id takes precedence: file_type is appended only when media_id is empty and mType is
	 * set. The result says whether one of these two was added; imei is optional and does not
	 * count. An empty-string IMEI is still appended, since only null is checked.
	 */
	@Override
	protected boolean appendQueryParameter(final Uri.Builder builder) {
		boolean isRequiredParameterExist = false;

		if (StringUtils.isNotEmpty(mMediaId)) {
            builder.appendQueryParameter("media_id", mMediaId);
			DebugLog.log("     media_id = " + mMediaId);

			isRequiredParameterExist = true;
		} else if (mType != null) {
			builder.appendQueryParameter("file_type", mType.getType());
			DebugLog.log("         type = " + mType);

			isRequiredParameterExist = true;
		}

		if (mIMEI != null) {
			builder.appendQueryParameter("imei", mIMEI);
			DebugLog.log("         imei = " + mIMEI);
		}

		return isRequiredParameterExist;
	}

	@Override
	protected Class<BackupDownloadResponse> clazz() {
		return BackupDownloadResponse.class;
	}

	/**
	 * Both getException overrides create a BackupDownloadException, which is what the cast in run
	 * relies on.
	 */
	@Override
	protected TalriNoDownloadException getException(final int errorCode) {
		return new BackupDownloadException(errorCode);
	}

	@Override
	protected TalriNoDownloadException getException(final Response response) {
		return new BackupDownloadException(response);
	}

	/**
	 * Narrows the thrown type for callers. The cast assumes every TalriNoDownloadException
	 * reaching here was built by the getException overrides below.
	 */
	@Override
	public BackupDownloadResponse run(final Context context) throws BackupDownloadException {
		try {
			return super.run(context);
		} catch (TalriNoDownloadException e) {
			throw (BackupDownloadException)e;
		}
	}

	@Override
	protected String getServiceMethod() {
		return SERVICE_METHOD;
	}

	/**
	 * The host depends on both the service method and the inherited mType, so setting the type
	 * also changes where the request goes.
	 */
	@Override
	protected String url() {
		return TalriNoApiHost.getHost(getServiceMethod(), mType);
	}

	@Override
	public TalriNoApiDownloadRequest<BackupDownloadResponse> setIMEI(String imei) {
		mIMEI = imei;
		return this;
	}

	@Override
	public TalriNoApiDownloadRequest<BackupDownloadResponse> setMediaId(String mediaId) {
		mMediaId = mediaId;
		return this;
	}

	@Override
	protected boolean isRequiredParameterNotExistsError() {
		return true;
	}

	/**
	 * Its constructors are package-private, so only classes in this package can create it.
	 */
	public static class BackupDownloadException extends TalriNoDownloadException {

		BackupDownloadException(int errorCode) {
			super(errorCode);
		}

		BackupDownloadException(Response response) {
			super(response);
		}
	}
}
