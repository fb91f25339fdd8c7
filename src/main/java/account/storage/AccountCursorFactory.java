/*
 * Makes a database opened with this factory return AccountCursor for every query, so its cursors
 * can be cast to reach the typed getters.
 */
package account.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

class AccountCursorFactory implements SQLiteDatabase.CursorFactory {
  AccountCursorFactory() {
  }

  @Override
  public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                          String editTable, SQLiteQuery query) {
    return new AccountCursor(driver, editTable, query);
  }
}
