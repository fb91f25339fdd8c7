package com.lanretix.android.welsavio.services.modules;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The calendar provider for tests: calendars, events and reminders in an in-memory database. */
public class FakeCalendarProvider extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder sync = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            sync.append(", cal_sync").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " calendar_timezone TEXT, name TEXT, sync_events INTEGER, ownerAccount TEXT" + sync + ")");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " accessLevel INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
                + " calendar_id INTEGER, eventTimezone TEXT, hasAlarm INTEGER, rrule TEXT, duration TEXT,"
                + " lastDate INTEGER, eventLocation TEXT, organizer TEXT, allDay INTEGER,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
