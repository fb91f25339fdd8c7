/*
 * Shared string conversions for the upload API classes. Dates use the yyyy-MM-dd HH:mm:ss pattern,
 * and numbers are parsed either strictly or with a fallback.
 */
package com.lanretix.android.welsavio.connection.talrino;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TalriNoApiUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. It formats in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        return format.format(date);
    }

    public static long string2Long(String value) {
        long ret = 0;
        // Empty input gives 0, but non-numeric text throws NumberFormatException, unlike parseLong
        // below.
        if (StringUtils.isNotEmpty(value)) {
            ret = Long.parseLong(value);
        }
        return ret;
    }

    public static Date string2Date(String value) {
        return StringUtils.parseDate(value, DATE_FORMAT);
    }

    public static int parseInt(String value, int defValue) {
        if (StringUtils.isNotEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Throwable t) {
                DebugLog.logThrowable(t);
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    public static long parseLong(String value, long defValue) {
        if (StringUtils.isNotEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Throwable t) {
                DebugLog.logThrowable(t);
                return defValue;
            }
        } else {
            return defValue;
        }
    }
}
