/*
 * Declares the schema that contacts tests read and write directly through the provider's db: raw
 * contacts, their data rows keyed by mimetype, and groups, with column names taken from the
 * platform contacts provider.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import com.lanretix.android.welsavio.services.modules.TableProvider;

/** The contacts provider for tests: raw contacts, data rows and groups in an in-memory database. */
public class FakeContactsProvider extends TableProvider {
    @Override
    protected void createTables() {
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " starred INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER, deleted INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        // Adds data1 through data14 as TEXT columns; data15 is appended after the loop as a BLOB
        // and closes the column list with its parenthesis.
        for (int i = 1; i <= 14; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(", data15 BLOB)").toString());
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, title TEXT,"
                + " notes TEXT, system_id TEXT, group_visible INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
    }
}
