/*
 * Pins down StringUtils rules: gigabyte texts round up, sizes use the largest unit reached, kana
 * and width are normalised for contact search, malformed response values fall back, and
 * comparisons handle null and optional case folding.
 */
package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The StringUtils rules that capacity texts, contact search keys and API responses rest on. */
public class StringUtilsTest {
    /**
     * A binary gigabyte, 2^30 bytes.
     */
    private static final long GIB = 1024L * 1024L * 1024L;

    @Test
    public void gigabytesRoundUp() {
        assertEquals("0", StringUtils.toGigaBytesString(0));
        assertEquals("5", StringUtils.toGigaBytesString(5 * GIB));
        // One byte over 5 GiB rounds up to 6.
        assertEquals("6", StringUtils.toGigaBytesString(5 * GIB + 1));
        assertEquals("50GB", StringUtils.formatCapacity(50 * GIB));
    }

    @Test
    public void sizesTakeTheLargestUnitReached() {
        assertEquals("512B", StringUtils.formatSize(512, Locale.ENGLISH));
        // 1536 / 1024 = 1.5, so KB is used with one decimal place.
        assertEquals("1.5KB", StringUtils.formatSize(1536, Locale.ENGLISH));
        assertEquals("2GB", StringUtils.formatSize(2 * GIB, Locale.ENGLISH));
        // 1023 MiB is below the 1024 MiB needed for GB, so it stays in MB with English digit
        // grouping.
        assertEquals("1,023MB", StringUtils.formatSize(1023L * 1024 * 1024, Locale.ENGLISH));
        // Through the long overload with these options, 10 MiB plus one byte gives 10MB, and the
        // extra byte does not show.
        assertEquals("10MB", StringUtils.formatSize(10L * 1024 * 1024 + 1, StringUtils.SizeUnit.Auto,
                0, false, false, true, Locale.ENGLISH));
        // A negative size gives the supplied default, null here.
        assertNull(StringUtils.formatSizeOrDefault(-1, null));

        StringUtils.SizeText text = StringUtils.toSizeText(3 * 1024 * 1024);
        assertEquals("3", text.value);
        assertEquals("MB", text.unit);
    }

    @Test
    public void contactSearchKeysNormaliseKanaAndWidth() {
        // Half-width kana followed by voiced or semi-voiced marks combine into single full-width
        // characters.
        assertEquals("ガパア", StringUtils.toFullWidthKana("ｶﾞﾊﾟｱ"));
        assertEquals("がぱあ", StringUtils.toHiragana("ガパア"));
        // Full-width digits, plus, minus, letters and the ideographic space all become ASCII,
        // whereas the next two calls convert only digits or only symbols.
        assertEquals("+81-90 AB", StringUtils.toHalfWidth("＋８１－９０\u3000ＡＢ"));
        assertEquals("90ＡＢ", StringUtils.toHalfWidthDigits("９０ＡＢ"));
        assertEquals("+９", StringUtils.toHalfWidthSymbols("＋９"));
    }

    @Test
    public void responseValuesFallBackWhenMalformed() {
        // A value that is not fully numeric gives 0, while surrounding spaces are trimmed before
        // parsing an int.
        assertEquals(0L, StringUtils.toLong("12a"));
        assertEquals(42, StringUtils.toInt(" 42 "));
        assertTrue(StringUtils.toBoolean("TRUE"));
        assertFalse(StringUtils.toBoolean(null));
        // Text that does not match the pattern gives null.
        assertNull(StringUtils.parseDate("2024/01/02", "yyyy-MM-dd HH:mm:ss"));

        Date date = StringUtils.parseDate("2024-01-02 03:04:05", "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(2024, calendar.get(Calendar.YEAR));
        assertEquals(3, calendar.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void comparisonsHandleNullAndCase() {
        // Two nulls are equal and null against text is not; the third argument turns on case
        // folding.
        assertTrue(StringUtils.isEqual(null, null, false));
        assertFalse(StringUtils.isEqual("01002", null, false));
        assertFalse(StringUtils.isEqual("abc", "ABC", false));
        assertTrue(StringUtils.isEqual("abc", "ABC", true));
    }
}
