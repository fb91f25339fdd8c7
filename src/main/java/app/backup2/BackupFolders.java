/*
 * Builds the relative path strings for backup data. Each category has a folder name ending in the
 * platform separator, and a path that puts the auBackupApps directory in front of it. The three
 * mail box paths instead hang off a separate mail root and are filled in by the static block. The
 * class is abstract and has only static members, so it serves as a holder of constants; enabled is
 * its one mutable field.
 */
package app.backup2;

import java.io.File;

public abstract class BackupFolders {
    public static final String separator = File.separator;
    /**
     * Starts and ends with the separator, so with '/' calendarPath becomes
     * "/auBackupApps/calendar/".
     */
    private static final String autoBackupAppsDir = separator + "auBackupApps" + separator;
    public static final String calendarDir = "calendar" + separator;
    public static final String calendarPath = autoBackupAppsDir + calendarDir;
    public static final String contactsDir = "contacts" + separator;
    public static final String contactsPath = autoBackupAppsDir + contactsDir;
    public static boolean enabled = false;
    public static final String imageDir = "image" + separator;
    public static final String imagePath = autoBackupAppsDir + imageDir;
    public static final String imagePathAlias = imagePath;
    /**
     * Blank final, assigned in the static block below together with sentboxPath and outboxPath.
     */
    public static final String inboxPath;
    public static final String mailDir = "mail" + separator;
    public static final String mailPath = autoBackupAppsDir + mailDir;
    /**
     * mailRoot has no trailing separator, so the static block inserts one before each box name;
     * the resulting box paths, unlike the category paths, also end without a separator.
     */
    private static final String mailRoot = (separator + "PRIVATE" + separator + "SHARP" + separator + "BACKUP" + separator + "MAIL");
    public static final String outboxPath;
    public static final String rcsDir = "rcs" + separator;
    public static final String rcsPath = autoBackupAppsDir + rcsDir;
    public static final String sentboxPath;
    public static final String smsDir = "sms" + separator;
    public static final String smsPath = autoBackupAppsDir + smsDir;
    public static final String videoDir = "video" + separator;
    public static final String videoPath = autoBackupAppsDir + videoDir;
    public static final String videoPathAlias = videoPath;
    public static final String wifiDir = "wifi" + separator;
    public static final String wifiPath = autoBackupAppsDir + wifiDir;

    static {
        // Runs after all the field initializers above, so mailRoot and separator are already set.
        inboxPath = mailRoot + separator + "INBOX";
        sentboxPath = mailRoot + separator + "SENTBOX";
        outboxPath = mailRoot + separator + "OUTBOX";
    }
}
