/*
 * Builds the contacts and search tables from the SQL strings of ContactSql in an in-memory SQLite
 * database. It then checks that a phone number search finds a contact however the number is
 * written. The search row keeps the number as written in search_data and its normalized form in
 * search_name. buildSearchQuery produces a raw query whose result carries the contact's
 * display_name column.
 */
package com.lanretix.android.welsavio.db.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSqlTest {

    @Test
    public void searchFindsAContactByAPhoneNumberWrittenAnotherWay() {
        // SQLiteDatabase.create with a null factory opens a database that lives only in memory,
        // with no file, so nothing carries over between runs.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(ContactSql.createContactsTableSql());
        db.execSQL(ContactSql.createSearchTableSql());

        ContentValues contact = new ContentValues();
        contact.put(ContactSql.ContactColumn.display_name.name(), "Taro");
        contact.put(ContactSql.ContactColumn.display_item.name(), "structurednames");
        contact.put(ContactSql.ContactColumn.sort_name.name(), "taro");
        contact.put(ContactSql.ContactColumn.sort_section.name(), "T");
        contact.put(ContactSql.ContactColumn.sort_type.name(), "type01");
        // The contact's row id returned here becomes contacts_id on the search row, which ties the
        // phone number to this contact.
        long contactId = db.insert(ContactSql.Table.contacts.name(), null, contact);

        ContentValues search = new ContentValues();
        search.put(ContactSql.SearchColumn.contacts_id.name(), contactId);
        search.put(ContactSql.SearchColumn.item_type.name(), "phone");
        search.put(ContactSql.SearchColumn.search_data.name(), "090-1234-5678");
        // The normalized form of the dashed number is stored, so a search input reduced the same
        // way by the query can match it.
        search.put(ContactSql.SearchColumn.search_name.name(), ContactSql.normalizePhoneNumber("090-1234-5678"));
        db.insert(ContactSql.Table.search.name(), null, search);

        // Full-width digits, spaces, the country code and dashes all normalize away.
        try (Cursor c = db.rawQuery(ContactSql.buildSearchQuery("+81 90\uFF0D1234\u30005678"), null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Taro", c.getString(c.getColumnIndexOrThrow("display_name")));
        }
        // An input with an apostrophe still yields a query that SQLite runs. It matches no contact
        // and returns an empty cursor.
        try (Cursor c = db.rawQuery(ContactSql.buildSearchQuery("it's"), null)) {
            assertEquals(0, c.getCount());
        }
    }
}
