package com.lanretix.android.ausdbackup.process.sdbackup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A content provider for tests: each URI path names an SQLite table (or a view for reads), so the
 * code under test runs its own selections against real rows.
 */
abstract class FakeTableProvider extends ContentProvider {
    SQLiteDatabase db;

    abstract String[] schema();

    String readTable(String path) {
        return path;
    }

    String writeTable(String path) {
        return path;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    private static String path(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(readTable(path(uri)), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(writeTable(path(uri)), "_id", values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(writeTable(path(uri)), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(writeTable(path(uri)), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
