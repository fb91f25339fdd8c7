/*
 * Keeps the state of cloud backup and restore runs in two places. Each run's BackupStatus is
 * stored as JSON in shared preferences under a key "storage_execute_code" built from the enum
 * values. Per-module counts and errors are stored as ProcessResultDao rows addressed by process
 * code and module name. A run starts with startBackup, or with saveBackupInfo plus
 * saveProcessResults; these purge runs older than 30 days, write the status and insert one row per
 * module. Later updates first confirm that the run's status exists, except
 * saveManualRestoreResult, and the load methods rebuild a BackupStatus by merging the rows back
 * in. Per-module "CloudBackup_" keys record the process code of the latest backup that produced
 * data; markAutoBackupCompleted and the count-display checks read them.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.activities.datamove.data.ProcessResultsData;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.ProcessResultDao;
import com.lanretix.android.welsavio.preferences.BackupStatus.BackupType;
import com.lanretix.android.welsavio.preferences.BackupStatus.StorageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudBackupPrefs extends ProcessPreferences {

    private static final String TAG = "u";
    /**
     * Process code and module of the last latest-backup key written by saveCloudBackupResult. Both
     * are static, so every instance shares them, and they let a repeated code and module skip the
     * write.
     */
    private static String currentKey;
    private static ModuleType currentType;
    /**
     * Set on each getInstance call; because it is static, every instance uses the DAO from the
     * most recent call.
     */
    private static ProcessResultDao dbHelper;
    /**
     * Orders process codes largest, and so newest, first through compareDescending. It is typed
     * raw and is used only on the Long list in getAutoBackupProcessCodes.
     */
    private final Comparator processCodeComparator = (Comparator<Long>) (o1, o2) -> compareDescending(o1, o2);
    /**
     * Age limit used by deleteOldProcessResults: 30 × 86,400,000 = 2,592,000,000 ms, compared
     * against process codes read as millisecond values.
     */
    long retentionMillis = 30L * DateUtils.DAY_IN_MILLIS;

    private CloudBackupPrefs(Context context) {
        super(context);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * 保存されている値を消去
     */
    @Override
    public void clearAll() {
        // Wipes every key in this preference file, including run statuses, the CloudBackup_
        // latest-backup keys and the result flags, and then removes every DB record.
        preferences.edit().clear().apply();
        dbHelper.removeAllRecords();
    }

    /**
     * 完了したクラウドバックアップ（手動/自動）のキーを新しい順に取得する。
     * @param processCode 先頭に置く処理コード（null可）
     * @return 保存キーのリスト
     */
    public List getAutoBackupProcessCodes(String processCode) {
        // Works on a snapshot of all keys. Each key is split on "_", so "0_2_5000" gives storage
        // "0", execute type "2" and code "5000".
        Map<String, ?> all = preferences.getAll();
        List<Long> temp = new ArrayList<>();
        List<String> processCodeList = new ArrayList<>();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            String[] info = key.split("_", 0);
            // Keys that don't fit the storage_execute_code form either fail the checks below or
            // throw, for example with too few parts or a non-numeric code, and the catch skips
            // them.
            try {
                boolean isCloud = StorageType.CLOUD.getValue().toString().equals(info[0]);
                boolean isManual = BackupType.MANUAL_BACKUP.getValue().toString().equals(info[1]);
                boolean isAuto = BackupType.AUTO_BACKUP.getValue().toString().equals(info[1]);
                // Only cloud runs of manual or auto backup qualify. Restore keys (execute type 1
                // or 3) and SD keys (storage 1) are left out.
                if (isCloud && (isManual || isAuto)) {
                    Long processCodeLong = Long.parseLong(info[2]);
                    ProcessResult info1 = loadInfoWithResults(key);
                    // A run whose status is missing, or has not been marked completed by
                    // setStopped, is never listed.
                    if (info1 == null || !info1.completed) {
                        continue;
                    }
                    // Auto runs that ended with error code BU-62, BU-63 or BU-64 are dropped;
                    // manual runs are kept whatever their error code.
                    if (isAuto) {
                        String errorCode = info1.getErrorCode();
                        if ("BU-62".equals(errorCode)
                                || "BU-63".equals(errorCode)
                                || "BU-64".equals(errorCode)) {
                            continue;
                        }
                    }
                    temp.add(processCodeLong);
                }
            } catch (Throwable t) {
                DebugLog.info("[getAutoBackupProcessCodeList]" + key + " is not process code");
            }
        }

        if (!temp.isEmpty()) {
            // Sorts the codes newest first, so 5000, 9000, 7000 becomes 9000, 7000, 5000.
            Collections.sort(temp, processCodeComparator);
            // A given code that is among the qualifying runs is removed from the list and its key
            // is placed first. A code not in the list adds nothing, and a non-numeric code makes
            // parseLong throw out of the method.
            if (processCode != null) {
                boolean remove = temp.remove(Long.valueOf(Long.parseLong(processCode)));
                if (remove) {
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        String key = entry.getKey();
                        // Matching is by substring, and only the first matching key is taken.
                        if (key.contains(processCode)) {
                            processCodeList.add(key);
                            break;
                        }
                    }
                }
            }
            // Every key whose text contains a code's digits is appended, so one code can add more
            // than one key. The result is a list of full preference keys, not bare codes.
            for (Long l : temp) {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String key = entry.getKey();
                    if (key.contains(l.toString())) {
                        processCodeList.add(key);
                    }
                }
            }
        }
        return processCodeList;
    }

    /**
     * クラウドへのバックアップ最終実行日時を文字列として取得する
     * @return 最終実行日時
     */
    public String getCloudBackupTime(ModuleType packageType) {
        // The value is the process code written by putBackupKey under the same "CloudBackup_" +
        // module text, or null if none has been recorded.
        return preferences.getString("CloudBackup_" + packageType, null);
    }

    /**
     * 処理結果情報を読み込む
     * （DBから読み込む）
     */
    public BackupStatus loadCloudBackupInfoWithResults(BackupStatus.BackupType type, String processCode) {

        // Returns null when no cloud status exists for this type and code; otherwise
        // restoreResultsFromDb fills in the module results and details.
        BackupStatus info = loadCloudBackupInfo(type, processCode);

        if (info != null) {
            restoreResultsFromDb(processCode, info);
        }

        return info;
    }

    /**
     * クラウドの復元処理情報を読み込む
     * （DBから読み込む）
     */
    public BackupStatus loadManualRestoreInfoWithResults(String processCode) {

        // Reads the cloud manual-restore status, then merges the DB rows for the process code
        // stored inside that status.
        BackupStatus info = loadManualRestoreInfo(processCode);

        if (info != null) {
            try {
                for (ProcessResultsData processResult : ProcessResultDao.queryProcessResults(info.getProcessCode())) {
                    // progress and progressMax get the success size and process size, so a row
                    // with success size 300 and process size 500 loads as progress 300 of 500.
                    BackupResult packageResult =
                            new BackupResult(processResult.getSuccessCount(), processResult.getFailCount(),
                                    processResult.getProcessCount(), processResult.getSuccessSize(),
                                    processResult.getProcessSize(), processResult.getSuccessSize(),
                                    processResult.getProcessSize());

                    info.setResultFor(processResult.getModuleType(), packageResult);

                    DialogResult detail = new DialogResult(processResult.getErrorType());
                    detail.setDialogType(processResult.getDialogType());
                    detail.setWording(processResult.getErrorText());

                    // Unlike loadInfoWithResults, only WORDING and NO_PERMISSION errors become
                    // details, and only for MAIL, SMS and ADDRESS_BOOK; other error types and
                    // modules keep no detail.
                    switch (processResult.getErrorType()) {
                        case WORDING:
                        case NO_PERMISSION:
                            switch (processResult.getModuleType()) {
                                case MAIL:
                                    info.setEmailError(detail);
                                    break;
                                case SMS:
                                    info.setSmsError(detail);
                                    break;
                                case ADDRESS_BOOK:
                                    info.setAddressError(detail);
                                    break;
                            }
                            break;
                    }
                }
            } catch (Throwable t) {
                // On any failure, the result of each cloud auto-backup target is overwritten with
                // a FallbackPreferences object, while results already set for other modules stay.
                BackupTarget[] backupTargets = BackupTarget.valuesOfCloudAutoBackup();
                for (BackupTarget backupTarget : backupTargets) {
                    info.setResultFor(ModuleType.valueOf(backupTarget.name()), new FallbackPreferences());
                }
            }
        }

        return info;
    }

    /**
     * 処理結果情報を読み込む
     * （DBから読み込む）
     */
    public BackupStatus loadInfoWithResults(String key) {

        // Takes a full preference key, such as those returned by getAutoBackupProcessCodes, so it
        // works for any storage and execute type.
        BackupStatus info = loadInfo(key);

        if (info != null) {
            try {
                for (ProcessResultsData processResult : ProcessResultDao.queryProcessResults(info.getProcessCode())) {
                    BackupResult packageResult =
                            new BackupResult(processResult.getSuccessCount(), processResult.getFailCount(),
                                    processResult.getProcessCount(), processResult.getSuccessSize(),
                                    processResult.getProcessSize(), processResult.getSuccessSize(),
                                    processResult.getProcessSize());

                    info.setResultFor(processResult.getModuleType(), packageResult);

                    // A row without an error type leaves the module's detail unset. Other rows go
                    // through BackupStatus.setDetail, which ignores modules that have no setter.
                    if (processResult.getErrorType() != null) {
                        DialogResult detail = new DialogResult(processResult.getErrorType());
                        detail.setDialogType(processResult.getDialogType());
                        detail.setWording(processResult.getErrorText());
                        info.setDetail(processResult.getModuleType(), detail);
                    }
                }
            } catch (Throwable t) {
                BackupTarget[] backupTargets = BackupTarget.valuesOfCloudAutoBackup();
                for (BackupTarget backupTarget : backupTargets) {
                    info.setResultFor(ModuleType.valueOf(backupTarget.name()), new FallbackPreferences());
                }
            }
        }

        return info;
    }

    public Cursor queryProcessResults(String processCode, ModuleType moduleType) {
        // Returns the DAO's sorted validation cursor for one code and module; the cursor is handed
        // to the caller.
        return this.dbHelper.queryValidationCursorSorted(processCode, moduleType);
    }

    /**
     * バックアップの処理結果情報保存
     *
     * @param processCode 処理コード
     * @param type        バックアップタイプ（クラウド/SD）
     * @param executeType 処理タイプ（手動/自動）
     */
    public void saveBackupInfo(String processCode, BackupStatus.StorageType type, BackupStatus.BackupType executeType) {
        // First purges runs more than 30 days older than this code, so processCode must parse as a
        // long. The saved status has no module results yet; saveProcessResults adds them as DB
        // rows.
        deleteOldProcessResults(processCode);
        if (BackupStatus.BackupType.AUTO_BACKUP.equals(executeType)) {
            AnalyticsTracker.logAndTrackEvent("【Imp】自動お預かりの実行", "【自動お預かりの実行】", null);
        }
        BackupStatus info = new BackupStatus();
        info.setProcessCode(processCode);
        info.setProcessType(type.getValue());
        info.setExecuteType(executeType.getValue());
        // The new status replaces any status stored under the same storage, execute type and code.
        preferences.edit().putString(buildKey(type, executeType, processCode), gson.toJson(info)).apply();
    }

    public void saveProcessResults(String processCode, List<ModuleType> packages) {
        // Inserts one empty row per module; the later update methods address these rows by this
        // code and module name.
        deleteOldProcessResults(processCode);
        for (ModuleType moduleType : packages) {
            ProcessResultsData processResultsData = new ProcessResultsData(processCode, moduleType.name());
            dbHelper.insertProcessResults(processResultsData);

        }
    }

    /**
     * Does the work of saveBackupInfo and saveProcessResults with a single purge and no analytics
     * event, and returns the new status.
     */
    public BackupStatus startBackup(String processCode, List<ModuleType> packages, BackupStatus.StorageType type, BackupStatus.BackupType executeType) {
        deleteOldProcessResults(processCode);

        BackupStatus info = new BackupStatus();
        info.setProcessCode(processCode);
        info.setProcessType(type.getValue());
        info.setExecuteType(executeType.getValue());
        preferences.edit().putString(buildKey(type, executeType, processCode), gson.toJson(info)).apply();

        for (ModuleType moduleType : packages) {
            ProcessResultsData processResultsData = new ProcessResultsData(processCode, moduleType.name());
            dbHelper.insertProcessResults(processResultsData);

        }
        return info;
    }

    @Override
    protected boolean keyExists(String key) {
        // A missing key is logged with a new Throwable so the log carries the caller's stack.
        // loadInfo and hasBackupKey both go through this check.
        boolean exists = preferences.contains(key);
        if (!exists) {
            DebugLog.warn(new Throwable(), "Not exists key=" + key);
        }
        return exists;
    }

    public static CloudBackupPrefs getInstance(Context context) {
        // Each call replaces the shared static DAO and returns a new instance.
        dbHelper = ProcessResultDao.getInstance(context);
        return new CloudBackupPrefs(context);
    }

    private static String buildKey(StorageType type, BackupType executeType, String processCode) {
        // For example, CLOUD, AUTO_BACKUP and code 5000 give "0_2_5000". getAutoBackupProcessCodes
        // and deleteOldProcessResults split keys on "_" to read these parts back.
        return type.getValue() + "_" + executeType.getValue() + "_" + processCode;
    }

    private void deleteOldProcessResults(String processCode) {
        Map<String, ?> all = preferences.getAll();

        // processCode must parse as a long; otherwise NumberFormatException leaves the method
        // before anything is deleted.
        long currentTime = Long.parseLong(processCode);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            // Keys without a third part, such as result_checked, throw at info[2], and the catch
            // skips them.
            String[] info = key.split("_", 0);
            try {
                long processCodeLong = Long.parseLong(info[2]);
                // With current code 3,000,000,000 the cut-off is 3,000,000,000 − 2,592,000,000 =
                // 408,000,000. A key with code 400,000,000 is removed, and one with 500,000,000
                // stays.
                boolean isBefore30Days = currentTime - retentionMillis > processCodeLong;
                if (isBefore30Days) {
                    // The key is removed together with that code's result rows and validation
                    // rows. The age check applies to every key, including restore and SD runs.
                    preferences.edit().remove(key).apply();
                    dbHelper.removeOldProcessResults(processCodeLong);
                    dbHelper.removeOldValidationErrors(processCodeLong);
                }
            } catch (Throwable t) {
                DebugLog.info("[deleteOldProcessResults]" + key + " is not process code");
            }
        }
    }

    /**
     * Does the same merge as loadInfoWithResults, but looks rows up by the processCode argument
     * rather than by the code inside the status.
     */
    private void restoreResultsFromDb(String processCode, BackupStatus info) {
        try {
            for (ProcessResultsData processResult : ProcessResultDao.queryProcessResults(processCode)) {
                BackupResult packageResult =
                        new BackupResult(processResult.getSuccessCount(), processResult.getFailCount(),
                                processResult.getProcessCount(), processResult.getSuccessSize(),
                                processResult.getProcessSize(), processResult.getSuccessSize(),
                                processResult.getProcessSize());

                info.setResultFor(processResult.getModuleType(), packageResult);

                if (processResult.getErrorType() != null) {
                    DialogResult detail = new DialogResult(processResult.getErrorType());
                    detail.setDialogType(processResult.getDialogType());
                    detail.setWording(processResult.getErrorText());
                    info.setDetail(processResult.getModuleType(), detail);
                }
            }
        } catch (Throwable t) {
            BackupTarget[] backupTargets = BackupTarget.valuesOfCloudAutoBackup();
            for (BackupTarget backupTarget : backupTargets) {
                info.setResultFor(ModuleType.valueOf(backupTarget.name()), new FallbackPreferences());
            }
        }
    }

    private BackupStatus loadCloudBackupInfo(BackupStatus.BackupType type, String processCode) {
        return loadInfo(buildKey(StorageType.CLOUD, type, processCode));
    }

    private BackupStatus loadManualRestoreInfo(String processCode) {
        return loadInfo(buildKey(StorageType.CLOUD, BackupType.MANUAL_RESTORE, processCode));
    }

    private BackupStatus loadInfo(String key) {
        BackupStatus info = null;

        // Returns null for an absent key or empty stored text; otherwise Gson builds the status
        // from the JSON.
        if (!keyExists(key)) {
            return null;
        }

        // 保存されている値を取得
        String infoJson = preferences.getString(key, null);

        if (StringUtils.hasText(infoJson)) {
            DebugLog.info(infoJson);
            info = gson.fromJson(infoJson, BackupStatus.class);
        }

        return info;
    }

    private boolean hasBackupKey(StorageType type, BackupType executeType, String processCode) {
        String key = buildKey(type, executeType, processCode);
        return keyExists(key);
    }

    /**
     * Stores the process code, not a time, as the module's latest cloud backup; a later call for
     * the same module overwrites it.
     */
    private void putBackupKey(ModuleType packageType, String processCode) {
        preferences.edit().putString("CloudBackup_" + packageType, processCode).apply();
    }

    public void markAutoBackupCompleted() {
        // Fills in latest-backup keys only when none of the cloud auto-backup targets has one yet;
        // a single existing key makes the method return without changes.
        BackupTarget[] backupTargets = BackupTarget.valuesOfCloudAutoBackup();
        for (BackupTarget backupTarget : backupTargets) {
            String cloudBackupTime = getCloudBackupTime(ModuleType.valueOf(backupTarget.name()));
            if (cloudBackupTime != null) {
                return;
            }
        }
        // The list holds full keys of completed manual and auto cloud backups, newest first. Each
        // module is therefore marked by its newest qualifying run, and markedPackages stops older
        // runs from overwriting it.
        List autoBackupProcessCodes = getAutoBackupProcessCodes(null);
        List<ModuleType> markedPackages = new ArrayList<>();
        for (Object obj : autoBackupProcessCodes) {
            String processCode = (String) obj;
            BackupStatus cutOffBackupInfo = loadInfoWithResults(processCode);
            if (cutOffBackupInfo == null) {
                continue;
            }
            BackupTarget[] values = BackupTarget.valuesOfCloudAutoBackup();
            for (BackupTarget backupTarget : values) {
                ModuleType moduleType = ModuleType.valueOf(backupTarget.name());
                if (!markedPackages.contains(moduleType)) {
                    BackupResult cutOffBackupResult = cutOffBackupInfo.getResult(moduleType);
                    DialogResult detail = cutOffBackupInfo.getError(moduleType);
                    // A run qualifies for a module when it has both a result and an error detail,
                    // and either some items succeeded or the detail reports completion.
                    if (cutOffBackupResult != null && detail != null && (cutOffBackupResult.getSuccessCount() > 0 || detail.isComplete())) {
                        putBackupKey(moduleType, cutOffBackupInfo.getProcessCode());
                        markedPackages.add(moduleType);
                    }
                }
            }
        }
    }

    public void setStopped(BackupStatus.BackupType backupType, String processCode, boolean isCancelled) {
        // Marks the stored status completed, which lets getAutoBackupProcessCodes list the run,
        // and records whether it was cancelled. Nothing happens if no status exists.
        BackupStatus info = loadCloudBackupInfo(backupType, processCode);
        if (info == null) {
            return;
        }
        info.setCompleted(true);
        info.setCanceled(isCancelled);

        // Only a cancelled auto backup sends the stop analytics event.
        if(info.getExecuteType() == BackupStatus.BackupType.AUTO_BACKUP.getValue() && isCancelled) {
            AnalyticsTracker.logAndTrackEvent("【Imp】自動お預かりの中止","【自動お預かりの実行】", null);
        }

        String key = buildKey(StorageType.CLOUD, backupType, processCode);
        // The key is rebuilt from the same parts that loadCloudBackupInfo used, so the updated
        // JSON replaces the old one.
        preferences.edit().putString(key, gson.toJson(info)).apply();
    }

    public void updateDetail(BackupStatus.BackupType backupType, String processCode, ModuleType moduleType, DialogResult dialogResult) {
        // Skipped when the run's status key is absent. Otherwise the error type, dialog type and
        // text go to the module's DB row, which the load methods turn back into a detail.
        if (!hasBackupKey(StorageType.CLOUD, backupType, processCode)) {
            return;
        }

        ProcessResultsData processResultsData = new ProcessResultsData(processCode, moduleType.name());
        processResultsData.setErrorType(dialogResult.getDialogErrorType());
        processResultsData.setDialogType(dialogResult.getDialogType());
        processResultsData.setErrorText(dialogResult.getWording());
        dbHelper.updateProcessDialogErrorResults(processResultsData);
    }

    public void setFolder(BackupStatus.BackupType backupType, String processCode, String errorCode) {
        BackupStatus info = loadCloudBackupInfo(backupType, processCode);

        if (info == null) {
            return;
        }

        // Only the stored status changes here; the module rows keep their own error codes.
        info.setErrorCode(errorCode);

        String key = buildKey(StorageType.CLOUD, backupType, processCode);
        preferences.edit().putString(key, gson.toJson(info)).apply();
    }

    public void setFolderAndResult(BackupStatus.BackupType backupType, String processCode, String errorCode, ModuleType packageType) {
        BackupStatus info = loadCloudBackupInfo(backupType, processCode);
        if (info == null) {
            return;
        }
        info.setErrorCode(errorCode);
        String key = buildKey(StorageType.CLOUD, backupType, processCode);
        preferences.edit().putString(key, gson.toJson(info)).apply();

        // Besides the status, the module's DB row gets the same error code and an empty detail
        // text.
        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setErrorCode(errorCode);
        processResultsData.setErrorDetailInfo("");
        dbHelper.updateProcessErrorResults(processResultsData);
    }

    public void updateResultState(BackupStatus.BackupType backupType, String processCode, ModuleType packageType, DialogResult.DialogErrorType dialogErrorType) {
        if (!hasBackupKey(StorageType.CLOUD, backupType, processCode)) {
            return;
        }
        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setErrorType(dialogErrorType);
        dbHelper.updateProcessDialogErrorResults(processResultsData);

        // A COMPLETE state also records this run as the module's latest cloud backup, even when it
        // has no success count.
        if (DialogResult.DialogErrorType.COMPLETE.equals(dialogErrorType)) {
            putBackupKey(packageType, processCode);
        }
    }

    public void saveCloudBackupResult(BackupStatus.BackupType backupType, String processCode, ModuleType packageType, BackupResult bkResult) {
        DebugLog.debug(TAG, "setCloudBackupResult " + packageType + " " + bkResult);
        if (!hasBackupKey(StorageType.CLOUD, backupType, processCode)) {
            return;
        }
        // Writes counts and sizes to the module's row. The progress values of bkResult are not
        // stored, and loading later derives them from the sizes.
        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setProcessCount(bkResult.getTotalCount());
        processResultsData.setSuccessCount(bkResult.getSuccessCount());
        processResultsData.setFailCount(bkResult.getFailedCount());
        processResultsData.setProcessSize(bkResult.getTotalSize());
        processResultsData.setSuccessSize(bkResult.getSuccessSize());
        dbHelper.updateCompleteProcessResults(processResultsData);

        // Only backups, not restores, update the latest-backup key. The static currentKey and
        // currentType skip the write when the same code and module were the last ones recorded.
        if ((BackupStatus.BackupType.MANUAL_BACKUP.equals(backupType)
                || BackupStatus.BackupType.AUTO_BACKUP.equals(backupType))
                && (!StringUtils.isSame(currentKey, processCode, false) || currentType != packageType)) {

            // A result with zero successes leaves the previous latest-backup key in place and does
            // not change currentKey or currentType.
            if (bkResult.getSuccessCount() > 0) {
                currentKey = processCode;
                currentType = packageType;
                putBackupKey(packageType, processCode);
            }
        }
    }

    public void markValid(BackupStatus.BackupType backupType, String processCode, ModuleType packageType, BackupStatus.ErrorType errorType, String errorState) {
        if (!hasBackupKey(StorageType.CLOUD, backupType, processCode)) {
            return;
        }
        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        // Sets the row's error type to VALID, then adds a validation error entry for this code,
        // module, error type and state.
        processResultsData.setErrorType(DialogResult.DialogErrorType.VALID);
        dbHelper.updateProcessDialogErrorResults(processResultsData);

        dbHelper.insertValidationError(processCode, packageType, errorType, errorState);
    }

    public void setManualRestoreStopped(String processCode, boolean isCancelled) {
        // Does the same as setStopped for the cloud manual-restore key, without the analytics
        // event.
        BackupStatus info = loadManualRestoreInfo(processCode);

        if (info == null) {
            return;
        }
        info.setCompleted(true);
        info.setCanceled(isCancelled);

        String key = buildKey(StorageType.CLOUD, BackupType.MANUAL_RESTORE, processCode);
        preferences.edit().putString(key, gson.toJson(info)).apply();
    }

    public void updateManualRestoreDetail(String processCode, ModuleType packageType, DialogResult dialogResult) {
        // Manual-restore counterpart of updateDetail, with the same key check and row update.
        if (!hasBackupKey(StorageType.CLOUD, BackupType.MANUAL_RESTORE, processCode)) {
            return;
        }

        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setErrorType(dialogResult.getDialogErrorType());
        processResultsData.setDialogType(dialogResult.getDialogType());
        processResultsData.setErrorText(dialogResult.getWording());
        dbHelper.updateProcessDialogErrorResults(processResultsData);
    }

    public void setManualRestoreFolder(String processCode, String errorCode, ModuleType packageType) {
        // Manual-restore counterpart of setFolderAndResult.
        BackupStatus info = loadManualRestoreInfo(processCode);

        if (info == null) {
            return;
        }

        info.setErrorCode(errorCode);

        String key = buildKey(StorageType.CLOUD, BackupType.MANUAL_RESTORE, processCode);
        preferences.edit().putString(key, gson.toJson(info)).apply();

        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setErrorCode(errorCode);
        processResultsData.setErrorDetailInfo("");
        dbHelper.updateProcessErrorResults(processResultsData);
    }

    public void saveManualRestoreResult(String processCode, ModuleType packageType, BackupResult bkResult) {
        // Unlike saveCloudBackupResult, this writes without checking that the restore key exists
        // and never touches the latest-backup keys.
        ProcessResultsData processResultsData = new ProcessResultsData(processCode, packageType.name());
        processResultsData.setProcessCount(bkResult.getTotalCount());
        processResultsData.setSuccessCount(bkResult.getSuccessCount());
        processResultsData.setFailCount(bkResult.getFailedCount());
        processResultsData.setProcessSize(bkResult.getTotalSize());
        processResultsData.setSuccessSize(bkResult.getSuccessSize());
        dbHelper.updateCompleteProcessResults(processResultsData);
    }

    /**
     * Returns 1 when o1 is smaller, so larger values sort first: comparing 5 with 9 gives 1, which
     * puts 9 before 5. Equality uses equals because both values are boxed Longs.
     */
    private static int compareDescending(Long o1, Long o2) {
        if (o1 < o2) {
            return 1;
        } else if (o1.equals(o2)) {
            return 0;
        } else {
            return -1;
        }
    }

    /** Result flags are gathered in one edit that commit() writes. */
    private android.content.SharedPreferences.Editor resultEditor;

    private android.content.SharedPreferences.Editor resultEditor() {
        // The editor is created lazily and reused, so several flag setters called before commit()
        // are written in one apply.
        if (resultEditor == null) {
            resultEditor = preferences.edit();
        }
        return resultEditor;
    }

    public void setResultChecked(boolean checked) {
        // The flag is not visible through preferences until commit() runs.
        resultEditor().putBoolean("result_checked", checked);
    }

    public void setResultDisplayed(boolean displayed) {
        resultEditor().putBoolean("result_displayed", displayed);
    }

    public void commit() {
        // apply() writes asynchronously. Clearing the field makes the next setter start a fresh
        // editor, and calling commit() with nothing pending does nothing.
        if (resultEditor != null) {
            resultEditor.apply();
            resultEditor = null;
        }
    }

    /**
     * Whether the mail and SMS rows show their counts: true once a finished run of the module has
     * been recorded, a cloud backup (its latest-backup key) or a card backup or restore (a success
     * in the SD results).
     */
    public boolean isMailCountDisplayed() {
        return getCloudBackupTime(ModuleType.MAIL) != null || hasSdSuccess(ModuleType.MAIL);
    }

    /**
     * Uses the same rule as isMailCountDisplayed, for SMS.
     */
    public boolean isSmsCountDisplayed() {
        return getCloudBackupTime(ModuleType.SMS) != null || hasSdSuccess(ModuleType.SMS);
    }

    private boolean hasSdSuccess(ModuleType type) {
        // Checks the SD backup results, then the SD restore results; a null status or a null
        // module result counts as no success.
        for (BackupStatus status : new BackupStatus[]{getSdBackupResults(), getSdRestoreResults()}) {
            BackupResult result = status == null ? null : status.getResult(type);
            if (result != null && result.getSuccessCount() > 0) {
                return true;
            }
        }
        return false;
    }
}
