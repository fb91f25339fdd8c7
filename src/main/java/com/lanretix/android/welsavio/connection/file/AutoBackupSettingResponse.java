/*
 * Holds the auto backup settings JSON that Gson maps by the SerializedName keys: a list of
 * interval settings plus per-target interval strings for mail, SMS and calendar, which are
 * converted to int only when read.
 */
package com.lanretix.android.welsavio.connection.file;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.preferences.BackupTarget;

import java.util.List;

/**
 * オートバックアップ設定応答
 */
public class AutoBackupSettingResponse extends AbsAPIResponse
{
    @SerializedName(value = "autobackupIntervalSettings")
    public List<AutoBackupIntervalSettings> mAutoBackupIntervalSettings;

    @SerializedName(value = "aumailIntervalSettings")
    private String mAuMailIntervalSettings;
    @SerializedName(value = "smsIntervalSettings")
    private String mSmsIntervalSettings;
    @SerializedName(value = "calendarSettings")
    private String mCalendarIntervalSettings;

    /**
     * Parses the string for MAIL, SMS or CALENDAR, so "3" gives 3. Any other target, a null
     * target, a missing value or non-numeric text either falls through or is caught, and the
     * result is 1.
     */
    public int getSubAutoBackupInterval(BackupTarget target)
    {
        try
        {
            switch (target)
            {
                case MAIL:
                    return Integer.parseInt(mAuMailIntervalSettings);
                case SMS:
                    return Integer.parseInt(mSmsIntervalSettings);
                case CALENDAR:
                    return Integer.parseInt(mCalendarIntervalSettings);
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // 何もしない
        }

        return 1;
    }

    @Override
    public String toString()
    {
        return mAutoBackupIntervalSettings.toString();
    }

    public static class AutoBackupIntervalSettings
    {
        @SerializedName(value = "autobackupInterval")
        private String mAutoBackupInterval;
        @SerializedName(value = "settingRatio")
        private String mSettingRatio;

        /**
         * Throws NumberFormatException when the value is missing or not numeric; getSettingRatio()
         * behaves the same way.
         */
        public int getAutoBackupInterval()
        {
            return Integer.parseInt(mAutoBackupInterval);
        }

        public int getSettingRatio()
        {
            return Integer.parseInt(mSettingRatio);
        }
    }
}
