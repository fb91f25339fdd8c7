/*
 * Finds when a photo was taken, as epoch millis or as an EXIF date string, by falling back through
 * sources in order. The sources are a value already known, the EXIF DateTime tag read from a file
 * path or content URI, the media store's seconds, the file's last-modified time, and finally a
 * fixed 1000. readDateTime is the one place EXIF is read, and it passes the string through
 * fixTakenDate so dates at or past the threshold are shrunk before anyone parses them. Failures
 * while reading are logged and turned into null rather than thrown.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import app.contacts.BaseStorageUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ExifDateUtils {
    /**
     * A fixed locale keeps parsing and output independent of the device locale. EXIF_FORMAT
     * matches the colon-separated EXIF date, and DISPLAY_FORMAT the dashed form.
     */
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
    private static final SimpleDateFormat EXIF_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.JAPAN);
    /**
     * Skips IOExceptions whose message contains "unsupported image format", so files ExifInterface
     * cannot read do not fill the log. A null message logs the throwable alone.
     */
    private static void logFailure(String message, Throwable e) {
        if (e instanceof IOException) {
            String className = e.getMessage();
            if ((StringUtils.isNotNullOrEmpty(className)) &&
                className.contains("unsupported image format")) {
                return;
            }
        }

        if (message == null) {
            Logger.error(e);
        } else {
            Logger.error(e, message);
        }
    }

    /**
     * The exifTaken argument is used if non-empty, else read from filePath. A parse failure is
     * only logged and falls through to the file's last-modified time, and a missing file skips
     * that step.
     */
    public static long getTakenMillis(long takenMillis, String filePath, String exifTaken) {
        if (isValidMillis(takenMillis)) {
            return takenMillis;
        }

        if (StringUtils.isNullOrEmpty(exifTaken)) {
            exifTaken = getTakenDateFromPath(filePath);
        }
        Logger.debug("exifTaken=" + exifTaken);
        if (StringUtils.isNotNullOrEmpty(exifTaken)) {
            try {
                Date date = EXIF_FORMAT.parse(exifTaken);
                if (date != null) {
                    takenMillis = date.getTime();
                }
            } catch (Throwable tr) {
                Logger.warn(tr, "exifTaken=" + exifTaken);
            }
        }
        if (isValidMillis(takenMillis)) {
            return takenMillis;
        }

        File file = new File(filePath);
        Logger.debug("filePath=" + filePath);
        if(file.exists()){
            takenMillis = file.lastModified();
        }
        if (isValidMillis(takenMillis)) {
            return takenMillis;
        }

        // 全く所属判断できない場合は 1970/01/01 00:00:01
        takenMillis = 1000;
        Logger.debug("millis=" + takenMillis);
        return takenMillis;
    }

    /**
     * exifTaken must be a non-null reference; when it holds an empty value it is filled from
     * contentUri, so the caller gets the EXIF string back for reuse. Unlike getTakenMillis,
     * media-store seconds are tried before the file, and the file step runs only if the URI maps
     * to a path.
     */
    public static long resolveTakenMillis(Context context, long takenSeconds, long takenMillis, Uri contentUri, AtomicReference<String> exifTaken) {
        if (isValidMillis(takenMillis)) {
            return takenMillis;
        }

        if (StringUtils.isNullOrEmpty(exifTaken.get())) {
            exifTaken.set(getTakenDateFromUri(context, contentUri));
        }
        Logger.debug("exifTaken=" + exifTaken.get());
        if (StringUtils.isNotNullOrEmpty(exifTaken.get())) {
            try {
                Date date = EXIF_FORMAT.parse(exifTaken.get());
                Logger.debug("date=" + date);
                takenMillis = (date == null) ? 0 : date.getTime();
            } catch (Throwable tr) {
                Logger.warn(tr, "exifTaken=" + exifTaken.get());
            }
        }
        if (isValidMillis(takenMillis)) {
            return takenMillis;
        }

        // Any positive seconds value gives at least 1000 millis, so it is returned without the
        // validity check; for example 5 becomes 5000.
        if (takenSeconds > 0) {
            takenMillis = takenSeconds * 1000;
            return takenMillis;
        }

        String filePath = BaseStorageUtility.uri2FilePath(context, contentUri);
        if (StringUtils.isNotNullOrEmpty(filePath)) {
            File file = new File(filePath);
            Logger.debug("uri=" + contentUri + "\n\tfilePath=" + filePath);
            if (file.exists()) {
                takenMillis = file.lastModified();
            }
            if (isValidMillis(takenMillis)) {
                return takenMillis;
            }
        }

        // 全く所属判断できない場合は 1970/01/01 00:00:01
        takenMillis = 1000;
        Logger.debug("millis=" + takenMillis);
        return takenMillis;
    }

    /**
     * Anything under 1000, including 0 and negatives, counts as no date. 1000 itself, the value
     * both resolvers fall back to, passes.
     */
    public static boolean isValidMillis(long takenTime) {
        return takenTime >= 1000;
    }

    /**
     * Builds the item URI from the cursor's _ID column under baseUri. On Android Q and later, an
     * empty first result is retried on the URI from setRequireOriginal. A missing column or failed
     * read is logged and yields null.
     */
    public static String getTakenDateFromCursor(Context context, Cursor c, Uri baseUri) {
        String exifTaken = null;

        try {
            int columnID = c.getColumnIndexOrThrow(BaseColumns._ID);
            String id = c.getString(columnID);
            Uri contentUri = Uri.withAppendedPath(baseUri, id);

            exifTaken = getTakenDateFromUri(context, contentUri);
            if (StringUtils.isNullOrEmpty(exifTaken) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                contentUri = MediaStore.setRequireOriginal(contentUri);
                exifTaken = getTakenDateFromUri(context, contentUri);
            }
        } catch (Throwable tr) {
            logFailure("[doGetExifTakenDate] cursor", tr);
        }

        return exifTaken;
    }

    /**
     * A null stream from the resolver yields null without logging. The stream is closed by
     * try-with-resources once ExifInterface has read it.
     */
    public static String getTakenDateFromUri(Context context, Uri contentUri) {
        String exifTaken = null;

        try {
            InputStream in = context.getContentResolver().openInputStream(contentUri);
            if (in != null) {
                try (InputStream is = in) {
                    ExifInterface exif = new ExifInterface(is);
                    exifTaken = readDateTime(exif);
                }
            }
        } catch (Throwable tr) {
            logFailure("[doGetExifTakenDate] uri=" + contentUri, tr);
        }

        return exifTaken;
    }

    /**
     * Reads only TAG_DATETIME, so an image without that tag gives null even if other date tags
     * exist.
     */
    private static String readDateTime(ExifInterface exif) {
        String exifTaken = exif.getAttribute(ExifInterface.TAG_DATETIME);
        exifTaken = fixTakenDate(exifTaken);

        return exifTaken;
    }

    public static String getTakenDateFromPath(String filePath) {
        String exifTaken = null;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            exifTaken = readDateTime(exif);
        } catch (Throwable tr) {
            logFailure("[doGetExifTakenDate] filePath=" + filePath, tr);
        }

        return exifTaken;
    }

    public static Date parseExifDate(String exifTaken) {
        Date date = null;

        if (StringUtils.isNotNullOrEmpty(exifTaken)) {
            try {
                date = EXIF_FORMAT.parse(exifTaken);
            } catch (Throwable e) {
                Logger.warn(e);
            }
        }

        return date;
    }

    /**
     * Converts an EXIF-format string to DISPLAY_FORMAT, or returns null when it cannot be parsed.
     */
    public static String toDisplayDate(String exifTaken) {
        String displayDate = null;
        if (StringUtils.isNotNullOrEmpty(exifTaken)) {
            try {
                Date date = EXIF_FORMAT.parse(exifTaken);
                if (date != null) {
                    displayDate = DISPLAY_FORMAT.format(date);
                }
            } catch (Throwable tr) {
                Logger.warn(tr);
            }
        }
        return displayDate;
    }

    /**
     * Divides by 1000 until the value drops below the threshold; values already below it,
     * negatives included, come back unchanged. Example: 1000 times the threshold becomes the
     * threshold after one pass, which is not below it, so a second pass divides again.
     */
    public static long shrinkMillis(long millis) {
        while (millis >= 253402268400000L) {
            millis = millis / 1000;
        }
        return millis;
    }

    public static long fixTakenMillis(long millis) {
        if (millis >= 253402268400000L) {
            Logger.warn("Taken date error  : millis=" + millis);
            millis = shrinkMillis(millis);
            Logger.warn("Taken date replace: millis=" + millis);
        }
        return millis;
    }

    /**
     * Unparseable input is returned unchanged. Only a parsed date at or past the threshold is
     * shrunk and reformatted with EXIF_FORMAT.
     */
    public static String fixTakenDate(String exifTaken) {
        Date date = parseExifDate(exifTaken);
        if (date != null) {
            long millis = date.getTime();
            if (millis >= 253402268400000L) {
                Logger.warn("Taken date error  : " + exifTaken + " millis=" + millis);

                millis = shrinkMillis(millis);
                date.setTime(millis);
                exifTaken = EXIF_FORMAT.format(date);
                Logger.warn("Taken date replace: " + exifTaken + " millis=" + millis);
            }
        }

        return exifTaken;
    }
}
