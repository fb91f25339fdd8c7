/*
 * Typed read access to one row of an account query, where each getter looks its column up by name
 * and throws if the query did not select it. Plain columns are read as text, while password and
 * free text are stored as encrypted blobs and decrypted with the given context. A few getters
 * build a display value by falling back from one column to another.
 */
package account.storage;

import app.autofill.KslCrypto;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;

public class AccountCursor extends SQLiteCursor {
  AccountCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
    super(driver, editTable, query);
  }

  /**
   * A null column gives null without any lookup; a column missing from the result set makes
   * getColumnIndexOrThrow throw IllegalArgumentException.
   */
  private String readColumn(AccountColumn accountColumn) {
    if (accountColumn == null) {
      return null;
    }
    return getString(getColumnIndexOrThrow(accountColumn.getColumnName()));
  }

  public String getServiceId() {
    return readColumn(AccountColumn.SERVICE_ID);
  }

  public String getServiceName() {
    return readColumn(AccountColumn.SERVICE_NAME);
  }

  public String getUpdateDate() {
    return readColumn(AccountColumn.UPDATE);
  }

  public String getAccount() {
    return readColumn(AccountColumn.ACCOUNT);
  }

  public String getAuId() {
    return readColumn(AccountColumn.AUID);
  }

  /**
   * Read as a long, so it works only on a query that selects a column under the COUNT name.
   */
  public long getRecordCount() {
    return getLong(getColumnIndexOrThrow(AccountColumn.COUNT.getColumnName()));
  }

  public String getDeleteFlag() {
    return readColumn(AccountColumn.DELETE_FLG);
  }

  public String getFaviconUrl() {
    return readColumn(AccountColumn.FAVICON_URL);
  }

  public String getFixLoginUrl() {
    return readColumn(AccountColumn.FIX_LOGIN_URL);
  }

  /**
   * A null decryption result becomes an empty string, so callers never get null here.
   */
  public String getFreeText(Context context) {
    String freeText = KslCrypto.decryptToString(context,
        getBlob(getColumnIndexOrThrow(AccountColumn.FREE_TEXT.getColumnName())));
    return freeText != null ? freeText : "";
  }

  public String getIdentifier() {
    return readColumn(AccountColumn.IDENTIFIER);
  }

  /**
   * Boolean.valueOf is true only for the text true in any letter case; null, empty or other text
   * gives false.
   */
  public boolean getInitListFlag() {
    return Boolean.valueOf(readColumn(AccountColumn.INIT_LIST_FLAG)).booleanValue();
  }

  /**
   * The stored login URL wins; when it is empty the fixed login URL is used, and when both are
   * empty the result is an empty string rather than null.
   */
  public String getLoginUrl() {
    String loginUrl = readColumn(AccountColumn.LOGIN_URL);
    if (TextUtils.isEmpty(loginUrl) && !TextUtils.isEmpty(
        readColumn(AccountColumn.FIX_LOGIN_URL))) {
      loginUrl = readColumn(AccountColumn.FIX_LOGIN_URL);
    }
    return TextUtils.isEmpty(loginUrl) ? "" : loginUrl;
  }

  public String getManualInput() {
    return readColumn(AccountColumn.MANUAL_INPUT);
  }

  public String getPassword(Context context) {
    String password = KslCrypto.decryptToString(context,
        getBlob(getColumnIndexOrThrow(AccountColumn.PASSWORD.getColumnName())));
    return password != null ? password : "";
  }

  /**
   * The service name is used only when the manual input flag is exactly the text false and the
   * name is non-empty; for example flag false with name Mail gives Mail, while flag true or a null
   * flag gives the SERVICE column.
   */
  public String getDisplayService() {
    String manualInput = readColumn(AccountColumn.MANUAL_INPUT);
    if (String.valueOf(false).equals(manualInput)) {
      String serviceName = readColumn(AccountColumn.SERVICE_NAME);
      if (!TextUtils.isEmpty(serviceName)) {
        return serviceName;
      }
    }

    return readColumn(AccountColumn.SERVICE);
  }
}
