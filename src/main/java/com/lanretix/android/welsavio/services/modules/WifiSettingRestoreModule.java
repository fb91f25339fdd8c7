package com.lanretix.android.welsavio.services.modules;

import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost.ProcessMode;
import app.contacts.BaseStorageUtility;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.lanretix.android.extract.WiFiSettingsExtract;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.Md5Utils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupFileSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.MultiDeviceUtils;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.WifiSettingsPrefs;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.pdt.PdtResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * The Wi-Fi settings module of the backup engine. Wi-Fi settings are not backed up by the engine
 * (the backup steps only log that they are unsupported); a restore is carried out on the Wi-Fi
 * restore screen (its steps below), so the engine's restore steps only record the type as done.
 */
public class WifiSettingRestoreModule extends BaseWiFiSettingModule {

    private static final String TAG = "WifiSettingRestoreModule";
    private static final String BACKUP_FILE_NAME = "wifiData.zip";
    private static final int IV_LENGTH = 16;

    private String token;
    private AbstractDevice device;
    private BRInfo restoreInfo;
    private BackupFileSearchResponse.Response.File cloudFile;
    private final List<String> errorCodes = new ArrayList<>();

    /**
     * Where a restore takes the settings from.
     */
    public enum RestoreSource {
        Sd,
        Cloud
    }

    /**
     * Outcome of a restore. The Wifi_IDPW_ values are shown to the user as their code.
     */
    public enum RestoreResult {
        Success,
        Wifi_IDPW_002,
        Wifi_IDPW_003,
        Wifi_IDPW_010,
        UnknownData,
        Network,
        NotExistsAuId,
        Abort,
        SetDateTime;

        public String code() {
            return name();
        }
    }

    public WifiSettingRestoreModule(final Context context) {
        super(context);
    }

    public WifiSettingRestoreModule(final Context context, final ProcessMode processMode) {
        super(context, processMode);
    }

    /**
     * The request's label, config and info are the token, the device and the backup to restore.
     */
    public WifiSettingRestoreModule(final Context context, final MediaScanListener listener, final ScanRequest request) {
        super(context, listener, request);
        token = request.getLabel();
        device = request.getConfig();
        restoreInfo = request.getInfo();
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * SD restore step of the engine: the settings themselves are restored on the Wi-Fi restore
     * screen, so the type is only counted as restored.
     */
    public void markWifiSettingDone() {
        DebugLog.debug(TAG, "[markWifiSettingDone]");
        recordResult(true);
    }

    /**
     * Cloud restore step of the engine; as markWifiSettingDone.
     */
    public void runWifiRestore() {
        DebugLog.debug(TAG, "[runWifiRestore]");
        recordResult(true);
    }

    /**
     * Cloud backup step of the engine: not supported for Wi-Fi settings.
     */
    public void runBackup() {
        logNotSupported();
    }

    /**
     * SD backup step of the engine: not supported for Wi-Fi settings.
     */
    public void backupToSd() {
        logNotSupported();
    }

    public void cancel() {
        requestStop();
    }

    // The Wi-Fi restore screen's steps. A Wi-Fi backup is wifiData.zip (the card's backup folder,
    // or a file of type WIFI on the cloud): its entry holds the 16-byte IV (the seed info) and then
    // the settings list encrypted with the person's au ID hash as the aukey. The networks read from
    // it go to the ID/password manager (IdPwSyncService.setWifiData).

    /**
     * Fills in the newest Wi-Fi backup of the request's device on the cloud (its file id, count,
     * size and upload date). With none, or when the search fails, the info is empty.
     */
    public BRInfo getCloudInfo(final BRInfo info) {
        cloudFile = null;
        if (device != null && StringUtils.isNotEmpty(token)) {
            try {
                for (MultiDeviceUtils.DataType type : MultiDeviceUtils.getDataType(context, token, device.getImei(),
                        Collections.singletonList(FileTypes.WIFI))) {
                    if (FileTypes.WIFI.equals(type.getFileType())) {
                        cloudFile = type.getNew(context, MultiDeviceUtils.DATA_SORT_TYPE.SELF_DEVICE_BACKUP_DATE);
                        break;
                    }
                }
            } catch (Throwable e) {
                DebugLog.error(TAG, "[getCloudInfo]", e);
            }
        }
        BRInfo result = (cloudFile == null) ? null : cloudFile.getBRInfo();
        restoreInfo = (result == null) ? createInfo() : result;
        DebugLog.debug(TAG, "[getCloudInfo] " + restoreInfo);
        return restoreInfo;
    }

    /**
     * The card's wifiData.zip as one file, or an empty info when the card holds none.
     */
    public BRInfo getSdInfo() {
        File file = getSdFile();
        if (file == null || !file.isFile()) {
            return createInfo();
        }
        return new WifiSettingBRInfo(file.length(), 1);
    }

    /**
     * Downloads the backup picked by getCloudInfo (or the request's history entry) and hands its
     * networks to the ID/password manager.
     */
    public RestoreResult restoreFromCloud() {
        String fileId = (restoreInfo instanceof BRHistoryInfo) ? ((BRHistoryInfo) restoreInfo).getSelectId() : null;
        if (StringUtils.isEmpty(fileId)) {
            return RestoreResult.UnknownData;
        }
        String aukey = WelsavioPreferences.getInstance(context).getHashId();
        if (StringUtils.isEmpty(aukey)) {
            return RestoreResult.NotExistsAuId;
        }
        File workDir = createCacheTempDir(context, ".importWifi");
        try {
            BackupDownloadResponse response = (BackupDownloadResponse) new BackupDownloadSynchronousRequest(token,
                    WelsavioPreferences.getInstance(context).getSocketTimeout())
                    .setFilePath(workDir.getAbsolutePath())
                    .setFileName(BACKUP_FILE_NAME)
                    .setFileId(fileId)
                    .run(context);
            if (response == null || !response.isSuccess() || response.getFile() == null) {
                DebugLog.warn(TAG, "[restoreFromCloud] download failed");
                return RestoreResult.Network;
            }
            BackupDownloadResponse.BackupFileInfo downloaded = response.getFile();
            RestoreResult result = restore(new File(downloaded.getFilePath()), aukey, downloaded.getUploadDate());
            String imei = (cloudFile != null) ? cloudFile.getIMEI() : (device != null ? device.getImei() : null);
            if (isRestored(result) && downloaded.getUploadDate() != null) {
                WifiSettingsPrefs.newInstance(context).addCloudData(imei, downloaded.getUploadDate().getTime());
            }
            return result;
        } catch (Throwable e) {
            DebugLog.error(TAG, "[restoreFromCloud]", e);
            return RestoreResult.Network;
        } finally {
            ModuleHelper.cleanDirectory(workDir, true);
        }
    }

    /**
     * Reads the card's wifiData.zip and hands its networks to the ID/password manager.
     */
    public RestoreResult restoreFromSd() {
        String aukey = WelsavioPreferences.getInstance(context).getHashId();
        if (StringUtils.isEmpty(aukey)) {
            return RestoreResult.NotExistsAuId;
        }
        File file = getSdFile();
        if (file == null || !file.isFile()) {
            return RestoreResult.UnknownData;
        }
        RestoreResult result = restore(file, aukey, new Date(file.lastModified()));
        if (isRestored(result)) {
            WifiSettingsPrefs.newInstance(context).addSdData(Md5Utils.md5File(file));
        }
        return result;
    }

    /**
     * The ID/password manager's answers to the networks it did not register, comma separated
     * (null when it registered all).
     */
    public String getErrorCodes() {
        return errorCodes.isEmpty() ? null : TextUtils.join(",", errorCodes);
    }

    private File getSdFile() {
        String path = BaseStorageUtility.getRemovableSDRestorePath();
        return (path == null) ? null : new File(path + BackupFolders.wifiPath + BACKUP_FILE_NAME);
    }

    private static boolean isRestored(RestoreResult result) {
        return result == RestoreResult.Success || result == RestoreResult.Wifi_IDPW_002;
    }

    /**
     * Each network with a password becomes an ID/password entry. A clock, au ID or cancel answer
     * of the manager ends the restore with that result; other refusals are collected as partial
     * errors: Wifi_IDPW_002 when some networks were registered, Wifi_IDPW_003 when none were.
     */
    private RestoreResult restore(File backup, String aukey, Date date) {
        errorCodes.clear();
        List<WifiConfiguration> networks = readBackup(backup, aukey);
        if (networks == null || networks.isEmpty()) {
            return RestoreResult.UnknownData;
        }
        for (WifiConfiguration network : networks) {
            PdtResponse.ResultCode code = IdPwSyncService.setWifiData(context, network.SSID, network.preSharedKey, date);
            DebugLog.debug(TAG, "[restore] " + network.SSID + " : " + code);
            if (code == PdtResponse.ResultCode.ERR_NOT_AVAILABLE) {
                return RestoreResult.SetDateTime;
            } else if (code == PdtResponse.ResultCode.ERR_AU_ALIAS_NULL) {
                return RestoreResult.NotExistsAuId;
            } else if (code == PdtResponse.ResultCode.APP_CANCEL) {
                return RestoreResult.Abort;
            } else if (code == null || code.getResultCode() < 0) {
                errorCodes.add(String.valueOf(code));
            }
        }
        if (errorCodes.isEmpty()) {
            return RestoreResult.Success;
        }
        return (errorCodes.size() < networks.size()) ? RestoreResult.Wifi_IDPW_002 : RestoreResult.Wifi_IDPW_003;
    }

    /**
     * The zip's entry: the IV (16 bytes), then the encrypted list. Null when it can't be read or
     * decrypted.
     */
    private static List<WifiConfiguration> readBackup(File backup, String aukey) {
        try (InputStream stream = BaseStorageUtility.openInputStream(backup);
             ZipInputStream zip = new ZipInputStream(stream)) {
            if (zip.getNextEntry() == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = zip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            byte[] data = out.toByteArray();
            return new WiFiSettingsExtract().decryptWifiConfiguration(
                    Arrays.copyOfRange(data, IV_LENGTH, data.length), aukey, Arrays.copyOf(data, IV_LENGTH));
        } catch (Throwable e) {
            DebugLog.error(TAG, "[readBackup]", e);
            return null;
        }
    }
}
