/*
 * Reads API replies that may arrive either as a JSON document or as a multipart/mixed stream,
 * overriding the base createResponse. The reply's content type picks the path. JSON is parsed with
 * Gson into the request's response class. Multipart is streamed to the request's
 * readMultipartResponse, together with the boundary taken from the content type. Any other type is
 * rejected, and request-side errors are mapped onto HttpRequestException codes.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.IOException;

public abstract class SynchronousBaseMultipartResponseRequest<T extends TalriNoApiMultipartResponseRequest<K>, K extends TalriNoApiMultipartResponseResponse> extends SynchronousBaseRequest<T, K> {

	private static final boolean mDebugResponseBody = false;

	protected static final String BOUNDARY_PARAM = "boundary=";
	/**
	 * The semicolon is part of the prefix, so a bare multipart/mixed type with no parameters does
	 * not match and is rejected as PARSE.
	 */
	protected static final String MIME_TYPE_MULTI_PART = "multipart/mixed;";
	protected static final String MIME_TYPE_JSON = "application/json";
	
	public SynchronousBaseMultipartResponseRequest(String authToken, int loggingId) {
		super(authToken, loggingId);
	}

	public SynchronousBaseMultipartResponseRequest(T request, int loggingId) {
		super(request, loggingId);
	}

	@SuppressWarnings("resource")
	@Override
	protected K createResponse(Response response) throws HttpRequestException {
		// Null in gives null out; run skips its sendGaApiError report when the result is null.
		if(response == null) {
			return null;
		}
		
		String mimeType = null;
		try {
			// レスポンス取得
			final ResponseBody body = response.body();
			final MediaType contentType = (body == null ? null : body.contentType());
			mimeType = (contentType == null ? null : contentType.toString());
			
			if(StringUtils.isNotEmpty(mimeType) && mimeType.startsWith(MIME_TYPE_JSON)) {
				// JSON指定の場合
				// JSON取得
				final String json = body.string();
				DebugLog.verbose("json=" + json);
				// Responseオブジェクトを返却
				return new Gson().fromJson(json, getRequest().clazz());
			} else if (StringUtils.isEmpty(mimeType) || !mimeType.startsWith(MIME_TYPE_MULTI_PART)) {
				throw new HttpRequestException(HttpRequestException.PARSE);
			}
			
			// boundary=の文字列を除去
			final int boundaryIndex = mimeType.indexOf(BOUNDARY_PARAM);
			// Keeps everything after boundary= up to the end of the string; for example,
			// multipart/mixed; boundary=xyz gives xyz.
			final String boundary = mimeType.substring(boundaryIndex + BOUNDARY_PARAM.length());
			try {
				// JSON指定ではないのでmultipart/mixedのレスポンスとして受信する

				// InputStream取得
				// MEMO:コンストラクタで()パラメータがあれば自動的にclose()が行われる
				try(final BufferedInputStream in = new BufferedInputStream(body.byteStream())) {
					return getRequest().readMultipartResponse(in, boundary);
				}
			} catch(TalriNoApiRequest.TalriNoApiRequestException e) { // api error
				// Request-side PARSE and STORAGE keep their meaning, and every other exception
				// type is reported as NETWORK.
				switch(e.getType()) {
					case TalriNoApiRequest.TalriNoApiRequestException.PARSE: {
						throw new HttpRequestException(HttpRequestException.PARSE);
					}
					case TalriNoApiRequest.TalriNoApiRequestException.STORAGE: {
						throw new HttpRequestException(HttpRequestException.STORAGE);
					}
					default:
						throw new HttpRequestException(HttpRequestException.NETWORK);
				}
			}
		} catch(IOException e) {
			// Read failures from the JSON branch or the multipart branch both become NETWORK.
			throw new HttpRequestException(HttpRequestException.NETWORK);
		}
	}
}
