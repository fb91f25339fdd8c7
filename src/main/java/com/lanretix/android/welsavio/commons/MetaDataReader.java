/*
 * Reads boolean and int values from the application's manifest meta-data for the fixed package
 * name. Each getter falls back to its default when the bundle cannot be read or the key is
 * missing.
 */
package com.lanretix.android.welsavio.commons;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanretix.android.welsavio.WelsavioBaseApplication;

public abstract class MetaDataReader {

    public static boolean getBooleanMetaData(String key, boolean defaultValue) {
        Bundle bundle = readAppMetaData();
        if (bundle != null) {
            return bundle.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static int getIntMetaData(String key, int defaultValue) {
        Bundle bundle = readAppMetaData();
        if (bundle != null) {
            return bundle.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    private static Bundle readAppMetaData() {
        try {
            // Any Throwable, such as a missing package or app context, yields null. metaData
            // itself is null when the manifest declares none, and both cases return the default.
            return WelsavioBaseApplication.getAppContext().getPackageManager().getApplicationInfo("com.lanretix.android.welsavio",
                    PackageManager.GET_META_DATA).metaData;
        } catch (Throwable th) {
        }
        return null;
    }
}
