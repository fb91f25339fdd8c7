/*
 * Copies every joined AccountMaster and TransactionTable row of the live database into a separate
 * SQLite file with the same two tables, encrypting the column values, then checks the copy by
 * counting its rows. archive runs the whole flow. It opens the target through openDatabase, writes
 * each master and transaction pair in its own transaction with copyColumn, and reopens the file to
 * verify. The result is true only when every source row was written and the reopened file holds
 * the same number of transaction rows.
 */
package account.storage;

import app.autofill.IdpwLog;
import app.autofill.KslCrypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

class DatabaseArchiver {
  private File archiveFile;
  private SQLiteDatabase database;
  private Context context;

  DatabaseArchiver(SQLiteDatabase database, File archiveFile, Context context) {
    this.archiveFile = archiveFile;
    this.database = database;
    this.context = context;
  }

  /**
   * Opens read-write (flag 0) with write-ahead logging off, so writes go into the archive file
   * itself and its length reflects them; an open failure is logged and rethrown.
   */
  private SQLiteDatabase openDatabase(File file) {
    IdpwLog.logSection();
    try {
      SQLiteDatabase openedDatabase = SQLiteDatabase.openDatabase(file.toString(), null, 0);
      openedDatabase.disableWriteAheadLogging();
      IdpwLog.logMarker();
      return openedDatabase;
    } catch (Exception e) {
      IdpwLog.logError(e.getLocalizedMessage());
      IdpwLog.logMarker();
      throw e;
    }
  }

  /**
   * Stores the column's text encrypted; a null or empty value is left out, so the column gets null
   * or its default, for example delete_flg becomes false.
   */
  private void copyColumn(Cursor cursor, ContentValues contentValues, AccountColumn accountColumn) {
    IdpwLog.logDebug("Column", accountColumn.getColumnName());
    String string = cursor.getString(cursor.getColumnIndexOrThrow(accountColumn.getColumnName()));
    if (TextUtils.isEmpty(string)) {
      IdpwLog.logDebug("Database Column is Null ->", accountColumn.getColumnName());
      return;
    }
    contentValues.put(accountColumn.getColumnName(), KslCrypto.encryptString(context, string));
  }

  boolean archive() {
    IdpwLog.logSection();
    boolean result = false;
    boolean copied;
    int archivedCount = 0;
    int originalCount = 0;
    // Copy every joined account row into a fresh database at the archive file
    try (SQLiteDatabase archiveDatabase = openDatabase(archiveFile)) {
      // The tables are created without IF NOT EXISTS, so a file that already holds them makes this
      // throw and archive return false.
      archiveDatabase.execSQL(
          "CREATE TABLE AccountMaster (auID text not null, service text not null, account text not null, regist_date text not null, manual_input_flg text, identifier text unique not null, primary key(auID, service, account));");
      archiveDatabase.execSQL(
          "CREATE TABLE TransactionTable (identifier text unique not null, password text, free_text text, login_url text, tmp_flg text, delete_flg text default 'false', update_date text, primary key(identifier));");
      try (Cursor cursor = database.rawQuery(
          "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier;",
          new String[0])) {
      if (cursor != null) {
        originalCount = cursor.getCount();
        if (originalCount > 0) {
          while (cursor.moveToNext()) {
            IdpwLog.logDebug("archiveService end-> service: ",
                cursor.getString(
                    cursor.getColumnIndexOrThrow(AccountColumn.SERVICE.getColumnName())));
            // One transaction per row lets a failed second insert roll back the first, so master
            // and transaction rows stay paired.
            archiveDatabase.beginTransaction();
            // Both tables get the same encrypted bytes, so the archive's rows still join on
            // identifier.
            byte[] encryptedIdentifier = KslCrypto.encryptString(context, cursor.getString(
                cursor.getColumnIndexOrThrow(AccountColumn.IDENTIFIER.getColumnName())));
            ContentValues masterValues = new ContentValues();
            copyColumn(cursor, masterValues, AccountColumn.AUID);
            copyColumn(cursor, masterValues, AccountColumn.SERVICE);
            copyColumn(cursor, masterValues, AccountColumn.ACCOUNT);
            copyColumn(cursor, masterValues, AccountColumn.MANUAL_INPUT);
            copyColumn(cursor, masterValues, AccountColumn.REGIST_DATE);
            masterValues.put(AccountColumn.IDENTIFIER.getColumnName(), encryptedIdentifier);
            ContentValues transactionValues = new ContentValues();
            transactionValues.put(AccountColumn.IDENTIFIER.getColumnName(), encryptedIdentifier);
            // Password and free text are copied as the stored blobs, without encrypting them
            // again.
            byte[] passwordBlob = cursor.getBlob(
                cursor.getColumnIndexOrThrow(AccountColumn.PASSWORD.getColumnName()));
            if (passwordBlob != null && passwordBlob.length > 0) {
              transactionValues.put(AccountColumn.PASSWORD.getColumnName(), passwordBlob);
            }
            byte[] freeTextBlob = cursor.getBlob(
                cursor.getColumnIndexOrThrow(AccountColumn.FREE_TEXT.getColumnName()));
            if (freeTextBlob != null && freeTextBlob.length > 0) {
              transactionValues.put(AccountColumn.FREE_TEXT.getColumnName(), freeTextBlob);
            }
            copyColumn(cursor, transactionValues, AccountColumn.LOGIN_URL);
            copyColumn(cursor, transactionValues, AccountColumn.TMP_FLG);
            copyColumn(cursor, transactionValues, AccountColumn.DELETE_FLG);
            copyColumn(cursor, transactionValues, AccountColumn.UPDATE);
            // insert returns -1 on failure, for example when a not-null column such as auID was
            // empty and left out; such a row is not counted, which later fails the count check.
            if (archiveDatabase.insert("AccountMaster ", "", masterValues) < 0) {
              archiveDatabase.endTransaction();
              IdpwLog.logDebug("master insert error");
            } else if (archiveDatabase.insert("TransactionTable ", "", transactionValues) < 0) {
              archiveDatabase.endTransaction();
              IdpwLog.logDebug("tran insert error");
            } else {
              archiveDatabase.setTransactionSuccessful();
              archiveDatabase.endTransaction();
              archivedCount++;
              IdpwLog.logDebug("archiveService end-> service: ", String.valueOf(archivedCount),
                  cursor.getString(
                      cursor.getColumnIndexOrThrow(AccountColumn.SERVICE.getColumnName())));
            }
          }
        }
      }
      }
      copied = true;
    } catch (Exception e) {
      IdpwLog.logError(e.getLocalizedMessage());
      copied = false;
    }
    IdpwLog.logDebug("archive database", "original=" + originalCount, "archive=" + archivedCount,
        "size=" + archiveFile.length());
    // Verify the archive by counting the rows it holds
    if (copied && originalCount == archivedCount && archiveFile.length() > 0) {
      // Reached only when the copy loop finished, every source row was written and the file is
      // non-empty.
      try {
        boolean matched;
        try (SQLiteDatabase archiveDatabase = openDatabase(archiveFile);
            Cursor query = archiveDatabase.query("TransactionTable ", null, null, null, null, null,
                null)) {
          int count;
          // An empty source database still gives false here, because moveToFirst finds no row to
          // count.
          if (query != null && query.moveToFirst()) {
            count = query.getCount();
            matched = count == archivedCount;
          } else {
            count = 0;
            matched = false;
          }
          IdpwLog.logDebug("archive query", "count=" + count);
        }
        result = matched;
      } catch (Exception e) {
        IdpwLog.logError(e.getLocalizedMessage());
      }
    }
    IdpwLog.logMarker();
    return result;
  }
}
