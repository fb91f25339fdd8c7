/*
 * Checks the cloud media database helper under Robolectric. One test writes a media row and reads
 * it back through the table's projection. The other shows that the title and album id constraints
 * reject bad rows. Each test builds its helper with a different key.
 */
package com.lanretix.android.welsavio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudMediaDbHelperTest {

    /**
     * Builds a media row with the fixed kind "image". A null title is put as an explicit null
     * value, which the title constraint then rejects.
     */
    private static ContentValues media(String mediaId, String title) {
        ContentValues values = new ContentValues();
        values.put(CloudMediaDbHelper.MediaTable.MediaColumns.MEDIA_ID, mediaId);
        values.put(CloudMediaDbHelper.MediaTable.MediaColumns.TITLE, title);
        values.put(CloudMediaDbHelper.MediaTable.MediaColumns.MEDIA_KIND, "image");
        return values;
    }

    @Test
    public void schemaFromTheColumnEnumsStoresAndReturnsAMediaRow() {
        CloudMediaDbHelper helper = new CloudMediaDbHelper(RuntimeEnvironment.getApplication(), "key1");
        // The file name is built from the key passed to the constructor, so key1 gives
        // cloud_media_key1.db inside the cloud_media_db directory.
        assertTrue(helper.getDbFileName().endsWith("cloud_media_db/cloud_media_key1.db"));
        SQLiteDatabase db = helper.getWritableDatabase();

        long id = db.insert(CloudMediaDbHelper.MediaTable.NAME, null, media("m1", "photo.jpg"));
        try (Cursor c = db.query(CloudMediaDbHelper.MediaTable.NAME, CloudMediaDbHelper.MediaTable.PROJECTION,
                null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The projection returns the row id from insert first, then the media id, then the
            // title, in that order.
            assertEquals(id, c.getLong(0));
            assertEquals("m1", c.getString(1));
            assertEquals("photo.jpg", c.getString(2));
        }
        helper.close();
    }

    @Test
    public void columnConstraintsAreEnforced() {
        SQLiteDatabase db = new CloudMediaDbHelper(RuntimeEnvironment.getApplication(), "key2").getWritableDatabase();

        // title is NOT NULL
        assertEquals(-1, db.insert(CloudMediaDbHelper.MediaTable.NAME, null, media("m1", null)));

        // album_id is NOT NULL UNIQUE
        ContentValues album = new ContentValues();
        album.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.ALBUM_ID, "a1");
        album.put(CloudMediaDbHelper.AlbumTable.AlbumColumns.TITLE, "Trip");
        assertTrue(db.insert(CloudMediaDbHelper.AlbumTable.NAME, null, album) > 0);
        // SQLiteDatabase.insert reports a constraint failure as -1 instead of throwing, so
        // inserting the same album id a second time returns -1.
        assertEquals(-1, db.insert(CloudMediaDbHelper.AlbumTable.NAME, null, album));
    }
}
