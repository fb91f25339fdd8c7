/*
 * Exposes app variant and edition strings from StringDecoder, two reserved names that return null,
 * and a premium check driven by the cloud environment setting.
 */
package com.lanretix.android.welsavio.commons;

import com.lanretix.android.welsavio.preferences.EnvSettings;

public abstract class ServiceModeUtils {

	public static String getAppVariant() {
		return StringDecoder.getDecodedString1();
	}

	public static String getReservedName() {
		return null;
	}

	public static String getReservedAltName() {
		return null;
	}

	public static String getAppEdition() {
		return StringDecoder.getDecodedString4();
	}

	/**
	 * Premium only for cloud environments 2, 3, 6 and 7; any other value gives false.
	 */
	public static boolean isPremiumMode() {
		boolean result = false;
		final int env = EnvSettings.getCloudEnv();
		switch (env) {
			case 2:
			case 3:
			case 6:
			case 7:
				result = true;
				break;
		}
		return result;
	}
}
