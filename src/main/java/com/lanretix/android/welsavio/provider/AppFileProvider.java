/*
 * Turns a File into a shareable Uri: through the app's FileProvider authority when forced or when
 * scoped storage does not apply, otherwise from the file's DocumentFile.
 */
package com.lanretix.android.welsavio.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.commons.Logger;

import java.io.File;

public abstract class AppFileProvider extends FileProvider {

    private static final String TAG = "j";

    public static Uri createUri(Context context, File file, boolean isForceFileProvider) {
        try {
            Uri fileUri;
            if (isForceFileProvider || !StorageUtils.isScopedStorageApplicable()) {
                fileUri = FileProvider.getUriForFile(context, "com.lanretix.android.welsavio.fileprovider", file);
            } else {
                fileUri = BaseStorageUtility.getDocumentFile(file).getUri();
            }
            Logger.debug(TAG, "[getUriForFile] file=" + file + "\n\turi=" + fileUri);
            return fileUri;
        } catch (Exception e) {
            Logger.warn(TAG, "[getUriForFile] file=" + file);
        }
        return null;
    }
}
