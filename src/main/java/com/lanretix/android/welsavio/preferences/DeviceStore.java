/*
 * Wraps the private "devices" SharedPreferences file, which holds a version number, string entries
 * that fall back to their own key, and a set of device model names. The model set is also kept in
 * a static cache so the static check can run without an instance, while setCachedModels keeps the
 * cache and the disk in step.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.contacts.DataDefenderGuard;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class DeviceStore {

    /**
     * Shared copy of the stored model set for the whole process. It is null until first read, then
     * never reread from preferences and only replaced through setCachedModels.
     */
    private static Set cachedModels;

    private Context appContext;

    private SharedPreferences prefs;

    private DeviceStore(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
    }

    /**
     * With no stored set, the empty default is cached, so this returns false until setCachedModels
     * supplies models.
     */
    public static boolean isAuMarketMailModel(Context context) {

        if (cachedModels == null) {

            cachedModels = context.getApplicationContext()
                    .getSharedPreferences("devices", Context.MODE_PRIVATE)
                    .getStringSet("au_market_mail_type_models", new HashSet());

        }

        return cachedModels.contains(DataDefenderGuard.getDeviceModel());

    }

    /**
     * Builds a new wrapper on every call and returns null for a null context, so callers must
     * check the result.
     */
    public static DeviceStore getInstance(Context context) {

        DeviceStore result = null;

        if (context != null) {
            result = new DeviceStore(context);
        }

        return result;
    }

    public int getVersion() {
        return this.prefs.getInt("version", 0);
    }

    /**
     * Uses the key itself as the fallback, so a missing entry for "title" yields "title". An empty
     * or null key is returned unchanged without touching preferences.
     */
    public String getString(String key) {

        if (StringUtils.isEmpty(key)) {
            return key;
        }

        return this.prefs.getString(key, key);
    }

    public boolean hasCachedModels() {
        return this.prefs.contains("au_market_mail_type_models");
    }

    /**
     * Replaces the static cache before persisting, so isAuMarketMailModel sees the new set at once
     * even though apply writes asynchronously.
     */
    public void setCachedModels(Set cachedModels) {

        DeviceStore.cachedModels = cachedModels;

        this.prefs.edit()
                .putStringSet("au_market_mail_type_models", cachedModels)
                .apply();

    }

    public void putString(String key, String value) {

        if (StringUtils.isEmpty(key)) {
            return;
        }

        // TextUtils.equals treats two nulls as equal, so putting null for a missing key writes
        // nothing.
        if (TextUtils.equals(this.prefs.getString(key, null), value)) {
            return;
        }

        this.prefs.edit().putString(key, value).apply();

    }

    public void setVersion(int version) {
        this.prefs.edit().putInt("version", version).apply();
    }

}
