/*
 * Checks how ExifDateUtils picks a taken time, in order from the given millis, then the EXIF
 * string, then the file's modification time, then one second, and how it shrinks out-of-range
 * dates and reformats them for display.
 */
package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The taken date a media item is filed under, and the repair of dates beyond year 9999. */
@RunWith(RobolectricTestRunner.class)
public class ExifDateUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void takenDateFallsBackFromMillisToExifToFileToOneSecond() throws Exception {
        assertEquals(5000L, ExifDateUtils.getTakenMillis(5000L, "/none", null));

        long exif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.JAPAN).parse("2020:01:02 03:04:05").getTime();
        // Non-positive millis are passed over here, and the EXIF string is parsed with the
        // colon-separated pattern, the Japanese locale and the default time zone.
        assertEquals(exif, ExifDateUtils.getTakenMillis(999L, "/none", "2020:01:02 03:04:05"));

        File file = folder.newFile("a.jpg");
        file.setLastModified(1_600_000_000_000L);
        // An unparsable EXIF string falls through to the file's last-modified time.
        assertEquals(1_600_000_000_000L, ExifDateUtils.getTakenMillis(0L, file.getPath(), "not a date"));

        // With no usable millis, no EXIF date and no file, the result is 1000 ms.
        assertEquals(1000L, ExifDateUtils.getTakenMillis(0L, new File(folder.getRoot(), "missing").getPath(), null));
    }

    @Test
    public void datesBeyondTheLimitShrinkByThousands() {
        // 1_600_000_000_000_000 divided by 1000 once gives 1_600_000_000_000, which is within
        // range; an in-range value is left as it is.
        assertEquals(1_600_000_000_000L, ExifDateUtils.fixTakenMillis(1_600_000_000_000_000L));
        assertEquals(1_600_000_000_000L, ExifDateUtils.fixTakenMillis(1_600_000_000_000L));
        assertEquals("2020:01:02 03:04:05", ExifDateUtils.fixTakenDate("2020:01:02 03:04:05"));
        // Only the date part's colons become dashes; the time keeps its colons.
        assertEquals("2020-01-02 03:04:05", ExifDateUtils.toDisplayDate("2020:01:02 03:04:05"));
    }
}
