/*
 * Maps each upload category to the numeric type code the server expects, stored as a decimal
 * string, and marks whether it is media (only PHOTO and VIDEO are). findType turns a code string
 * back into a constant.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;

public enum FileTypes {
    PHOTO(3, true),
    VIDEO(4, true),
    EMAIL(5, false),
    SMS(6, false),
    WALLPAPER(7, false),
    RINGTONE(8, false),
    NOTIFICATION(9, false),
    WIFI(10, false),
    BOOKMARK(11, false),
    CALENDAR(12, false),
    CALL_LOG(13, false),
    USER_DIC(14, false),
    APP_LIST(15, false),
    APP_MAP(16, false),
    BACKUP_SETTING(17, false),
    ADDRESS_BOOK2(19, false),
    ID_PASSWORD(20, false),
    UNKNOWN(9999, false);

    private final boolean isMedia;
    private final String mType;

    FileTypes(int type, boolean isMedia) {
        mType = String.valueOf(type);
        this.isMedia = isMedia;
    }

    public String getType() {
        return mType;
    }

    public boolean isMedia() {
        return isMedia;
    }

    /**
     * Empty input, non-digit input and digit strings that match no code all give UNKNOWN. Matching
     * compares exact strings, so "4" gives VIDEO but "04" and "18" give UNKNOWN.
     */
    public static FileTypes findType(String type) {
        if (StringUtils.isEmpty(type) || !TextUtils.isDigitsOnly(type)) {
            return UNKNOWN;
        }

        FileTypes[] values = values();
        for (FileTypes value : values) {
            if (value.mType.equals(type)) {
                return value;
            }
        }

        return UNKNOWN;
    }
}
