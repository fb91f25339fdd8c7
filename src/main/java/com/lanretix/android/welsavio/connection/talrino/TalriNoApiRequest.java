/*
 * Base class for requests to one API. Each subclass supplies a service method name, which is sent
 * both as the X-Service-Method header and as the method query parameter, and which also selects
 * the host URL. The token set through setAuToken goes into every parameter map, together with a
 * fixed app id and a request for JSON format. Failures are reported as TalriNoApiRequestException,
 * which carries one of three type codes.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.AbsHttpRequest;
import com.lanretix.android.welsavio.preferences.EnvSettings;

import java.util.HashMap;
import java.util.Map;

public abstract class TalriNoApiRequest<T extends TalriNoApiResponse> extends AbsHttpRequest<T> {

	public static final String PARAM_KEY_AU_TOKEN = "cpAuoneToken";
	public static final String PARAM_KEY_APP_ID = "appid";
	/**
	 * Evaluated once when the class is initialised, so the value is fixed for the life of the
	 * class.
	 */
	public static final String PARAM_VALUE_APP_ID = ServiceModeUtils.getAppVariant();
	public static final String PARAM_KEY_CLIENT_ID = "client_id";
	public static final String PARAM_VALUE_CLIENT_ID = "talriNo_Android";
	public static final String PARAM_KEY_METHOD = "method";
	public static final String PARAM_KEY_NETWORK_TYPE = "network_type";
	public static final String PARAM_KEY_SUB_CODE = "subcode";
	public static final String PARAM_VALUE_SUB_CODE_ON = "on";
	public static final String PARAM_KEY_FORMAT = "format";
	public static final String PARAM_VALUE_FORMAT_JSON = "json";

	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_SERVICE_METHOD = "X-Service-Method";

	private static final String TAG = "TalriNoApiRequest";

	/**
	 * Null until setAuToken is called, in which case getParams puts null under the token key.
	 */
	private String mAuToken;

	public String getAuToken() {
		return mAuToken;
	}

	public TalriNoApiRequest() {
	}

	protected abstract String getServiceMethod();

	protected String getContentType() {
		return "text/plain";
	}

	@Override
	public Map<String, String> getHeaders() {
		// A new map is built on every call, so a caller may change the returned map without
		// affecting later calls.
		Map<String, String> headers = new HashMap<>();
		headers.put(HEADER_CONTENT_TYPE, getContentType());
		headers.put(HEADER_SERVICE_METHOD, getServiceMethod());

		EnvSettings.logHeaders(headers);

		return headers;
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<>();
		params.put(TalriNoApiRequest.PARAM_KEY_AU_TOKEN, mAuToken);
		params.put(TalriNoApiRequest.PARAM_KEY_APP_ID, PARAM_VALUE_APP_ID);
		params.put(TalriNoApiRequest.PARAM_KEY_METHOD, getServiceMethod());
		params.put(TalriNoApiRequest.PARAM_KEY_FORMAT, PARAM_VALUE_FORMAT_JSON);
		return params;
	}

	/**
	 * Parses the string into the concrete type returned by clazz(), then calls
	 * AbsAPIResponse.setDebugDate.
	 */
	@SuppressWarnings("unchecked")
	protected T createDebugReponse(String content) {
		Gson gson = new Gson();
		T response = gson.fromJson(content, clazz());

		AbsAPIResponse.setDebugDate();

		return response;
	}

	public T debugFileResponse(String content) {
		return null;
	}

	/**
	 * Returns this, so the call can be chained with other calls on the same request.
	 */
	public TalriNoApiRequest<T> setAuToken(String authToken) {
		mAuToken = authToken;
		return this;
	}

	@Override
	public String url() {
		return TalriNoApiHost.getHost(getServiceMethod());
	}

	public static class TalriNoApiRequestException extends Exception {
		/**
		 * Network error
		 */
		public static final int NETWORK = 1;
		/**
		 * Parse error
		 */
		public static final int PARSE = 2;
		/**
		 * Storage error
		 */
		public static final int STORAGE = 3;

		private int mType;

		/**
		 * Package-private, so this exception can only be created from within this package.
		 */
		TalriNoApiRequestException(int type) {
			mType = type;
		}

		/**
		 * Get error type
		 *
		 * @return Error type
		 */
		public int getType() {
			return mType;
		}
	}
}
