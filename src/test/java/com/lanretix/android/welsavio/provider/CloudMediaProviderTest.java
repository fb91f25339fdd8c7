/*
 * Checks the cloud media content provider through the application's content resolver. Rows go into
 * an internal media table and an upload status table, each through its own URI. Reads come from a
 * media view that pairs each media row with the status row of the same hash. The tests cover that
 * pairing, narrowing by item id, grouping by year and month, status updates and deletes seen
 * through the view, and the refusal of inserts into the view.
 */
package com.lanretix.android.welsavio.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudMediaProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under this authority with Robolectric, so resolver calls on its
        // URIs reach it. It runs before every test, so each test starts with a freshly set-up
        // provider.
        Robolectric.setupContentProvider(CloudMediaProvider.class, "com.lanretix.android.welsavio.provider.cloud");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the URI of the inserted row, whose last path segment is the row id used by the item
     * URI test.
     */
    private Uri insertMedia(String hash, String name, int yearMonth) {
        ContentValues media = new ContentValues();
        media.put("_display_name", name);
        media.put("hash", hash);
        media.put("year_month", yearMonth);
        return resolver.insert(InternalMediaColumns.INTERNAL_MEDIA_URI, media);
    }

    @Test
    public void mediaQueryJoinsTheUploadStatusOfTheSameHash() {
        insertMedia("h1", "a.jpg", 202401);
        insertMedia("h2", "b.jpg", 202401);
        ContentValues status = new ContentValues();
        status.put("hash", "h1");
        status.put("upload_status", 2);
        resolver.insert(UploadStatusColumns.UPLOAD_STATUS_URI, status);

        // Sorting by display name puts a.jpg first (hash h1, which has a status row) and b.jpg
        // second (h2, which has none).
        try (Cursor c = resolver.query(MediaUris.MEDIA_URI, new String[] {"_display_name", "upload_status"},
                null, null, "_display_name ASC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("a.jpg", c.getString(0));
            assertEquals(2, c.getInt(1));
            c.moveToNext();
            // No status row for h2: the view's coalesce reports 0.
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void itemAndYearMonthUrisNarrowAndGroupTheRows() {
        Uri second = insertMedia("h2", "b.jpg", 202402);
        insertMedia("h1", "a.jpg", 202401);
        insertMedia("h3", "c.jpg", 202402);

        // Appending the inserted row's id to the media URI selects just that row.
        try (Cursor c = resolver.query(Uri.withAppendedPath(MediaUris.MEDIA_URI, second.getLastPathSegment()),
                new String[] {"_display_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("b.jpg", c.getString(0));
        }
        // Rows are grouped by year_month. 202402 holds b.jpg and c.jpg, so its count is 2, and it
        // is the first row returned.
        try (Cursor c = resolver.query(MediaUris.YEAR_MONTH_URI, new String[] {"year_month", "count(*)"},
                null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(202402, c.getInt(0));
            assertEquals(2, c.getInt(1));
        }
    }

    @Test
    public void updateAndDeleteOfAStatusRowReachTheView() {
        insertMedia("h1", "a.jpg", 202401);
        ContentValues status = new ContentValues();
        status.put("hash", "h1");
        status.put("upload_status", 1);
        Uri statusUri = resolver.insert(UploadStatusColumns.UPLOAD_STATUS_URI, status);

        ContentValues done = new ContentValues();
        done.put("upload_status", 3);
        // An update through the status row's own URI changes one row, and the view then shows 3
        // for h1.
        assertEquals(1, resolver.update(statusUri, done, null, null));
        assertEquals(3, uploadStatusOf("h1"));

        // After the delete, h1 still has a media row but no status row, so the view reports 0, as
        // it does for a hash that never had one.
        assertEquals(1, resolver.delete(UploadStatusColumns.UPLOAD_STATUS_URI, "hash=?", new String[] {"h1"}));
        assertEquals(0, uploadStatusOf("h1"));
    }

    @Test
    public void theReadOnlyMediaUriRefusesInserts() {
        try {
            // The media view is read only. The insert must throw an IllegalArgumentException whose
            // message mentions media. Reaching the line after the catch means the insert was
            // accepted.
            resolver.insert(MediaUris.MEDIA_URI, new ContentValues());
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("media"));
            return;
        }
        throw new AssertionError("insert into the media view was accepted");
    }

    /**
     * Reads the upload status the view reports for one hash, taken from the first matching row.
     */
    private int uploadStatusOf(String hash) {
        try (Cursor c = resolver.query(MediaUris.MEDIA_URI, new String[] {"upload_status"}, "hash=?",
                new String[] {hash}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
