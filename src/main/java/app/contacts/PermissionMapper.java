/*
 * Translates between permission bit flags and permission arrays, and maps permissions to platform
 * permission groups, using the API-dependent arrays from PermissionLists. permissionsForFlags
 * expands a flag set into the concatenated arrays in bit order. permissionFlagsOf collapses
 * permissions back into the bits whose arrays contain them. The backup bit is honoured only when
 * CmailSupport.hasRcsVersion() is true. allPermissions builds the complete list and also stores it
 * in requiredPermissions.
 */
package app.contacts;

import android.Manifest;

import app.sms.backup.CmailSupport;

// Permission bit flags: 1 storage, 2 contacts, 4 phone, 8 calendar, 0x10 notification, 0x20 backup
public abstract class PermissionMapper extends PermissionLists {

    /**
     * The phone bit 4 is used only below API 29. From API 29 it is 0, and phoneNumberPermissions
     * is empty.
     */
    private static final int phoneFlag = StorageUtils.API_AT_LEAST_29 ? 0 : 4;
    /**
     * 3 is storage plus contacts, which becomes 7 below API 29 with phone added.
     */
    public static final int storageFlag = phoneFlag | 3;
    /**
     * 0x3b is 1+2+8+0x10+0x20: storage, contacts, calendar, notification and backup. Below API 29
     * it becomes 0x3f.
     */
    public static final int mediaFlag = phoneFlag | 0x3b;

    /**
     * 0x2b is 1+2+8+0x20, the same as mediaFlag but without the notification bit.
     */
    public static final int calendarFlag = phoneFlag | 0x2b;
    protected static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    private static final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] noPermissions = new String[0];

    protected static final String[] phoneNumberPermissions =
            StorageUtils.API_AT_LEAST_29 ? noPermissions : phoneStatePermissions;

    public static String permissionGroupOf(String permission) {
        // Only storage, contacts, phone and calendar permissions map to a group. Others, such as
        // media image, media video, notification or backup, return null, so callers look the
        // permission up themselves.
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.ACCESS_MEDIA_LOCATION.equals(permission)) {
            return Manifest.permission_group.STORAGE;
        }
        if (Manifest.permission.GET_ACCOUNTS.equals(permission) 
                || Manifest.permission.READ_CONTACTS.equals(permission) 
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            return Manifest.permission_group.CONTACTS;
        }
        // Phone numbers map to the phone group on API 30 and above, phone state only below API 30.
        if ((StorageUtils.API_AT_LEAST_30 && Manifest.permission.READ_PHONE_NUMBERS.equals(permission)) 
                || (!StorageUtils.API_AT_LEAST_30 && Manifest.permission.READ_PHONE_STATE.equals(permission))) {
            return Manifest.permission_group.PHONE;
        }
        if (Manifest.permission.READ_CALENDAR.equals(permission) 
                || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
            return Manifest.permission_group.CALENDAR;
        }
        return null;
    }

    public static int permissionFlagsOf(String[] permissions) {
        int flag = 0;
        if (permissions != null) {
            for (String permission : permissions) {
                // Each bit is set at most once. For example, READ_CONTACTS and WRITE_CALENDAR give
                // 2|8 = 10.
                if ((flag & 1) == 0 && containsPermission(permission, storageGroupPermissions)) {
                    flag |= 1;
                }
                if ((flag & 2) == 0 && containsPermission(permission, contactsPermissions)) {
                    flag |= 2;
                }
                if ((flag & 4) == 0 && containsPermission(permission, phoneNumberPermissions)) {
                    flag |= 4;
                }
                if ((flag & 8) == 0 && containsPermission(permission, calendarPermissions)) {
                    flag |= 8;
                }
                if ((flag & 0x10) == 0 && containsPermission(permission, optionalNotificationPermissions)) {
                    flag |= 0x10;
                }
                // Without an RCS version, the backup permission sets no bit.
                if (CmailSupport.hasRcsVersion() && (flag & 0x20) == 0 && containsPermission(permission, backupPermissions)) {
                    flag |= 0x20;
                }
            }
        }
        return flag;
    }

    public static String[] permissionsForFlags(int flags) {
        String[] result = null;
        // Tests bits 1 through 8192 one at a time. Bits above 0x20 have no case and add nothing.
        // For example, 0x0b yields the storage, contacts and calendar arrays in that order. If no
        // bit matches, the result is null. With a single match, the shared static array itself is
        // returned.
        for (int flag = 1; flag <= 8192; flag <<= 1) {
            String[] eachPermission = null;
            switch (flags & flag) {
                case 1 :
                    eachPermission = storageGroupPermissions;
                    break;
                case 2 :
                    eachPermission = contactsPermissions;
                    break;
                case 4 :
                    eachPermission = phoneNumberPermissions;
                    break;
                case 8 :
                    eachPermission = calendarPermissions;
                    break;
                case 0x10 :
                    eachPermission = optionalNotificationPermissions;
                    break;
                case 0x20 : 
                    if (CmailSupport.hasRcsVersion()) {
                        eachPermission = backupPermissions;        
                    }
            }
            if (eachPermission != null) {

                if (result == null) {
                    result = eachPermission;
                } else {
                    result = concatPermissions(result, eachPermission);
                }
            }
        }
        return result;
    }

    public static String[] allPermissions() {
        String[] concatPermission = concatPermissions(storageGroupPermissions, contactsPermissions);
        // The phone permissions are added only below API 29, where phoneFlag is nonzero.
        if (phoneFlag != 0) {
            concatPermission = concatPermissions(concatPermission, phoneNumberPermissions);
        }
        concatPermission = concatPermissions(concatPermission, calendarPermissions);
        concatPermission = concatPermissions(concatPermission, backupPermissions);
        // The backup permission is included without the RCS check that permissionsForFlags
        // applies. The result is also stored in requiredPermissions.
        return requiredPermissions = concatPermissions(concatPermission, optionalNotificationPermissions);
    }
}
