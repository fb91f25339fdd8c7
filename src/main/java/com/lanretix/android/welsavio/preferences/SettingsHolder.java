/*
 * Lazily creates one shared SettingsHolder, a UrlInfoPreferences subclass, with getInstance
 * synchronized on the class.
 */
package com.lanretix.android.welsavio.preferences;

public class SettingsHolder extends UrlInfoPreferences {

    private static SettingsHolder instance;
    
    public static synchronized SettingsHolder getInstance() {
        if (instance == null) {
            instance = new SettingsHolder();
        }
        return instance;
    }
    
}
