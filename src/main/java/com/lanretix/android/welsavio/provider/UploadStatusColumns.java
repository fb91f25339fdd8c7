/*
 * Holds the provider's uploadstatus URI, with the _id and _count names inherited from BaseColumns.
 */
package com.lanretix.android.welsavio.provider;

import android.net.Uri;
import android.provider.BaseColumns;

abstract class UploadStatusColumns implements BaseColumns {
    public static final Uri UPLOAD_STATUS_URI =
            Uri.parse("content://com.lanretix.android.welsavio.provider.cloud/uploadstatus");
}
