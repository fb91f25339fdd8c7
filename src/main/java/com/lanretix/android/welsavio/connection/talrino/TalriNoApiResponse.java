/*
 * Common fields of every API reply, which Gson fills from the keys named in each annotation. A
 * reply counts as successful only when stat equals "ok". sendGaApiError sends an analytics event
 * for a failed reply unless its service method and code appear together in a fixed exclusion map.
 * ErrorCode maps code strings to known constants and flags some of them with isAnshinAuthError.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class TalriNoApiResponse extends AbsAPIResponse {

	/**
	 * Response ok type
	 */
	public static final String STATE_OK = "ok";

	/**
	 * Response error type
	 */
	public static final String STATE_FAIL = "fail";

	/**
	 * Keyed by service method name. Each set holds the codes for which no analytics event is sent
	 * for that method.
	 */
	private static final Map<String, Set<String>> exclusionServiceMethodAndErrorCodesMap = new HashMap<String, Set<String>>() {{
		put("auone.photoapi.media.exifOrientated.download", new HashSet<>(ListOfOne.of("E01002")));
		put("auone.photoapi.album.search", new HashSet<>(ListOfTwo.of("E01101", "E01003")));
	}};

	@SerializedName("stat")
	public String stat;

	@SerializedName("code")
	public String code;

	@SerializedName("message")
	public String message;

	@SerializedName("subcode")
	public String subcode;

	@SerializedName("submessage")
	public String submessage;

	/**
	 * A code matches only when it equals a set entry exactly. A null serviceMethod throws
	 * NullPointerException.
	 */
	private boolean isExclusionServiceMethodAndErrorCodes(String serviceMethod) {
		for (Map.Entry<String, Set<String>> entry : exclusionServiceMethodAndErrorCodesMap.entrySet()) {
			if (serviceMethod.equals(entry.getKey()) && entry.getValue().contains(code)) {
				return true;
			}
		}

		return false;
	}

	protected void copyFrom(TalriNoApiResponse response) {
		stat = response.stat;
		code = response.code;
		message = response.message;
		subcode = response.subcode;
		submessage = response.submessage;
	}

	@Override
	public boolean isSuccess() {
		return StringUtils.isNotEmpty(stat)
				&& stat.equals(STATE_OK);
	}


	/**
	 * The event value joins code and subcode with a hyphen, so code "A" and subcode "B" give
	 * "A-B". When subcode is empty, only the code is sent.
	 */
	public void sendGaApiError(String serviceMethod) {
		if (!isSuccess()
				&& !isExclusionServiceMethodAndErrorCodes(serviceMethod)
		) {
			AnalyticsTracker.logAndTrackEvent("【Imp】au Cloud APIエラー",
					String.format("【%1s】", serviceMethod),
					String.format("%1s", code + (StringUtils.isEmpty(subcode) ? "" : "-" + subcode))
			);
		}
	}

	public enum ErrorCode {
		DEFAULT("", false),

		E01100("01100", false),
		E01101("01101", false),
		E01102("01102", false),
		E01103("01103", false),
		E01104("01104", false),

		E01201("01201", true),
		E01202("01202", true),
		E01203("01203", true),

		E01701("01701", true),

		E01801("01801", true),
		E01802("01802", true);

		private final String code;
		private final boolean isAnshinAuthError;

		ErrorCode(String code, boolean isAnshinAuthError) {
			this.code = code;
			this.isAnshinAuthError = isAnshinAuthError;
		}

		/**
		 * Searches every constant in order. A null or unknown code returns DEFAULT, whose code is
		 * the empty string.
		 */
		public static ErrorCode findErrorCode(String code) {
			if (code == null) {
				return DEFAULT;
			}

			for (ErrorCode value : ErrorCode.values()) {
				if (value.code.equals(code)) {
					return value;
				}
			}
			return DEFAULT;
		}

		public String getCode() {
			return code;
		}

		public boolean isAnshinAuthError() {
			return isAnshinAuthError;
		}
	}
}
