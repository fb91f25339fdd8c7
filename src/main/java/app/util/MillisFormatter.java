package app.util;

import java.util.Calendar;

/**
 * Dates stored as plain integers: a year-month value is yyyyMM (202412), a date value yyyyMMdd
 * (20241231). The getters accept either form; a value of 0 or below gives 0.
 */
public final class MillisFormatter {

    private MillisFormatter() {
    }

    /**
     * The yyyyMM value of the calendar's date.
     */
    public static int toYearMonthValue(Calendar cal) {
        return cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1;
    }

    /**
     * The yyyyMM value of a "yyyy/MM/dd ..." or "yyyy-MM-dd ..." string, or 0 when it does not
     * start that way.
     */
    public static int parseYearMonth(String dateString) {
        if (dateString == null || dateString.length() < 7) {
            return 0;
        }
        try {
            int year = Integer.parseInt(dateString.substring(0, 4));
            int month = Integer.parseInt(dateString.substring(5, 7));
            return year * 100 + month;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getYear(int value) {
        return value <= 0 ? 0 : toDateValue(value) / 10000;
    }

    public static int getMonth(int value) {
        return value <= 0 ? 0 : toDateValue(value) / 100 % 100;
    }

    /**
     * 0 for a year-month value, which has no day.
     */
    public static int getDay(int value) {
        return value <= 0 ? 0 : toDateValue(value) % 100;
    }

    private static int toDateValue(int value) {
        // A yyyyMM value has six digits, a yyyyMMdd value eight.
        return value < 1000000 ? value * 100 : value;
    }
}
