/*
 * Keeps a record of the last completed run for each module type in the private "cloud"
 * SharedPreferences file: a completion time, a long hash and a string hash. Every key is a fixed
 * prefix joined to the module type's own key, so each ModuleType gets its own separate set of
 * values. Instances come only from create, and every write goes through apply, so a later read
 * from the same file sees the new value at once.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.backup.modules.ModuleType;

public class CloudPreferences {

    private SharedPreferences preferences;

    private CloudPreferences(@NonNull Context context) {
        this.preferences = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
    }

    @NonNull
    private String buildKey(String keyBase, @NonNull ModuleType moduleType) {
        return keyBase + moduleType.getKey();
    }

    @NonNull
    public static CloudPreferences create(@NonNull Context context) {
        return new CloudPreferences(context);
    }

    /**
     * Wipes every key in the file, for all module types at once.
     */
    public void clearAll() {
        preferences.edit()
                .clear()
                .apply();
    }

    /**
     * Removes four keys for one type, with one edit each; entries for other types stay. The
     * uncompleted-time key is among them, although no method here reads or writes it.
     */
    public void clearType(@NonNull ModuleType type) {
        preferences.edit()
                .remove(buildKey("key_last_completed_time", type))
                .apply();

        preferences.edit()
                .remove(buildKey("key_last_uncompleted_time", type))
                .apply();

        preferences.edit()
                .remove(buildKey("key_last_completed_long_hash", type))
                .apply();

        preferences.edit()
                .remove(buildKey("key_last_completed_string_hash", type))
                .apply();

    }

    public long getLastCompletedLongHash(@NonNull ModuleType type, long defaultValue) {
        // Returns defaultValue when no long hash has been stored for the type.
        return preferences.getLong(buildKey("key_last_completed_long_hash", type), defaultValue);
    }

    @Nullable
    public String getLastCompletedStringHash(@NonNull ModuleType type) {
        return preferences.getString(buildKey("key_last_completed_string_hash", type), null);
    }

    public long getLastCompletedTime(@NonNull ModuleType type) {
        // Returns -1 when no completion time has been stored for the type.
        return preferences.getLong(buildKey("key_last_completed_time", type), -1);
    }

    public void setLastCompletedLongHash(@NonNull ModuleType type, long value) {
        preferences.edit()
                .putLong(buildKey("key_last_completed_long_hash", type), value)
                .apply();
    }

    public void setLastCompletedStringHash(@NonNull ModuleType type, @NonNull String value) {
        preferences.edit()
                .putString(buildKey("key_last_completed_string_hash", type), value)
                .apply();
    }

    public void setLastCompletedTime(@NonNull ModuleType type, long value) {
        preferences.edit()
                .putLong(buildKey("key_last_completed_time", type), value)
                .apply();
    }
}
