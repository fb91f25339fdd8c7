/*
 * Gives subclasses static access to the image and video upload size limits in the given
 * preferences, read again on each call.
 */
package com.lanretix.android.welsavio.provider;

import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

// プリファレンスアクセス用
public abstract class PreferenceAccess {
    protected static long getUploadImageLimitSpecSize(WelsavioPreferences prefs) {
        return prefs.getUploadImageLimitSpecSize();
    }

    protected static long getUploadVideoLimitSpecSize(WelsavioPreferences prefs) {
        return prefs.getUploadVideoLimitSpecSize();
    }
}
