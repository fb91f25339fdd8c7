/*
 * Binds the "items" root element of the settings document, inheriting the BaseItems sections and
 * adding ID/password and device version markers, a photobook link, a key-to-word table, banners
 * and a Config block of tunables. Every element is optional, so any getter may return null. Config
 * keeps its values as strings and converts them on read: most getters multiply digits-only text by
 * 1000, two return it unscaled, and missing or non-digit text yields -1. Banner implements
 * AppConfig, so banner entries can be passed wherever that interface is expected.
 */
package com.lanretix.android.welsavio.connection.file.WelsavioInfo;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.AppConfig;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The name must match the document's outer tag for Simple XML to accept this as the root; the
 * inherited BaseItems fields are read from inside that same element.
 */
@Root(name = "items")
public class Items extends BaseItems
{
    @Element(name = "IDPWInfo", required = false)
    private IDPWInfo      mIDPWInfo;
    @Element(name = "deviceInfo", required = false)
    private DeviceInfo    mDeviceInfo;
    @Element(name = "config", required = false)
    private Config        mConfig;
    @Element(name = "photobookInfo", required = false)
    private PhotobookInfo mPhotobookInfo;
    /**
     * Entries are "wordContainer" elements inside a "wordList" wrapper; a missing wrapper leaves
     * the list null.
     */
    @ElementList(entry = "wordContainer", inline = false, name = "wordList", required = false, type = WordContainer.class)
    private List<WordContainer> mWordList;
    /**
     * Entries are "banner" elements inside a "banners" wrapper, likewise left null when the
     * wrapper is absent.
     */
    @ElementList(entry = "banner", inline = false, name = "banners", required = false, type = Banner.class)
    private List<Banner> mBanners;


    public List<Banner> getBanners()
    {
        return mBanners;
    }

    public Config getConfig()
    {
        return mConfig;
    }

    public DeviceInfo getDeviceInfo()
    {
        return mDeviceInfo;
    }

    public IDPWInfo getIDPWInfo()
    {
        return mIDPWInfo;
    }

    public PhotobookInfo getPhotobookInfo()
    {
        return mPhotobookInfo;
    }

    public List<WordContainer> getWordList()
    {
        return mWordList;
    }

    @Override
    public String toString()
    {
        // Continues the text that BaseItems.toString leaves open and closes it; only config and
        // deviceInfo are added, so banners, words, photobook and IDPW info are not printed.
        return super.toString() + ", mConfig=" + mConfig + ", mDeviceInfo=" + mDeviceInfo + '}';
    }

    /**
     * One banner entry whose five fields are raw text returned through the AppConfig getters
     * without parsing.
     */
    public static class Banner implements AppConfig
    {
        @Element(name = "version", required = false)
        private String mVersion;
        @Element(name = "userStatus", required = false)
        private String mUserStatus;
        @Element(name = "backgroundImageUrl", required = false)
        private String mBackgroundImageUrl;
        @Element(name = "urlKey", required = false)
        private String mUrlKey;
        @Element(name = "embeddedBanner", required = false)
        private String mEmbeddedBanner;


        @Override
        public String getBackgroundImageUrl()
        {
            return mBackgroundImageUrl;
        }

        @Override
        public String getEmbeddedBanner()
        {
            return mEmbeddedBanner;
        }

        @Override
        public String getUrlKey()
        {
            return mUrlKey;
        }

        @Override
        public String getUserStatus()
        {
            return mUserStatus;
        }

        @Override
        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "Banner{" +
                    "mVersion='" + mVersion + '\'' +
                    "mUserStatus='" + mUserStatus + '\'' +
                    "mBackgroundImageUrl='" + mBackgroundImageUrl + '\'' +
                    "mUrlKey='" + mUrlKey + '\'' +
                    "mEmbeddedBanner='" + mEmbeddedBanner + '\'' +
                    '}';
        }
    }

    /**
     * Each field keeps the raw element text, and the getters below convert it on every call. The
     * shared rule is that null, empty or any non-digit text returns -1, and a negative number
     * never comes from parsing.
     */
    public static class Config
    {
        @Element(name = "trans_limit", required = false)
        private String mTransLimit;
        // コンタクトデータファイル名
        @Element(name = "debug_contacts_csv", required = false)
        private String mContactsFile;
        // クラウドストアアピール時間
        @Element(name = "debug_cloud_store_appeal_time", required = false)
        private String mCloudStoreAppealTime;
        @Element(name = "debug_review_after_days", required = false)
        private String mReviewAfterDays;
        @Element(name = "debug_review_boot_count_days", required = false)
        private String mReviewBootCountDays;
        // セッション時間(ブート数レビュー用)
        @Element(name = "debug_review_boot_count_session_time", required = false)
        private String mReviewBootCountSessionTime;
        @Element(name = "debug_review_backup_process_time", required = false)
        private String mReviewBackupProcessTime;
        // アドレス帳アカウントデータリフレッシュ頻度
        @Element(name = "debug_contact_account_refresh_time", required = false)
        private String mContactAccountRefreshTime;
        // カレンダーサポートリフレッシュ頻度
        @Element(name = "debug_calendar_support_refresh_time", required = false)
        private String mCalendarSupportRefreshTime;
        // 不要なメディアデータ削除チェック初回頻度
        @Element(name = "debug_unnecessary_media_alarm_first_time_seconds", required = false)
        private String mUnnecessaryMediaAlarmFirstTime;
        // 不要なメディアデータ削除チェックインターバル頻度
        @Element(name = "debug_unnecessary_media_alarm_interval_time_seconds", required = false)
        private String mUnnecessaryMediaAlarmIntervalTime;


        /**
         * Scales by 1000: "60" gives 60,000; missing or non-digit text gives -1.
         */
        public long getCalendarSupportRefreshTime()
        {
            if(StringUtils.isNotEmpty(mCalendarSupportRefreshTime) && TextUtils.isDigitsOnly(mCalendarSupportRefreshTime))
            {
                return Long.parseLong(mCalendarSupportRefreshTime) * 1000L;
            }
            return -1;
        }

        /**
         * Returned unscaled, unlike the refresh times: "30" gives 30.
         */
        public long getCloudStoreAppealTime()
        {
            if(StringUtils.isNotEmpty(mCloudStoreAppealTime) && TextUtils.isDigitsOnly(mCloudStoreAppealTime))
            {
                return Long.parseLong(mCloudStoreAppealTime);
            }
            return -1;
        }

        /**
         * Scaled by 1000 like the calendar refresh time: "3600" gives 3,600,000.
         */
        public long getContactAccountRefreshTime()
        {
            if(StringUtils.isNotEmpty(mContactAccountRefreshTime) && TextUtils.isDigitsOnly(mContactAccountRefreshTime))
            {
                return Long.parseLong(mContactAccountRefreshTime) * 1000L;
            }
            return -1;
        }

        /**
         * Also multiplies by 1000: "7" gives 7,000, and "7.5" gives -1 because of the dot.
         */
        public long getReviewAfterDays()
        {
            if(StringUtils.isNotEmpty(mReviewAfterDays) && TextUtils.isDigitsOnly(mReviewAfterDays))
            {
                return Long.parseLong(mReviewAfterDays) * 1000L;
            }
            return -1;
        }

        /**
         * The int literal 1000 is widened to long since parseLong returns long, so this matches
         * the 1000L variants: "5" gives 5,000.
         */
        public long getReviewBackupProcessTime()
        {
            if(StringUtils.isNotEmpty(mReviewBackupProcessTime) && TextUtils.isDigitsOnly(mReviewBackupProcessTime))
            {
                return Long.parseLong(mReviewBackupProcessTime) * 1000;
            }
            return -1;
        }

        /**
         * Multiplies by 1000: "3" gives 3,000; -1 when absent.
         */
        public long getReviewBootCountDays()
        {
            if(StringUtils.isNotEmpty(mReviewBootCountDays) && TextUtils.isDigitsOnly(mReviewBootCountDays))
            {
                return Long.parseLong(mReviewBootCountDays) * 1000L;
            }
            return -1;
        }

        /**
         * Same ×1000 conversion as the other timing getters: "300" gives 300,000.
         */
        public long getReviewBootCountSessionTime()
        {
            if(StringUtils.isNotEmpty(mReviewBootCountSessionTime) && TextUtils.isDigitsOnly(mReviewBootCountSessionTime))
            {
                return Long.parseLong(mReviewBootCountSessionTime) * 1000;
            }
            return -1;
        }

        /**
         * Returned as parsed with no scaling: "100" gives 100, and a signed value such as "-1"
         * fails the digits test and also gives -1.
         */
        public long getTransLimit()
        {
            if(StringUtils.isNotEmpty(mTransLimit) && TextUtils.isDigitsOnly(mTransLimit))
            {
                return Long.parseLong(mTransLimit);
            }
            else
            {
                return -1;
            }
        }

        /**
         * The element name marks seconds, and ×1000 turns "3600" into 3,600,000 milliseconds.
         */
        public long getUnnecessaryMediaAlarmFirstTime()
        {
            if(StringUtils.isNotEmpty(mUnnecessaryMediaAlarmFirstTime) && TextUtils.isDigitsOnly(mUnnecessaryMediaAlarmFirstTime))
            {
                return Long.parseLong(mUnnecessaryMediaAlarmFirstTime) * 1000;
            }
            return -1;
        }

        /**
         * Same seconds-to-milliseconds step: "86400" gives 86,400,000.
         */
        public long getUnnecessaryMediaAlarmIntervalTime()
        {
            if(StringUtils.isNotEmpty(mUnnecessaryMediaAlarmIntervalTime) && TextUtils.isDigitsOnly(mUnnecessaryMediaAlarmIntervalTime))
            {
                return Long.parseLong(mUnnecessaryMediaAlarmIntervalTime) * 1000;
            }
            return -1;
        }

        /**
         * Reports only whether a contacts file name is present; no getter here returns the name
         * itself.
         */
        public boolean isContactsFile()
        {
            return StringUtils.isNotEmpty(mContactsFile);
        }

        @Override
        public String toString()
        {
            return "Config{" +
                    "mTransLimit='" + mTransLimit + '\'' +
                    ", mContactsFile='" + mContactsFile + '\'' +
                    ", mCloudStoreAppealTime='" + mCloudStoreAppealTime + '\'' +
                    ", mReviewAfterDays='" + mReviewAfterDays + '\'' +
                    ", mReviewBootCountDays='" + mReviewBootCountDays + '\'' +
                    ", mReviewBootCountSessionTime='" + mReviewBootCountSessionTime + '\'' +
                    ", mReviewBackupProcessTime='" + mReviewBackupProcessTime + '\'' +
                    ", mContactAccountRefreshTime='" + mContactAccountRefreshTime + '\'' +
                    ", mCalendarSupportRefreshTime='" + mCalendarSupportRefreshTime + '\'' +
                    ", mUnnecessaryMediaAlarmFirstTime='" + mUnnecessaryMediaAlarmFirstTime + '\'' +
                    ", mUnnecessaryMediaAlarmIntervalTime='" + mUnnecessaryMediaAlarmIntervalTime + '\'' +
                    '}';
        }
    }

    /**
     * One key and word pair from the wordList section; either string may be null.
     */
    public static class WordContainer
    {
        @Element(name = "key", required = false)
        private String mKey;
        @Element(name = "word", required = false)
        private String mWord;


        public String getKey()
        {
            return mKey;
        }

        public String getWord()
        {
            return mWord;
        }

        @Override
        public String toString()
        {
            return "WordContainer{" +
                    "mKey='" + mKey + '\'' +
                    ", mWord='" + mWord + '\'' +
                    '}';
        }
    }

    /**
     * Mode, link and title as raw text; nothing here interprets the mode value.
     */
    public static class PhotobookInfo
    {
        @Element(name = "mode", required = false)
        private String mMode;
        @Element(name = "link", required = false)
        private String mLink;
        @Element(name = "title", required = false)
        private String mTitle;


        public String getLink()
        {
            return mLink;
        }

        public String getMode()
        {
            return mMode;
        }

        public String getTitle()
        {
            return mTitle;
        }

        @Override
        public String toString()
        {
            return "PhotobookInfo{" +
                    "mMode='" + mMode + '\'' +
                    "mLink='" + mLink + '\'' +
                    "mTitle='" + mTitle + '\'' +
                    '}';
        }
    }

    /**
     * Carries only a version string, kept as text with no numeric parsing.
     */
    public static class IDPWInfo
    {
        @Element(name = "version", required = false)
        private String mVersion;

        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "IDPWInfo{" +
                    "mVersion='" + mVersion + '\'' +
                    '}';
        }
    }

    /**
     * Same single version field as IDPWInfo, bound under "deviceInfo" and printed by
     * Items.toString.
     */
    public static class DeviceInfo
    {
        @Element(name = "version", required = false)
        private String mVersion;


        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "DeviceInfo{" +
                    "mVersion='" + mVersion + '\'' +
                    '}';
        }
    }
}
