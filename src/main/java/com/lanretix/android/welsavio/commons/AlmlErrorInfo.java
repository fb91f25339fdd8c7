/*
 * Turns a result map into error details. The constructor reads the OperationResult stored under
 * "ast_result", derives an error type and a severity from its code and the caller's request type,
 * and settles on a display message. The getters map type or severity to string resources through
 * one shared table. The has-methods test type and severity against zero.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.lanretix.android.welsavio.R;

import java.util.Locale;
import java.util.Map;

import model.ButtonResourceModel.OperationResult;

public class AlmlErrorInfo {
	private static final String TAG = "e";

	private final int errorType;
	private final int severity;
	private String message;
	private int messageResId;

	public AlmlErrorInfo(Context context, final int type, final int resultCode, final Map result) {
		this.message = null;
		Object object = result.get("ast_result");
		int resultCode2;
		if (object instanceof OperationResult) {
			final OperationResult model = (OperationResult) object;
			this.message = model.getMessage();
			resultCode2 = model.getCode();
			DebugLog.debug(TAG, "[AlmlErrorUtil] resultCode=" + resultCode2 + "\n\tmessage=" + this.message);
		} else {
			// Without an OperationResult there is no message, so the default branch below formats
			// the unknown-message text with 4.
			resultCode2 = 4;
			DebugLog.error(TAG, "[AlmlErrorUtil] resultCode=" + resultCode + " object=" + object);
		}

		this.errorType = toErrorType(type, resultCode2);
		this.severity = toSeverity(resultCode2);

		// Code 54 drops any server message in favour of a fixed resource. Code 51 with no message
		// reports itself as 1 and logs an analytics event. Any other code with no message formats
		// the code itself into unknown_message, e.g. code 12 fills it with 12.
		switch (resultCode2) {
			case 54:
				this.messageResId = R.string.alml_error_info_text;
				this.message = null;
				break;
			case 51:
				if (StringUtils.isEmpty(this.message)) {
					this.message = context.getString(R.string.unknown_message, 1);

					AnalyticsTracker.trackEvent("【Error】Extsys-"
							+ String.format(Locale.JAPAN, "%02d", 1)
							+ "のエラー発生時", "Extsys-"
							+ String.format(Locale.JAPAN, "%02d", 1)
							+ "の問題が発生", null);
				}
				break;
			default:
				if (StringUtils.isEmpty(this.message)) {
					this.message = context.getString(R.string.unknown_message, resultCode2);
				}
				break;
		}
	}

	/**
	 * Code 54 gives type 1 whatever the request type. Otherwise request type 0 gives 3, 1 gives 2,
	 * and any other value gives 0, which hasError reads as no error.
	 */
	private int toErrorType(final int type, final int resultCode) {
		int error;
		if (resultCode == 54) {
			error = 1;
		} else {
			error = 0;
			switch (type) {
				case 0:
					error = 3;
					break;
				case 1:
					error = 2;
					break;
				default:
					break;
			}
		}
		return error;
	}

	private int toSeverity(final int resultCode) {
		return resultCode == 54 ? 2 : 0;
	}

	/**
	 * Used for both type and severity, so a severity of 2 resolves to the same string as error
	 * type 2, and 0 yields null.
	 */
	private int toMessageResId(final int errorType) {
		int messageResId = 0;
		switch (errorType) {
			case 0:
				break;
			case 1:
				messageResId = R.string.alml_error_info_message_res_id;
				break;
			case 2:
				messageResId = R.string.aubackup_error_version_up;
				break;
			case 3:
				messageResId = R.string.aubackup_error_menu_disable;
				break;
			default:
				break;
		}
		return messageResId;
	}

	private String resolveMessage(final Context context, final int errorOrSeverity) {
		String errorMessage = null;
		int resourceId = toMessageResId(errorOrSeverity);
		if (resourceId != 0) {
			errorMessage = context.getResources().getString(resourceId);
		}
		return errorMessage;
	}

	public String getErrorMessage(final Context context) {
		return resolveMessage(context, this.errorType);
	}

	public int getErrorType() {
		return this.errorType;
	}

	public String getSeverityMessage(final Context context) {
		return resolveMessage(context, this.severity);
	}

	public int getSeverity() {
		return this.severity;
	}

	/**
	 * messageResId is set only for code 54; other codes rely on the message the constructor filled
	 * in.
	 */
	public String getDisplayMessage(final Context context) {
		return StringUtils.isEmpty(this.message) ? context.getResources().getString(this.messageResId) : this.message;
	}

	public boolean hasError() {
		return this.errorType != 0;
	}

	public boolean hasSeverity() {
		return this.severity != 0;
	}

	public boolean hasAnyError() {
		return this.errorType != 0 || this.severity != 0;
	}
}
