package app.util;

import java.util.Calendar;

/**
 * Packs a taken date into one int and reads it back.
 * <p>
 * toYearMonthValue gives yyyyMMdd (2024-03-05 gives 20240305), the value the cloud and
 * unnecessary-media tables keep; getYear, getMonth and getDay read that form. parseYearMonth gives
 * yyyyMM (202403) from a "yyyy/MM/dd HH:mm:ss" string, the local year_month that rows are grouped
 * by per month. 0 stands for no date.
 */
public final class MillisFormatter {

    private MillisFormatter() {
    }

    public static int toYearMonthValue(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
                + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getYear(int value) {
        return value / 10000;
    }

    public static int getMonth(int value) {
        return (value / 100) % 100;
    }

    public static int getDay(int value) {
        return value % 100;
    }

    /** Returns 0 when timeString does not start with "yyyy/MM". */
    public static int parseYearMonth(String timeString) {
        if (timeString == null || timeString.length() < 7) {
            return 0;
        }
        try {
            return Integer.parseInt(timeString.substring(0, 4)) * 100
                    + Integer.parseInt(timeString.substring(5, 7));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
