/*
 * Holds the content URI for the provider's uploadmedia collection and inherits the MediaStore
 * column names.
 */
package com.lanretix.android.welsavio.provider;

import android.net.Uri;
import android.provider.MediaStore;

abstract class UploadMediaColumns implements MediaStore.MediaColumns {
    public static final Uri UPLOAD_MEDIA_URI =
            Uri.parse("content://com.lanretix.android.welsavio.provider.cloud/uploadmedia");
}
