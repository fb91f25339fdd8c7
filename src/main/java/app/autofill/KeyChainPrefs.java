/*
 * Reads and writes keychain settings in one private SharedPreferences file named
 * "au_key_chain_settings_preferences". Every public method passes that name to a private helper
 * that opens the file and does a single get or put. The given default is returned when a key is
 * absent.
 */
package app.autofill;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class KeyChainPrefs {

    private static final String AF_KEYCHAIN_SETTING_PREFERENCE_NAME = "au_key_chain_settings_preferences";

    public static Boolean getSettingBoolean(Context context, String key, Boolean defaultValue) {
        return getBooleanPref(context, AF_KEYCHAIN_SETTING_PREFERENCE_NAME, key, defaultValue);
    }

    private static Boolean getBooleanPref(Context context, String fileName, String key, Boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // getBoolean takes and returns a primitive, so defaultValue is unboxed on the way in and
        // the result is boxed on the way out.
        return prefs.getBoolean(key, defaultValue);
    }

    public static String getSettingString(Context context, String key, String defaultValue) {
        return getStringPref(context, AF_KEYCHAIN_SETTING_PREFERENCE_NAME, key, defaultValue);
    }

    private static String getStringPref(Context context, String fileName, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void setSettingString(Context context, String key, String value) {
        putStringPref(context, AF_KEYCHAIN_SETTING_PREFERENCE_NAME, key, value);
    }

    private static void putStringPref(Context context, String fileName, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value right away.
        editor.apply();
    }
}
