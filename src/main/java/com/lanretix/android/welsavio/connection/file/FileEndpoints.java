package com.lanretix.android.welsavio.connection.file;

/**
 * Addresses of the setting files the app reads from its file server: the info XML, device
 * information, contact accounts, calendar support, auto backup settings and the ID/password
 * service list. The documents keep the names of their bundled copies under assets (xml/, json/).
 * The server's base URL can be replaced through the system property BASE_URL_PROPERTY, e.g. to
 * point the app at a local server.
 */
public final class FileEndpoints {

    public static final String BASE_URL_PROPERTY = "welsavio.file.baseUrl";

    private static final String BASE_URL = "https://app-files.example";

    private static final String IDPW_FILE_NAME = "service_master.json";

    private FileEndpoints() {
    }

    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
    }

    public static String welsavioInfoUrl() {
        return baseUrl() + "/xml/settings.xml";
    }

    public static String deviceInfoUrl() {
        return baseUrl() + "/xml/devices.xml";
    }

    public static String getAccountUrl() {
        return baseUrl() + "/xml/contact.xml";
    }

    public static String getCalendarUrl() {
        return baseUrl() + "/json/calendar_support.json";
    }

    public static String getAutoBackupUrl() {
        return baseUrl() + "/json/auto_backup_setting.json";
    }

    public static String idpwServiceListUrl() {
        return baseUrl() + "/json/" + IDPW_FILE_NAME;
    }

    public static String idpwFileName() {
        return IDPW_FILE_NAME;
    }
}
