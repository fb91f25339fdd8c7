package com.lanretix.android.ausdbackup.process.sdbackup;

/**
 * Calendars, events and reminders as the calendar provider lays them out; events are read through
 * a view that adds their calendar's account.
 */
public class FakeCalendarProvider extends FakeTableProvider {
    @Override
    String[] schema() {
        StringBuilder sync = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            sync.append(", cal_sync").append(i).append(" TEXT");
        }
        return new String[]{
                "CREATE TABLE calendars(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT,"
                        + " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, calendar_timezone TEXT,"
                        + " ownerAccount TEXT, sync_events INTEGER" + sync + ")",
                "CREATE TABLE event_rows(_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
                        + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, duration TEXT, rrule TEXT, lastDate INTEGER,"
                        + " eventLocation TEXT, organizer TEXT, hasAlarm INTEGER DEFAULT 0, allDay INTEGER DEFAULT 0,"
                        + " accessLevel INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
                "CREATE VIEW events AS SELECT event_rows.*, calendars.account_name AS account_name,"
                        + " calendars.account_type AS account_type FROM event_rows LEFT JOIN calendars ON event_rows.calendar_id = calendars._id",
                "CREATE TABLE reminders(_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)",
        };
    }

    @Override
    String writeTable(String path) {
        return "events".equals(path) ? "event_rows" : path;
    }
}
