/*
 * Lists the backup targets built from BackupFolders. backupPaths names exact files or folders,
 * while backupPathPatterns uses '*' entries for the files expected inside each folder.
 */
package app.backup2;

public abstract class BackupPaths {
    /**
     * The mail, sms, rcs and wifi entries are folder paths ending in the separator; the three mail
     * box entries end without one.
     */
    public static final String[] backupPaths = new String[]{BackupFolders.calendarPath + "Calendar.json", BackupFolders.contactsPath + "Contacts1.json", BackupFolders.contactsPath + "Groups.json", BackupFolders.imagePath + "Image.json", BackupFolders.mailPath, BackupFolders.inboxPath, BackupFolders.outboxPath, BackupFolders.sentboxPath, BackupFolders.smsPath, BackupFolders.rcsPath, BackupFolders.videoPath + "Video.json", BackupFolders.wifiPath};
    /**
     * Not final, so the array reference can be replaced at run time; the mail box folders have no
     * entry here.
     */
    public static String[] backupPathPatterns = new String[]{BackupFolders.calendarPath + "Calendar.json", BackupFolders.contactsPath + "*.json", BackupFolders.imagePath + "Image.json", BackupFolders.mailPath + "*.zip", BackupFolders.smsPath + "*.zip", BackupFolders.rcsPath + "*.backup", BackupFolders.videoPath + "Video.json", BackupFolders.wifiPath + "wifiData.zip"};
}
