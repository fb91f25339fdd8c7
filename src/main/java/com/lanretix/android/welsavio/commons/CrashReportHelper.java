/*
 * Configures crash reporting through Firebase Crashlytics and sends handled exceptions to it. init
 * must run first, because it sets the static active flag that updateSpecialCode checks. It also
 * enables collection, stores build details as custom keys and then reports a shortened form of the
 * stored hash id.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import app.contacts.DataDefenderGuard;

public abstract class CrashReportHelper {
    private static final String TAG = "D";
    private static boolean active;
    private static String specialCode = "";

    public static void init(Context context) {
        boolean z = false;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Both sides of the comparison are constant strings, so active is set to true every time
        // init runs.
        if ("release".toLowerCase().contains("release")) {
            z = true;
        }
        active = z;
        DebugLog.debug(TAG, "[init] active=" + active);
        crashlytics.setCrashlyticsCollectionEnabled(active);
        if (active) {
            crashlytics.setCustomKey("VERSION_NAME", "15.10.103");
            crashlytics.setCustomKey("FLAVOR", "welsavioSpFullDlMinLProductVSpDl");
            crashlytics.setCustomKey("BUILD_TYPE", "release");
            crashlytics.setCustomKey("BUILD_VERSION", "jenkins-auWelsavio-android_October24Development-release-177-177");
            crashlytics.setCustomKey("MODEL_NAME", DataDefenderGuard.getDeviceModel());
            // Starts empty, matching the initial specialCode, so updateSpecialCode writes the key
            // again only when the hash id yields a non-empty code.
            crashlytics.setCustomKey("SPECIAL_CODE", "");
            updateSpecialCode(WelsavioPreferences.getInstance(context).getHashId());
        }
    }

    public static void recordException(String description, Throwable throwable) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The description is written to the Crashlytics log before the exception is recorded, so
        // it is logged ahead of that report.
        crashlytics.log("ExampleCustomCrashReport:" + description);
        crashlytics.recordException(throwable);
    }

    public static void updateSpecialCode(String hashId) {
        if (active) {
            String shortCode = "";
            // Only the first and last 8 characters are reported
            if (StringUtils.isValid(hashId)) {
                // A 20-character id gives characters 0 to 7, a dash, and then characters 12 to 19,
                // 17 characters in all.
                shortCode = hashId.substring(0, 8) + "-" + hashId.substring(hashId.length() - 8);
            }
            if (!TextUtils.equals(specialCode, shortCode)) {
                FirebaseCrashlytics.getInstance().setCustomKey("SPECIAL_CODE", shortCode);
                specialCode = shortCode;
                DebugLog.warn("SPECIAL_CODE=" + shortCode);
            }
        }
    }
}
