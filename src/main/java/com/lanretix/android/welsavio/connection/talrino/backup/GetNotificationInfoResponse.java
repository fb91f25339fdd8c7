/*
 * Maps the notification-info response through Gson into a count and an array of notification
 * entries, all held as raw strings. Each entry can be checked with isInvalidData, have missing or
 * bad optional fields reset by setDefaultValue, be sorted by priority and then id through
 * compareTo, and be written to and read from an Android Parcel. compareTo parses priority and id
 * with Integer.parseInt, so entries should only be sorted after they pass isInvalidData, which
 * rejects empty, non-digit or non-positive values for both.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetNotificationInfoResponse extends TalriNoApiResponse {

    public static final String TAG = "GetNotificationInfoResponse";

    /**
     * Filled by Gson from the "response" key; it stays null when the key is absent.
     */
    @SerializedName("response")
    public Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public static class Response {

        @SerializedName("notification_count")
        private String mNotificationCount;

        @SerializedName("notification_list")
        private NotificationInfo[] mNotificationList;

        /**
         * The count arrives as a string and is parsed on each call, so a null or non-numeric value
         * throws NumberFormatException here rather than during deserialization.
         */
        public int getNotificationCount() {
            return Integer.parseInt(mNotificationCount);
        }

        public NotificationInfo[] getNotificationList() {
            return mNotificationList;
        }

        public static class NotificationInfo implements Comparable<NotificationInfo>, NewsItem, Parcelable {
            @SerializedName("notification_id")
            private String mNotificationId;

            @SerializedName("priority")
            private String mPriority;

            @SerializedName("note")
            private String mNote;

            @SerializedName("url")
            private String mUrl;

            @SerializedName("push_flag")
            private String mPushFlag;

            @SerializedName("appver_Android")
            private String mAppVer;

            @SerializedName("interval")
            private String mInterval;

            @SerializedName("displaystart")
            private String mDisplayStart;

            @SerializedName("displayend")
            private String mDisplayEnd;

            @SerializedName("timestamp")
            private String mTimestamp;

            @SerializedName("data1")
            private String mData1;

            @SerializedName("data2")
            private String mData2;

            @SerializedName("data3")
            private String mData3;

            public NotificationInfo() {
            }

            /**
             * The checks are joined with the non-short-circuit "|", so every check runs even after
             * one has failed. An entry is rejected if its id or priority is not a positive
             * integer, its note is empty, its url has no scheme or host, its app version is not
             * all digits, either display time is not a valid hour:minute, or the start and end
             * times are the same string.
             */
            public boolean isInvalidData() {
                boolean isInvalid = isInvalidId() |
                                    isInvalidPriority() |
                                    StringUtils.isEmpty(getTitle()) |
                                    isInvalidUrl() |
                                    isInvalidAppVer() |
                                    isInvalidTimeZone(getDisplayStart()) |
                                    isInvalidTimeZone(getDisplayEnd()) |
                                    TextUtils.equals(getDisplayStart(), getDisplayEnd());

                return isInvalid;
            }

            /**
             * Only normalizes the interval, push flag and timestamp; it does not touch the fields
             * that isInvalidData checks.
             */
            public void setDefaultValue() {
                // For example an interval of "", "abc", "0" or "-5" becomes "72", while "24" is
                // kept.
                if (StringUtils.isEmpty(mInterval) ||
                    !TextUtils.isDigitsOnly(mInterval) ||
                    Integer.parseInt(mInterval) <= 0 ) {
                    mInterval = "72";
                }

                // Any push flag other than exactly "1", including null, becomes "0", so later code
                // sees only "0" or "1".
                if (!TextUtils.equals(mPushFlag, "1")) {
                    mPushFlag = "0";
                }

                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A null timestamp or one that does not match the pattern throws, and the
                    // catch block below applies the same fallback.
                    Date date = format.parse(mTimestamp);

                    // Date#getYear is relative to 1900 and Date#getMonth is zero-based
                    if (date.getYear() + 1900 < 1970 ||
                        date.getMonth() + 1 < 1 || date.getMonth() + 1 > 12 ||
                        date.getDate() < 1 || date.getDate() > 31 ||
                        date.getHours() < 0 || date.getHours() > 23 ||
                        date.getMinutes() < 0 || date.getMinutes() > 59 ||
                        date.getSeconds() < 0 || date.getSeconds() > 59) {
                        // For example "1965-05-01 10:00:00" parses, but its year of 1965 is before
                        // 1970, so the fallback is used.
                        mTimestamp = "1970-1-1 9:0:0";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mTimestamp = "1970-1-1 9:0:0";
                }
            }

            /**
             * isDigitsOnly rejects signs, so "-3" fails at that step; "0" passes it and is then
             * rejected by the "<= 0" test.
             */
            private boolean isInvalidId() {
                String id = getNotificationId();
                return StringUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id) || Integer.parseInt(id) <= 0;
            }

            private boolean isInvalidPriority() {
                String priority = getPriority();
                return StringUtils.isEmpty(priority) || !TextUtils.isDigitsOnly(priority) || Integer.parseInt(priority) <= 0;
            }

            /**
             * Expects "hour:minute" text; only the first two colon-separated parts are read, so
             * "08:30:00" is valid. "25:10" is invalid because the hour is out of range, "8" is
             * invalid because it has no colon, and "ab:10" is invalid because parsing fails.
             */
            private boolean isInvalidTimeZone(String time) {
                boolean isInvalid = true;
                if (StringUtils.isEmpty(time) || !time.contains(":")) {
                    return isInvalid;
                }

                String[] split = time.split(":");
                if (split.length < 2) {
                    return isInvalid;
                }
                int hour;
                int min;
                try {
                    hour = Integer.parseInt(split[0]);
                    min = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    return isInvalid;
                }

                isInvalid = (hour < 0 || hour > 23 ||
                             min < 0 || min > 59 );

                return isInvalid;
            }

            /**
             * Both a scheme and a host are required, so a relative value such as "news/1" is
             * rejected because Uri.parse finds no scheme in it.
             */
            private boolean isInvalidUrl() {
                if (StringUtils.isEmpty(getLink())) {
                    return true;
                }
                Uri uri = Uri.parse(getLink());
                return StringUtils.isEmpty(uri.getScheme()) || StringUtils.isEmpty(uri.getHost());
            }

            /**
             * The version must be plain digits, so "120" passes and "1.2.0" is rejected.
             */
            private boolean isInvalidAppVer() {
                String appVer = getAppVer();

                return StringUtils.isEmpty(appVer) || !TextUtils.isDigitsOnly(appVer);
            }

            public String getNotificationId() {
                return mNotificationId;
            }

            public String getPriority() {
                return mPriority;
            }

            public String getPushFlag() {
                return mPushFlag;
            }

            public String getAppVer() {
                return mAppVer;
            }

            public String getInterval() {
                return mInterval;
            }

            public String getDisplayStart() {
                return mDisplayStart;
            }

            public String getDisplayEnd() {
                return mDisplayEnd;
            }

            public String getTimestamp() {
                return mTimestamp;
            }

            public String getData1() {
                return mData1;
            }

            public String getData2() {
                return mData2;
            }

            public String getData3() {
                return mData3;
            }

            /**
             * Sorts in ascending order of priority, then ascending id. For example (priority 1, id
             * 5) comes before (priority 2, id 3), and with equal priority 1 the ids 7 and 4 put id
             * 4 first.
             */
            @Override
            public int compareTo(NotificationInfo another) {
                int priorityCompare = Integer.compare(Integer.parseInt(this.getPriority()), Integer.parseInt(another.getPriority()));
                if (0 == priorityCompare) {
                    return Integer.compare(Integer.parseInt(this.getNotificationId()), Integer.parseInt(another.getNotificationId()));

                } else {
                    return priorityCompare;
                }
            }

            /**
             * The NewsItem title is taken from the note field, which is why isInvalidData rejects
             * an empty note.
             */
            @Override
            public String getTitle() {
                return mNote;
            }

            /**
             * These entries have no date for NewsItem.
             */
            @Override
            public String getDate() {
                return null;
            }

            @Override
            public String getLink() {
                return mUrl;
            }

            /**
             * These entries have no importance value for NewsItem.
             */
            @Override
            public Integer getImportant() {
                return null;
            }

            @Override
            public String toString() {
                // Starts with Object's identity string, then lists every mapped field.
                return super.toString() +
                        ", [NotificationId: " + mNotificationId +
                        ", Priority: " + mPriority +
                        ", Note: " + mNote +
                        ", Url: " + mUrl +
                        ", PushFlag: " + mPushFlag +
                        ", AppVer: " + mAppVer +
                        ", Interval: " + mInterval +
                        ", DisplayStart: " + mDisplayStart +
                        ", DisplayEnd: " + mDisplayEnd +
                        ", Timestamp: " + mTimestamp +
                        ", Data1: " + mData1 +
                        ", Data2: " + mData2 +
                        ", Data3: " + mData3 +
                        "]";
            }

            @Override
            public int describeContents() {
                // The parcel holds only strings and no file descriptors, so no special contents
                // are reported.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must match the read order in the Parcel constructor below;
                // reordering one side without the other assigns values to the wrong fields.
                dest.writeString(this.mNotificationId);
                dest.writeString(this.mPriority);
                dest.writeString(this.mNote);
                dest.writeString(this.mUrl);
                dest.writeString(this.mPushFlag);
                dest.writeString(this.mAppVer);
                dest.writeString(this.mInterval);
                dest.writeString(this.mDisplayStart);
                dest.writeString(this.mDisplayEnd);
                dest.writeString(this.mTimestamp);
                dest.writeString(this.mData1);
                dest.writeString(this.mData2);
                dest.writeString(this.mData3);
            }

            protected NotificationInfo(Parcel in) {
                this.mNotificationId = in.readString();
                this.mPriority = in.readString();
                this.mNote = in.readString();
                this.mUrl = in.readString();
                this.mPushFlag = in.readString();
                this.mAppVer = in.readString();
                this.mInterval = in.readString();
                this.mDisplayStart = in.readString();
                this.mDisplayEnd = in.readString();
                this.mTimestamp = in.readString();
                this.mData1 = in.readString();
                this.mData2 = in.readString();
                this.mData3 = in.readString();
            }

            /**
             * Parcelable types need this static CREATOR to rebuild instances and arrays when they
             * are unmarshalled.
             */
            public static final Parcelable.Creator<NotificationInfo> CREATOR = new Parcelable.Creator<NotificationInfo>() {
                @Override
                public NotificationInfo createFromParcel(Parcel source) {
                    return new NotificationInfo(source);
                }

                @Override
                public NotificationInfo[] newArray(int size) {
                    return new NotificationInfo[size];
                }
            };
        }
    }
}
