/*
 * Restores accounts from an archive database file whose columns are encrypted, merging each
 * archived row into the live AccountMaster and TransactionTable. mergeFromFile walks the archive's
 * joined rows. For each row it first tries a match on identifier, then a match on service, account
 * and auID, and otherwise inserts the row as new. Each match path compares update dates through
 * isUpdatedAfter. Rows are written by replaceRecord, whose REPLACE statements overwrite any row
 * sharing a key, and the archive file is deleted when the merge ends, whatever the outcome.
 */
package account.storage;

import app.autofill.AppSettings;
import app.autofill.DateUtils;
import app.autofill.IdpwLog;
import app.autofill.KslCrypto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

abstract class AccountMerger {
  /**
   * Handles an archived row whose identifier is unknown locally but whose service and account
   * match a live row of the same auID. It returns true whenever such a live row exists, even if
   * nothing is written, and returns false without a lookup when the decrypted service or account
   * is empty.
   */
  private static boolean mergeByAccount(Cursor arceiveCursor, String auid, SQLiteDatabase database,
                                        ArchiveFilter archiveFilter, Context context) {
    Cursor query;
    boolean merged = false;
    String service = getDecryptedColumn(arceiveCursor, AccountColumn.SERVICE, context);
    String account = getDecryptedColumn(arceiveCursor, AccountColumn.ACCOUNT, context);
    if (!TextUtils.isEmpty(service) && !TextUtils.isEmpty(account) && (query = database
        .rawQuery(
            "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier WHERE AccountMaster.service = ? AND AccountMaster.account = ? AND AccountMaster.auID = ?;",
            new String[]{service, account, auid})) != null) {
      if (query.getCount() > 0) {
        merged = true;
        query.moveToFirst();
        String identifier = getStringColumn(query, AccountColumn.IDENTIFIER);
        // A newer archive copy replaces the live row only if the filter allows that live
        // identifier; otherwise the live row keeps its data but takes the archive's identifier, so
        // later restores match it by identifier.
        if (isUpdatedAfter(query, arceiveCursor, context)) {
          AccountRecord accountRecord = new AccountRecord(arceiveCursor, context);
          if (archiveFilter.canReplace(identifier)) {
            replaceRecord(accountRecord, database, true);
          }
        } else {
          String archiveIdentifier = getDecryptedColumn(arceiveCursor, AccountColumn.IDENTIFIER,
              context);
          ContentValues contentValues = new ContentValues();
          contentValues.put(AccountColumn.IDENTIFIER.getColumnName(), archiveIdentifier);
          database.beginTransaction();
          try {
            int updated = database.update("AccountMaster ", contentValues, "identifier = ?",
                new String[]{identifier});
            // The second update runs only if the first changed a row, and the commit needs both;
            // for example 1 master row and 0 transaction rows gives 0, so the change rolls back
            // and the database is not marked updated.
            if ((updated > 0 ? database.update("TransactionTable ", contentValues, "identifier = ?",
                new String[]{identifier}) : updated) > 0) {
              database.setTransactionSuccessful();
              AppSettings.markDatabaseUpdated(context);
            }
          } finally {
            database.endTransaction();
          }
        }
      }
      query.close();
    }
    return merged;
  }

  /**
   * Returns false only when no live row has this identifier and auID, which sends the caller on to
   * the account match. An empty identifier or update date leaves found true, so that row is
   * treated as handled and skipped.
   */
  private static boolean mergeByIdentifier(Cursor cursor, String auid, SQLiteDatabase database,
                                           ArchiveFilter filter, Context context) {
    boolean found = true;
    String identifier = getDecryptedColumn(cursor, AccountColumn.IDENTIFIER, context);
    if (!TextUtils.isEmpty(identifier)
        && !TextUtils.isEmpty(getDecryptedColumn(cursor, AccountColumn.UPDATE, context))) {
      Cursor query = database.rawQuery(
          "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier WHERE AccountMaster.identifier = ? AND AccountMaster.auID = ?;",
          new String[]{identifier, auid});
      if (query == null || query.getCount() <= 0) {
        found = false;
      } else {
        query.moveToFirst();
        if (isUpdatedAfter(query, cursor, context)) {
          replaceRecord(new AccountRecord(cursor, context), database, true);
        }
      }
      if (query != null) {
        query.close();
      }
    }
    return found;
  }

  /**
   * Returns false when the archive is missing or any step throws, and true otherwise, including
   * when the loop stops early.
   */
  static boolean mergeFromFile(String auid, String archivePath, SQLiteDatabase database,
                               ArchiveFilter archiveFilter, Context context) {
    SQLiteDatabase archiveDatabase = null;
    Cursor cursor = null;
    try {
      archiveDatabase = openExistingDatabase(archivePath);
      if (archiveDatabase == null) {
        return false;
      }
      cursor = archiveDatabase.rawQuery(
          "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier;",
          new String[0]);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          // The first row whose decrypted auID differs from the caller's ends the loop, leaving it
          // and all later rows unmerged.
          if (!TextUtils.equals(getDecryptedColumn(cursor, AccountColumn.AUID, context), auid)) {
            IdpwLog.logDebug("auAlias\u304c\u9055\u3046\u70ba\u3001\u30ea\u30b9\u30c8\u30a2\u505c\u6b62 : "
                + getDecryptedColumn(cursor, AccountColumn.AUID, context) + ":" + auid);
            break;
          } else if (mergeByIdentifier(cursor, auid, database, archiveFilter, context)) {
            IdpwLog.logDebug("identifier\u304c\u540c\u4e00\u30b1\u30fc\u30b9");
          } else if (mergeByAccount(cursor, auid, database, archiveFilter, context)) {
            IdpwLog.logDebug("identifier\u304c\u9055\u3044\u3001\u30a2\u30ab\u30a6\u30f3\u30c8\u304c\u540c\u3058");
          } else {
            replaceRecord(new AccountRecord(cursor, context), database, true);
          }
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      archiveDatabase.close();
    } catch (Exception e) {
      IdpwLog.logError(e.getLocalizedMessage());
      return false;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (archiveDatabase != null && archiveDatabase.isOpen()) {
        archiveDatabase.close();
      }
      // Runs after the cursor and database are closed, so the file is no longer held open when it
      // is deleted.
      if (!TextUtils.isEmpty(archivePath)) {
        File file = new File(archivePath);
        if (file.exists()) {
          IdpwLog.logDebug("File delete -> ", String.valueOf(file.delete()));
        }
      }
    }

    return true;
  }

  /**
   * A null or empty blob gives an empty string without calling the decrypter, so emptiness checks
   * treat missing and empty values alike.
   */
  private static String getDecryptedColumn(Cursor cursor, AccountColumn accountColumn,
                                           Context context) {
    byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(accountColumn.getColumnName()));
    return blob != null && blob.length > 0 ? KslCrypto.decryptToString(context, blob) : "";
  }

  private static String getStringColumn(Cursor cursor, AccountColumn accountColumn) {
    return cursor.getString(cursor.getColumnIndexOrThrow(accountColumn.getColumnName()));
  }

  /**
   * Compares the live row's plain update_date with the archive row's decrypted one, both in
   * yyyy/MM/dd HH:mm:ss form. It is true only when both dates parse and the live date is strictly
   * earlier, so equal times or an unparsable date keep the live row.
   */
  private static boolean isUpdatedAfter(Cursor current, Cursor archive, Context context) {
    Date currentDate = DateUtils.parseDate("yyyy/MM/dd HH:mm:ss",
        getStringColumn(current, AccountColumn.UPDATE));
    Date archiveDate = DateUtils.parseDate("yyyy/MM/dd HH:mm:ss",
        getDecryptedColumn(archive, AccountColumn.UPDATE, context));
    return currentDate != null && archiveDate != null && currentDate.before(archiveDate);
  }

  /**
   * Returns null when no file exists at the path; otherwise it opens the file read-only (flag 1),
   * and an open failure is logged and rethrown for mergeFromFile to turn into false.
   */
  private static SQLiteDatabase openExistingDatabase(String path) {
    if (!new File(path).exists()) {
      return null;
    }

    try {
      return SQLiteDatabase.openDatabase(path, null, 1);
    } catch (Exception e) {
      IdpwLog.logError(e.getLocalizedMessage());
      throw e;
    }
  }

  /**
   * With useTransaction the two REPLACE statements commit together or not at all. A null password
   * or free text is stored as an empty string, and the result is false when a statement throws.
   */
  private static boolean replaceRecord(AccountRecord accountRecord, SQLiteDatabase database,
                                       boolean useTransaction) {
    boolean replaced = true;
    if (useTransaction) {
      database.beginTransaction();
    }
    Object[] masterArgs = {accountRecord.getAuId(), accountRecord.getService(),
        accountRecord.getAccount(), accountRecord.getRegistDate(),
        accountRecord.getManualInput(), accountRecord.getIdentifier()};
    Object[] transactionArgs = {accountRecord.getIdentifier(),
        accountRecord.getPassword() != null ? accountRecord.getPassword() : "",
        accountRecord.getFreeText() != null ? accountRecord.getFreeText() : "",
        accountRecord.getLoginUrl(), accountRecord.getTmpFlag(), accountRecord.getDeleteFlag(),
        accountRecord.getUpdateDate()};
    try {
      boolean executed = false;
      try {
        database.execSQL(
            "REPLACE INTO AccountMaster(auID, service, account, regist_date, manual_input_flg, identifier) VALUES(?,?,?,?,?,?);",
            masterArgs);
        database.execSQL(
            "REPLACE INTO TransactionTable(identifier, password, free_text, login_url, tmp_flg, delete_flg, update_date) VALUES(?,?,?,?,?,?,?);",
            transactionArgs);
        executed = true;
        if (useTransaction) {
          database.setTransactionSuccessful();
        }
      } catch (Exception e) {
        // Only a failed statement counts as a failed replace
        if (!executed) {
          replaced = false;
        }
        IdpwLog.logDebug(e.getLocalizedMessage());
      }
    } finally {
      if (useTransaction) {
        database.endTransaction();
      }
    }
    return replaced;
  }
}
