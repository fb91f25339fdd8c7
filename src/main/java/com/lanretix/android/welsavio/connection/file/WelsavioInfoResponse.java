/*
 * Root XML object, mapped from an element named root, whose config values are copied into several
 * preference stores. putDebugInfo2Preference first runs putDebugInfo2AppPreference for the
 * contacts, refresh-time and alarm settings, then writes the review-prompt settings to
 * ReviewPromoPrefs. Both read the items field inherited from BaseResponse. When no config element
 * was parsed, each method writes fallback values instead.
 */
package com.lanretix.android.welsavio.connection.file;

import android.content.Context;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.Items;
import com.lanretix.android.welsavio.preferences.AppPreferences;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;

import org.simpleframework.xml.Root;

@Root(name = "root")
public class WelsavioInfoResponse extends BaseResponse {
    private static final String TAG = "WelsavioInfoResponse";

    /**
     * With a config present, seven values are written across WelsavioPreferences and
     * AppPreferences. Without one, contacts file is set to false and the cloud store appeal time
     * and both refresh times are set to 0. The two unnecessary-media alarm values are left
     * untouched in that case.
     */
    protected void putDebugInfo2AppPreference(Context context) {
        WelsavioPreferences welsavioPrefs = WelsavioPreferences.getInstance(context);

        // items is dereferenced without a check, so a null items throws NullPointerException here.
        Items.Config config = items.getConfig();
        if (config != null) {
            DebugLog.debug(TAG, "[putDebug2AppPreference] Contacts File = " + config.isContactsFile());
            welsavioPrefs.setContactsFile(config.isContactsFile());

            DebugLog.debug(TAG, "[putDebug2AppPreference] Cloud Store Appeal Time = " + config.getCloudStoreAppealTime());
            WelsavioPreferences.skipLongA(config.getCloudStoreAppealTime());

            AppPreferences.setContactAccountRefreshTime(config.getContactAccountRefreshTime());
            AppPreferences.setCalendarSupportRefreshTime(config.getCalendarSupportRefreshTime());
            WelsavioPreferences.skipLongB(config.getUnnecessaryMediaAlarmFirstTime());
            WelsavioPreferences.skipLongC(config.getUnnecessaryMediaAlarmIntervalTime());
        } else {
            welsavioPrefs.setContactsFile(false);
            WelsavioPreferences.skipLongA(0L);
            AppPreferences.setContactAccountRefreshTime(0L);
            AppPreferences.setCalendarSupportRefreshTime(0L);
        }
    }

    public void putDebugInfo2Preference(Context context) {
        putDebugInfo2AppPreference(context);

        // Without a config, all four review settings are reset to 0, overwriting values stored
        // from any earlier response.
        Items.Config config = items.getConfig();
        if (config != null) {
            ReviewPromoPrefs.setDebugStartupInterval(config.getReviewBootCountSessionTime());
            ReviewPromoPrefs.setDebugCountStopDays(config.getReviewAfterDays());
            ReviewPromoPrefs.setDebugSavePeriod(config.getReviewBootCountDays());
            ReviewPromoPrefs.setDebugBackupProcessTime(config.getReviewBackupProcessTime());
        } else {
            ReviewPromoPrefs.setDebugStartupInterval(0L);
            ReviewPromoPrefs.setDebugCountStopDays(0L);
            ReviewPromoPrefs.setDebugSavePeriod(0L);
            ReviewPromoPrefs.setDebugBackupProcessTime(0L);
        }
    }
}
