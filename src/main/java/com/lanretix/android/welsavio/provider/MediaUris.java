/*
 * Holds the provider URIs for the media and year-month collections, and inherits MediaStore column
 * names by implementing MediaColumns.
 */
package com.lanretix.android.welsavio.provider;

import android.net.Uri;
import android.provider.MediaStore;

public abstract class MediaUris implements MediaStore.MediaColumns {
    public static final Uri MEDIA_URI =
            Uri.parse("content://com.lanretix.android.welsavio.provider.cloud/media");

    public static final Uri YEAR_MONTH_URI =
            Uri.parse("content://com.lanretix.android.welsavio.provider.cloud/yearmonth");
}
