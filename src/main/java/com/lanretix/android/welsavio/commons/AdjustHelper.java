/*
 * Sets up the Adjust attribution SDK and forwards pause and resume events to it. The token,
 * environment and log level are all chosen once, from the isReleaseBuild flag.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import java.util.Locale;

public abstract class AdjustHelper {
	private static final boolean isReleaseBuild = "release".equals("release".toLowerCase(Locale.JAPAN));
	private static final String appToken = isReleaseBuild ? "ADJUST_RELEASE_APP_TOKEN" : "ADJUST_SANDBOX_APP_TOKEN";
	private static final String environment = isReleaseBuild ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
	private static final LogLevel logLevel = isReleaseBuild ? LogLevel.SUPPRESS : LogLevel.VERBOSE;

	/**
	 * Builds the config from the three precomputed constants. Release gives production with
	 * logging suppressed; otherwise it is sandbox with verbose logs.
	 */
	public static void initAdjust(final Context context) {
		AdjustConfig config = new AdjustConfig(context, appToken, environment);
		config.setLogLevel(logLevel);
		Adjust.initSdk(config);
	}

	public static void pauseAdjust() {
		Adjust.onPause();
	}

	public static void resumeAdjust() {
		Adjust.onResume();
	}
}
