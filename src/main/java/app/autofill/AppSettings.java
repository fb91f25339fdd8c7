/*
 * Holds small app-wide helpers: a smallest-width check, a flag and time written to private
 * preferences after a successful save, a check that a service name exists in ServiceMaster, and a
 * key/name pair type.
 */
package app.autofill;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.AbstractCursor;
import android.text.TextUtils;

import account.storage.AccountDatabase;

import java.util.Date;

public abstract class AppSettings {
    /**
     * 最小画面幅が600dp未満かを取得する。
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        return configuration.smallestScreenWidthDp < 600;
    }

    public static void markDatabaseUpdated(Context context) {

        // Writes the flag and the current epoch-millisecond time in one edit, and apply() persists
        // them asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("updated_database", true);
        editor.putLong("updated_date", new Date().getTime());
        editor.apply();
    }

    public static boolean hasServiceName(Context context, String serviceName) {
        // A null or empty name returns false without a query. The cursor is closed before the
        // found result is returned.
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        // サービス名でサービスマスタを検索
        String sql = "SELECT * FROM ServiceMaster WHERE service_name = ?";
        AbstractCursor serviceCursor = AccountDatabase.getInstance(context).rawQueryCursor(sql, new String[]{ serviceName});

        boolean found = null != serviceCursor && 0 != serviceCursor.getCount();
        if (null != serviceCursor) {
            serviceCursor.close();
        }
        return found;
    }

    /**
     * Pairs an ItemKey with a service name. Both are set only by the constructor and have no
     * setters.
     */
    public static class ServiceEntry {
        private UiConstants.ItemKey key;
        private String serviceName;

        public ServiceEntry(UiConstants.ItemKey key, String serviceName) {
            this.key = key;
            this.serviceName = serviceName;
        }

        public UiConstants.ItemKey getKey() {
            return  key;
        }

        public String getServiceName() {
            return this.serviceName;
        }
    }
}
