/*
 * Opens and versions the local account database file idpw.db at schema version 2, creating every
 * cursor through AccountCursorFactory. A new install builds all seven tables at once. An install
 * at version 1 has only the package table rebuilt with its new column, and the autofill service
 * table is added. Both paths go through createTable, which joins a table name and its column
 * definition into one CREATE TABLE statement.
 */
package account.storage;

import app.autofill.IdpwLog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDatabaseHelper extends SQLiteOpenHelper {
  AccountDatabaseHelper(Context context) {
    super(context, "idpw.db", new AccountCursorFactory(), 2);
  }

  /**
   * Name and definition are joined unquoted, so each definition must begin with its opening
   * parenthesis; the trailing space in some names is harmless.
   */
  private void createTable(SQLiteDatabase database, String tableName, String columns) {
    database.execSQL("CREATE TABLE " + tableName + columns);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    createTable(database, "AccountMaster ",
        "(auID text not null, service text not null, account text not null, regist_date text not null, manual_input_flg text, identifier text unique not null, primary key(auID, service, account));");
    createTable(database, "TransactionTable ",
        "(identifier text unique not null, password text, free_text text, login_url text, tmp_flg text, delete_flg text default 'false', update_date text, primary key(identifier));");
    // The column primary is quoted because it is an SQL keyword.
    createTable(database, "ServiceMaster",
        "(service_id text not null unique, service_name text not null, fix_login_url text, 'primary' integer not null unique, init_list_flag text not null, favicon_url text not null, version text not null, primary key(service_id, 'primary'));");
    createTable(database, "ServiceDictionary",
        "(service_id text not null, search_text text not null, version text not null, primary key(service_id, search_text));");
    createTable(database, "FaviconCache",
        "(favicon_url text not null unique, get_date text not null, PRIMARY KEY(favicon_url));");
    createTable(database, "AutoFillPackage",
        "(service_id text not null, package_name text not null, sub_package_name text, version text not null, primary key(service_id, package_name));");
    createTable(database, "AutoFillService",
        "(service_id text not null, main_package_name text not null, primary key(service_id, main_package_name));");
  }

  /*
   * Version 2 adds sub_package_name to AUTO_FILL_PACKAGE_TABLE.
   */
  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    IdpwLog.logDebug("database version was upgraded to ver." + newVersion + " from ver." + oldVersion);
    // Only an upgrade from version 1 changes the schema; any other starting version only logs.
    if (oldVersion == 1 && oldVersion < newVersion) {
      IdpwLog.logDebug("Added new column(sub_package_name) to AUTO_FILL_PACKAGE_TABLE");
      database.beginTransaction();
      try {
        // Renaming keeps the old rows while the table is recreated; SQLite matches table names
        // without regard to case, so AutofillPackage names AutoFillPackage.
        database.execSQL("ALTER TABLE AutofillPackage RENAME TO tbl_temp;");
        createTable(database, "AutoFillPackage",
            "(service_id text not null, package_name text not null, sub_package_name text, version text not null, primary key(service_id, package_name));");
        createTable(database, "AutoFillService",
            "(service_id text not null, main_package_name text not null, primary key(service_id, main_package_name));");
        // Only the three old columns are copied, so sub_package_name is null in every carried-over
        // row.
        database.execSQL(
            "INSERT INTO AutofillPackage(service_id, package_name, version) SELECT service_id, package_name, version FROM tbl_temp;");
        database.execSQL("DROP TABLE tbl_temp;");
        database.setTransactionSuccessful();
      } catch (SQLiteException e) {
        // A SQLite error is only printed; the transaction then ends below without being marked
        // successful, so all steps roll back and the upgrade returns normally.
        e.printStackTrace();
      } catch (Throwable th) {
        // Any other error ends the transaction, rolling it back, and is rethrown.
        database.endTransaction();
        throw th;
      }
      database.endTransaction();
    }
  }
}
