/*
 * Names each module kind with an optional key and an optional content name, either of which can be
 * null. valueOfContentName turns a stored content name back into its constant, and the getters
 * expose both strings.
 */
package app.backup.modules;

import com.lanretix.android.welsavio.commons.StringUtils;

public enum ModuleType {
    ADDRESS_BOOK("_module_address", "contacts"),
    IMAGE("_module_image", "image"),
    VIDEO("_module_video", "video"),
    CALENDAR("_module_calendar", "calendar"),
    SMS("_module_sms", "sms"),
    MAIL("_module_mail", "mail"),
    BOOKMARK(null, "bookmark"),
    CALL_HISTORY(null, "calls"),
    USER_DICTIONARY(null, "dictionary"),
    APPS(null, "apps"),
    LAUNCHER(null, "basichome"),
    WALLPAPER(null, "wallpaper"),
    RING_TONE(null, "ringtone"),
    NOTIFICATION_TONE(null, "notificationtone"),
    WIFI_SETTING("_module_wifi_setting", "wifi"),
    APP_SETTINGS("_module_app_settings", null),
    CLOUD_MEDIA("_module_cloud_media", null),
    ID_PASSWORD("_module_id_password", null);

    private final String mContentName;
    private final String mKey;

    private ModuleType(String key, String contentName) {
        this.mKey = key;
        this.mContentName = contentName;
    }

    public static ModuleType valueOfContentName(String str) {
        // Scans constants in declaration order and returns the first whose content name matches
        // through StringUtils.equals with false as the third argument. For example, "wifi" yields
        // WIFI_SETTING, and a string that matches no constant yields null.
        for (ModuleType moduleType : values()) {
            if (StringUtils.equals(moduleType.getContentName(), str, false)) {
                return moduleType;
            }
        }
        return null;
    }

    public String getContentName() {
        return this.mContentName;
    }

    public String getKey() {
        return this.mKey;
    }
}
