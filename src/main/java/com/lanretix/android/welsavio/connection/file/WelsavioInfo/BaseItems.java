/*
 * Maps the sections shared by a settings document onto objects, using element names for the Simple
 * XML library and, on some nested types, Gson names for JSON reading. The abstract class holds the
 * common sections: policy, terms, two app prompts, news entries, a URL table and timeout
 * coefficients. Every section is optional, so any one missing from the input stays null and each
 * getter may return null. Nested types keep raw strings, and the numeric getters on AppliOpt and
 * AuMailErrorTimeElement parse them on each call, returning a sentinel instead of failing on
 * missing or non-digit text. A subclass supplies the root element and finishes toString.
 */
package com.lanretix.android.welsavio.connection.file.WelsavioInfo;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Carries no root annotation of its own, so these mapped fields are bound through a subclass such
 * as Items, which declares the root element and inherits them.
 */
public abstract class BaseItems
{
    @Element(name = "policy", required = false)
    private Policy        mPolicy;
    @Element(name = "terms", required = false)
    private Terms         mTerms;
    @Element(name = "appli", required = false)
    private Appli         mAppli;
    @Element(name = "appliOpt", required = false)
    private AppliOpt      mAppliOpt;
    /**
     * With inline set to false the entries sit inside a wrapping "informations" element, each
     * named "information"; if the wrapper is absent the list stays null rather than empty.
     */
    @ElementList(entry = "information", inline = false, name = "informations", required = false, type = Information.class)
    private List<Information> mInformationList;
    /**
     * Same wrapping for "urlList" and its "urlContainer" entries; the list is not indexed, so
     * finding a URL by key means scanning it.
     */
    @ElementList(entry = "urlContainer", inline = false, name = "urlList", required = false, type = UrlInfo.class)
    private List<UrlInfo> mUrlList;
    @Element(name = "auMailErrorTime", required = false)
    private AuMailErrorTimeInfo mAuMailErrorTime;


    public Appli getAppli()
    {
        return mAppli;
    }

    public AppliOpt getAppliOpt()
    {
        return mAppliOpt;
    }

    public AuMailErrorTimeInfo getAuMailErrorTime()
    {
        return mAuMailErrorTime;
    }

    public List<Information> getInformationList()
    {
        return mInformationList;
    }

    public Policy getPolicy()
    {
        return mPolicy;
    }

    public Terms getTerms()
    {
        return mTerms;
    }

    public List<UrlInfo> getUrlList()
    {
        return mUrlList;
    }

    @Override
    public String toString()
    {
        // The text is left without its closing brace because Items.toString appends its own fields
        // and then the brace; a new subclass must close it the same way.
        return "Items{" +
                "mTerms=" + mTerms +
                ", mPolicy=" + mPolicy +
                ", mAppli=" + mAppli +
                ", mInformationList=" + mInformationList +
                ", mAppliOpt=" + mAppliOpt +
                ", mUrlList=" + mUrlList +
                ", mAuMailErrorTime=" + mAuMailErrorTime;
    }

    /**
     * One news entry, exposed through the NewsItem interface; any of its four fields may be null
     * when the element is missing.
     */
    public static class Information implements NewsItem
    {
        @Element(name = "link", required = false)
        @SerializedName("link")
        private String mLink;
        @Element(name = "title", required = false)
        @SerializedName("title")
        private String mTitle;
        @Element(name = "date", required = false)
        @SerializedName("date")
        private String mDate;
        @Element(name = "important", required = false)
        @SerializedName("important")
        private Integer mImportant;


        /**
         * Equality compares link, title, date and importance by value. Any of the four fields may
         * be null; two null values count as equal.
         */
        @Override
        public boolean equals(Object object)
        {
            if(this == object)
            {
                return true;
            }
            if(object instanceof Information == false)
            {
                return false;
            }
            Information item = (Information) object;
            return TextUtils.equals(mLink, item.mLink) &&
                    TextUtils.equals(mTitle, item.mTitle) &&
                    TextUtils.equals(mDate, item.mDate) &&
                    (mImportant == null ? item.mImportant == null : mImportant.equals(item.mImportant));
        }

        /**
         * Hashes exactly the four fields that equals compares, so entries that are equal also hash
         * alike and collapse to one in hash-based sets.
         */
        @Override
        public int hashCode()
        {
            return Arrays.hashCode(new Object[] {mLink, mTitle, mDate, mImportant});
        }
        @Override
        public String getDate()
        {
            return mDate;
        }

        @Override
        public Integer getImportant()
        {
            return mImportant;
        }

        @Override
        public String getLink()
        {
            return mLink;
        }

        @Override
        public String getTitle()
        {
            return mTitle;
        }

        @Override
        public String toString()
        {
            // Only link and title are printed; date and importance are left out of the text.
            return "Information{" +
                    "mLink='" + mLink + '\'' +
                    ", mTitle='" + mTitle + '\'' +
                    '}';
        }
    }

    /**
     * One key and URL pair from the urlList section; either string may be null.
     */
    public static class UrlInfo
    {
        @Element(name = "key", required = false)
        @SerializedName("key")
        private String mKey;
        @Element(name = "url", required = false)
        @SerializedName("url")
        private String mUrl;


        public String getKey() {
            return mKey;
        }

        public String getUrl() {
            return mUrl;
        }

        @Override
        public String toString()
        {
            return "UrlInfo{" +
                    "mKey='" + mKey + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    /**
     * Holds the policy version, minor version and URL as raw text with no parsing or comparison
     * here.
     */
    public static class Policy
    {
        @Element(name = "version", required = false)
        private String mVersion;
        @Element(name = "minorVersion", required = false)
        private String mMinorVersion;
        @Element(name = "url", required = false)
        private String mUrl;


        public String getMinorVersion()
        {
            return mMinorVersion;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "Policy{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mMinorVersion='" + mMinorVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    /**
     * Same shape as Policy but a separate type, bound under the "terms" element, so the two can
     * diverge without affecting each other.
     */
    public static class Terms
    {
        @Element(name = "version", required = false)
        private String mVersion;
        @Element(name = "minorVersion", required = false)
        private String mMinorVersion;
        @Element(name = "url", required = false)
        private String mUrl;


        public String getMinorVersion()
        {
            return mMinorVersion;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "Terms{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mMinorVersion='" + mMinorVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    '}';
        }
    }

    /**
     * Plain text fields for the app prompt; unlike AppliOpt it has no display check and no numeric
     * getters.
     */
    public static class Appli
    {
        @Element(name = "version", required = false)
        private String mVersion;
        @Element(name = "url", required = false)
        private String mUrl;
        @Element(name = "message", required = false)
        private String mMessage;
        @Element(name = "choice", required = false)
        private String mChoice;


        public String getChoice()
        {
            return mChoice;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getVersion()
        {
            return mVersion;
        }

        @Override
        public String toString()
        {
            return "Appli{" +
                    "mVersion='" + mVersion + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mMessage='" + mMessage + '\'' +
                    ", mChoice='" + mChoice + '\'' +
                    '}';
        }
    }

    /**
     * Optional prompt data whose display is gated by canDisplay, while the long getters turn
     * version and interval text into numbers.
     */
    public static class AppliOpt
    {
        /**
         * One hour in milliseconds, 60 × 60 × 1000, the unit by which getIntervalMillis scales the
         * interval.
         */
        private static final long HOUR_MILLIS = 3600000L;
        @Element(name = "id", required = false)
        @SerializedName("id")
        private String mId;
        @Element(name = "version", required = false)
        @SerializedName("version")
        private String mVersion;
        @Element(name = "leftChoice", required = false)
        @SerializedName("leftChoice")
        private String mLeftChoice;
        @Element(name = "rightChoice", required = false)
        @SerializedName("rightChoice")
        private String mRightChoice;
        @Element(name = "url", required = false)
        @SerializedName("url")
        private String mUrl;
        @Element(name = "message", required = false)
        @SerializedName("message")
        private String mMessage;
        @Element(name = "interval", required = false)
        @SerializedName("interval")
        private String mInterval;


        /**
         * True only when id, version, leftChoice, message and interval are all non-empty.
         * rightChoice is optional, but once present it needs a url: rightChoice "No" with an empty
         * url gives false, while an empty rightChoice with an empty url still passes. Only
         * presence is checked, so an interval of "abc" passes here even though getIntervalMillis
         * turns it into 0.
         */
        public boolean canDisplay()
        {
            return !StringUtils.isEmpty(mId) &&
                    !StringUtils.isEmpty(mVersion)&&
                    !StringUtils.isEmpty(mLeftChoice) &&
                    !StringUtils.isEmpty(mMessage)  &&
                    !StringUtils.isEmpty(mInterval) &&
                    !(StringUtils.isNotEmpty(mRightChoice) && StringUtils.isEmpty(mUrl));
        }
        public String getId()
        {
            return mId;
        }

        public String getInterval()
        {
            return mInterval;
        }

        /**
         * Reads the interval as whole hours: "24" gives 24 × 3,600,000 = 86,400,000. Null, empty,
         * or text with any non-digit such as "1.5" or "-2" gives 0, which is the same result as
         * "0".
         */
        public long getIntervalMillis()
        {
            if(StringUtils.isNotEmpty(mInterval) && TextUtils.isDigitsOnly(mInterval))
            {
                return Long.parseLong(mInterval) * HOUR_MILLIS;
            }
            else
            {
                return 0L;
            }
        }

        public String getLeftChoice()
        {
            return mLeftChoice;
        }

        public String getMessage()
        {
            return mMessage;
        }

        public String getRightChoice()
        {
            return mRightChoice;
        }

        public String getUrl()
        {
            return mUrl;
        }

        public String getVersion()
        {
            return mVersion;
        }

        /**
         * Gives the version as a plain number: "12" gives 12. "1.2" gives -1 because the dot fails
         * the digits-only test, the same as a missing version. Digits-only text never parses
         * negative, so -1 sorts below every real version.
         */
        public long getVersionLongNum()
        {
            if(StringUtils.isNotEmpty(mVersion) && TextUtils.isDigitsOnly(mVersion))
            {
                return Long.parseLong(mVersion);
            }
            else
            {
                return -1L;
            }
        }

        @Override
        public String toString()
        {
            return "Appli{" +
                    "mId='" + mId + '\'' +
                    ", mVersion='" + mVersion + '\'' +
                    ", mLeftChoice='" + mLeftChoice + '\'' +
                    ", mRightChoice='" + mRightChoice + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mMessage='" + mMessage + '\'' +
                    ", mInterval='" + mInterval + '\'' +
                    '}';
        }
    }

    /**
     * Holds separate upload and download coefficient sets; either may be null when its element is
     * absent.
     */
    public static class AuMailErrorTimeInfo
    {
        @Element(name = "upload", required = false)
        private AuMailErrorTimeElement mUpload;
        @Element(name = "download", required = false)
        private AuMailErrorTimeElement mDownload;


        public AuMailErrorTimeElement getDownloadTimeoutInfo()
        {
            return mDownload;
        }

        public AuMailErrorTimeElement getUploadTimeoutInfo()
        {
            return mUpload;
        }

        @Override
        public String toString()
        {
            return "AuMailErrorTimeInfo{" +
                    "mUpload='" + mUpload + '\'' +
                    ", mDownload='" + mDownload + '\'' +
                    '}';
        }
    }

    /**
     * Keeps slope, intercept and maximum error time as text and parses them on each call,
     * returning -1 or -1.0f for missing values.
     */
    public static class AuMailErrorTimeElement
    {
        @Element(name = "slope", required = false)
        private String mSlope;
        @Element(name = "intercept", required = false)
        private String mIntercept;
        @Element(name = "maxErrorTime", required = false)
        private String mMaxErrorTime;


        /**
         * Requires digits only, so "40" gives 40 but "-3" gives -1, indistinguishable from a
         * missing intercept.
         */
        public int getIntercept()
        {
            if(StringUtils.isNotEmpty(mIntercept) && TextUtils.isDigitsOnly(mIntercept))
            {
                return Integer.parseInt(mIntercept);
            }
            else
            {
                return -1;
            }
        }

        /**
         * Same rule as getIntercept: "120" gives 120, while null, empty, signed or decimal text
         * gives -1.
         */
        public int getMaxErrorTime()
        {
            if(StringUtils.isNotEmpty(mMaxErrorTime) && TextUtils.isDigitsOnly(mMaxErrorTime))
            {
                return Integer.parseInt(mMaxErrorTime);
            }
            else
            {
                return -1;
            }
        }

        /**
         * Unlike the integer getters there is no digits test: "0.5" gives 0.5f and "-2" gives
         * -2.0f, and only "-1" matches the sentinel. Non-empty text that is not a float makes
         * Float.parseFloat throw NumberFormatException.
         */
        public float getSlope()
        {
            if(StringUtils.isNotEmpty(mSlope))
            {
                return Float.parseFloat(mSlope);
            }
            else
            {
                return -1.0f;
            }
        }

        @Override
        public String toString()
        {
            return "AuMailErrorTimeElement{" +
                    "mSlope='" + mSlope + '\'' +
                    ", mIntercept='" + mIntercept + '\'' +
                    ", mMaxErrorTime='" + mMaxErrorTime + '\'' +
                    '}';
        }
    }
}
