/*
 * Holds the permission arrays that PermissionMapper combines, each fixed at class initialization
 * from the running API level, plus helpers to join and search arrays. Storage and notification
 * sets vary by API level. Calendar and backup sets are constant. requiredPermissions starts null
 * and is filled by PermissionMapper.allPermissions.
 */
package app.contacts;

import android.Manifest;

public abstract class PermissionLists {

    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] notificationPermissions = {Manifest.permission.POST_NOTIFICATIONS};
    private static final String[] emptyPermissions = new String[0];
    private static final String[] mediaLocationPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };
    private static final String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION
    };

    /**
     * API 33 and above use the image, video and media-location permissions. API 29 to 32 use read
     * storage plus media location. Older levels use read and write storage.
     */
    protected static final String[] storageGroupPermissions =
                    StorageUtils.API_AT_LEAST_33
                    ? mediaPermissions
                    : StorageUtils.API_AT_LEAST_29 ? mediaLocationPermissions : storagePermissions;

    protected static final String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Notification permission exists only from API 33. Below that an empty array adds nothing
     * wherever it is used.
     */
    protected static final String[] optionalNotificationPermissions =
            StorageUtils.API_AT_LEAST_33 ? notificationPermissions : emptyPermissions;

    protected static final String[] backupPermissions = {"com.lanretix.android.cmail.permission.backup_data"};
    
    protected static String[] concatPermissions(String[] permissions, String[] additional) {
        // With nothing to add, the first array itself is returned. Otherwise a new array holds the
        // first array's items followed by the additional ones.
        if (additional == null || additional.length <= 0) {
            return permissions;
        }
        String[] arrayCopy = new String[permissions.length + additional.length];
        System.arraycopy(permissions, 0, arrayCopy, 0, permissions.length);
        System.arraycopy(additional, 0, arrayCopy, permissions.length, additional.length);
        return arrayCopy;
    }

    protected static boolean containsPermission(String subject, String[] container) {
        // Uses exact string equality, and a null subject never matches.
        for (String permission : container) {
            if (permission.equals(subject)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null until PermissionMapper.allPermissions assigns the full list to it.
     */
    protected static String[] requiredPermissions = null;
}
