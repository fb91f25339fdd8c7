/*
 * Stores and reads the app's settings in the private SharedPreferences file "app". It holds the
 * agreed and current versions of the terms and privacy policy, update and recommended-update
 * notices, news items, contact and calendar support data taken from a server response, and
 * assorted flags. String lists are kept as one comma-joined string: the set methods write it, and
 * the is methods read it back through getStringArray and containsValue. Structured data is kept as
 * Gson JSON and parsed again on every read. Subclasses supply default URLs and versions and are
 * told of news changes through onAppInformationChanged; refresh checks compare a saved success
 * time against static intervals that the debug setters change for every instance.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.AccountInfoResponse;
import com.lanretix.android.welsavio.connection.file.CalendarSupportInfoResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses provide the default app URL, the policy and terms versions, and
 * onAppInformationChanged. The defaults are returned whenever the matching key has never been
 * written, so they decide what the version checks compare against on a fresh install.
 */
public abstract class AppPreferences {
    private static final String TAG = "d";
    /**
     * Set to the application context in the constructor, so holding this object does not keep an
     * activity alive.
     */
    protected Context context;
    protected AppPreferenceManager store;
    protected SharedPreferences prefs;
    /**
     * Static, so one value is shared by every instance and read by needsContactAccountRefresh. 14
     * days works out to 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms.
     */
    private static long contactRefreshInterval = 14 * 24 * 60 * 60 * 1000L;
    /**
     * Same default as the contact interval; read only by needsCalendarSupportRefresh.
     */
    private static long calendarRefreshInterval = 14 * 24 * 60 * 60 * 1000L;

    /**
     * Debug setting from the settings xml, in milliseconds. A positive time replaces the 14-day
     * interval of needsContactAccountRefresh; zero or less (no setting) restores it.
     */
    public static void setContactAccountRefreshTime(long time) {
        contactRefreshInterval = time > 0 ? time : 14 * 24 * 60 * 60 * 1000L;
    }

    /**
     * The same for the calendar support refresh interval.
     */
    public static void setCalendarSupportRefreshTime(long time) {
        calendarRefreshInterval = time > 0 ? time : 14 * 24 * 60 * 60 * 1000L;
    }

    public abstract String getDefaultAppUrl();
    protected abstract String getDefaultPolicyVersion();
    protected abstract String getDefaultPolicyMinorVersion();
    protected abstract String getDefaultTermsVersion();
    protected abstract String getDefaultTermsMinorVersion();

    protected AppPreferences(Context context) {
        // Keeps the application context; the preferences file itself is opened through the passed
        // context, which names the same per-app file.
        this.context = context.getApplicationContext();
        // Every key in this class lives in this one file named "app", so key names must stay
        // unique across all methods.
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        store = AppPreferenceManager.getInstance(context);
    }

    protected abstract void onAppInformationChanged(List<NewsItem> newsItems);

    /**
     * 引数の値が配列の中に存在するかの判定
     */
    private static boolean containsValue(String value, String[] values) {
        // Only a value StringUtils.isNotEmpty accepts is compared at all; otherwise the result is
        // false without scanning the list.
        if(StringUtils.isNotEmpty(value)) {
            for(String entry : values) {
                // Exact, case-sensitive match against each stored entry; the first hit ends the
                // scan.
                if(TextUtils.equals(value, entry))
                    return true;
            }
        }
        return false;
    }

    /**
     * yyyy/MM/ddのフォーマットが正しいかの判定
     * @return　true: Invalid, false : Valid
     */
    private boolean isInvalidDate(String dateTime) {
        if (dateTime == null) {
            return true;
        }
        
        String dateFormatString = "yyyy/MM/dd";
        // Non-lenient parsing rejects out-of-range fields, so day 30 of February throws instead of
        // rolling into March.
        DateFormat sdf = new SimpleDateFormat(dateFormatString);
        sdf.setLenient(false);
        boolean result = true;
        try {
            Date date = sdf.parse(dateTime);
            // The round trip also rejects input that parses but is not in the exact form: a
            // one-digit month such as 1 is formatted back as 01, the strings differ, and the date
            // counts as invalid.
            result = !sdf.format(date).equals(dateTime);
        } catch (Exception e) {
        }
        
        // Stays true when parse throws, so any unparseable text is treated as invalid.
        return result;
    }

    /**
     * "app." で始まるファイルかの判定
     */
    private static boolean isAppFile(File file) {
        return file.isFile() && file.getName().startsWith("app.");
    }

    /**
     * Get saved String array data
     * @return 未保存または空の場合null
     */
    private String[] getStringArray(String key) {
        // A key written with null is removed, so it reads back as the "" default here and the
        // check below returns null.
        String strValues = prefs.getString(key, "");
        if (strValues == null || strValues.length() == 0) {
            return null;
        }
        // split drops trailing empty strings, so "A,B" gives ["A","B"]. A stored value that itself
        // contained a comma comes back as two separate entries.
        return strValues.split(",");
    }

    public static void onLongPlaceholder(long value) {}

    public static File[] listAppFiles(Context context) {
        try {
            File[] backupDirs = FileUtils.getAppDirs(context);
            // Uses the fourth directory returned by FileUtils.getAppDirs; a shorter array throws,
            // is caught below, and yields an empty result.
            File appFileDir = backupDirs[3];
            // listFiles returns null when the path is not a readable directory, which the check
            // below turns into an empty array.
            File[] files = appFileDir.listFiles(file -> isAppFile(file));
            if (files != null) {
                return files;
            }
        } catch (Throwable t) {
            // Any failure is only logged, so callers always receive a non-null array, possibly
            // empty.
            DebugLog.logError(t);
        }
        return new File[0];
    }

    public static void onLongPlaceholder2(long value) {}

    /**
     * 規約同意されたバージョンを取得する
     * @return String
     */
    public String getTermsAgreedVersion() {
        // The "" default makes isTermsVersionMatched return false until setTermsAgreedVersion has
        // stored a version.
        return prefs.getString("termsAgreedVersion", "");
    }


    public void setNoBackupCallendarDisplayNames(String[] values) {
        if (values == null) {
            prefs.edit().putString("no_backup_callendar_display_name", null).apply();
            return;
        }
        // Joins the values with commas so that getStringArray and isNoBackupCallendarDisplayName
        // can split them back.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        // Drops the trailing comma: ["A","B"] builds "A,B," and stores "A,B". Math.max keeps an
        // empty array at "", which getStringArray later reads as no list, so every lookup returns
        // false.
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("no_backup_callendar_display_name", strValues).apply();
    }

    public String getTermsMinorVersion() {
        // Falls back to the subclass default when saveTerms has never stored a minor version.
        return prefs.getString("termsMinorVersion", getDefaultTermsMinorVersion());
    }

    /**
     * no_sdslot_cardreader value 設定
     */
    public void setNoSdSlotCardReader(String[] values) {
        // Writing null removes the key. Otherwise the values are comma-joined in the same way as
        // in setNoBackupCallendarDisplayNames.
        if (values == null) {
            prefs.edit().putString("no_sdslot_cardreader", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("no_sdslot_cardreader", strValues).apply();
    }

    public String getRemoteTerms() throws UrlInfoPreferences.NotExistsKeyException {
        // The terms URL is kept by SettingsHolder, not in this file; the checked exception is
        // caught in saveTerms.
        return SettingsHolder.getInstance().getUrl("terms");
    }

    /**
     * no_sdslot_rootsearch value 設定
     */
    public void setNoSdSlotRootSearch(String[] values) {
        // Read back by isNoSdSlotRootSearch; null removes the list, so that check returns false.
        if (values == null) {
            prefs.edit().putString("no_sdslot_rootsearch", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("no_sdslot_rootsearch", strValues).apply();
    }

    public String getTermsVersion() {
        // Defaults to the subclass value, which is what isTermsVersionMatched compares against
        // before any terms have been saved.
        return prefs.getString("termsVersion", getDefaultTermsVersion());
    }

    /**
     * 非対応端末value設定
     */
    public void setNoSupport(String[] values) {
        // Read back by isNoSupport; the same join as the other list setters.
        if (values == null) {
            prefs.edit().putString("no_support", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("no_support", strValues).apply();
    }
    /**
     * body_callendar_account に指定されたカレンダーアカウントかどうかの判定
     * @return　含まれる場合true,　含まれない場合false
     */
    public boolean isBodyCallendarAccount(String accountName) {
        // No stored list, or an empty one, means no account matches.
        String[] params = getStringArray("body_callendar_account");
        if (params == null) {
            return false;
        }

        if (containsValue(accountName, params)) {
            return true;
        }

        return false;
    }

    public void setOptOut(boolean val) {
        prefs.edit().putBoolean("isOptOut", val).apply();
    }

    public boolean isHolidayCallendarDisplay(String displayName) {
        // Matches the display name exactly against the list stored by setHolidayCallendarDisplays.
        String[] params = getStringArray("holiday_callendars_display");
        if (params == null) {
            return false;
        }

        if (containsValue(displayName, params)) {
            return true;
        }

        return false;
    }

    public void setPrivacyPolicyAgreedVersion(String version) {
        prefs.edit().putString("privacyPolicyAgreedVersion", version).apply();
    }

    /**
     * @return 含まれる場合true,　含まれない場合false
     */
    public boolean isNoBackupCallendarDisplayName(String value) {
        // Reads the list written by setNoBackupCallendarDisplayNames.
        String[] params = getStringArray("no_backup_callendar_display_name");
        if (params == null) {
            return false;
        }

        if (containsValue(value, params)) {
            return true;
        }
        return false;
    }


    public void setPrivacyPolicyAgreedMinorVersion(String minorVersion) {
        prefs.edit().putString("privacyPolicyAgreedMinorVersion", minorVersion).apply();
    }

    /**
     * @return 含まれる場合true,　含まれない場合false
     */
    public boolean isRestoreIgnore(String value) {
        // Reads the list written by setRestoreIgnore.
        String[] params = getStringArray("restore_ignore");
        if (params == null) {
            return false;
        }

        if (containsValue(value, params)) {
            return true;
        }
        return false;
    }

    public void savePrivacyPolicy(String version, String minorVersion, String html) {

        // Before touching the version, an older boolean agreement flag is carried over. If the
        // user agreed under that flag but no agreed version exists yet, the currently stored
        // policy version is recorded as agreed. This must run before the new version is written
        // below, or the agreement would be attributed to a policy the user never saw.
        if (StringUtils.isEmpty(getPrivacyPolicyAgreedVersion())) {
            boolean isAgreed = prefs.getBoolean("isPolicyAgreed", false);
            if (isAgreed) {
                setPrivacyPolicyAgreedVersion(getPrivacyPolicyVersion());
            }
        }

        // A missing minor version becomes the subclass default, so the comparison and the stored
        // pair never hold an empty minor.
        if (StringUtils.isEmpty(minorVersion)) {
            minorVersion = getDefaultPolicyMinorVersion();
        }

        try {
            // An empty version or URL leaves the stored policy untouched, though the migration
            // above has already run.
            if (StringUtils.isEmpty(version) || StringUtils.isEmpty(html)) {
                return;
            }

            // Saves nothing when version, URL and minor version all equal what is stored. If
            // getRemotePolicy throws because no URL is stored yet, the catch logs it and execution
            // falls through to save.
            if (version.equals(getPrivacyPolicyVersion()) &&
                    html.equals(getRemotePolicy()) &&
                    minorVersion.equals(getPrivacyPolicyMinorVersion())) {
                return;
            }
        } catch (Throwable t) {
            DebugLog.logException(t);
        }


        // Version and minor version go in one edit so readers never see one without the other; the
        // URL is stored separately in SettingsHolder afterwards.
        prefs.edit()
                .putString("privacyPolicyVersion", version)
                .putString("privacyPolicyMinorVersion", minorVersion)
                .apply();

        SettingsHolder.getInstance().setUrl("policy", html);
    }

    /**
     * @return 含まれる場合true,　含まれない場合false
     */
    public boolean isRestoreSearch(String value) {
        // Reads the list written by setRestoreSearch.
        String[] params = getStringArray("restore_search");
        if (params == null) {
            return false;
        }

        if (containsValue(value, params)) {
            return true;
        }
        return false;
    }

    public void setRestoreIgnore(String[] values) {
        // Same comma join as the other list setters; read back by isRestoreIgnore.
        if (values == null) {
            prefs.edit().putString("restore_ignore", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("restore_ignore", strValues).apply();
    }

    public void setRestoreSearch(String[] values) {
        // Same comma join; read back by isRestoreSearch.
        if (values == null) {
            prefs.edit().putString("restore_search", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("restore_search", strValues).apply();
    }

    /**
     * multi_accountに指定された Accountだった場合　true,そうでない場合は false
     */
    public boolean isMultiAccount(String value) {
        // Reads the list written by setMultiAccount, which saveCalendarSupportInfo fills from the
        // server response.
        String[] params = getStringArray("multi_account");
        if (params == null) {
            return false;
        }

        if (containsValue(value, params)) {
            return true;
        }
        return false;
    }

    /**
     * バックアップ時送信GA イベントのフラグOFF
     */
    public void resetSendAccountsGaBackup() {
        // Once cleared, isSendAccountsGaBackup returns false; until then it defaults to true.
        prefs.edit().putBoolean("key_send_accounts_ga_backup", false).apply();
    }

    /**
     * 非対応端末かの判定
     */
    public boolean isNoSupport(String value) {
        // Reads the list written by setNoSupport.
        String[] params = getStringArray("no_support");
        if (params == null) {
            return false;
        }

        if (containsValue(value, params)) {
            return true;
        }
        return false;
    }

    /**
     * リストア時送信GA イベントのフラグOFF
     */
    public void resetSendAccountsGaRestore() {
        // Counterpart for the restore flag, which also defaults to true in
        // isSendAccountsGaRestore.
        prefs.edit().putBoolean("key_send_accounts_ga_restore", false).apply();
    }

    /**
     * no_sdslot_rootsearch 有効無効判定
     * @return 含まれる場合true,　含まれない場合false
     */
    public boolean isNoSdSlotRootSearch(String val) {
        // Reads the list written by setNoSdSlotRootSearch.
        String[] params = getStringArray("no_sdslot_rootsearch");
        if (params == null) {
            return false;
        }

        if (containsValue(val, params)) {
            return true;
        }
        return false;
    }

    /**
     * 一度でも規約同意成功しているか FLAGのセット
     */
    public void setSentAgreedTerms(boolean sentAgreedTermsVersion) {
        // Removed again by clearSentAgreedTerms, after which isSentAgreedTerms reads its false
        // default.
        prefs.edit().putBoolean("sentAgreedTermsVersion", sentAgreedTermsVersion).apply();
    }

    public boolean isHolidayCallendarModel(String model) {
        // Reads the list written by setHolidayCallendarModels.
        String[] params = getStringArray("holiday_callendars_models");
        if (params == null) {
            return false;
        }

        if (containsValue(model, params)) {
            return true;
        }

        return false;
    }


    /**
     * 規約同意されたバージョンを保存する
     */
    public void setTermsAgreedVersion(String termsVersion) {
        prefs.edit().putString("termsAgreedVersion", termsVersion).apply();
    }

    public boolean isUpdateAvailable() {
        String sAppVersion;
        boolean isUpdateAvailable = false;
        // アプリバージョン情報の管理
        sAppVersion = prefs.getString("AppVersion", String.valueOf(1510103));
        if (StringUtils.isEmpty(sAppVersion)) {
            return false;
        }
        // saveAppUpdate stores only digits-only versions, so the value read here is numeric
        // whenever this class wrote it.
        int iAppVersion = Integer.parseInt(sAppVersion);

        // Strictly greater: a stored "1510104" reports an update, while "1510103" or anything
        // lower does not.
        if (iAppVersion > 1510103) {
            isUpdateAvailable = true;
        }
        return isUpdateAvailable;
    }

    /**
     * 規約同意されたマイナーバージョンを保存する
     */
    public void setTermsAgreedMinorVersion(String termsMinorVersion) {
        // Read back by getTermsAgreedMinorVersionValue, which isTermsMinorVersionMatched compares.
        prefs.edit().putString("termsAgreedMinorVersion", termsMinorVersion).apply();
    }


    /**
     * モバイル環境でのデータ送信を許可するかどうか
     */
    public boolean isAutoBackupMobile() {
        return prefs.getBoolean("is_auto_backup_mobile", false);
    }

    public void saveTerms(String version, String minorVersion, String html) {
        // Same migration as savePrivacyPolicy: an older boolean terms agreement is turned into an
        // agreed version equal to the terms version stored before this call.
        if (StringUtils.isEmpty(getTermsAgreedVersion())) {
            boolean isAgreed = prefs.getBoolean("isTermsAgreed", false);
            if (isAgreed) {
                setTermsAgreedVersion(getTermsVersion());
            }
        }

        if (StringUtils.isEmpty(minorVersion)) {
            minorVersion = getDefaultTermsMinorVersion();
        }

        try {
            // An empty version or URL keeps the stored terms.
            if (StringUtils.isEmpty(version) || StringUtils.isEmpty(html)) {
                return;
            }

            // Skips the write when nothing changed. A missing stored URL makes getRemoteTerms
            // throw, and the terms are then saved after the exception is logged.
            if (version.equals(getTermsVersion()) &&
                    html.equals(getRemoteTerms()) &&
                    minorVersion.equals(getTermsMinorVersion())) {
                return;
            }
        } catch (Throwable t) {
            DebugLog.logException(t);
        }


        // Version pair first, then the URL in SettingsHolder, in the same order as
        // savePrivacyPolicy.
        prefs.edit()
                .putString("termsVersion", version)
                .putString("termsMinorVersion", minorVersion)
                .apply();

        SettingsHolder.getInstance().setUrl("terms", html);
    }


    /**
     * 初回のパーミッション判定前の場合true そうでない場合false
     */
    public boolean isFirstPermissionCheck() {
        // Defaults to true, so a fresh install counts as before the first check until
        // markFirstPermissionCheckDone.
        return prefs.getBoolean("isFirstPermissionCheck", true);
    }

    public boolean isAlwaysAvailable() {
        return true;
    }

    /**
     * GA取得のフラグ
     */
    public boolean isSendAccountsGaBackup() {
        // Defaults to true until resetSendAccountsGaBackup stores false.
        return prefs.getBoolean("key_send_accounts_ga_backup", true);
    }

    /**
     * GA取得のフラグ
     */
    public boolean isSendAccountsGaRestore() {
        return prefs.getBoolean("key_send_accounts_ga_restore", true);
    }

    public boolean isTermsAndPolicyAgreed() {
        return StringUtils.isEmpty(getTermsAgreedVersion()) && StringUtils.isEmpty(getPrivacyPolicyAgreedVersion());
    }

    public boolean isOptOut() {
        return prefs.getBoolean("isOptOut", false);
    }

    public boolean isPolicyUpToDate() {
        return isPolicyVersionMatched() && isPolicyMinorVersionMatched();
    }
    public boolean isPolicyVersionMatched() {
        // Both the policy version and the agreed version must be non-empty and equal. The agreed
        // version defaults to "", so this is false before any agreement is stored.
        String appVer = getPrivacyPolicyVersion();
        String agreedVer = getPrivacyPolicyAgreedVersion();
        if (!StringUtils.isEmpty(appVer) && !StringUtils.isEmpty(agreedVer)) {
            return appVer.equals(agreedVer);
        } else {
            return false;
        }
    }

    public boolean isPolicyMinorVersionMatched() {
        // Both sides default to getDefaultPolicyMinorVersion, so with neither key stored they
        // match whenever that default is non-empty. isPolicyUpToDate still needs the major match
        // as well.
        String appVer = getPrivacyPolicyMinorVersion();
        String agreedVer = getPrivacyPolicyAgreedMinorVersion();
        if (!StringUtils.isEmpty(appVer) && !StringUtils.isEmpty(agreedVer)) {
            return appVer.equals(agreedVer);
        } else {
            return false;
        }
    }

    /**
     * 一度でも規約同意成功しているか FLAGの取得
     * @return boolean
     */
    public boolean isSentAgreedTerms() {
        return prefs.getBoolean("sentAgreedTermsVersion", false);
    }

    public void clearSentAgreedTerms() {
        prefs.edit().remove("sentAgreedTermsVersion").apply();
    }

    public boolean isTermsUpToDate() {
        return isTermsVersionMatched() && isTermsMinorVersionMatched();
    }

    public boolean isTermsVersionMatched() {
        // Unlike the agreed version, the terms version never reads as empty when the subclass
        // default is non-empty.
        String appVer = getTermsVersion();
        String agreedVer = getTermsAgreedVersion();
        if (!StringUtils.isEmpty(appVer) && !StringUtils.isEmpty(agreedVer)) {
            return appVer.equals(agreedVer);
        } else {
            return false;
        }
    }

    public boolean isTermsMinorVersionMatched() {
        // Both sides fall back to the subclass default minor version, as in
        // isPolicyMinorVersionMatched.
        String appVer = getTermsMinorVersion();
        String agreedVer = getTermsAgreedMinorVersionValue();
        if (!StringUtils.isEmpty(appVer) && !StringUtils.isEmpty(agreedVer)) {
            return appVer.equals(agreedVer);
        } else {
            return false;
        }
    }

    /**
     * カレンダーサポート情報の更新必要チェック
     * @return true APIアクセス必要, false APIアクセス必要ない
     */
    public boolean needsCalendarSupportRefresh() {
        // 前回更新日を取得
        long lastRefresh = prefs.getLong("appCalendarSupportLastSuccess", 0);

        // 前回更新日が0の場合、初回起動なのでAPIアクセス必要
        if (lastRefresh == 0) {
            return true;
        }

        // 2週間経過してるかの判定
        long currentTime = System.currentTimeMillis();
        // A negative difference means the saved time lies in the future, for example after the
        // device clock was set back.
        long intervalTime = currentTime - lastRefresh;

        // 2週間経過していれば、APIアクセス必要
        if (intervalTime < 0 || intervalTime > calendarRefreshInterval) {
            DebugLog.d(TAG, "[needRefreshCalendarSupport] need refresh ");
            return true;
        }

        // 2週間経過してなければ、APIアクセス必要ない
        return false;
    }

    /**
     * 初回起動時のパーミッション判定を終了する
     */
    public void markFirstPermissionCheckDone() {
        // After this, isFirstPermissionCheck returns false for good, since nothing in this class
        // sets the flag back to true.
        prefs.edit().putBoolean("isFirstPermissionCheck", false).apply();
    }

    /**
     * 連絡帳サポート情報の更新必要チェック
     * @return true APIアクセス必要, false APIアクセス必要ない
     */
    public boolean needsContactAccountRefresh() {
        // 前回更新日を取得
        long lastRefresh = prefs.getLong("appContactAccountLastSuccess", 0);

        // 前回更新日が0の場合、初回起動なのでAPIアクセス必要
        if (lastRefresh == 0) {
            return true;
        }

        // 2週間経過してるかの判定
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastRefresh;

        // 2週間経過していれば、APIアクセス必要
        if (intervalTime < 0 || intervalTime > contactRefreshInterval) {
            DebugLog.d(TAG, "[needRefreshContactAccount] need refresh ");
            return true;
        }

        // 2週間経過してなければ、APIアクセス必要ない
        return false;
    }

    /**
     * モデル名からアカウント名を取得
     */
    public String getCallendarAccountName(String model) {
        // Nothing stored gives null, Gson returns null for null input, and the method returns
        // null.
        String json = prefs.getString("callendar_account", null);

        Type empMapType = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarAccount>>() {}.getType();
        List<CalendarSupportInfoResponse.Callendar.CallendarAccount> accounts =
                (List<CalendarSupportInfoResponse.Callendar.CallendarAccount>)new Gson().fromJson(json, empMapType);
        if (accounts == null) {
            return null;
        }
        for (CalendarSupportInfoResponse.Callendar.CallendarAccount account : accounts) {
            // The first entry with an equal model wins. No match returns "" while missing data
            // returns null, so callers can tell the two apart; getCallendarAccountType returns
            // null in both cases.
            if (account.getModel().equals(model)) {
                return account.getName();
            }
        }

        return "";
    }

    /**
     * おすすめアップデート表示時間クリア
     */
    public void removeAppliOptDispTime(String id) {
        DebugLog.d(TAG, "removeAppliOptDispTime is called. id = " + id);
        // The key is the id itself, the same key that setAppliOptShownTime and
        // getAppliOptShownTime use.
        prefs.edit().remove(id).apply();
    }

    /**
     * モデル名からアカウントタイプを取得
     */
    public String getCallendarAccountType(String model) {
        String json = prefs.getString("callendar_account", null);

        Type empMapType = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarAccount>>() {}.getType();
        List<CalendarSupportInfoResponse.Callendar.CallendarAccount> accounts =
                (List<CalendarSupportInfoResponse.Callendar.CallendarAccount>)new Gson().fromJson(json, empMapType);
        if (accounts == null) {
            return null;
        }
        for (CalendarSupportInfoResponse.Callendar.CallendarAccount account : accounts) {
            if (account.getModel().equals(model)) {
                return account.getType();
            }
        }

        return null;
    }

    /**
     * お知らせ情報を格納
     * 日付が正しく重要度が0のものと、重要度1のものが1件だけの場合はそれも保存する
     */
    public void saveAppInformation(List list) {
        if ((list == null) || list.isEmpty()) {
            // A null or empty list removes the stored news, and the subclass is still notified,
            // with an empty list.
            prefs.edit().putString("appInformation", null).apply();
            onAppInformationChanged(new ArrayList());
        } else {
            List<NewsItem> normalList = new ArrayList();
            List<NewsItem> importantList = new ArrayList();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                NewsItem item = (NewsItem) iterator.next();
                // Items without a valid yyyy/MM/dd date are dropped before importance is looked
                // at.
                if (isInvalidDate(item.getDate())) {
                    continue;
                }
                Integer important = item.getImportant();
                // Items with null importance are skipped.
                if (important != null) {
                    switch (important.intValue()) {
                        case 0:
                            normalList.add(item);
                            break;
                        case 1:
                            importantList.add(item);
                            break;
                        // Any importance other than 0 or 1 is skipped; continue simply moves on to
                        // the next item.
                        default:
                            continue;
                    }
                }
            }

            // The important item is kept only when exactly one exists, and it goes at the end.
            // Importances [0,1] store both items; [0,1,1] store only the 0 item; [1,1] store an
            // empty list.
            if (importantList.size() == 1) {
                NewsItem onlyImportantItem = importantList.get(0);
                normalList.add(onlyImportantItem);
            }

            // The filtered list is stored as JSON, "[]" when every item was dropped, and the
            // subclass receives the same list that was saved.
            String json = new Gson().toJson(normalList);
            prefs.edit().putString("appInformation", json).apply();
            onAppInformationChanged(normalList);
        }
    }

    /**
     * お知らせ情報を取得
     * @return List
     */
    public List getAppInformation() {
        String json = prefs.getString("appInformation", null);
        // Nothing stored gives an empty list. Otherwise the JSON written by saveAppInformation is
        // parsed again on each call, so each caller gets its own new list.
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<NewsItem>();
        }

        Type empMapType = new TypeToken<List<BaseItems.Information>>() {
        }.getType();
        return (List) new Gson().fromJson(json, empMapType);
    }

    public void setAppUrl(String url) {
        // Empty input is ignored and keeps any previously stored URL.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // A URL equal to the subclass default is not written, and does not replace a different URL
        // stored earlier.
        if (!TextUtils.equals(url, getDefaultAppUrl())) {
            prefs.edit().putString("AppUrl", url).apply();
        }
    }

    /**
     * 最新版アプリ更新時のアラートの選択
     * @return String AppUpdateChoice
     */
    public String getAppUpdateChoice() {
        // Null until saveAppUpdate has stored a complete set, and null again after it cleared one.
        return prefs.getString("AppUpdateChoice", null);
    }

    /**
     * 最新版アプリ更新時情報を保持
     * @param appurlver アプリバージョンコード
     * @param appurldown アプリpkgリンク
     * @param appurlmessage アップデートアラート表示メッセージ
     * @param appurldchoice アップデートアラート表示選択番号
     */
    public void saveAppUpdate(String appurlver, String appurldown, String appurlmessage, String appurldchoice) {
        // 全てnull or 空でないか判定
        if( StringUtils.isNotEmpty( appurlver ) && TextUtils.isDigitsOnly( appurlver ) &&
            StringUtils.isNotEmpty( appurldown ) &&
            StringUtils.isNotEmpty( appurlmessage ) &&
            StringUtils.isNotEmpty( appurldchoice ) ) {
            prefs.edit()
                    .putString("AppVersion", appurlver)
                    .putString("AppUrl", appurldown)
                    .putString("AppUpdateMessage", appurlmessage)
                    .putString("AppUpdateChoice", appurldchoice)
                    .apply();
            return;
        }

        // Any missing or non-numeric field clears all four keys together, so a partial notice
        // never remains. isUpdateAvailable then reads its default and returns false.
        prefs.edit()
                .remove("AppVersion")
                .remove("AppUrl")
                .remove("AppUpdateMessage")
                .remove("AppUpdateChoice")
                .apply();

    }
    /**
     * 最新版アプリ更新時のアラートのメッセージ
     * @return String AppUpdateMessage
     */
    public String getAppUpdateMessage() {
        return prefs.getString("AppUpdateMessage", null);
    }

    /**
     * おすすめアップデートを保存
     */
    public void saveAppliOpt(BaseItems.AppliOpt appOptVerUp) {

        // データ更新差分を比較
        BaseItems.AppliOpt current = getAppliOpt();

        // Null input, an offer that cannot be shown, or a version number not above 1510103 removes
        // the stored offer instead of saving it.
        if (appOptVerUp == null ||
                !appOptVerUp.canDisplay() ||
                    1510103L >= appOptVerUp.getVersionLongNum() ) {
            if (current != null) {
                // The shown-time entry is kept under the old id, so it has to be cleared here or
                // it would remain in the file.
                removeAppliOptDispTime(current.getId());
            }
            prefs.edit().putString("appOptVerUp", null).apply();
            return;
        }

        // A different id resets the old offer's display time; the same id keeps it, so re-saving
        // updated content for an offer does not reset when it was shown.
        if (current != null &&
                !TextUtils.equals(current.getId(), appOptVerUp.getId())) {
            // 保存済みのものと別のおすすめアップデートの場合、表示時間をクリア
            removeAppliOptDispTime(current.getId());
        }

        // Stored whole as JSON and rebuilt by getAppliOpt on each read.
        String json = new Gson().toJson(appOptVerUp);
        prefs.edit().putString("appOptVerUp", json).apply();
    }

    /**
     * 特定のプリファレンスのロング値を保存
     */
    public void setLongPreference(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * 特定のプリファレンスのロング値を取得
     *
     * @return value of the preference
     */
    public long getLongPreference(String key) {
        // Returns 0 for a key never written, the value the refresh checks treat as never
        // succeeded.
        return prefs.getLong(key, 0);
    }

    public void setBodyCallendarAccounts(String[] values) {
        if (values == null) {
            prefs.edit().putString("body_callendar_account", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("body_callendar_account", strValues).apply();
    }

    /**
     * カレンダーサポート情報を保存し、成功日時を記録する
     */
    public void saveCalendarSupportInfo(CalendarSupportInfoResponse response, long lastSuccess) {
        // mCallendar and mSupport are dereferenced without checks, so both must be non-null. Each
        // setter applies its own edit.
        saveCallendarAccounts(response.mCallendar.getCallendarAccount());
        setBodyCallendarAccounts(response.mCallendar.getBodyCallendarAccount());
        saveCallendarOwnerAccounts(response.mCallendar.getCallendarOwnerAccount());
        setMultiAccount(response.mCallendar.getMultiAccount());
        setNoBackupCallendarDisplayNames(response.mCallendar.getNoBackupCallendarDisplayName());
        setHolidayCallendarDisplays(response.mCallendar.getHolidayCallendarDisplay());
        setHolidayCallendarModels(response.mCallendar.getHolidayCallendarModels());
        setRestoreIgnore(response.mCallendar.getRestoreIgnore());
        setRestoreSearch(response.mCallendar.getRestoreSearch());
        setNoSdSlotRootSearch(response.mSupport.getNoSdSlotRootSearch());
        setNoSdSlotCardReader(response.mSupport.getNoSdSlotCardReader());
        setNoSupport(response.mSupport.getNoSupport());
        // The success time is written last, so if any step above throws,
        // needsCalendarSupportRefresh still sees the old time.
        prefs.edit().putLong("appCalendarSupportLastSuccess", lastSuccess).apply();
    }

    /**
     * おすすめアップデートを取得
     *
     * @return AppliOpt
     */
    public BaseItems.AppliOpt getAppliOpt() {
        // おすすめアップデート情報があれば返却
        String json = prefs.getString("appOptVerUp", null);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Type empMapType = new TypeToken<BaseItems.AppliOpt>() {
        }.getType();
        // Parsed again on each call, so changes to the returned object are not saved unless
        // saveAppliOpt is called.
        return (BaseItems.AppliOpt) new Gson().fromJson(json, empMapType);
    }

    /**
     * auメールのエラー時間情報を保存
     */
    public void saveAuMailErrorTime(BaseItems.AuMailErrorTimeInfo auMailErrorTimeInfo) {

        // Null removes the stored timeout data, so getAuMailErrorTime returns null afterwards.
        if (auMailErrorTimeInfo == null) {
            prefs.edit().putString("appAuMailTimeout", null).apply();
            return;
        }

        String json = new Gson().toJson(auMailErrorTimeInfo);

        prefs.edit().putString("appAuMailTimeout", json).apply();
    }

    /**
     * auメールのエラー時間情報を取得
     *
     * @param upload true: アップロード, false: ダウンロード
     */
    public BaseItems.AuMailErrorTimeElement getAuMailErrorTime(Boolean upload) {

        // エラー時間情報が無ければnullを返却
        String json = prefs.getString("appAuMailTimeout", null);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Type empMapType = new TypeToken<BaseItems.AuMailErrorTimeInfo>() {
        }.getType();
        BaseItems.AuMailErrorTimeInfo auMailErrorTimeInfo =
                (BaseItems.AuMailErrorTimeInfo) new Gson().fromJson(json, empMapType);

        BaseItems.AuMailErrorTimeElement resultElement = null;
        // upload must not be null because it is unboxed here. The chosen element comes from the
        // stored JSON and may itself be null.
        if (upload) {
            resultElement = auMailErrorTimeInfo.getUploadTimeoutInfo();
        } else {
            resultElement = auMailErrorTimeInfo.getDownloadTimeoutInfo();
        }

        return resultElement;
    }

    public AccountInfoResponse.ContactAccount getContactAccount() {

        String json = prefs.getString("appContactAccount", null);

        Type empMapType = new TypeToken<List<AccountInfoResponse.ContactAccount>>() {
        }.getType();
        List<AccountInfoResponse.ContactAccount> accountInfoList =
                (List<AccountInfoResponse.ContactAccount>)new Gson().fromJson(json, empMapType);

        // Nothing stored gives null.
        if (accountInfoList == null) {
            return null;
        }
        // OSバージョン指定があり端末が対応しているアカウントを優先し、無ければ指定なしの先頭を使う
        int controllerType = 0;

        final List<AccountInfoResponse.ContactAccount> uncodedAccounts = new ArrayList<AccountInfoResponse.ContactAccount>();
        AccountInfoResponse.ContactAccount contactAccount = null;

        // The first account with an OS version code at or below the device SDK level wins;
        // accounts without a code are collected as a fallback. On SDK 28 with codes ["30", none,
        // "26"], the third account is returned; on SDK 24, the second is.
        for (int i = 0; i < accountInfoList.size(); i++) {
            int sdkVersion = -1;
            final String osVersionCode = accountInfoList.get(i).getOSversionCode();

            if (osVersionCode == null) {
                uncodedAccounts.add(accountInfoList.get(i));
                continue;
            } else {
                // A code that is not numeric makes parseInt throw, so stored codes must be
                // integers.
                sdkVersion = Integer.parseInt(osVersionCode);
            }

            if (Build.VERSION.SDK_INT >= sdkVersion) {
                contactAccount = accountInfoList.get(i);
                // Setting the value to 2 marks that a code matched, which stops the fallback below
                // from replacing the match.
                controllerType = controllerType | 2;
                break;
            }
        }

        // Used only without a code match. With no match and no code-less account, the result is
        // null, and accounts whose code exceeds the device SDK level are never returned.
        if (controllerType != 2 && uncodedAccounts.size() > 0) {
            contactAccount = uncodedAccounts.get(0);
        }
        return contactAccount;
    }

    /**
     * カレンダーアカウント情報を格納
     */
    public void saveCallendarAccounts(List list) {
        if ((list == null) || list.isEmpty()) {
            // Null or empty removes the key, so the account name and type lookups return null.
            prefs.edit().putString("callendar_account", null).apply();
        } else {
            String json = new Gson().toJson(list);
            prefs.edit().putString("callendar_account", json).apply();
        }
    }

    /**
     * カレンダーオーナーアカウント情報を格納
     */
    public void saveCallendarOwnerAccounts(List list) {
        if ((list == null) || list.isEmpty()) {
            // Same rule; getCallendarOwnerAccount then returns null.
            prefs.edit().putString("callendar_owner_account", null).apply();
        } else {
            String json = new Gson().toJson(list);
            prefs.edit().putString("callendar_owner_account", json).apply();
        }
    }

    /**
     * 名前からオーナーアカウント名を取得
     */
    public String getCallendarOwnerAccount(String name) {
        String json = prefs.getString("callendar_owner_account", null);

        Type empMapType = new TypeToken<List<CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount>>() {}.getType();
        List<CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount> accounts =
                (List<CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount>)new Gson().fromJson(json, empMapType);
        if (accounts == null) {
            return null;
        }
        for (CalendarSupportInfoResponse.Callendar.CallendarOwnerAccount account : accounts) {
            // The first entry with an equal name wins; no match and no data both return null.
            if (account.getName().equals(name)) {
                return account.getAccount();
            }
        }

        return null;
    }

    /**
     * 連絡先アカウント情報を格納
     */
    public void saveContactAccounts(List list, long val) {
        if ((list == null) || list.isEmpty()) {
            // The success time is updated only for a non-empty list, which
            // needsContactAccountRefresh depends on.
            prefs.edit().putString("appContactAccount", null).apply();
        } else {
            String json = new Gson().toJson(list);
            prefs.edit().putString("appContactAccount", json).apply();
            prefs.edit().putLong("appContactAccountLastSuccess", val).apply();
        }
    }

    public String getPrivacyPolicyAgreedMinorVersion() {
        // The default matches the one getPrivacyPolicyMinorVersion uses; see
        // isPolicyMinorVersionMatched.
        return prefs.getString("privacyPolicyAgreedMinorVersion", getDefaultPolicyMinorVersion());
    }

    /**
     * プライバシーポリシー同意されたバージョンを取得する
     * @return String
     */
    public String getPrivacyPolicyAgreedVersion() {
        // The "" default makes isPolicyVersionMatched false and triggers the migration check in
        // savePrivacyPolicy.
        return prefs.getString("privacyPolicyAgreedVersion", "");
    }


    public void setHolidayCallendarDisplays(String[] values) {
        // Same comma join as the other list setters; read back by isHolidayCallendarDisplay.
        if (values == null) {
            prefs.edit().putString("holiday_callendars_display", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("holiday_callendars_display", strValues).apply();
    }

    public String getPrivacyPolicyMinorVersion() {
        return prefs.getString("privacyPolicyMinorVersion", getDefaultPolicyMinorVersion());
    }

    public void setHolidayCallendarModels(String[] values) {
        // Read back by isHolidayCallendarModel.
        if (values == null) {
            prefs.edit().putString("holiday_callendars_models", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("holiday_callendars_models", strValues).apply();
    }

    public String getPrivacyPolicyVersion() {
        // The subclass default is what savePrivacyPolicy compares with before any policy has been
        // saved.
        return prefs.getString("privacyPolicyVersion", getDefaultPolicyVersion());
    }

    /**
     * 機能有効時に表示する注意喚起ダイアログに同意済みか否かを保存
     */
    public void setBatteryLimitConfirm(boolean isConfirm) {
        prefs.edit().putBoolean("battery_limit_confirm", isConfirm).apply();
    }

    public String getRemotePolicy() throws UrlInfoPreferences.NotExistsKeyException {
        // The policy URL lives in SettingsHolder; savePrivacyPolicy catches the checked exception.
        return SettingsHolder.getInstance().getUrl("policy");
    }

    /**
     * モバイル環境でのデータ送信を許可するかどうかを変更
     */
    public void setAutoBackupMobile(boolean isAuto) {
        prefs.edit().putBoolean("is_auto_backup_mobile", isAuto).apply();
    }


    public String getTermsAgreedMinorVersionValue() {
        // Unlike the major agreed version, this falls back to the subclass default rather than "".
        return prefs.getString("termsAgreedMinorVersion", getDefaultTermsMinorVersion());
    }

    /**
     * multi_account に設定する
     */
    public void setMultiAccount(String[] params) {
        // Read back by isMultiAccount; null removes the list.
        if (params == null) {
            prefs.edit().putString("multi_account", null).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String value : params) {
            sb.append(value).append(",");
        }
        String strValues = sb.toString();
        strValues = strValues.substring(0, Math.max(0, strValues.length() - 1));
        prefs.edit().putString("multi_account", strValues).apply();
    }

    /**
     * おすすめアップデート表示時間. Stored under the id itself, the key removeAppliOptDispTime clears.
     */
    public long getAppliOptShownTime(String id) {
        // Returns 0 when the offer was never shown or after removeAppliOptDispTime cleared it.
        return prefs.getLong(id, 0L);
    }

    public void setAppliOptShownTime(String id, long time) {
        prefs.edit().putLong(id, time).apply();
    }

    /**
     * True once the user agreed to the battery dialog (setBatteryLimitConfirm), so it is not shown again.
     */
    public boolean isPermissionCheckSkipped() {
        return prefs.getBoolean("battery_limit_confirm", false);
    }

    /**
     * 情報取得機能の停止状態と取得済みデータ
     */
    public void setInfoGatheringStopped(boolean stopped) {
        prefs.edit().putBoolean("info_gathering_stopped", stopped).apply();
    }

    public void setInfoGatheringData(String data) {
        // A null value removes the key.
        prefs.edit().putString("info_gathering_data", data).apply();
    }
}
