/*
 * Provides a device identifier that is read once and then kept in app preferences. getImeiOrSaved
 * and saveImei check preferences first and call readImei only when nothing non-empty is stored.
 * fetchAndStoreImei persists only non-empty values, so a failed read is retried on the next call.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.util.UUID;

public abstract class DeviceIdHelper {
	private static final String TAG = "r0";

	private static String readImei(Context context) {
		// From API 29 a random UUID is returned instead, different on every call, which is why the
		// first stored value must be reused.
		if (StorageUtils.API_AT_LEAST_29) {
			DebugLog.d(TAG, "[getIMEI] UUID");
			return UUID.randomUUID().toString();
		} else {
			DebugLog.d(TAG, "[getIMEI] IMEI");

			try {
				TelephonyManager telephonyManager = getTelephonyManager(context);
				return telephonyManager.getDeviceId();
			} catch (SecurityException e) {
				// Without permission to read the device id, the error is logged and null is
				// returned.
				DebugLog.error(TAG, "getIMEI:", e);
			}
		}
		return null;
	}

	public static String getImeiOrSaved(Context context) {
		String saved = getPreferenceImei(context);
		if (StringUtils.isEmpty(saved)) {
			saved = fetchAndStoreImei(context);
		}
		return saved;
	}

	public static boolean hasSavedImei(Context context) {
		String saved = getPreferenceImei(context);
		return StringUtils.isNotEmpty(saved);
	}

	/**
	 * Returns true when an id is already stored or when a fresh read yields a non-empty one, which
	 * is then stored.
	 */
	public static boolean saveImei(Context context) {
		boolean result;
		if (hasSavedImei(context)) {
			DebugLog.d(TAG, "[saveIMEI] already saved");
			result = true;

		} else {
			String imei = fetchAndStoreImei(context);
			result = StringUtils.isNotEmpty(imei);
		}

		return result;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String getPreferenceImei(Context context) {
		return WelsavioPreferences.getInstance(context).getImei();
	}

	private static String fetchAndStoreImei(Context context) {
		String imei = readImei(context);
		if (StringUtils.isNotEmpty(imei)) {
			WelsavioPreferences.getInstance(context).setImei(imei);

			DebugLog.d(TAG, "[setPreferenceIMEI] success");
		} else {
			DebugLog.d(TAG, "[setPreferenceIMEI] failed");
		}

		return imei;
	}
}
