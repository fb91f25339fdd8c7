/*
 * Imports a JSON service list into the service tables inside one transaction. importServices walks
 * the array, and importService handles each usable entry. For each entry it first upserts the
 * ServiceMaster row, then clears that service's rows in the three side tables. It then inserts
 * rows from the entry's arrays, stamping the dictionary and package rows with the entry's version.
 */
package account.storage;

import app.autofill.IdpwLog;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the "services" array of service_master.json into ServiceMaster, ServiceDictionary,
 * AutoFillPackage and AutoFillService (see AccountDatabaseHelper). Each entry's keys are the
 * column names; "search_texts", "packages" and "main_package_names" are arrays. A service's rows
 * in the three side tables are replaced as a whole. Entries without service_id are skipped; all
 * of the import commits together or not at all.
 */
class ServiceMasterImporter {
  private final SQLiteDatabase database;

  ServiceMasterImporter(SQLiteDatabase database) {
    this.database = database;
  }

  void importServices(JSONArray services) {
    database.beginTransaction();
    try {
      for (int i = 0; i < services.length(); i++) {
        JSONObject service = services.optJSONObject(i);
        // optString yields an empty string for an absent key, so isEmpty catches both missing and
        // blank ids; a non-object element comes back null and is skipped too.
        if (service == null || TextUtils.isEmpty(service.optString("service_id"))) {
          continue;
        }
        importService(service);
      }
      // Reached only when no entry threw; endTransaction in the finally block then commits, and
      // otherwise it rolls everything back.
      database.setTransactionSuccessful();
    } catch (Exception e) {
      // The exception is only logged and swallowed, so the caller cannot tell a rolled-back import
      // from a committed one.
      IdpwLog.logError(e.getLocalizedMessage());
    } finally {
      database.endTransaction();
    }
  }

  private void importService(JSONObject service) {
    String serviceId = service.optString("service_id");
    String version = service.optString("version");
    // REPLACE removes a row that conflicts on a unique constraint before inserting, so
    // re-importing a service overwrites its master row. primary is quoted because it is an SQL
    // keyword.
    try (SQLiteStatement stmt = database.compileStatement(
        "REPLACE INTO ServiceMaster(service_id, service_name, fix_login_url, \"primary\", init_list_flag, favicon_url, version) VALUES(?, ?, ?, ?, ?, ?, ?)")) {
      stmt.bindString(1, serviceId);
      stmt.bindString(2, service.optString("service_name"));
      stmt.bindString(3, service.optString("fix_login_url"));
      // optLong gives 0 when primary is missing or not numeric.
      stmt.bindLong(4, service.optLong("primary"));
      // A missing init_list_flag is stored as the text "false".
      stmt.bindString(5, service.optString("init_list_flag", String.valueOf(false)));
      stmt.bindString(6, service.optString("favicon_url"));
      stmt.bindString(7, version);
      stmt.executeInsert();
    }

    String[] args = new String[] { serviceId };
    // Clearing first means items dropped from the JSON also vanish from the tables. INSERT OR
    // IGNORE below skips rows that violate a constraint rather than failing the whole import.
    database.delete("ServiceDictionary", "service_id = ?", args);
    database.delete("AutoFillPackage", "service_id = ?", args);
    database.delete("AutoFillService", "service_id = ?", args);

    JSONArray searchTexts = service.optJSONArray("search_texts");
    // optJSONArray returns null for an absent or non-array value, and the check in the loop
    // condition then runs zero iterations.
    for (int i = 0; searchTexts != null && i < searchTexts.length(); i++) {
      database.execSQL("INSERT OR IGNORE INTO ServiceDictionary(service_id, search_text, version) VALUES(?, ?, ?)",
          new Object[] { serviceId, searchTexts.optString(i), version });
    }
    JSONArray packages = service.optJSONArray("packages");
    for (int i = 0; packages != null && i < packages.length(); i++) {
      JSONObject pkg = packages.optJSONObject(i);
      if (pkg == null) {
        continue;
      }
      // isNull is true for both an absent key and a JSON null, so either case binds SQL NULL
      // rather than an empty string.
      database.execSQL("INSERT OR IGNORE INTO AutoFillPackage(service_id, package_name, sub_package_name, version) VALUES(?, ?, ?, ?)",
          new Object[] { serviceId, pkg.optString("package_name"),
              pkg.isNull("sub_package_name") ? null : pkg.optString("sub_package_name"), version });
    }
    JSONArray mainPackages = service.optJSONArray("main_package_names");
    for (int i = 0; mainPackages != null && i < mainPackages.length(); i++) {
      database.execSQL("INSERT OR IGNORE INTO AutoFillService(service_id, main_package_name) VALUES(?, ?)",
          new Object[] { serviceId, mainPackages.optString(i) });
    }
  }
}
