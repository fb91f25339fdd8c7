/*
 * Supplies preference settings, such as the socket timeout, to API tasks.
 */
package app.unnecessary;

import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

public interface SettingsProvider {
    WelsavioPreferences getSettings();
}
