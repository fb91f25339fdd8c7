/*
 * Remembers one Uri per storage volume in private shared preferences. saveUri keys each Uri by the
 * part of its last path segment before File.pathSeparator, so a segment like "primary:Documents"
 * is stored under "primary". getUri reads by the same key and uses "primary" when the given path
 * is empty. getUri returns null when nothing is stored, and saveUri silently ignores a Uri with no
 * usable key.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.File;

public class StorageVolumePrefs {
    private static final String TAG = "y";
    private SharedPreferences prefs = null;

    private StorageVolumePrefs(Context context) {
        prefs = context.getSharedPreferences("storage_volume", Context.MODE_PRIVATE);
    }

    public Uri getUri(String path) {
        if (StringUtils.isEmpty(path)) {
            path = "primary";
        }
        final String uriString = prefs.getString(path, null);
        DebugLog.d(TAG, "[getUri] uri = " + uriString);
        if (StringUtils.isEmpty(uriString)) {
            return null;
        }
        return Uri.parse(uriString);
    }

    public void saveUri(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (StringUtils.isEmpty(lastPathSegment)) {
            return;
        }

        // The key is the volume part of the segment; a later save for the same volume overwrites
        // the earlier Uri.
        final String[] separate = lastPathSegment.split(File.pathSeparator);
        if (separate.length <= 0 || StringUtils.isEmpty(separate[0])) {
            return;
        }
        prefs.edit().putString(separate[0], uri.toString()).apply();
    }

    public static StorageVolumePrefs create(Context context) {
        return new StorageVolumePrefs(context);
    }
}
