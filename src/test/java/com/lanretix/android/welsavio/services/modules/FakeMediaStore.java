package com.lanretix.android.welsavio.services.modules;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The phone's media store for tests: image and video rows in an in-memory table, each backed by
 * the file in its _data column. New rows get their file under {@link #root}, from their relative
 * path and display name, as the platform places them.
 */
public class FakeMediaStore extends ContentProvider {

    static File root;
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, title TEXT, _data TEXT,"
                + " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, relative_path TEXT, volume_name TEXT,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** content://media/<volume>/<images|video>/media[/<id>]: the kind (and id) before the caller's selection. */
    private static String where(Uri uri, String selection) {
        String where = uri.getPathSegments().size() > 3 ? "kind=? AND _id=?" : "kind=?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        java.util.List<String> all = new java.util.ArrayList<>();
        all.add("video".equals(uri.getPathSegments().get(1)) ? "video" : "images");
        if (uri.getPathSegments().size() > 3) {
            all.add(uri.getPathSegments().get(3));
        }
        if (args != null) {
            all.addAll(java.util.Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", uri.getPathSegments().get(1));
        row.put("volume_name", "external_primary");
        if (!row.containsKey("_data")) {
            row.put("_data", new File(new File(root, row.getAsString("relative_path")),
                    row.getAsString("_display_name")).getPath());
        }
        long id = db.insert("files", null, row);
        register(row.getAsString("kind"), id, new File(row.getAsString("_data")));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args(uri, args));
    }

    /**
     * A row's content is its file. Robolectric can't close a provider's file descriptors on this
     * JVM, so the content streams are handed to its content resolver instead, under both volume names.
     */
    private void register(String kind, long id, File file) {
        ShadowContentResolver resolver = Shadows.shadowOf(getContext().getContentResolver());
        for (String volume : new String[]{"external", "external_primary"}) {
            Uri uri = Uri.parse("content://media/" + volume + "/" + kind + "/media/" + id);
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                file.getParentFile().mkdirs();
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
