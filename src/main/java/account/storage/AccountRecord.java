/*
 * Builds one immutable snapshot of the row a cursor is on. Each column is looked up by name; most
 * are decrypted through KslCrypto with the given Context, and the values are then exposed through
 * package-private getters. Every column is read in the constructor, so a result set that lacks any
 * of these column names throws there, from getColumnIndexOrThrow.
 */
package account.storage;

import app.autofill.KslCrypto;

import android.content.Context;
import android.database.Cursor;

/**
 * One joined row of an archive database (see DatabaseArchiver), ready to be written to the live
 * one: the plain columns are decrypted, password and free text stay the encrypted blobs the live
 * tables hold. A NULL or empty archive value reads as null.
 */
class AccountRecord {
  private final String auId;
  private final String service;
  private final String account;
  private final String registDate;
  private final String manualInput;
  private final String identifier;
  /**
   * Kept as read; the getter returns this same array, so a caller that changes its contents
   * changes the record.
   */
  private final byte[] password;
  private final byte[] freeText;
  private final String loginUrl;
  private final String tmpFlag;
  private final String deleteFlag;
  private final String updateDate;

  /**
   * Reads only the cursor's current row and never moves the cursor, so the caller must position it
   * before each construction.
   */
  AccountRecord(Cursor cursor, Context context) {
    auId = decrypt(cursor, AccountColumn.AUID, context);
    service = decrypt(cursor, AccountColumn.SERVICE, context);
    account = decrypt(cursor, AccountColumn.ACCOUNT, context);
    registDate = decrypt(cursor, AccountColumn.REGIST_DATE, context);
    manualInput = decrypt(cursor, AccountColumn.MANUAL_INPUT, context);
    identifier = decrypt(cursor, AccountColumn.IDENTIFIER, context);
    // The two blobs skip the emptiness check that decrypt applies, so an empty stored value stays
    // a zero-length array here instead of becoming null.
    password = cursor.getBlob(cursor.getColumnIndexOrThrow(AccountColumn.PASSWORD.getColumnName()));
    freeText = cursor.getBlob(cursor.getColumnIndexOrThrow(AccountColumn.FREE_TEXT.getColumnName()));
    loginUrl = decrypt(cursor, AccountColumn.LOGIN_URL, context);
    tmpFlag = decrypt(cursor, AccountColumn.TMP_FLG, context);
    deleteFlag = decrypt(cursor, AccountColumn.DELETE_FLG, context);
    updateDate = decrypt(cursor, AccountColumn.UPDATE, context);
  }

  /**
   * Returning before KslCrypto is reached means it is never handed a null or zero-length blob.
   */
  private static String decrypt(Cursor cursor, AccountColumn column, Context context) {
    byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(column.getColumnName()));
    if (blob == null || blob.length == 0) {
      return null;
    }
    return KslCrypto.decryptToString(context, blob);
  }

  String getAuId() {
    return auId;
  }

  String getService() {
    return service;
  }

  String getAccount() {
    return account;
  }

  String getRegistDate() {
    return registDate;
  }

  String getManualInput() {
    return manualInput;
  }

  String getIdentifier() {
    return identifier;
  }

  byte[] getPassword() {
    return password;
  }

  byte[] getFreeText() {
    return freeText;
  }

  String getLoginUrl() {
    return loginUrl;
  }

  String getTmpFlag() {
    return tmpFlag;
  }

  String getDeleteFlag() {
    return deleteFlag;
  }

  String getUpdateDate() {
    return updateDate;
  }
}
