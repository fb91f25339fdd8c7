/*
 * Defines the calendars, events and reminders tables, using the platform's calendar column names,
 * in the in-memory database that TableProvider supplies as db. createTables is the only override;
 * the rest of the provider's behaviour comes from the base class.
 */
package com.lanretix.android.welsavio.services.modules;

/** The calendar provider for tests: calendars, events and reminders in an in-memory database. */
public class FakeCalendarProvider extends TableProvider {

    @Override
    protected void createTables() {
        // Builds ten extra columns, cal_sync1 through cal_sync10, each as ", cal_syncN TEXT"; the
        // leading comma joins them after ownerAccount.
        StringBuilder sync = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            sync.append(", cal_sync").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER,"
                + " calendar_timezone TEXT, name TEXT, sync_events INTEGER, ownerAccount TEXT" + sync + ")");
        // deleted defaults to 0, so event rows inserted without that column read back as not
        // deleted.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " accessLevel INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
                + " calendar_id INTEGER, eventTimezone TEXT, hasAlarm INTEGER, rrule TEXT, duration TEXT,"
                + " lastDate INTEGER, eventLocation TEXT, organizer TEXT, allDay INTEGER,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
    }
}
