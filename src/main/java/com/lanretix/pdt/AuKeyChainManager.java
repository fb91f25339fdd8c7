/*
 * Coordinates one user's stored accounts behind a single shared manager: initialization binds an
 * id, imports the service master and unlocks the other commands, which then migrate single
 * accounts, export the database as a compressed archive, restore from one, or launch the
 * management screens. Most public commands first pass checkFailure, which allows one command at a
 * time through commandInProgress and requires a prior successful init2 or initWithServiceFile.
 * migrateData checks its input on the caller's thread, writes on a new worker thread and posts its
 * result back to the main looper. The archive and restore commands run entirely on the caller's
 * thread and call their listeners directly. A command's outcome clears operationInProgress through
 * the notify helpers, and the various result paths clear commandInProgress.
 */
package com.lanretix.pdt;

import com.lanretix.android.welsavio.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanretix.www.idpwmanagement.view.IDPWAccountListActivity;
import com.lanretix.www.idpwmanagement.view.IDPWFeatureDescriptionActivity;

import account.storage.AccountColumn;
import account.storage.AccountCursor;
import account.storage.AccountDatabase;
import app.autofill.AccountRegistrar;
import app.autofill.AppSettings;
import app.autofill.DateUtils;
import app.autofill.DialogUtils;
import app.autofill.IdpwFileUtil;
import app.autofill.IdpwLog;
import app.autofill.KeyChainPrefs;
import app.autofill.MigrationValidator;
import app.autofill.UiConstants;
import app.idpw.view.AnalyticsActivity;
import app.ui.FontManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuKeyChainManager {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AuKeyChainManager          instance;
    /**
     * Id bound by the last init; it stays null until then and is compared on the next init to
     * decide whether other users' data and the settings must be cleared.
     */
    private        String                     auId        = null;
    private        FirebaseAnalytics              analytics   = null;
    /**
     * Gate that admits one command at a time; it is set by checkFailure or migrateData and cleared
     * by result delivery, cancel, setBackupComplete and resetCommandFlag.
     */
    private        boolean                    commandInProgress = false;
    /**
     * Set when a migrate, archive or restore starts and cleared by notifyFailure,
     * notifyFailureWithReason and notifyResult; it is exposed through isOperationInProgress.
     */
    private        boolean operationInProgress = false;
    /**
     * Server clock supplied through setServerTime; while it is null, every clock-window check
     * passes.
     */
    private        Date serverTime;
    /**
     * Cleared at the start of each init and set only after the id has been stored, so the other
     * commands are rejected until an init has passed its id checks.
     */
    private boolean initialized = false;

    private AuKeyChainManager() {
        IdpwLog.initLogger();
    }

    public static AuKeyChainManager getInstance() {
        if(instance == null){
            instance = new AuKeyChainManager();
        }
        return instance;
    }

    /**
     * Returns an empty object for an empty id; otherwise "count" holds the number of live accounts
     * and, unless the analytics preference is off, "svc" holds one packed code per service number,
     * encoded as Base64.
     */
    private JSONObject buildServiceFlagsJson(Context context, String auId) {

        JSONObject result = new JSONObject();
        if(TextUtils.isEmpty(auId)){
            return result;
        }

        try {

            // Account count
            ArrayList<PdtArgs> pdtArgs = loadAccounts(context, auId);
            result.put("count", pdtArgs.size());

            // An absent analytics key reads as true, so the "svc" part is built unless the setting
            // was explicitly turned off.
            SharedPreferences preferences = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
            boolean isGoogleAnalyticsEnabled = false;
            if (preferences != null) {
                isGoogleAnalyticsEnabled = preferences.getBoolean("google_analytics_setting_enabled", true);
            }

            if (!isGoogleAnalyticsEnabled) {
                return result;
            } else {

                /** Get Numbers Of Service **/
                int service_numbers;
                // The highest service id is parsed from its characters after the first four to get
                // the upper bound of the loop below.
                AccountCursor cursorFindKey = AccountDatabase.getInstance(context).rawQueryCursor("SELECT max(ServiceMaster.service_id) FROM ServiceMaster", new String[]{});
                cursorFindKey.moveToFirst();
                service_numbers = Integer.parseInt(cursorFindKey.getString(0).substring(4));
                cursorFindKey.close();

                /** Get Service Data **/
                AccountCursor cursorFlag = AccountDatabase.getInstance(context).rawQueryCursor("SELECT ServiceMaster.service_id, " +
                                "COUNT(AccountMaster.account or TransactionTable.delete_flg != 'true'), " +
                                "COUNT(TransactionTable.password = '' or null) FROM ServiceMaster " +
                                "LEFT OUTER JOIN AccountMaster ON ServiceMaster.service_id = AccountMaster.service " +
                                "LEFT OUTER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier " +
                                "AND TransactionTable.delete_flg = 'false' " +
                                "GROUP BY ServiceMaster.service_id"
                        , new String[]{});
                StringBuilder flgServiceSb = new StringBuilder();
                cursorFlag.moveToFirst();
                // Service numbers 1..max are walked in order; the cursor advances only when its
                // current row's number equals i, so rows must arrive in ascending numeric order,
                // and any number without a row is filled with codeNone.
                for (int i = 1; i <= service_numbers; i++) {
                    // Exist Service
                    if (i == Integer.parseInt(cursorFlag.getServiceId().substring(4))) {
                        // アカウント数と、パスワードが空のアカウント数からサービスごとのコードを決める
                        if (cursorFlag.getInt(1) == 0) {
                            // Column 1 is the per-service account count and column 2 the count of
                            // empty passwords: 0 accounts gives codeNone; all empty (for example 2
                            // and 2) gives codeFirst; exactly 1 account with none empty gives
                            // codeSecond; anything else (for example 3 accounts with 1 empty)
                            // gives codeBoth.
                            flgServiceSb.append(UiConstants.codeNone);
                        } else if (cursorFlag.getInt(1) >= 1 && cursorFlag.getInt(2) == cursorFlag.getInt(1)) {
                            flgServiceSb.append(UiConstants.codeFirst);
                        } else if (cursorFlag.getInt(1) == 1 && cursorFlag.getInt(2) == 0) {
                            flgServiceSb.append(UiConstants.codeSecond);
                        } else {
                            flgServiceSb.append(UiConstants.codeBoth);
                        }

                        cursorFlag.moveToNext();

                    }
                    // Not Exist Service
                    else {
                        flgServiceSb.append(UiConstants.codeNone);
                    }
                }
                cursorFlag.close();
                IdpwLog.logDebug("ServiceFlg(base) StringType : " + flgServiceSb.toString() + ", String Count : " + flgServiceSb.length());

                /** 8桁単位で2進数に変換し、配列にセット **/
                // 校了計算 「サービス数」/ 8 + l、「サービス数」 / 8 であまりが出た場合これも使う
                int chekNum = flgServiceSb.length() % 8;
                // The byte count is the code length divided by 8 and rounded up, for example 19
                // characters gives 19 / 8 = 2 plus 1 for the remainder of 3, so 3 bytes.
                byte[] sum = new byte[0];
                if (chekNum != 0) {
                    sum = new byte[flgServiceSb.length() / 8 + 1];
                } else {
                    sum = new byte[flgServiceSb.length() / 8];
                }

                int cnt = 0;
                for (int i = 0; i < flgServiceSb.length(); i += 8) {
                    // いずれかの周回（主に最終周回）で最大数が8を超える→該当の値のみを参照とする
                    StringBuilder sb = new StringBuilder(String.format("%-8s",
                            flgServiceSb.substring(i, Math.min(i + 8, flgServiceSb.length())))
                            .replace(" ", "0"));

                    // Each chunk is parsed as base 2, so the appended codes must consist of 0 and
                    // 1 characters; a short final chunk is right-padded, so "101" becomes
                    // "10100000" = 160, and byteValue turns that into -96 while keeping the same
                    // bit pattern.
                    sum[cnt] = Integer.valueOf(Integer.parseInt(sb.toString(), 2)).byteValue();
                    cnt += 1;
                }

                // 2進数deシリアライズでbyteにより変換がなされた→base64に変換
                String base64Result99 = Base64.encodeToString(sum, Base64.NO_WRAP);
                // NO_WRAP keeps the Base64 text on one line, so the JSON value has no embedded
                // line breaks.
                IdpwLog.logDebug("ServiceFlg Base64 Change : " + base64Result99);
                result.put("svc", base64Result99);

                // Delete "svc", over limit if need.（can accept max length 512）
                if (result.toString().length() > 512) {
                    // The limit applies to the whole serialized object including "count"; when it
                    // is exceeded only "svc" is dropped and the count is still returned.
                    result.remove("svc");
                }
            }
        } catch (JSONException e) {
            // On a JSON error, whatever keys were already put are returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns one PdtArgs per account of the id that is joined to a transaction row not flagged
     * deleted, carrying its display service name; an empty id yields an empty list without
     * touching the database.
     */
    private ArrayList<PdtArgs> loadAccounts(Context context, String auId) {
        if(TextUtils.isEmpty(auId)) {
            return new ArrayList<>();
        }

        AccountCursor accountCursor = AccountDatabase.getInstance(context).rawQueryCursor("SELECT * FROM AccountMaster " +
                "INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier " +
                "LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id " +
                "WHERE auID = ? AND TransactionTable.delete_flg = 'false';", new String[]{ auId });

        ArrayList<PdtArgs> accounts = new ArrayList<>();

        while(accountCursor.moveToNext()) {
            accounts.add(new PdtArgs(accountCursor.getDisplayService()));
        }
        accountCursor.close();

        return accounts;
    }

    /**
     * 必ず最初に呼び出すこと
     */
    public PdtResponse init2(Context context, String auId, FirebaseAnalytics analytics) {
        // Same as initWithServiceFile with no path, so the previously saved service master path is
        // reused.
        return initWithServiceFile(context, auId, analytics, null);
    }

    /**
     * Runs its steps in a fixed order: it resets initialized, rejects the call while a command
     * runs, wipes everything for an empty id, cleans the id's accounts, imports the service
     * master, rebinds the id and finally reports from the clock check and the update flag. Because
     * initialized becomes true before the clock check, an ERR_NOT_AVAILABLE result still leaves
     * the manager initialized; later commands then repeat the clock check in checkFailure.
     */
    public PdtResponse initWithServiceFile(Context context, String auId, FirebaseAnalytics analytics, String serviceMasterFile) {

        IdpwLog.logDebug("init", " -> ", "start");

        // Cleared first so that any early error return leaves later commands rejected with
        // ERR_NOT_INITIALIZE.
        initialized = false;

        // SDKの実行環境のチェック
        if(isOsVersionUnsupported()) {
            IdpwLog.logDebug("init", " -> ", "NON_SUPPORTED_OS_VERSION");
            return new PdtResponse(PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.NON_SUPPORTED_OS_VERSION);
        }

        // コマンドのエラーチェック （処理中か否か）
        if(commandInProgress) {
            IdpwLog.logDebug("init", " -> ", "ERR_COMMAND_IN_PROGRESS");
            return new PdtResponse(PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_COMMAND_IN_PROGRESS);
        }

        // An empty id is treated as having no user: all stored accounts and every setting in the
        // preferences file are removed before the error is returned.
        if(TextUtils.isEmpty(auId)){
            AccountDatabase.getInstance(context).deleteAllData();
            clearSettings(context);
            IdpwLog.logDebug("init", " -> ", "ERR_AU_ALIAS_NULL");
            return new PdtResponse(PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_AU_ALIAS_NULL);
        }

        AccountDatabase.getInstance(context).cleanupAccounts(auId);

        // A supplied path is saved for later inits; a null or empty one falls back to the last
        // saved path, or to "" if none was ever stored.
        if(!TextUtils.isEmpty(serviceMasterFile)) {
            KeyChainPrefs.setSettingString(context,"service_master_json_file_path", serviceMasterFile);
        }
        else {
            serviceMasterFile = KeyChainPrefs.getSettingString(context,"service_master_json_file_path", "");
        }
        AccountDatabase.getInstance(context).importServiceMaster(context, serviceMasterFile);

        // インスタンス変数を保存
        if (TextUtils.isEmpty(this.auId)) {
            // When no id is held in memory, such as on the first init in a process, accounts of
            // other ids are deleted but settings are kept; a different id also clears the
            // settings, and the same id changes nothing.
            this.auId = auId;
            AccountDatabase.getInstance(context).deleteOtherAccounts(auId);
        } else if (!this.auId.equals(auId)) {
            this.auId = auId;
            AccountDatabase.getInstance(context).deleteOtherAccounts(auId);
            clearSettings(context);
        }

        // The id is stored in preferences only in its encrypted hex form.
        KeyChainPrefs.setSettingString(context, "au_id_prefs", AccountRegistrar.encryptToHex(context, this.auId));
        this.analytics = analytics;
        initialized = true;

        // 時計の時刻チェック
        if(!isServerTimeValid()) {
            // initialized is already true at this point, so this error does not block later
            // commands by itself.
            return new PdtResponse(PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_AVAILABLE);
        }

        // A pending database update turns success into SEMI_SUCCESS; setBackupComplete is the
        // method here that resets this flag.
        boolean updated = KeyChainPrefs.getSettingBoolean(context, "updated_database", false);
        if(updated) {
            IdpwLog.logDebug("getAuKeychainInfo", " -> ", "SUCCESS_DATA_UPDATE");
            return new PdtResponse(PdtResponse.ResultStatus.SEMI_SUCCESS, PdtResponse.ResultCode.SUCCESS_DATA_UPDATE);
        }
        else {
            IdpwLog.logDebug("getAuKeychainInfo", " -> ", "SUCCESS");
            return new PdtResponse(PdtResponse.ResultStatus.SUCCESS, PdtResponse.ResultCode.SUCCESS);
        }
    }

    /**
     * Removes every key in the named preferences file, including the analytics setting and the
     * database-updated flag.
     */
    private void clearSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns immediately; every outcome, including early errors, reaches the listener through
     * postMigrateResult on the main looper. The checks run in this order: initialized, OS, id,
     * command gate, argument validation. Only after all of them pass is the write handed to a new
     * thread.
     */
    public void migrateData(final Context context,
                            final String serviceName,
                            final String manualInputService,
                            final String account,
                            final String password,
                            final String loginUrl,
                            final String freeText,
                            final Date registDate,
                            final PdtResponseListener listener) {

        IdpwLog.logDebug("migrateData", " -> ", "start");

        // 初期化のエラーチェック
        if (!initialized) {
            // An uninitialized manager is rejected before the command gate is touched, so
            // commandInProgress is left unchanged.
            IdpwLog.logDebug("*:migrateData", " -> ", "ERR_NOT_INITIALIZE(init() callError)");
            postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_INITIALIZE, PdtResponse.ErrorItem.NONE);
            return;
        }

        // SDKの実行環境のチェック
        if (isOsVersionUnsupported()) {
            IdpwLog.logDebug("*:migrateData", " -> ", "NON_SUPPORTED_OS_VERSION");
            postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.NON_SUPPORTED_OS_VERSION, PdtResponse.ErrorItem.NONE);
            return;
        }

        // auIDのエラーチェック
        if (TextUtils.isEmpty(this.auId)) {
            // Mirrors the empty-id handling in init: all data and settings are cleared before the
            // error is posted.
            AccountDatabase.getInstance(context).deleteAllData();
            clearSettings(context);
            IdpwLog.logDebug("migrateData", " -> ", "ERR_AU_ALIAS_NULL");
            postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_AU_ALIAS_NULL, PdtResponse.ErrorItem.NONE);
            return;
        }

        // コマンドのエラーチェック （処理中か否か）
        if (commandInProgress) {
            IdpwLog.logDebug("*:migrateData", " -> ", "ERR_COMMAND_IN_PROGRESS");
            postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_COMMAND_IN_PROGRESS, PdtResponse.ErrorItem.NONE);
            return;
        }
        else {
            // From here on every path releases the gate, either directly or when the posted result
            // runs on the main thread.
            commandInProgress = true;
        }

        // Set before validation, so it stays true until one of the notify helpers runs.
        operationInProgress = true;

        // 引数エラーチェック
        PdtResponse validationResult = MigrationValidator.checkMigrateDataArgument(context, serviceName, manualInputService, account, password, loginUrl, freeText, registDate, listener);
        // A non-null result means the arguments were rejected; its input, result and error item
        // are passed on as the status, code and error item of the posted failure.
        if(validationResult != null) {
            commandInProgress = false;
            postMigrateResult(context, listener, validationResult.getInput(), validationResult.getResult(), validationResult.getErrorItem());
            return;
        }

        // The resolved value is computed on the caller's thread before the worker starts.
        final String serviceNameValue = MigrationValidator.resolveServiceName(context, serviceName, manualInputService, loginUrl);

        // A new thread is started for each call; the listener is still called back on the main
        // looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveMigrateData(context, serviceName, manualInputService, account, password, serviceNameValue, freeText, registDate, listener);
            }
        });
        thread.start();
    }

    /**
     * Looks up an existing row by id, service and account regardless of its delete flag and picks
     * one of four cases. Case 0 (no row) inserts. Case 1 (row flagged deleted) saves over it,
     * which restores it. Case 2 (live row whose stored update time is earlier than registDate)
     * updates it. Case 3 (any other live row) writes nothing and is reported as rejected on
     * REGIST_DATE.
     */
    private void saveMigrateData(Context context,
                                 final String serviceName,
                                 final String manualInputService,
                                 final String account,
                                 final String password,
                                 final String loginUrl,
                                 final String freeText,
                                 final Date registDate,
                                 final PdtResponseListener listener) {

        // Column map passed to the database call chosen below; an IDENTIFIER entry is added when a
        // matching row exists.
        HashMap<AccountColumn, String> accountMap = new HashMap<>();
        boolean retVal = false;
        // Initial value for the case code; the branches below replace it with 0 to 3.
        int check = -1;

        // Every row is keyed by the id bound at init, not by a caller argument.
        accountMap.put(AccountColumn.AUID, auId);

        accountMap.put(AccountColumn.ACCOUNT, account);
        // A service name takes precedence over manual input, and MANUAL_INPUT records which one
        // was used; with neither, the method returns without posting a result and clears only the
        // command gate.
        if(!TextUtils.isEmpty(serviceName)) {
            accountMap.put(AccountColumn.SERVICE, serviceName);
            accountMap.put(AccountColumn.MANUAL_INPUT, "false");
        }
        else if(!TextUtils.isEmpty(manualInputService)) {
            accountMap.put(AccountColumn.SERVICE, manualInputService);
            accountMap.put(AccountColumn.MANUAL_INPUT, "true");
        }
        else {
            IdpwLog.logDebug("saveMigrateData", " -> ", "FAIL_SAFE");
            commandInProgress = false;
            return;
        }

        // Optional fields are stored as empty strings rather than null.
        accountMap.put(AccountColumn.LOGIN_URL, !TextUtils.isEmpty(loginUrl) ? loginUrl : "");
        accountMap.put(AccountColumn.PASSWORD, !TextUtils.isEmpty(password) ? password : "");
        accountMap.put(AccountColumn.FREE_TEXT, !TextUtils.isEmpty(freeText) ? freeText : "");

        // Without registDate both timestamps become the current time; with it, both take the given
        // date in the same "yyyy/MM/dd HH:mm:ss" form used for the comparison below.
        if (registDate != null) {
            accountMap.put(AccountColumn.REGIST_DATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", registDate));
            accountMap.put(AccountColumn.UPDATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", registDate));
        } else {
            Date now = new Date();
            accountMap.put(AccountColumn.REGIST_DATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", now));
            accountMap.put(AccountColumn.UPDATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", now));
        }

        // (同一データがデータベースにすでに存在するかチェック)
        String serviceCompareString = (TextUtils.isEmpty(serviceName)) ? manualInputService : serviceName;
        // The service compared here is the same value placed in the SERVICE column above, so a
        // manually entered service matches only other manual entries with the same text.
        String query = "SELECT * FROM AccountMaster " +
                "INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier " +
                "LEFT OUTER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id " +
                "WHERE AccountMaster.auID = ? AND AccountMaster.service = ? AND AccountMaster.account = ? " +
                "ORDER BY LOWER(AccountMaster.service)";

        AccountCursor accountCursor = AccountDatabase.getInstance(context).rawQueryCursor(query, new String[]{auId, serviceCompareString, account});
        // The query does not filter on the delete flag, so deleted rows also count as matches;
        // only the first row is used.
        boolean isDelete = accountCursor.getCount() == 0 ? false : true;
        if(!isDelete){
            check = 0;
        } else {
            accountCursor.moveToFirst();
            accountMap.put(AccountColumn.IDENTIFIER, accountCursor.getIdentifier());

            // The stored flag is parsed with Boolean.parseBoolean, so only the text "true" (in any
            // case) counts as deleted.
            if(Boolean.parseBoolean(accountCursor.getDeleteFlag())){
                // 同じユーザー名/パスワード/サービスのレコードは存在するが、過去に削除されており、
                // 復元可能な場合の制御
                accountMap.put(AccountColumn.DELETE_FLG, String.valueOf(false));
                check = 1;
            } else if(registDate!= null && DateUtils.parseDate("yyyy/MM/dd HH:mm:ss", accountCursor.getUpdateDate()).before(registDate)) {
                // Example: a stored update time one hour earlier than registDate selects case 2
                // and overwrites both timestamps with registDate; an equal or later stored time,
                // or a null registDate, falls through to case 3.
                accountMap.put(AccountColumn.REGIST_DATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", registDate));
                accountMap.put(AccountColumn.UPDATE, DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", registDate));
                check = 2;
            } else {
                check = 3;
            }
        }

        // Case 3 has no branch here, so retVal stays false and the outcome is reported as rejected
        // below.
        switch (check) {
            case 0:
                retVal = AccountDatabase.getInstance(context).insertAccount(context, accountMap);
                break;
            case 1:
                // The save targets the matching row's identifier, so the restored row keeps its
                // identity.
                retVal = AccountDatabase.getInstance(context).saveAccount(context, accountMap, accountCursor.getIdentifier());
                break;
            case 2:
                retVal = AccountDatabase.getInstance(context).updateAccount(context, accountMap);
                break;
        }

        // Closed only after the switch, because case 1 still reads the identifier from the cursor.
        accountCursor.close();

        // Inserts and restores both report DM_DATA_INSERTED, updates report DM_DATA_UPDATED, and
        // each success marks the database as updated; a null error item routes the result to
        // onResult.
        if(retVal){
            switch (check){
                case 0 :
                case 1:
                    AppSettings.markDatabaseUpdated(context);
                    IdpwLog.logDebug("saveMigrateData", " -> ", "DM_DATA_INSERTED / " + check);
                    postMigrateResult(context, listener, PdtResponse.ResultStatus.SEMI_SUCCESS, PdtResponse.ResultCode.DM_DATA_INSERTED, null);
                    break;
                case 2:
                    AppSettings.markDatabaseUpdated(context);
                    IdpwLog.logDebug("saveMigrateData", " -> ", "DM_DATA_UPDATED / " + check);
                    postMigrateResult(context, listener, PdtResponse.ResultStatus.SEMI_SUCCESS, PdtResponse.ResultCode.DM_DATA_UPDATED, null);
                    break;
                default:
                    IdpwLog.logDebug("saveMigrateData", " -> ", "ERR_UNEXPECTED / " + check);
                    postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_UNEXPECTED, PdtResponse.ErrorItem.NONE);
                    break;
            }
        }else{
            // Case 3 is the only rejection tied to a field; a failed write in cases 0 to 2 is
            // reported as ERR_NOT_OPEN_DATABASE.
            if(check == 3){
                // データベースにすでに登録されているデータの登録日より旧いデータだった場合
                IdpwLog.logDebug("saveMigrateData", " -> ", "DM_DATA_REJECTED / " + check);
                postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.DM_DATA_REJECTED, PdtResponse.ErrorItem.REGIST_DATE);
            } else if(check == -1){
                IdpwLog.logDebug("saveMigrateData", " -> ", "ERR_UNEXPECTED / " + check);
                postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_UNEXPECTED, PdtResponse.ErrorItem.NONE);
            } else {
                IdpwLog.logDebug("saveMigrateData", " -> ", "ERR_NOT_OPEN_DATABASE / " + check);
                postMigrateResult(context, listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_OPEN_DATABASE, PdtResponse.ErrorItem.NONE);
            }
        }
    }

    /**
     * A null error item delivers through notifyResult (onResult); any non-null item, including
     * ErrorItem.NONE, delivers through notifyFailureWithReason (onResponse).
     */
    private void postMigrateResult(final Context context, final PdtResponseListener listener, final PdtResponse.ResultStatus status, final PdtResponse.ResultCode code, final PdtResponse.ErrorItem errorItem) {

        // Both branches clear the command gate inside the posted runnable, so the gate stays set
        // until the main thread runs it, and a new command issued before then is rejected.
        if (errorItem == null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IdpwLog.logDebug("returnMigrateDataResult", " -> ", "Result Post onSuccess");
                    commandInProgress = false;
                    notifyResult(listener, status, code);
                }
            });
        } else {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IdpwLog.logDebug("returnMigrateDataResult", " -> ", "Result Post onFailure");
                    commandInProgress = false;
                    notifyFailureWithReason(listener, status, code, errorItem);
                }
            });
        }

        IdpwLog.logDebug("returnMigrateDataResult", " -> ", "executed");
    }

    /**
     * After the checks pass, commandInProgress remains set; this method does not release it, and
     * the listener is handed to PdtManager for the launched screen to use.
     */
    public void startPasswordManagementActivity(Context context, Typeface typeface, PdtResponseListener listener) {
        IdpwLog.logDebug("startPasswordManagementActivity", " -> ", "start");
        // 初期化順のエラーチェック
        if(checkFailure(context, listener)) {
            return;
        }

        // The listener, analytics and typeface are registered in shared holders before
        // startActivity, so the new screen can read them when it starts.
        PdtManager.getInstance().setListener(listener);
        AnalyticsActivity.setAnalytics(analytics);
        Intent intent = new Intent(context, IDPWAccountListActivity.class);
        intent.putExtra("auId",auId);
        intent.putExtra("initial_flg", true);
        FontManager.setTypeface(typeface);
        context.startActivity(intent);
    }

    /**
     * Skips checkFailure and may run before init; the status comes from the OS check, the held id
     * and two stored flags. The update date, account list and service master version are read
     * first, so every returned status carries them.
     */
    public PdtStatus getAuKeychainInfo(Context context) {

        IdpwLog.logDebug("getAuKeychainInfo", " -> ", "start");

        // 初期化順のエラーチェックは必要無し

        // 現在の最終更新日を取得
        Date updateDate = AccountDatabase.getInstance(context).getLastUpdateDate();
        // With no id held, loadAccounts returns an empty list without querying.
        ArrayList<PdtArgs> accounts = loadAccounts(context, auId);

        String version = KeyChainPrefs.getSettingString(context,"service_master_json_version", "");

        if(isOsVersionUnsupported()) {
            IdpwLog.logDebug("getAuKeychainInfo", " -> ", "NON_SUPPORTED_OS_VERSION");
            return new PdtStatus(PdtStatus.InitStatus.NON_SUPPORTED_OS_VERSION, updateDate, accounts, version);
        }

        // An empty in-memory id reports NOT_IN_OPERATION even if data remains on disk.
        if(TextUtils.isEmpty(auId)){   // 未稼働
            IdpwLog.logDebug("getAuKeychainInfo", " -> ", "NOT_IN_OPERATION");
            return new PdtStatus(PdtStatus.InitStatus.NOT_IN_OPERATION, updateDate, accounts, version);
        }

        // This local shadows the field and is read from stored preferences, so it reflects the
        // stored flag rather than whether init ran in this process.
        boolean initialized = KeyChainPrefs.getSettingBoolean(context, "initialized", false);
        boolean updated = KeyChainPrefs.getSettingBoolean(context, "updated_database", false);

        PdtStatus.InitStatus status;
        if(initialized){
            if(updated){
                IdpwLog.logDebug("getAuKeychainInfo", " -> ", "INITIALIZED_DATA_UPDATED");
                status = PdtStatus.InitStatus.INITIALIZED_DATA_UPDATED;
            }else{
                IdpwLog.logDebug("getAuKeychainInfo", " -> ", "INITIALIZED");
                status = PdtStatus.InitStatus.INITIALIZED;
            }
        } else {
            if(updated){
                IdpwLog.logDebug("getAuKeychainInfo", " -> ", "NOT_INITIALIZED_DATA_UPDATED");
                status = PdtStatus.InitStatus.NOT_INITIALIZED_DATA_UPDATED;
            }else{
                IdpwLog.logDebug("getAuKeychainInfo", " -> ", "NOT_INITIALIZED");
                status = PdtStatus.InitStatus.NOT_INITIALIZED;
            }
        }

        return new PdtStatus(status, updateDate, accounts, version);
    }

    /**
     * Follows the same gate and registration steps as startPasswordManagementActivity but opens
     * the feature description screen with skipping enabled; commandInProgress likewise stays set.
     */
    public void startInitialSettingActivity(Context context, Typeface typeface, PdtResponseListener listener) {

        IdpwLog.logDebug("setInitialSettingActivity", " -> ", "start");

        // 初期化順のエラーチェック
        if(checkFailure(context, listener)) {
            return;
        }

        PdtManager.getInstance().setListener(listener);
        AnalyticsActivity.setAnalytics(analytics);
        Intent intent = new Intent(context, IDPWFeatureDescriptionActivity.class);
        intent.putExtra("auId", auId);
        intent.putExtra("skip_enable", true);
        FontManager.setTypeface(typeface);
        context.startActivity(intent);

    }

    /**
     * Passing null turns off the clock-window check both in init and in checkFailure.
     */
    public void setServerTime(Date now) {
        if(now != null) {
            IdpwLog.logDebug("setServerTime", " -> ", now.toString());
        }

        this.serverTime = now;
    }

    /**
     * 最新の情報でバックアップ処理を行う。
     */
    public void getPasswordArchive(Context context, PdtDataListener listener) {

        // Runs synchronously on the caller's thread and delivers either onData with the archive or
        // onResponse with an error.
        IdpwLog.logDebug("getPasswordArchive", " -> ", "start");

        // 初期化順のエラーチェック
        if(checkFailure(context, listener)) {
            return;
        }

        // パラメータのエラーチェック（NPE回避のため）
        if(context == null || listener == null){
            // checkFailure has already set the gate at this point, so it is released here before
            // returning.
            IdpwLog.logDebug("getPasswordArchive", " -> ", "ERR_INVALID_ARGUMENT");
            commandInProgress = false;
            if(listener != null) {
                notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_INVALID_ARGUMENT);
            }
            return;
        }

        // Cleared again when notifyArchive or notifyFailure delivers the outcome.
        operationInProgress = true;

        File zipFile = null;

        File tempDatabaseFile = null;

        // バックアップの出力をリトライする
        AccountDatabase.getInstance(context).closeDatabases();
        // Databases are closed before the file copy, and the copy is attempted up to 3 times; the
        // 300 ms pause comes only after a failed compression on the first two attempts, while a
        // failed backup copy retries at once.
        for(int i = 0; i < 3; i++) {

            // A new temporary copy is made on each attempt and deleted right after compression,
            // whether or not compression succeeded.
            tempDatabaseFile = IdpwFileUtil.backupDatabaseFile(context, "idpw.db");

            // バックアップファイルが正しく出力できているかを確認する
            if(tempDatabaseFile == null){
                IdpwLog.logDebug("getPasswordArchive", " -> ", "ERR_UNEXPECTED(file empty)");
            } else {
                // バックアップファイルの出力に成功した場合
                zipFile = IdpwFileUtil.compressDatabase(context, tempDatabaseFile);

                // バックアップファイルは削除しても良い
                IdpwFileUtil.deleteFile(tempDatabaseFile);

                // A non-null zip ends the retries early; after 3 failed attempts zipFile is still
                // null and the error below is reported.
                if(zipFile != null){
                    // バックアップファイルの圧縮処理が終わった場合、リトライを抜ける
                    break;
                } else {
                    IdpwLog.logDebug("getPasswordArchive", " -> ", "ERR_UNEXPECTED(zipFile empty)");
                    // 圧縮に失敗し、まだ試行回数が残っている場合は、0.3秒待ち、リトライを実施する
                    if(i < 2){
                        try {
                            Thread.sleep(300);
                        } catch (Exception ignore) {
                        }

                        IdpwLog.logDebug("getPasswordArchive", " -> ", "retry " + (i + 1));
                    }
                }
            }
        }

        // zipFileのエラーチェック
        if(zipFile == null) {
            IdpwLog.logDebug("getPasswordArchive", " -> ", "ERR_UNEXPECTED(zipFile empty)");
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_UNEXPECTED);
        } else {
            // An oversize archive is deleted before the error is reported, so no large file is
            // left behind.
            if(!IdpwFileUtil.isFileSizeUnderLimit(zipFile)) {
                IdpwFileUtil.deleteFile(zipFile);
                IdpwLog.logDebug("getPasswordArchive", " -> ", "ERR_UNEXPECTED(fileSize)");
                notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_UNEXPECTED);
            } else {
                notifyArchive(context, listener, zipFile);
                // The command gate is released just after this, on every path that passed the
                // argument check.
                IdpwLog.logDebug("getPasswordArchive", " -> ", "SUCCESS");
            }
        }

        // コマンドのエラーチェックのフラグリセット
        commandInProgress = false;
    }

    /**
     * The size is reported in whole KiB by integer division, for example 2,500 bytes gives 2; the
     * account list, last update date and service flags are all read at the moment of delivery.
     */
    private void notifyArchive(Context context, PdtDataListener listener, File zipFile) {
        operationInProgress = false;
        listener.onData(new PdtResult(loadAccounts(context, auId),
                                  (int) (zipFile.length() / 1024L),
                                  AccountDatabase.getInstance(context).getLastUpdateDate(),
                                  zipFile.getPath(),
                                  buildServiceFlagsJson(context, auId)));
    }

    /**
     * Runs synchronously; after the gate and argument checks it extracts the archive, deletes the
     * archive whether or not extraction succeeded, migrates the extracted database into the
     * current id and deletes the extracted file.
     */
    public void restorePasswordManagement(String archivePath, Context context, PdtResponseListener listener) {

        IdpwLog.logDebug("restorePasswordManagement", " -> ", "start");

        // 初期化順のエラーチェック
        if(checkFailure(context, listener)) {
            return;
        }

        // As in getPasswordArchive, the gate was already set by checkFailure, so it is released
        // before returning.
        if(archivePath == null || context == null || listener == null){
            IdpwLog.logDebug("restorePasswordManagement", " -> ", "ERR_INVALID_ARGUMENT");
            commandInProgress = false;
            if(listener != null) {
                notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_INVALID_ARGUMENT);
            }
            return;
        }

        operationInProgress = true;

        File zipFile = new File(archivePath);
        // A missing archive is only logged; extractZip then decides the outcome, and an empty path
        // leads to ERR_INVALID_ARGUMENT.
        if(!zipFile.exists()) {
            IdpwLog.logDebug("file.exists");
        }
        String filePath = IdpwFileUtil.extractZip(context, archivePath);

        if(filePath != null && !filePath.isEmpty()) {
            deleteFile(archivePath);
            // The migration targets the id bound at init.
            boolean isMigrated = AccountDatabase.getInstance(context).migrateAccountDb(auId, filePath, context);
            if(isMigrated){

                //リストア処理後に、データ更新時のステータスコードを取得
                SharedPreferences preferences = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
                // The update flag is read after migration, so the result reflects any changes made
                // during the restore.
                boolean updated = preferences.getBoolean("updated_database", false);
                if(updated) {
                    IdpwLog.logDebug("restorePasswordManagement", " -> ", "SUCCESS_DATA_UPDATE");
                    notifyResult(listener, PdtResponse.ResultStatus.SEMI_SUCCESS, PdtResponse.ResultCode.SUCCESS_DATA_UPDATE);
                } else {
                    IdpwLog.logDebug("restorePasswordManagement", " -> ", "SUCCESS");
                    notifyResult(listener, PdtResponse.ResultStatus.SUCCESS, PdtResponse.ResultCode.SUCCESS);
                }
                
            } else {
                notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_OPEN_DATABASE);
            }
            // Released only after the listener has been called, so the listener cannot start
            // another command from inside its callback.
            commandInProgress = false;

            deleteFile(filePath);
        }
        else {
            deleteFile(archivePath);
            IdpwLog.logDebug("restorePasswordManagement", " -> ", "ERR_INVALID_ARGUMENT(file isEmpty)");
            commandInProgress = false;
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_INVALID_ARGUMENT);
        }
    }

    /**
     * Clears operationInProgress before calling the listener, so a listener that checks
     * isOperationInProgress sees false.
     */
    private void notifyFailure(PdtListener listener, PdtResponse.ResultStatus status, PdtResponse.ResultCode code) {
        operationInProgress = false;
        listener.onResponse(new PdtResponse(status, code));
    }

    /**
     * Same as notifyFailure but also carries the field that caused the error.
     */
    private void notifyFailureWithReason(PdtListener listener, PdtResponse.ResultStatus status, PdtResponse.ResultCode code, PdtResponse.ErrorItem errorItem) {
        operationInProgress = false;
        listener.onResponse(new PdtResponse(status, code, errorItem));
    }

    /**
     * Success and semi-success outcomes go to onResult, unlike the two failure helpers, which call
     * onResponse.
     */
    private void notifyResult(PdtResponseListener listener, PdtResponse.ResultStatus status, PdtResponse.ResultCode code) {

        operationInProgress = false;
        listener.onResult(new PdtResponse(status, code));
    }

    /**
     * Returns whether File.delete succeeded; callers here ignore the result.
     */
    private boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Clears the database-updated flag only when it is set, so init, restore and getAuKeychainInfo
     * stop reporting a pending update. It then removes the whole backup directory and releases the
     * command gate.
     */
    public void setBackupComplete(Context context) {

        IdpwLog.logDebug("setBackupComplete", " -> ", "start");

        // データベース最終更新フラグをリセット
        SharedPreferences preferences = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
        boolean updated = preferences.getBoolean("updated_database", false);
        if(updated) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("updated_database", false);
            editor.apply();
        }

        // バックアップファイルを削除
        File backupFile = IdpwFileUtil.getBackupDir(context);
        // The whole directory is removed, not only the last archive.
        IdpwFileUtil.deleteRecursively(backupFile);

        commandInProgress = false;
    }

    /**
     * The pending auth listener is notified before the gate is cleared, and is cleared from the
     * holder only afterwards.
     */
    public void cancel() {

        IdpwLog.logDebug("cancel", " -> ", "start");

        AuthCallbackHolder.getInstance().notifyListener();
        this.commandInProgress = false;

        AuthCallbackHolder.getInstance().clearListener();
    }

    /**
     * Package-private hook that releases the gate without delivering any result.
     */
    void resetCommandFlag() {
        commandInProgress = false;
    }

    /**
     * Valid when serverTime lies within 24 hours either side of the device clock; the bounds are
     * inclusive because after and before are strict, and a null serverTime always passes.
     */
    private boolean isServerTimeValid() {
        if(serverTime == null){
            return true;
        }
        // 現在の時間から、+24H と -24H を用意
        Calendar c1 = Calendar.getInstance();
        // Example: with serverTime 30 hours ahead of the device, limit1 (now + 24 h) is before it,
        // so the result is false.
        c1.add(Calendar.HOUR, 24);
        Date limit1 = c1.getTime();

        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.HOUR, -24);
        Date limit2 = c2.getTime();

        boolean isAvailable = (limit2.after(serverTime) || limit1.before(serverTime)) ? false : true;

        return isAvailable;
    }

    /**
     * Returns false unconditionally, so every unsupported-OS branch in this class is skipped.
     */
    private boolean isOsVersionUnsupported() {
        return false;
    }
    /**
     * Returns true after reporting the first failing check through notifyFailure: OS, initialized,
     * id, then the command gate. Passing all four claims the gate, and the clock check then runs
     * last and releases the gate again if it fails. Callers that receive false own the gate and
     * must release it when they finish.
     */
    private boolean checkFailure(Context context, PdtListener listener) {
        // SDKの実行環境のチェック
        if(isOsVersionUnsupported()) {
            IdpwLog.logDebug("*:checkFailure", " -> ", "NON_SUPPORTED_OS_VERSION");
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.NON_SUPPORTED_OS_VERSION);
            return true;
        }
        if(!initialized) {
            IdpwLog.logDebug("*:checkFailure", " -> ", "ERR_NOT_INITIALIZE(init() callError)");
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_INITIALIZE);
            return true;
        }
        if(TextUtils.isEmpty(auId)) {
            IdpwLog.logDebug("*:checkFailure", " -> ", "ERR_AU_ALIAS_NULL");
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_AU_ALIAS_NULL);
            return true;
        }
        if(commandInProgress) {
            IdpwLog.logDebug("*:checkFailure", " -> ", "ERR_COMMAND_IN_PROGRESS");
            notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_COMMAND_IN_PROGRESS);
            return true;
        }
        commandInProgress = true;

        // サーバー日時のエラーチェック
        if(serverTime != null) {
            // On a clock failure the listener is notified and an alert dialog is also shown using
            // the given context.
            if(!isServerTimeValid()) {
                commandInProgress = false;
                IdpwLog.logDebug("*:checkFailure", " -> ", "ERR_NOT_AVAILABLE");
                notifyFailure(listener, PdtResponse.ResultStatus.ERROR, PdtResponse.ResultCode.ERR_NOT_AVAILABLE);
                DialogUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), context.getString(R.string.notAvailableMessage), null);
                return true;
            }
        }
        
        return false;
    }

    /**
     * True from the start of a migrate, archive or restore until one of the notify helpers
     * delivers its outcome.
     */
    public boolean isOperationInProgress() {
        return operationInProgress;
    }
}
