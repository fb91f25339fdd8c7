/*
 * Base class for objects that track backup and restore runs in the private "process"
 * SharedPreferences file, which every instance of this class shares. Subclasses supply the
 * lifecycle hooks, clearAll and keyExists. The file holds running flags for backup and restore, a
 * status int per ModuleType stored under the type's own key, two permission flags, and the SD
 * backup and restore results as Gson JSON of BackupStatus. The saveSd methods start a fresh
 * status, and the putSd methods load the stored one, change one type's result and write it all
 * back. The count getters total what is stored.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.StorageUtils;
import app.backup.modules.ModuleType;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.File;
import java.util.List;

public abstract class ProcessPreferences {

    protected Gson gson = new Gson();
    protected SharedPreferences preferences;

    protected ProcessPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences("process", Context.MODE_PRIVATE);
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void clearAll();

    protected abstract boolean keyExists(String key);

    @NonNull
    public static File[] listProcessFiles(@NonNull Context context) {
        try {
            // Lists index 3 of the array from FileUtils.getAppDirs. listFiles returns null when
            // the directory cannot be read, and any Throwable is logged, so callers always get an
            // array, which is empty on failure.
            File[] files = FileUtils.getAppDirs(context)[3].listFiles(pathName -> isProcessFile(pathName));
            if (files != null) {
                return files;
            }
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }
        return new File[0];
    }

    private static boolean isProcessFile(@NonNull File pathName) {
        // Directories are skipped even when their names match: a file "process.log" is listed, a
        // folder "process.tmp" is not.
        return pathName.isFile() && pathName.getName().startsWith("process.");
    }

    /**
     * Removes the per-type status keys written by setTypeStatus, one edit per ModuleType;
     * afterwards getTypeStatus returns its default of 0 for every type.
     */
    public void clearAllTypeKeys() {
        for (final ModuleType type : ModuleType.values()) {
            preferences.edit()
                    .remove(type.getKey())
                    .apply();
        }
    }

    public void clearPermissions() {
        preferences.edit()
                .remove("hasPermissionEmail")
                .apply();

        preferences.edit()
                .remove("hasPermissionSMS")
                .apply();
    }

    public void clearSdBackupResults() {
        preferences.edit()
                .remove("sdBackupResults")
                .apply();
    }

    public void clearSdRestoreResults() {
        preferences.edit()
                .remove("sdRestoreResults")
                .apply();
    }

    public int getBackupProcessRunning() {
        // Returns 4 when this flag has never been written; getRestoreProcessRunning uses the same
        // default.
        return preferences.getInt("backupProcessRunning", 4);

    }

    public int getTypeStatus(@NonNull ModuleType type) {
        return preferences.getInt(type.getKey(), 0);
    }

    public int getRestoreProcessRunning() {
        return preferences.getInt("restoreProcessRunning", 4);

    }

    public BackupStatus getSdBackupResults() {
        String json = preferences.getString("sdBackupResults", null);
        // Parses the stored string only when StringUtils.isNotEmpty accepts it; otherwise returns
        // null, which putSdBackupResult and getSdBackupCount treat as no stored results.
        if (StringUtils.isNotEmpty(json)) {
            return gson.fromJson(json, BackupStatus.class);
        }
        return null;
    }

    public int getSdBackupCount() {
        // Adds the success and failed counts of every ModuleType that has a result. For example,
        // results of 3 succeeded with 1 failed and 2 succeeded with 0 failed give 6; with nothing
        // stored the total is 0.
        int backupCount = 0;
        BackupStatus backupStatus = getSdBackupResults();
        if (backupStatus != null) {
            for (final ModuleType moduleType : ModuleType.values()) {
                BackupResult backupResult = backupStatus.getResult(moduleType);
                if (backupResult != null) {
                    backupCount += backupResult.getSuccessCount() + backupResult.getFailedCount();
                }
            }
        }
        return backupCount;
    }

    @Nullable
    public BackupStatus getSdRestoreResults() {
        String json = preferences.getString("sdRestoreResults", null);
        if (StringUtils.isNotEmpty(json)) {
            return gson.fromJson(json, BackupStatus.class);
        }
        return null;
    }

    public int getSdRestoreCount() {
        int restoreCount = 0;
        BackupStatus backupStatus = getSdRestoreResults();
        if (backupStatus != null) {
            for (final ModuleType type : ModuleType.values()) {
                BackupResult backupResult = backupStatus.getResult(type);
                if (backupResult != null) {
                    restoreCount += backupResult.getSuccessCount() + backupResult.getFailedCount();
                }
            }
        }
        return restoreCount;
    }

    public boolean hasPermissionEmail() {
        // Consults the stored flag only when API_AT_LEAST_23 is true and API_AT_LEAST_29 is false.
        // In every other case, and whenever the flag was never set, the answer is true.
        if (StorageUtils.API_AT_LEAST_23 && !StorageUtils.API_AT_LEAST_29) {
            return preferences.getBoolean("hasPermissionEmail", true);
        }
        return true;
    }

    public boolean hasPermissionSms() {
        if (StorageUtils.API_AT_LEAST_23 && !StorageUtils.API_AT_LEAST_29) {
            return preferences.getBoolean("hasPermissionSMS", true);
        }
        return true;
    }

    /**
     * Replaces any earlier SD backup results with a fresh status built from the given types and
     * tagged with code, then returns that object. The stored JSON is a copy, so later changes to
     * the returned object are not saved unless they are written again.
     */
    public BackupStatus saveSdBackupResults(@NonNull String code, @NonNull List<ModuleType> types) {
        BackupStatus status = new BackupStatus(types);
        status.setProcessCode(code);
        preferences.edit()
                .putString("sdBackupResults", gson.toJson(status))
                .apply();
        return status;
    }

    public BackupStatus saveSdRestoreResults(@NonNull String code, @NonNull List<ModuleType> types) {
        BackupStatus status = new BackupStatus(types);
        status.setProcessCode(code);
        preferences.edit()
                .putString("sdRestoreResults", gson.toJson(status))
                .apply();
        return status;
    }

    public void setBackupProcessRunning(int status) {
        preferences.edit()
                .putInt("backupProcessRunning", status)
                .apply();
    }

    public void setTypeStatus(@NonNull ModuleType type, int status) {
        preferences.edit()
                .putInt(type.getKey(), status)
                .apply();
    }

    public void setPermissionEmail(boolean has) {
        preferences.edit()
                .putBoolean("hasPermissionEmail", has)
                .apply();
    }

    public void setPermissionSms(boolean has) {
        preferences.edit()
                .putBoolean("hasPermissionSMS", has)
                .apply();
    }

    public void setRestoreProcessRunning(int status) {
        preferences.edit()
                .putInt("restoreProcessRunning", status)
                .apply();
    }

    /**
     * Loads the stored status, or starts an empty one if none exists, sets one type's result and
     * writes back the whole JSON. Results for other types survive; a second call for the same type
     * keeps only the newer result.
     */
    public void putSdBackupResult(@NonNull ModuleType type, @NonNull BackupResult result) {
        BackupStatus status = getSdBackupResults();
        if (status == null) {
            status = new BackupStatus();
        }
        status.setResultFor(type, result);
        preferences.edit()
                .putString("sdBackupResults", gson.toJson(status))
                .apply();
    }

    public void putSdRestoreResult(@NonNull ModuleType type, @NonNull BackupResult result) {
        // Same read-modify-write as putSdBackupResult, applied to the restore results key.
        BackupStatus status = getSdRestoreResults();
        if (status == null) {
            status = new BackupStatus();
        }
        status.setResultFor(type, result);
        preferences.edit()
                .putString("sdRestoreResults", gson.toJson(status))
                .apply();
    }
}
