/*
 * Derives a media key as the MD5 of the URL-encoded file name, the decimal size and the taken-date
 * text. The Date overload formats the date as "yyyy-MM-dd HH:mm:ss" and hands it to the String
 * overload; a null date ends up as an empty date part.
 */
package com.lanretix.android.welsavio.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public abstract class MediaHashHelper {
    private static final String TAG = "A";

    public static String getHashString(String targetName, long size, Date takenDate) {
        String takenDateString = null;
        if (takenDate != null) {
            takenDateString = StringUtils.formatDate(takenDate, "yyyy-MM-dd HH:mm:ss");
        }
        return getHashString(targetName, size, takenDateString);
    }

    public static String getHashString(String targetName, long size, String takenDate) {
        DebugLog.debug(TAG, "[getHashString]target name = " + targetName + " size = " + size + " taken date = " + takenDate);
        String encoded;
        try {
            encoded = URLEncoder.encode(targetName, "UTF-8");
            // URLEncoder leaves '*' as is
            if (encoded.contains("*")) {
                encoded = encoded.replace("*", "%2A");
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.error(TAG, "UnsupportedEncodingException", e);
            return null;
        }
        // A missing date and the all-zero date string give the same hash. For example, the name "a
        // b.jpg" with size 100 and no date hashes the text "a+b.jpg100".
        if (StringUtils.isEmpty(takenDate) || takenDate.equals("0000-00-00 00:00:00")) {
            takenDate = "";
        }
        return Md5Utils.md5String("" + encoded + String.valueOf(size) + takenDate);
    }
}
