/*
 * Holds the content URI for the provider's internalmedia collection and inherits the MediaStore
 * column names.
 */
package com.lanretix.android.welsavio.provider;

import android.net.Uri;
import android.provider.MediaStore;

abstract class InternalMediaColumns implements MediaStore.MediaColumns {
    public static final Uri INTERNAL_MEDIA_URI =
            Uri.parse("content://com.lanretix.android.welsavio.provider.cloud/internalmedia");
}
