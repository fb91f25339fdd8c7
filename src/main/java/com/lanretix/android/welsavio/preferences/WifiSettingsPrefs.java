/*
 * Records which Wi-Fi setting backups were already restored, in the private "wifi_settings_pref"
 * file. Cloud backups are kept as a JSON list of IMEI plus upload-time pairs under "key_cloud",
 * and SD backups as a JSON list of file hashes under "key_sd". Each read reparses the whole list
 * from preferences, and each add rewrites the whole list unless the entry is already present.
 * removeRestoredFiles uses the cloud list to strip matching files from a caller's server response
 * list in place.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class WifiSettingsPrefs {
    private static final String TAG = "C";

    private SharedPreferences prefs;
    private Gson gson = new Gson();

    private WifiSettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("wifi_settings_pref", Context.MODE_PRIVATE);
    }

    /**
     * 復元済みファイルを削除する
     *
     * @param context        context
     * @param responseFiles  クラウドのファイルリスト(復元済みのファイルが取り除かれる)
     */
    public static void removeRestoredFiles(Context context, List<BackupFileSearchResponse.Response.File> responseFiles) {
        // responseFiles must be non-null and mutable, because it is sized here and shrunk at the
        // end.
        DebugLog.verbose("files count=" + responseFiles.size());
        List<CloudEntry> cloudEntries = WifiSettingsPrefs.newInstance(context).loadCloudData();
        DebugLog.info("WifiSettingInfo count=" + cloudEntries.size());
        // When nothing is recorded, nothing can match, so the list is left untouched.
        if (cloudEntries.isEmpty()) return;

        ArrayList<BackupFileSearchResponse.Response.File> removedList = new ArrayList<>();

        for (BackupFileSearchResponse.Response.File file : responseFiles) {
            DebugLog.info("file=" + file);
            Date uploadDate = file.getFileUploadDate();
            DebugLog.info("upload date=" + uploadDate);
            // The upload date is preferred and the backup date is the fallback; a file with
            // neither date cannot be matched and stays in the list.
            if (uploadDate == null) {
                uploadDate = file.getFileBackupDate();
                DebugLog.debug(TAG, "backup date=" + uploadDate);
            }
            if (uploadDate == null) {
                DebugLog.warning("date null");
                continue;
            }

            // The match key is the file's IMEI plus the time in milliseconds, compared through
            // CloudEntry.equals; for example IMEI X at 1000 ms matches a stored (X, 1000) but not
            // (X, 1001).
            CloudEntry cloudEntry = new CloudEntry(file.getIMEI(), uploadDate.getTime());
            for (CloudEntry entry : cloudEntries) {
                if (cloudEntry.equals(entry)) {
                    removedList.add(file);
                    DebugLog.info("restored");
                    break;
                }
            }
        }
        // Removal runs after the scan so responseFiles is not modified while it is being iterated;
        // List.remove(Object) drops the first element equal to each collected file.
        for (BackupFileSearchResponse.Response.File removedFile : removedList) {
            responseFiles.remove(removedFile);
        }

        DebugLog.debug("files count=" + responseFiles.size());
    }

    /**
     * A missing key, or JSON that Gson turns into null, yields a fresh empty mutable list, so
     * callers can always iterate and append.
     */
    private List<CloudEntry> loadCloudData() {
        List<CloudEntry> cloudEntries = null;
        String json = prefs.getString("key_cloud", null);
        if (json != null) {
            cloudEntries = gson.fromJson(json, new TypeToken<List<CloudEntry>>() {
            }.getType());
        }
        if (null == cloudEntries) {
            cloudEntries = new ArrayList<>();
        }
        return cloudEntries;
    }

    private List<String> loadSdData() {
        List<String> sdFileHashes = null;
        String json = prefs.getString("key_sd", null);
        if (json != null) {
            sdFileHashes = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }

        if (null == sdFileHashes) {
            sdFileHashes = new ArrayList<>();
        }

        return sdFileHashes;
    }

    /**
     * Linear scan over a freshly loaded list, so the cost grows with the number of recorded
     * restores.
     */
    private boolean isExistCloudData(CloudEntry cloudEntry) {
        DebugLog.debug(TAG, "[isExistCloudData] search data imei : " + CloudEntry.getImei(cloudEntry) + " date : " + CloudEntry.getUploadDate(cloudEntry));
        List<CloudEntry> cloudEntries = loadCloudData();
        for (CloudEntry entry : cloudEntries) {
            DebugLog.debug(TAG, "[isExistCloudData] pref data imei : " + CloudEntry.getImei(entry) + " date : " + CloudEntry.getUploadDate(entry));
            if (cloudEntry.equals(entry)) {
                DebugLog.debug(TAG, "[isExistCloudData]  is exist in preferences");
                return true;
            }
        }
        return false;
    }

    public static WifiSettingsPrefs newInstance(Context context) {
        return new WifiSettingsPrefs(context);
    }

    public boolean isExistSdData(String fileHash) {
        DebugLog.debug(TAG, "[isExistSdData] fileHash : " + fileHash);
        boolean isExist = false;
        List<String> fileHashes = loadSdData();
        // A null or empty hash is never reported as present, even if such a value was stored.
        if (StringUtils.isNotEmpty(fileHash) && fileHashes.contains(fileHash)) {
            isExist = true;
        }
        if (isExist) {
            DebugLog.debug(TAG, "[isExistSdData] is exist in preferences");
        }
        return isExist;
    }

    /**
     * isExistCloudData loads the list once and the append loads it again, so each add parses the
     * JSON twice before writing the whole list back.
     */
    public void addCloudData(String imei, long uploadDate) {
        CloudEntry cloudEntry = new CloudEntry(imei, uploadDate);
        if (!isExistCloudData(cloudEntry)) {
            DebugLog.debug(TAG, "[setWifiDataCloud] add pref imei : " + imei + " date : " + uploadDate);
            List<CloudEntry> cloudEntries = loadCloudData();
            cloudEntries.add(cloudEntry);
            String json = gson.toJson(cloudEntries);

            prefs.edit().putString("key_cloud", json).apply();
        }
    }

    public void addSdData(String fileHash) {
        if (!isExistSdData(fileHash)) {
            DebugLog.debug(TAG, "[setWifiDataSD] add pref fileHash : " + fileHash);
            List<String> fileHashes = loadSdData();
            fileHashes.add(fileHash);
            String json = gson.toJson(fileHashes);
            prefs.edit().putString("key_sd", json).apply();
        }
    }

    private static class CloudEntry {

        @SerializedName("imei")
        private String imei;

        @SerializedName("uploadDate")
        private long uploadDate;

        private CloudEntry(String imei, long uploadDate) {
            this.imei = imei;
            this.uploadDate = uploadDate;
        }

        /**
         * Two entries are equal only when the IMEIs match (TextUtils.equals treats two nulls as
         * equal) and the millisecond times are identical.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object instanceof CloudEntry) {
                CloudEntry cloudEntry = (CloudEntry) object;
                if (TextUtils.equals(imei, cloudEntry.imei)) {
                    result = uploadDate == cloudEntry.uploadDate;
                }
            }
            return result;
        }

        /**
         * Static accessors that are used here only to build log messages.
         */
        static long getUploadDate(CloudEntry cloudEntry) {
            return cloudEntry.uploadDate;
        }

        static String getImei(CloudEntry cloudEntry) {
            return cloudEntry.imei;
        }
    }

}
