package account.storage;

import app.autofill.IdpwLog;
import app.autofill.KeyChainPrefs;
import app.autofill.KslCrypto;
import app.autofill.DateUtils;
import app.autofill.AppSettings;
import app.autofill.IdpwFileUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AccountDatabase
 * Database関連操作を担っている
 *
 * ここでのDatabaseはアカウント情報の根幹である。
 */
public class AccountDatabase implements ArchiveFilter {

    /**
     * 単一のインスタンス（シングルトンパターン）
     */
    private static AccountDatabase instance;
    /** Database接続を提供するヘルパー */
    private AccountDatabaseHelper helper;
    /** 読み取り用Database */
    private SQLiteDatabase readableDatabase;
    /** 書き込み用Database */
    private SQLiteDatabase writableDatabase;
    /** 生成済みidentifier一覧*/
    private List generatedIdentifiers = new ArrayList<String>();

    /**
     * コンストラクタ
     *
     * アカウントDBヘルパーを初期化
     *
     * シングルトンインスタンスの初期化に伴う初期化処理
     *
     * @param context Android環境情報
     *
     */
    private AccountDatabase(Context context) {
        helper = new AccountDatabaseHelper(context);
    }
    /**
     * loadServiceJson
     * service_master.jsonから読み込んだJSONデータを生成する
     *
     * まずアプリケーション側のservice_master.jsonから読み込めるか
     * 次にモジュール側に配置されたservice_master.jsonから読み込めるか確認。
     *
     * @param context           Android環境情報
     * @param assetsJsonPath    アプリケーション側のjson
     *
     * @return  service_master.jsonから生成されたJSONデータ（ある場合）
     *
     */
    private JSONObject loadServiceJson(Context context, String assetsJsonPath) {

        JSONObject serviceJson       = null;
        JSONObject moduleJson        = null;

        // The application's file at assetsJsonPath takes precedence. The bundled asset
        // json/service_master.json is used only when that file yields no JSON.
        serviceJson = IdpwFileUtil.loadJsonFromFile(assetsJsonPath);
        if (serviceJson != null) {
            IdpwLog.logDebug("generated JSONObject from service_master.json that application has.");
            return serviceJson;
        }

        moduleJson = IdpwFileUtil.loadJsonFromAssets("json/service_master.json", context);
        if (moduleJson != null) {
            IdpwLog.logDebug("generated JSONObject from service_master.json that module has.");
            return moduleJson;
        }
        IdpwLog.logDebug("could not generated JSONObject because Both serverJson and moduleJson is null");
        return null;
    }

    /**
     * readBlobColumn
     * 指定したCursorの列のBLOBを読み出し、復号化した文字列を返す（空なら空文字）
     *
     * @param cursor    Cursor
     * @param column    読み込む列（カラム）
     * @param context   Android環境情報
     *
     * @return  データベースのBLOBデータから復号化された文字列
     */
    private static String readBlobColumn(Cursor cursor, AccountColumn column, Context context) {
        String decrypted            = "";   // string to be returned

        // getColumnIndexOrThrow throws if the cursor has no such column. A zero-length value skips
        // decryption and yields "".
        byte[] blobHeader   = cursor.getBlob(cursor.getColumnIndexOrThrow(column.getColumnName()));
        if (blobHeader.length > 0) {
            decrypted = KslCrypto.decryptToString(context, blobHeader);
        }

        return decrypted;
    }

    /**
     * getMapValue
     * mapの中にあるkeyから要素をvalueとして取り出す
     *
     * @param map   Map<AccountColumn, String>型
     * @param key   mapから探し出すキー
     *
     * @return  String  mapのキーの値（キーがなければ空文字）
     *
     */
    private String getMapValue(Map map, AccountColumn key) {
        // 指定したカラムmap内にそのまま存在しているか
        if (!map.keySet().contains(key)) {
            return "";
        }

        // A key that is present but holds null returns null, not "".
        return (String)map.get(key);
    }


    /**
     * getInstance
     * AccountDatabaseのインスタンス（単一）を取得
     *
     * AccountDatabaseの単一インスタンスがあるか確認して、なければ新たに生成する。
     * あるならそのまま単一インスタンスを返す
     *
     * @param context Android環境情報
     *
     * @return  AccountDatabase
     *
     */
    public static AccountDatabase getInstance(Context context) {
        // Only the context passed on the first call builds the helper; contexts passed later are
        // ignored.
        if (instance == null) {
            instance = new AccountDatabase(context);
        }

        return instance;
    }

    /**
     * getReadableDb
     * 読み込み用Database接続
     *
     * 読み込み用のDatabaseが存在し開いているか。
     * そうならそのまま取得し
     * そうでないならDatabaseHelperを使い新しく読み込み用のDatabaseを取得する。
     *
     * @return SQLiteDatabase   読み込み用Databaseオブジェクト<br>
     *
     */
    private SQLiteDatabase getReadableDb() {
        if (readableDatabase == null || !readableDatabase.isOpen()) {
            // 閉じられたインスタンスを返さないようにする為にisOpenのチェックを入れる。
            readableDatabase = helper.getReadableDatabase();
        }
        return readableDatabase;
    }

    /**
     * getWritableDb
     * 書き込み用Database接続
     *
     * 書き込み用のDatabaseが存在し開いているか。
     * そうならそのまま取得し
     * そうでないならDatabaseHelperを使い新しく書き込み用のDatabaseを取得する。
     *
     * @return SQLiteDatabase                       書き込み用Databaseオブジェクト<br>
     */
    private SQLiteDatabase getWritableDb() {
        if (writableDatabase == null || !writableDatabase.isOpen()) {
            // 閉じられたインスタンスを返さないようにする為にisOpenのチェックを入れる。
            writableDatabase = helper.getWritableDatabase();
        }
        return writableDatabase;
    }

    /**
     * Validates that an account map meets critical requirements before attempting operations.
     *
     * Returns true if the map is invalid (empty, null, or missing essential fields).
     *
     * @param map Account map to validate
     * @return True if critical fields are missing
     */
    private boolean isAccountMapInvalid(Map map) {
        // A map counts as invalid when it is null, empty, or has an empty AUID, ACCOUNT or SERVICE
        // entry. Insert and update both stop here before touching the database.
        return map == null
                || map.size() == 0
                || TextUtils.isEmpty((CharSequence)map.get(AccountColumn.AUID))
                || TextUtils.isEmpty((CharSequence)map.get(AccountColumn.ACCOUNT))
                || TextUtils.isEmpty((CharSequence)map.get(AccountColumn.SERVICE));
    }

    /**
     * Retrieves the favicon download timestamp for the specified favicon URL.
     *
     * Returns the date when the favicon was last downloaded, or null if not cached.
     *
     * @param faviconUrl The favicon URL to query
     * @return Date string from FaviconCache table, or null if not found
     */
    public String getFaviconDate(String faviconUrl) {
        String ret = null;
        if (TextUtils.isEmpty(faviconUrl)) {
            return ret;
        }

        SQLiteDatabase db = getReadableDb();
        SQLiteCursor c = (SQLiteCursor)db.rawQuery(
                "SELECT * FROM FaviconCache WHERE favicon_url = ?", new String[] { faviconUrl });
        // An empty URL or no cached row returns null.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            return ret;
        }

        c.moveToFirst();
        ret = c.getString(c.getColumnIndexOrThrow(AccountColumn.GET_DATE.getColumnName()));
        c.close();
        return ret;
    }

    /**
     * Retrieves the date of the most recent modification to any account.
     *
     * Queries the TransactionTable for the maximum update_date value.
     *
     * @return Most recent Date, or null if database is empty
     */
    public Date getLastUpdateDate() {
        IdpwLog.logSection();

        final SQLiteDatabase db = getReadableDb();
        final Cursor cursor = db.rawQuery(
                "SELECT max(update_date) FROM TransactionTable", null);
        // max() always returns exactly one row. On an empty table its value is NULL, which is why
        // null is returned.
        cursor.moveToNext();
        String lastMod = cursor.getString(0);
        cursor.close();
        if (lastMod == null) {
            return null;
        }

        IdpwLog.logMarker();
        // This pattern must match the one the writers use: updateAccount, setDeleteFlag and
        // insertAccount.
        return DateUtils.parseDate("yyyy/MM/dd HH:mm:ss", lastMod);
    }

    /**
     * Updates an existing account's metadata or transaction fields.
     *
     * Updates are split across two tables:
     * - AccountMaster: Service, account and registration date
     * - TransactionTable: Password, free text, URL, flags, update date
     *
     * Service and account are only updated when the matching BEFORE_ value is present.
     * Password and free text are encrypted before storage.
     *
     * @param context Android context for encryption
     * @param account Account update data
     * @return `true` if update succeeded, `false` otherwise
     */
    public boolean updateAccount(Context context, Map account) {
        IdpwLog.logSection();

        if (isAccountMapInvalid(account)) {
            return false;
        }

        // ContentValuesをAccountMasterとTransactionTableに分ける
        ContentValues cvAccount = new ContentValues();
        ContentValues cvTransaction = new ContentValues();

        for (Iterator it = account.keySet().iterator(); it.hasNext(); ) {
            AccountColumn key = (AccountColumn)it.next();
            switch(key) {
                case SERVICE:
                    // SERVICE is written only when BEFORE_SERVICE is non-empty; otherwise the
                    // column is left as it is. isAccountMapInvalid still requires SERVICE to be
                    // present either way.
                    if(!TextUtils.isEmpty((CharSequence)account.get(AccountColumn.BEFORE_SERVICE))) {
                        cvAccount.put(AccountColumn.SERVICE.getColumnName(),
                                (String) account.get(key));
                    }
                    break;
                case ACCOUNT:
                    // The same rule applies to ACCOUNT: it is changed only when BEFORE_ACCOUNT is
                    // non-empty.
                    if(!TextUtils.isEmpty((CharSequence)account.get(AccountColumn.BEFORE_ACCOUNT))) {
                        cvAccount.put(AccountColumn.ACCOUNT.getColumnName(),
                                (String)account.get(key));
                    }
                    break;
                case REGIST_DATE:
                    cvAccount.put(AccountColumn.REGIST_DATE.getColumnName(),
                            (String)account.get(key));
                    break;
                case PASSWORD:
                    // An empty password is stored as an empty string rather than a blob.
                    // readBlobColumn returns "" for a zero-length value without trying to decrypt
                    // it.
                    if (TextUtils.isEmpty((CharSequence)account.get(key))) {
                        cvTransaction.put(
                                AccountColumn.PASSWORD.getColumnName(), "");
                    }
                    else {
                        byte[] encrypted = KslCrypto.encryptString(context, (String)account.get(key));
                        if (encrypted != null) {
                            cvTransaction.put(
                                    AccountColumn.PASSWORD.getColumnName(), encrypted);
                        } else {
                            // Encryption fails before the transaction starts, so returning here
                            // leaves both tables untouched.
                            return false;
                        }
                    }
                    break;
                case FREE_TEXT:
                    if (TextUtils.isEmpty((CharSequence)account.get(key))) {
                        cvTransaction.put(
                                AccountColumn.FREE_TEXT.getColumnName(), "");
                    }
                    else {
                        byte[] encrypted = KslCrypto.encryptString(context, (String)account.get(key));
                        if (encrypted != null) {
                            cvTransaction.put(
                                    AccountColumn.FREE_TEXT.getColumnName(), encrypted);
                        } else {
                            return false;
                        }
                    }
                    break;
                case LOGIN_URL:
                    cvTransaction.put(AccountColumn.LOGIN_URL.getColumnName(),
                            (String)account.get(key));
                    break;
                case TMP_FLG:
                    cvTransaction.put(AccountColumn.TMP_FLG.getColumnName(),
                            (String)account.get(key));
                    break;
                case DELETE_FLG:
                    cvTransaction.put(AccountColumn.DELETE_FLG.getColumnName(),
                            (String)account.get(key));
                    break;
                // The value supplied under UPDATE is ignored and the current time is stamped
                // instead. Its format must stay "yyyy/MM/dd HH:mm:ss", because getLastUpdateDate
                // parses it and the purge compares it as text.
                case UPDATE:
                    cvTransaction.put(AccountColumn.UPDATE.getColumnName(),
                            DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", new Date()));
                    break;
                default:;
            }
        }

        // SQL Transaction
        final SQLiteDatabase db = getWritableDb();
        try {
            // start transaction
            db.beginTransaction();

            // Each table is updated only when it has columns to change. SQLiteDatabase.update
            // rejects an empty ContentValues, which would abort the transaction.
            if(cvAccount.size() > 0) {
                // update service and account
                db.update("AccountMaster ", cvAccount, "identifier = ?",
                        new String[] { (String) account.get(AccountColumn.IDENTIFIER)});
            }

            if(cvTransaction.size() > 0) {
                // update data-related columns
                db.update("TransactionTable ", cvTransaction, "identifier = ?",
                        new String[] { (String) account.get(AccountColumn.IDENTIFIER)});
            }

            // successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            IdpwLog.logDebug(e.getLocalizedMessage());
            // The finally block still runs endTransaction. Because setTransactionSuccessful was
            // not reached, both table updates are rolled back together.
            return false;
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return true;
    }

    /**
     * Marks an account as deleted instead of physically removing it.
     *
     * Sets the delete_flg value in TransactionTable. The actual record is
     * purged after the grace period during cleanup operations.
     *
     * @param flg Whether to mark deleted (`true`) or restore (`false`)
     * @param identifier Target account identifier
     * @return `true` if the update succeeded, `false` otherwise
     */
    public boolean setDeleteFlag(boolean flg, String identifier) {
        IdpwLog.logSection();

        if (TextUtils.isEmpty(identifier)) {
            IdpwLog.logMarker();
            return false;
        }

        // String.valueOf gives "true" or "false", and every query here filters on the literal text
        // delete_flg = 'true' or 'false'. Storing the flag in any other form would hide rows from
        // the account cursors and from the purge.
        String flagStr = String.valueOf(flg);
        ContentValues cv = new ContentValues();
        cv.put(AccountColumn.DELETE_FLG.getColumnName(), flagStr);
        cv.put(AccountColumn.UPDATE.getColumnName(),
                DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", new Date()));

        final SQLiteDatabase db = getWritableDb();
        try {
            db.update("TransactionTable ", cv, "identifier = ?", new String[] { identifier });
        } catch (Exception e) {
            IdpwLog.logDebug(e.getLocalizedMessage());
            IdpwLog.logMarker();
            return false;
        }

        IdpwLog.logMarker();
        return true;
    }

    /**
     * importDatabase
     *
     * 読み込み用Databaseと指定ファイルを使ってDatabaseArchiverを実行する
     *
     * @param restoreToFile  復元用ファイル情報
     * @param context       Android環境情報
     *
     * @return  boolean true：成功 false：失敗
     */
    public boolean importDatabase(File restoreToFile, Context context) {

        DatabaseArchiver archiver = new DatabaseArchiver(getReadableDb(), restoreToFile, context);
        // The archiver is given the readable connection.
        return archiver.archive();
    }

    /**
     * Closes all open database connections.
     */
    public void closeDatabases() {
        // Both connections are closed, and the getters reopen them on next use through their
        // isOpen checks.
        if (readableDatabase != null) {
            readableDatabase.close();
        }
        if (writableDatabase != null) {
            writableDatabase.close();
        }
    }

    /**
     * Generates a unique identifier for a new account record.
     *
     * Uses UUID.randomUUID() and validates uniqueness against already generated
     * identifiers and the AccountMaster table.
     * Recursively regenerates if collision is detected.
     *
     * @return Unique identifier string (UUID format)
     */
    String generateIdentifier() {
        IdpwLog.logSection();
        // generateIdentifier calls itself until it finds a UUID that is neither already generated
        // in this instance nor present in AccountMaster. Identifiers handed out but not yet
        // inserted are remembered so they cannot be issued twice.
        String identifier = UUID.randomUUID().toString();

        // UUIDがすでに生成済みのものかチェック(ごく低い確率で重複が発生する可能性があるので）
        if (generatedIdentifiers.contains(identifier)) {
            return generateIdentifier();
        }

        Cursor cur = rawQueryCursor("SELECT identifier FROM AccountMaster WHERE identifier = ?", new String[] { identifier });

        if (cur == null) {
            generatedIdentifiers.add(identifier);
            IdpwLog.logMarker();
            return identifier;
        }

        if (cur.getCount() == 0) {
            cur.close();
            generatedIdentifiers.add(identifier);
            IdpwLog.logMarker();
            return identifier;
        }

        return generateIdentifier();
    }

    /**
     * A row whose identifier was handed out by generateIdentifier in this instance was made on
     * this device since start-up and is kept; any other row may be replaced by the archive's.
     */
    @Override
    public boolean canReplace(String identifier) {
        return !generatedIdentifiers.contains(identifier);
    }

    /**
     * Deletes all account records from the database.
     *
     * @return `true` if deletion succeeded, `false` otherwise
     */
    public boolean deleteAllData() {
        IdpwLog.logSection();

        // start transaction
        boolean bRollback = false;
        final SQLiteDatabase db = getWritableDb();
        // The transaction begins before the try block, and both tables are cleared in it, so a
        // failure leaves both intact.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM TransactionTable");
            db.execSQL("DELETE FROM AccountMaster");

            // successful
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            bRollback = true;
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return !bRollback;
    }

    /**
     * deleteOtherAccounts
     *
     * 指定したauID以外のアカウント情報を削除するメソッド<br>
     *
     *
     * @param auId  auIDを指定
     *
     * @return  boolean true：成功 false：失敗<br>
     *
     */
    public boolean deleteOtherAccounts(String auId) {
        IdpwLog.logSection();

        // auIDが空の場合はそのまま戻す
        if (TextUtils.isEmpty(auId)) {
            return false;
        }

        // start transaction
        boolean bRollback = false;
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // 指定したauIDのエントリ以外があれば削除する
            db.execSQL("DELETE FROM TransactionTable " +
                    "WHERE identifier IN (SELECT identifier FROM AccountMaster " +
                    "WHERE auID != ?)", new String[] { auId });
            db.execSQL("DELETE FROM AccountMaster WHERE auID != ?", new String[] { auId });

            // successful
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            bRollback = true;
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return !bRollback;
    }

    /**
     * deleteFavicon
     *
     * 外部から指定したファビコンURLのキャッシュ情報を削除する
     *
     * @param faviconUrl    ファビコンURL
     *
     * @return  boolean true：成功 false：失敗
     */
    public boolean deleteFavicon(String faviconUrl) {

        boolean ret = true;

        // URLが空の場合はそのまま戻す
        if (TextUtils.isEmpty(faviconUrl)) {
            ret = false;
            return ret;
        }
        final SQLiteDatabase db = getWritableDb();

        try {
            db.execSQL("DELETE FROM FaviconCache WHERE favicon_url = ?", new String[] { faviconUrl });
        }
        catch (SQLException e) {
            ret= false;
        }

        return ret;
    }

    /**
     * Deletes a single account by its unique identifier.
     *
     * Removes both AccountMaster and TransactionTable records.
     * Executes DELETE statements within a transaction.
     *
     * @param identifier Target account identifier
     * @return `true` if deletion succeeded, `false` otherwise
     */
    public boolean deleteByIdentifier(String identifier) {
        IdpwLog.logSection();

        // identifierが空の場合はそのまま戻す
        if (TextUtils.isEmpty(identifier)) {
            return false;
        }

        // start transaction
        boolean bRollback = false;
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // 指定したidentifierのエントリを削除する
            db.execSQL("DELETE FROM TransactionTable " +
                    "WHERE identifier = ?", new String[] { identifier });
            db.execSQL("DELETE FROM AccountMaster WHERE identifier = ?", new String[] { identifier });

            // successful
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            bRollback = true;
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return !bRollback;
    }

    /**
     * deleteTemporaryAccounts
     *
     * 外部から呼び出されて、一時アカウント情報を削除するメソッド<br>
     *
     *
     * @return  boolean true：成功 false：失敗<br>
     *
     */
    public boolean deleteTemporaryAccounts() {
        IdpwLog.logSection();

        // start transaction
        boolean bRollback = false;
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // The master rows go first for the same reason as in the purge: the subquery reads
            // tmp_flg and delete_flg from TransactionTable. Temporary rows already flagged as
            // deleted ('true') are left here for the purge to handle.
            db.execSQL("DELETE FROM AccountMaster WHERE identifier IN (SELECT identifier FROM TransactionTable WHERE tmp_flg = 1 AND delete_flg = 'false')");
            db.execSQL("DELETE FROM TransactionTable WHERE tmp_flg = 1 AND delete_flg = 'false';");

            // successful
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            bRollback = true;
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return !bRollback;
    }

    /**
     * migrateAccountDb
     *
     * リストアしたDBのauIDを現在のauIDに合わせてから、マージを行う
     *
     *
     * @param auId      現在のauIDを渡す
     * @param dstDbPath リストアしたDBファイルのパス
     * @param context   Android環境情報
     *
     * @return  boolean true：成功 false：失敗<br>
     */
    public boolean migrateAccountDb(String auId, String dstDbPath, Context context) {
        // update用AccountMasterのContentValue
        ContentValues cvAccount = new ContentValues();

        // リストアDBがない場合はそのままマージ処理へ
        if (dstDbPath == null) {
            return AccountMerger.mergeFromFile(auId, dstDbPath, getWritableDb(), this, context);
        }
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE. The restored file has to be writable because
        // its auID column is rewritten below before merging.
        SQLiteDatabase targetDb = SQLiteDatabase.openDatabase(dstDbPath, null, 0);
        Cursor cd = targetDb.rawQuery(
                "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier;", new String[] {});

        // リストアDBにエントリがある場合のみauIDを比較する
        if(cd != null && cd.getCount() > 0) {
            cd.moveToFirst();

            // まずaualiasチェック
            if (!TextUtils.equals(readBlobColumn(cd, AccountColumn.AUID, context), auId)) {
                AppSettings.markDatabaseUpdated(context);

                IdpwLog.logDebug("端末とリストアDBでauAliasが異なる リストアDB: " + readBlobColumn(cd, AccountColumn.AUID, context) + " 端末:" + auId);
            }
        }
        if (cd != null) {
            cd.close();
        }

        // auIDカラムを現在のauIDに変更
        try {
            byte[] encryptedAuId = KslCrypto.encryptString(context, auId);
            String encryptedAuIdStr = null;
            if (encryptedAuId != null) {
                encryptedAuIdStr = new String(encryptedAuId);
            }

            // auID is stored encrypted, so the new value written into the restored file is the
            // encrypted form of the current auID.
            cvAccount.put(AccountColumn.AUID.name(),
                    encryptedAuId);
            targetDb.update("AccountMaster ", cvAccount, "AccountMaster.auID != ?",
                    new String[] {encryptedAuIdStr});
            // The restored file is closed before the merge opens it again by path.
            targetDb.close();
        } catch (Exception e) {
            IdpwLog.logError(e.getLocalizedMessage());
            targetDb.close();
        }

        // リストアDBからマージ作業
        return AccountMerger.mergeFromFile(auId, dstDbPath, getWritableDb(), this, context);
    }

    /**
     * importServiceMaster
     *
     * サービスマスタを最新状態にするために読み込み処理を行うメソッド<br>
     * アプリケーション側もしくはモジュール側のservice_master.jsonからJSONObject生成を行い<br>
     * ServiceMasterImporterで各ServiceMaster更新をしていく。<br>
     *
     * @param context   Android環境情報
     * @param filePath  アプリケーション側のjson
     */
    public void importServiceMaster(Context context, String filePath) {

        JSONObject serviceJson      = loadServiceJson(context, filePath);

        if (serviceJson == null) {
            IdpwLog.logDebug("JSONObject which generated from service_master.json is null, not run import");
            return;
        }

        JSONArray serviceArray      = serviceJson.optJSONArray("services");

        // A missing or empty "services" array stops the import, and no version is saved.
        if (serviceArray == null || serviceArray.length() == 0) {
            IdpwLog.logDebug("due to services in JSONObject is null, not run import");
            return;
        }

        SQLiteDatabase db = getWritableDb();
        ServiceMasterImporter importer = new ServiceMasterImporter(db);
        importer.importServices(serviceArray);
        // The connection stays open: the account list runs this import on a worker thread while its
        // UI thread queries the same shared connection, and a close here failed those queries.

        String version  = serviceJson.optString("version");

        // The version is recorded only after an import has run. A missing or empty "version" keeps
        // the previously saved value.
        if(!TextUtils.isEmpty(version)) {
            IdpwLog.logDebug("version of JSONObject was saved");
            KeyChainPrefs.setSettingString(context, "service_master_json_version", version);
        }
    }

    /**
     * cleanupAccounts
     *
     * 一時アカウントと期限切れの削除済みアカウントを削除し、<br>
     * 指定したauID以外の登録がある場合は全アカウントを削除する<br>
     *
     * @param currentAuId   最新のauID
     *
     * @return 無し
     *
     */
    public void cleanupAccounts(String currentAuId) {
        IdpwLog.logSection();

        // 一時アカウントは全てDELETEする
        deleteTemporaryAccounts();
        // 削除フラグが立ち90日経過した情報を削除する
        purgeDeletedRecords();

        if (TextUtils.isEmpty(currentAuId)) {
            return;
        }

        // 登録数とaualiasに紐づく登録数の差をみる
        if (DatabaseUtils.queryNumEntries(getReadableDb(), "AccountMaster ") != DatabaseUtils.queryNumEntries(getReadableDb(), "AccountMaster ", "auID = ?", new String[] {currentAuId})) {

            // もし差があるなら全アカウント削除
            deleteAllData();
        }

        IdpwLog.logMarker();
    }

    /**
     * purgeDeletedRecords
     * Permanently deletes records marked as deleted after the grace period.
     *
     * Removes records flagged with `delete_flg = 'true'` that have not been
     * modified in the past 90 days. This performs hard deletion from both
     * AccountMaster and TransactionTable.
     *
     * @return `true` if the operation succeeded, `false` on error
     */
    public boolean purgeDeletedRecords() {
        IdpwLog.logSection();

        // start transaction
        boolean success= false;
        final SQLiteDatabase db = getWritableDb();
        db.beginTransaction();
        try {
            // AccountMaster rows must be deleted first, because their subquery finds the expired
            // identifiers in TransactionTable. If TransactionTable were cleared first, the
            // subquery would match nothing and the master rows would stay behind. Both statements
            // run in one transaction, so they are kept or dropped together.
            db.execSQL("DELETE FROM AccountMaster " +
                    "WHERE identifier IN (SELECT identifier FROM TransactionTable " +
                    "WHERE delete_flg = 'true' AND update_date <= STRFTIME('%Y/%m/%d', DATETIME(CURRENT_TIMESTAMP, '-90 days'))" +
                    ")");
            db.execSQL("DELETE FROM TransactionTable " +
                    "WHERE delete_flg = 'true' AND update_date <= STRFTIME('%Y/%m/%d', DATETIME(CURRENT_TIMESTAMP, '-90 days'))");

            // successful
            db.setTransactionSuccessful();
            success = true;
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return success;
    }

    /**
     * Inserts a new account row into both AccountMaster and TransactionTable.
     *
     * Generates a unique identifier and populates both tables:
     * - AccountMaster: Service and account name (for querying)
     * - TransactionTable: Password, free text (encrypted), URL, flags
     *
     * Validates critical fields before insertion to prevent null/empty entries.
     *
     * @param context Android context for encryption
     * @param account Account data to insert
     * @return `true` if insertion succeeded, `false` otherwise
     */
    public boolean insertAccount(Context context, Map account) {
        IdpwLog.logSection();

        if (isAccountMapInvalid(account)) {
            return false;
        }

        // DBのopen
        final SQLiteDatabase db = getWritableDb();

        // トランザクションの開始
        db.beginTransaction();
        try {
            // INSERT（アカウント）
            String identifier = generateIdentifier();
            // The positional VALUES list depends on the AccountMaster column order: auID, service,
            // account, regist_date, manual_input_flg, identifier. This is the same order
            // saveAccount names explicitly.
            String accountSql = "INSERT INTO AccountMaster VALUES(?, ?, ?, ?, ?, ?)";
            // A false return from inside the try skips setTransactionSuccessful. endTransaction in
            // the finally block then rolls back, and no half-inserted account remains.
            try (SQLiteStatement stmt = db.compileStatement(accountSql)) {
                stmt.bindString(1, getMapValue(account, AccountColumn.AUID));
                stmt.bindString(2, getMapValue(account, AccountColumn.SERVICE));
                stmt.bindString(3, getMapValue(account, AccountColumn.ACCOUNT));
                stmt.bindString(4, getMapValue(account, AccountColumn.REGIST_DATE));
                stmt.bindString(5, getMapValue(account, AccountColumn.MANUAL_INPUT));
                stmt.bindString(6, identifier);
                if (stmt.executeInsert() == -1) {
                    return false;
                }
            }

            // INSERT（トランザクション）
            String transactionSql = "INSERT INTO TransactionTable(identifier, password, free_text, login_url, tmp_flg, update_date) VALUES(?, ?, ?, ?, ?, ?)";
            try (SQLiteStatement stmt = db.compileStatement(transactionSql)) {
                stmt.bindString(1, identifier);

                String password = getMapValue(account, AccountColumn.PASSWORD);

                if (!TextUtils.isEmpty(password)) {
                    // 暗号化に失敗した場合は挿入を中止する
                    byte[] encrypted = KslCrypto.encryptString(context, password);
                    if (encrypted != null) {
                        stmt.bindBlob(2, encrypted);
                    } else {
                        return false;
                    }
                } else {
                    stmt.bindString(2, "");
                }

                String text = getMapValue(account, AccountColumn.FREE_TEXT);

                if (!TextUtils.isEmpty(text)) {
                    byte[] encrypted = KslCrypto.encryptString(context, text);
                    if (encrypted != null) {
                        stmt.bindBlob(3, encrypted);
                    } else {
                        return false;
                    }
                } else {
                    stmt.bindString(3, "");
                }

                stmt.bindString(4, getMapValue(account, AccountColumn.LOGIN_URL));
                stmt.bindString(5, getMapValue(account, AccountColumn.TMP_FLG));
                stmt.bindString(6, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", new Date()));

                if (stmt.executeInsert() == -1) {
                    return false;
                }
            }

            // INSERT処理成功
            db.setTransactionSuccessful();

        } catch (Exception e) {
            return false;
        } finally {
            // トランザクションの終了
            db.endTransaction();
            IdpwLog.logMarker();
        }

        return true;
    }

    /**
     * Inserts favicon cache metadata.
     *
     * Stores the favicon URL and its download date.
     *
     * @param faviconUrl Favicon URL to cache
     * @param date Download date of the favicon
     * @return `true` on successful insertion, `false` on error or empty URL
     */
    public boolean saveFavicon(String faviconUrl, String date) {
        boolean isSuccess = true;

        if (TextUtils.isEmpty(faviconUrl)) {
            return false;
        }

        // DBのopen
        final SQLiteDatabase db = getWritableDb();
        try {
            // INSERT
            String sql = "INSERT INTO FaviconCache VALUES(?, ?)";
            try (SQLiteStatement stmt = db.compileStatement(sql)) {
                stmt.bindString(1, faviconUrl);
                stmt.bindString(2, date);
                // executeInsert returns -1 when SQLite reports that the row was not inserted.
                if (stmt.executeInsert() == -1) {
                    isSuccess = false;
                }
            }
        } catch (SQLException e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Inserts or replaces a complete account record (AccountMaster + TransactionTable).
     *
     * This method retrieves values from a Map of AccountColumn keys and encrypts sensitive
     * fields (password, free text) before storage.
     *
     * The method uses `REPLACE INTO` to update existing records with matching
     * identifiers, or insert new ones if identifiers do not exist.
     *
     * @param context Android environment for encryption operations
     * @param account Map containing all account fields via AccountColumn enum keys
     * @param identifier Unique account identifier (UUID)
     * @return `true` on successful insert/replace; `false` on error
     */
    public boolean saveAccount(Context context, Map account, String identifier) {
        boolean retInsert = false;
        // Unlike insertAccount, the caller supplies the identifier, and the map is not validated.
        // REPLACE overwrites any row with the same key.
        Object[] bindAccount = new Object[]{ getMapValue(account, AccountColumn.AUID),
                getMapValue(account, AccountColumn.SERVICE),
                getMapValue(account, AccountColumn.ACCOUNT),
                getMapValue(account, AccountColumn.REGIST_DATE),
                getMapValue(account, AccountColumn.MANUAL_INPUT),
                identifier };
        Object[] bindTrans = new Object[]{ identifier,
                KslCrypto.encryptString(context, getMapValue(account, AccountColumn.PASSWORD)),
                KslCrypto.encryptString(context, getMapValue(account, AccountColumn.FREE_TEXT)),
                getMapValue(account, AccountColumn.LOGIN_URL),
                getMapValue(account, AccountColumn.TMP_FLG),
                getMapValue(account, AccountColumn.DELETE_FLG),
                getMapValue(account, AccountColumn.UPDATE) };

        try {
            // Each getWritableDb call returns the same open connection, so the transaction and the
            // statements share one connection.
            getWritableDb().beginTransaction();
            getWritableDb().execSQL("REPLACE INTO AccountMaster(auID, service, account, regist_date, manual_input_flg, identifier) VALUES(?,?,?,?,?,?);", bindAccount);
            getWritableDb().execSQL("REPLACE INTO TransactionTable(identifier, password, free_text, login_url, tmp_flg, delete_flg, update_date) VALUES(?,?,?,?,?,?,?);", bindTrans);
            getWritableDb().setTransactionSuccessful();
            retInsert = true;
        } catch (Exception e) {
            IdpwLog.logError(e.getLocalizedMessage());
        }
        // endTransaction runs after the catch. If an exception skipped setTransactionSuccessful,
        // both REPLACE statements are rolled back.
        getWritableDb().endTransaction();

        return retInsert;
    }

    /**
     * rawQueryCursor
     *
     * 外部から受け取ったSQLと該当する値を受け取って、Cursorを生成する<br>
     *
     * @param sql       SQL
     * @param params    SQLで必要な値
     *
     *
     * @return Cursor，SQLが空もしくは値がnullならnull
     *
     */
    public AccountCursor rawQueryCursor(String sql, String[] params) {
        IdpwLog.logSection();

        // Returns null only for empty SQL or a null params array. An empty array is accepted for
        // queries without placeholders.
        if (TextUtils.isEmpty(sql) || params == null) return null;

        final SQLiteDatabase db = getReadableDb();
        AccountCursor c = (AccountCursor) db.rawQuery(sql, params);
        IdpwLog.logMarker();

        return c;
    }

    /**
     * getAccountCursor
     *
     * 外部から呼び出されて
     * SELECT *, AccountMaster.rowid as _id
     *    FROM AccountMaster
     *    INNER JOIN TransactionTable
     *    ON AccountMaster.identifier = TransactionTable.identifier
     *    LEFT OUTER JOIN ServiceMaster
     *    ON AccountMaster.service = ServiceMaster.service_id
     *    WHERE AccountMaster.auID = ?
     *       AND TransactionTable.delete_flg = 'false'
     *    ORDER BY ServiceMaster.'primary' IS NULL ASC, ServiceMaster.'primary' ASC, LOWER(AccountMaster.service)
     *
     * を実行してカーソルを取得する。<br>
     *
     * @param account   auAlias<br>
     *
     * @return c        Cursor，失敗ならnull
     */
    public AccountCursor getAccountCursor(String account) {
        IdpwLog.logSection();

        if (TextUtils.isEmpty(account)) return null;

        final SQLiteDatabase db = getReadableDb();

        // 主要・他アカウントの表示の為のQueryを作成
        String sql = "SELECT *, AccountMaster.rowid as _id";
        sql += " FROM AccountMaster";
        sql += " INNER JOIN TransactionTable";
        sql += " ON AccountMaster.identifier = TransactionTable.identifier";
        sql += " LEFT OUTER JOIN ServiceMaster";
        sql += " ON AccountMaster.service = ServiceMaster.service_id";
        sql += " WHERE AccountMaster.auID = ?";
        sql += " AND TransactionTable.delete_flg = 'false'";
        // Services with no ServiceMaster match have a NULL primary, so IS NULL yields 1 and sorts
        // them last. Matched services follow primary order, and ties fall back to service name
        // ignoring case.
        sql += " ORDER BY ServiceMaster.'primary' IS NULL ASC, ServiceMaster.'primary' ASC, LOWER(AccountMaster.service)";
        AccountCursor c = (AccountCursor) db.rawQuery(sql, new String[] { account });
        IdpwLog.logMarker();

        return c;
    }

    /**
     * getAccountCount
     *
     * 指定したアカウント情報に存在するレコード数を取得する
     *
     * @param account   auAlias<br>
     *
     * @return account  削除されていないアカウントの数
     */
    public String getAccountCount(String account) {
        IdpwLog.logSection();

        // COUNT(*) returns a single row, so the ORDER BY does not change the result.
        String sql = "SELECT COUNT(*) as count FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier WHERE AccountMaster.auID = ? AND TransactionTable.delete_flg = 'false' ORDER BY LOWER(AccountMaster.service)";
        AccountCursor c = rawQueryCursor(sql, new String[] { account });
        c.moveToFirst();
        String count = String.valueOf(c.getRecordCount());
        c.close();

        IdpwLog.logMarker();

        // The count is returned as a string.
        return count;
    }

    /**
     * getDeletedAccountCursor
     *
     * 指定したauID・サービス・アカウントの削除済みのものを取得する。<br>
     * SELECT * FROM AccountMaster<br>
     * INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier<br>
     * LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id<br>
     * WHERE AccountMaster.auID = ? AND AccountMaster.service = ? AND AccountMaster.account = ?<br>
     * AND TransactionTable.delete_flg = 'true'<br>
     * ORDER BY LOWER(AccountMaster.service)
     *
     * を実行してカーソル取得する。<br>
     *
     * @param account   auAlias<br>
     * @param service   service_id<br>
     * @param user      account<br>
     *
     * @return c        Cursor，失敗ならnull
     */
    public AccountCursor getDeletedAccountCursor(String account, String service, String user) {
        IdpwLog.logSection();

        if (TextUtils.isEmpty(account)) return null;

        final SQLiteDatabase db = getReadableDb();

        // 削除済みアカウント取得の為のQueryを作成
        String sql = "SELECT * FROM AccountMaster";
        sql += " INNER JOIN TransactionTable";
        sql += " ON AccountMaster.identifier = TransactionTable.identifier";
        sql += " LEFT OUTER JOIN ServiceMaster";
        sql += " ON AccountMaster.service = ServiceMaster.service_id";
        sql += " WHERE AccountMaster.auID = ?";
        sql += " AND AccountMaster.service = ?";
        sql += " AND AccountMaster.account = ?";
        sql += " AND TransactionTable.delete_flg = 'true'";
        sql += " ORDER BY LOWER(AccountMaster.service)";
        AccountCursor c = (AccountCursor) db.rawQuery(sql, new String[] { account, service, user });
        IdpwLog.logMarker();

        return c;
    }
}
