/*
 * Reports the system's low-memory flag from ActivityManager.MemoryInfo and logs it; a null context
 * counts as not low. checkAndNotifyLowMemory also shows a 4000 ms toast when the flag is set and
 * returns whether it did.
 */
package com.lanretix.android.welsavio.commons;

import android.app.ActivityManager;
import android.content.Context;

import com.lanretix.android.welsavio.R;

public abstract class LowMemoryChecker {

    private static final String logTag = "Z";

    public static boolean isLowMemory(Context context) {
        if (context == null) {
            return false;
        }

        ActivityManager manager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // lowMemory is set by the system when available memory has dropped to its low-memory
        // threshold.
        manager.getMemoryInfo(info);

        Logger.debug(logTag, "[isLowMemory] " + info.lowMemory);
        return info.lowMemory;
    }

    public static boolean checkAndNotifyLowMemory(Context context) {
        if (isLowMemory(context)) {
            ToastTask.show(context.getApplicationContext(),
                    R.string.common_toast_low_available_space,
                    4000);
            return true;
        } else {
            return false;
        }
    }
}
