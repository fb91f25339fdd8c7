/*
 * Answers single-column questions about one document URI by querying its content provider with a
 * one-column projection and reading the first row. exists counts rows; the others go through
 * queryString or queryLong, which return null or 0 when the cursor is null, empty or holds SQL
 * NULL, or when the query throws.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Reads one document's metadata columns from its provider. A failed or empty query gives the
 * "missing" answer: false, 0 or null.
 */
final class ArchiveFilter {
    private ArchiveFilter() {
    }

    static boolean exists(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
            // A null cursor and zero rows both count as absent; try-with-resources closes the
            // cursor either way.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isDirectory(Context context, Uri uri) {
        // Compared constant-first, so a null MIME type from a failed query gives false rather than
        // an exception.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(
                queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    /**
     * A failed or empty query returns 0, the same value as a real timestamp of 0.
     */
    static long lastModified(Context context, Uri uri) {
        return queryLong(context, uri, DocumentsContract.Document.COLUMN_LAST_MODIFIED);
    }

    static long length(Context context, Uri uri) {
        return queryLong(context, uri, DocumentsContract.Document.COLUMN_SIZE);
    }

    static String getName(Context context, Uri uri) {
        return queryString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    private static String queryString(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // moveToFirst is false on an empty cursor, and the isNull check sends a NULL column to
            // the null return below.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // a provider that fails answers "missing"
        }
        return null;
    }

    private static long queryLong(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // a provider that fails answers "missing"
        }
        return 0L;
    }
}
