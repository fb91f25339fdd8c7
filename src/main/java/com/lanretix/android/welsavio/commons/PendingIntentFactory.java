/*
 * Three thin wrappers over the PendingIntent factory methods for activities, broadcasts and
 * services. Each one ORs FLAG_IMMUTABLE into the caller's flags on API 31 and up, and passes
 * everything else through unchanged.
 */
package com.lanretix.android.welsavio.commons;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.StorageUtils;

/**
 * PendingIntentを生成し、API 31 (S) 以上では FLAG_IMMUTABLE を付与するFactory。
 */
public abstract class PendingIntentFactory {

    public static PendingIntent getActivityIntent(Context context, int requestCode,
                                                   Intent intent, int flags) {
        // The OR keeps caller flags: a FLAG_UPDATE_CURRENT passed in stays set, with the immutable
        // bit added on newer releases. Older releases receive the flags exactly as given.
        flags |= (StorageUtils.API_AT_LEAST_31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static PendingIntent getBroadcastIntent(Context context, int requestCode,
                                                   Intent intent, int flags) {
        flags |= (StorageUtils.API_AT_LEAST_31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static PendingIntent getServiceIntent(Context context, int requestCode,
                                                 Intent intent, int flags) {
        flags |= (StorageUtils.API_AT_LEAST_31 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
