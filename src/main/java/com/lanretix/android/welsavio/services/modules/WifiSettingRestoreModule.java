package com.lanretix.android.welsavio.services.modules;

import app.backup2.MediaScanListener;
import app.backupmode.ProcessHost.ProcessMode;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.services.ScanRequest;

/**
 * The Wi-Fi settings module of the backup engine. Wi-Fi settings are not backed up by the engine
 * (the backup steps only log that they are unsupported); a restore is carried out on the Wi-Fi
 * restore screen, so the engine's restore steps only record the type as done.
 */
public class WifiSettingRestoreModule extends BaseWiFiSettingModule {

    private static final String TAG = "WifiSettingRestoreModule";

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

    public WifiSettingRestoreModule(final Context context, final MediaScanListener listener, final ScanRequest request) {
        super(context, listener, request);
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

    // The Wi-Fi restore screen's steps. The saved settings can only be read with key material
    // that is not part of this source, so no backup is ever readable here: a restore ends as
    // UnknownData (the screen's "settings not found") and collects no partial error codes.

    public BRInfo getCloudInfo(final BRInfo info) {
        return info;
    }

    public BRInfo getSdInfo() {
        return createInfo();
    }

    public RestoreResult restoreFromCloud() {
        DebugLog.debug(TAG, "[restoreFromCloud] backup not readable");
        return RestoreResult.UnknownData;
    }

    public RestoreResult restoreFromSd() {
        DebugLog.debug(TAG, "[restoreFromSd] backup not readable");
        return RestoreResult.UnknownData;
    }

    public String getErrorCodes() {
        return null;
    }
}
