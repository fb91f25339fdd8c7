package app.autofill;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtils {
    /**
     *  引数により指定された日付フォーマットに基づいて日付文字列のパースをおこないます。
     *
     * @param format 日付フォーマット
     * @param date パース対象の文字列
     * @return Date dateオブジェクト
     */
    public static Date parseDate(String format, String date) {
        // Returns null for empty arguments or for text that does not parse; the parse error is
        // only printed.
        Date result = null;
        // 引数バリデーション
        if (TextUtils.isEmpty(format)
                || TextUtils.isEmpty(date)) {
            return null;
        }

        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // Japanese locale fixes month and weekday names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.JAPAN);
        try {
            result = simpleDateFormat.parse(date);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  Formats a Date into a date/time string.
     *
     * @param format 日付フォーマット
     * @param date source or null
     * @return DateString date or null
     */
    public static String formatDate(String format, Date date) {
        // 引数バリデーション
        if (TextUtils.isEmpty(format) || date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.JAPAN);
        return simpleDateFormat.format(date);
    }
}
