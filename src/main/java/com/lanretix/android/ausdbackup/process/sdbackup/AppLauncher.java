/*
 * Opens the app with package com.lanretix.android.ausdbackup when it has a launcher activity.
 * Otherwise it opens the download URL stored in WelsavioPreferences with an ACTION_VIEW intent.
 * Any exception raised while starting either activity is logged and swallowed.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public abstract class AppLauncher extends PackageUtils {

    private static final String LOG_TAG = "a";

    public static boolean isAusdbackupInstalled(Context context) {
        return PackageUtils.hasLauncherActivity(context, "com.lanretix.android.ausdbackup");
    }

    public static void launchAusdbackup(Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            context = WelsavioBaseApplication.getAppContext();
        }
        if (isAusdbackupInstalled(context)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                context.startActivity(packageManager.getLaunchIntentForPackage("com.lanretix.android.ausdbackup"));
            } catch (Exception e) {
                DebugLog.debug(LOG_TAG, "Can't start ausdbackup:" + e);
            }
        } else {
            try {
                Uri uri = Uri.parse(WelsavioPreferences.getInstance(context).getAusdBackupUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because the context may be the application context, and a
                // context that is not an activity cannot start an activity without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                DebugLog.debug(LOG_TAG, "Can't start ausdbackup url:" + e);
            }
        }
    }
}
