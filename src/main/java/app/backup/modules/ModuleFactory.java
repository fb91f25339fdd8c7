/*
 * Maps a ModuleType to a new BackupModule instance through two static switches. The first builds
 * modules from a Context alone, and the second also passes a process mode and covers more types.
 * Neither caches anything, so each call returns a fresh object, or null for a type its switch does
 * not handle. Because both switch on an enum, a null moduleType throws NullPointerException before
 * any case is tried.
 */
package app.backup.modules;

import android.content.Context;

import app.backupmode.ProcessHost;

import com.lanretix.android.welsavio.services.modules.CalendarCloudBackupModule;
import com.lanretix.android.welsavio.services.modules.CloudBackupModule;
import com.lanretix.android.welsavio.services.modules.CloudContactsModule;
import com.lanretix.android.welsavio.services.modules.EmptyBackupModule;
import com.lanretix.android.welsavio.services.modules.HistoryBackupModule;
import com.lanretix.android.welsavio.services.modules.IdPasswordModule;
import com.lanretix.android.welsavio.services.modules.MailCloudModule;
import com.lanretix.android.welsavio.services.modules.SmsCloudModule;
import com.lanretix.android.welsavio.services.modules.VideoBackupModule;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;

public abstract class ModuleFactory {
    /**
     * Handles only the nine types IMAGE, VIDEO, ADDRESS_BOOK, CALENDAR, MAIL, SMS, WIFI_SETTING,
     * APP_SETTINGS and ID_PASSWORD. Each becomes a module built from the context alone, so callers
     * must check for null when they pass any other type.
     */
    public static BackupModule createModule(Context context, ModuleType moduleType) {
        BackupModule backupModule;
        switch (moduleType) {
            case IMAGE:
                backupModule = new CloudBackupModule(context);
                break;
            case VIDEO:
                backupModule = new VideoBackupModule(context);
                break;
            case ADDRESS_BOOK:
                backupModule = new CloudContactsModule(context);
                break;
            case CALENDAR:
                backupModule = new CalendarCloudBackupModule(context);
                break;
            case MAIL:
                backupModule = new MailCloudModule(context);
                break;
            case SMS:
                backupModule = new SmsCloudModule(context);
                break;
            case WIFI_SETTING:
                backupModule = new WifiSettingRestoreModule(context);
                break;
            case APP_SETTINGS:
                backupModule = new HistoryBackupModule(context);
                break;
            case ID_PASSWORD:
                backupModule = new IdPasswordModule(context);
                break;
            // Reached by BOOKMARK, CALL_HISTORY, USER_DICTIONARY, APPS, LAUNCHER, WALLPAPER,
            // RING_TONE, NOTIFICATION_TONE and CLOUD_MEDIA, which this method does not build.
            default:
                backupModule = null;
                break;
        }
        return backupModule;
    }

    /**
     * Covers seventeen of the eighteen ModuleType constants, passing processMode to each
     * constructor. The device-data types from BOOKMARK to LAUNCHER map to the DeleteModule-based
     * classes in this package, APPS maps to EmptyBackupModule, and the rest map to the same
     * classes createModule uses.
     */
    public static BackupModule createModuleWithListener(Context context, ModuleType moduleType, ProcessHost.ProcessMode processMode, boolean z) {
        BackupModule backupModule;
        switch (moduleType) {
            case IMAGE:
                backupModule = new CloudBackupModule(context, processMode);
                break;
            case VIDEO:
                backupModule = new VideoBackupModule(context, processMode);
                break;
            case ADDRESS_BOOK:
                // ADDRESS_BOOK is the only case that receives the boolean argument; every other
                // case ignores it.
                backupModule = new CloudContactsModule(context, processMode, z);
                break;
            case CALENDAR:
                backupModule = new CalendarCloudBackupModule(context, processMode);
                break;
            case MAIL:
                backupModule = new MailCloudModule(context, processMode);
                break;
            case SMS:
                backupModule = new SmsCloudModule(context, processMode);
                break;
            case WIFI_SETTING:
                backupModule = new WifiSettingRestoreModule(context, processMode);
                break;
            case APP_SETTINGS:
                backupModule = new HistoryBackupModule(context, processMode);
                break;
            case ID_PASSWORD:
                backupModule = new IdPasswordModule(context, processMode);
                break;
            case BOOKMARK:
                backupModule = new BookmarkModule(context, processMode);
                break;
            case CALL_HISTORY:
                backupModule = new CallHistoryModule(context, processMode);
                break;
            case USER_DICTIONARY:
                backupModule = new DictionaryModule(context, processMode);
                break;
            case RING_TONE:
                backupModule = new RingToneModule(context, processMode);
                break;
            case NOTIFICATION_TONE:
                backupModule = new NotificationToneModule(context, processMode);
                break;
            case WALLPAPER:
                backupModule = new WallpaperModule(context, processMode);
                break;
            case APPS:
                backupModule = new EmptyBackupModule(context, processMode);
                break;
            case LAUNCHER:
                backupModule = new LauncherModule(context, processMode);
                break;
            // CLOUD_MEDIA is the only constant that lands here, so for it this method returns
            // null.
            default:
                backupModule = null;
                break;
        }
        return backupModule;
    }
}
