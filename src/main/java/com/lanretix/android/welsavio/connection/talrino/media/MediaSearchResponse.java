/*
 * Holds the JSON body of the media search call as Gson fills it. The top-level response wraps
 * paging fields and a list of media entries, and all of them arrive as strings. Getters convert
 * the strings on demand, returning 0 or null instead of throwing when a value is missing or is not
 * plain digits. Media entries keep their raw strings and give both raw and parsed views of the id,
 * size and taken date.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.google.gson.annotations.SerializedName;

import app.util.MillisFormatter;

import android.text.TextUtils;

import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * レスポンスクラス
 */
public class MediaSearchResponse extends TalriNoApiResponse {

    public static class Response {
        @SerializedName("has_next_page")
        private String mHasNextPage;

        @SerializedName("media_list")
        private List<Media> mMediaList;

        @SerializedName("media_list_count")
        private String mMediaListCount;

        @SerializedName("page")
        private String mPage;

        @SerializedName("per_page")
        private String mPerPage;

        public List<Media> getMediaList() {
            return mMediaList;
        }

        /**
         * Returns the count only for a non-empty, all-digit string; "-1", "12a" or null give 0.
         */
        public int getMediaListCount() {
            if (StringUtils.isNotEmpty(mMediaListCount) && TextUtils.isDigitsOnly(mMediaListCount)) {
                return Integer.parseInt(mMediaListCount);
            }
            return 0;
        }

        /**
         * Uses the same digit check as getMediaListCount, so 0 also stands for a missing page.
         */
        public int getPage() {
            if (StringUtils.isNotEmpty(mPage) && TextUtils.isDigitsOnly(mPage)) {
                return Integer.parseInt(mPage);
            }
            return 0;
        }

        public int getPerPage() {
            if (StringUtils.isNotEmpty(mPerPage) && TextUtils.isDigitsOnly(mPerPage)) {
                return Integer.parseInt(mPerPage);
            }
            return 0;
        }

        /**
         * Only the exact string "1" means there is another page; "true", "0" or null all mean
         * there is none.
         */
        public boolean hasNextPage() {
            return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
        }

        public static class Media {

            /**
             * Matches the 0 that getYearMonthValue returns when parsing fails.
             */
            public static final int DEFAULT_TAKEN_YM_VALUE = 0;

            /**
             * Pattern used to parse the taken_date string.
             */
            public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

            /**
             * Parses dateString with format and converts the calendar with
             * MillisFormatter.toYearMonthValue; returns 0 when parsing gives null.
             */
            public static int getYearMonthValue(final String dateString, final String format) {
                Calendar cal = StringUtils.parseCalendar(dateString, format);
                if (cal == null) {
                    return 0;
                }
                return MillisFormatter.toYearMonthValue(cal);
            }

            @SerializedName("create_date")
            private String mCreateDate;

            @SerializedName("id")
            private String mId;

            @SerializedName("media_hash")
            private String mHash;

            @SerializedName("media_kind")
            private String mMediaKind;

            @SerializedName("size")
            private String mSize;

            @SerializedName("taken_date")
            private String mTakenDate;

            @SerializedName("title")
            private String mTitle;

            @SerializedName("update_date")
            private String mUpdateDate;

            public String getCreateDateString() {
                return mCreateDate;
            }

            /**
             * A null id gives 0 without logging. A non-numeric or too-long id is logged with its
             * text and also gives 0, so 0 cannot be told apart from a real id of 0.
             */
            public long getId() {
                if (mId != null) {
                    try {
                        return Long.parseLong(mId);
                    } catch (Throwable t) {
                        DebugLog.logExceptionWithMessage(t, "mId=" + mId);
                    }
                }
                return 0;
            }

            public String getIdString() {
                return mId;
            }

            public String getMediaHash() {
                return mHash;
            }

            public String getMediaKind() {
                return mMediaKind;
            }

            /**
             * Only non-empty, all-digit strings are parsed. A digit string too long for a long
             * throws inside the try, is logged and yields 0, the same as a missing or signed
             * value.
             */
            public long getSize() {
                if (StringUtils.isNotEmpty(mSize) && TextUtils.isDigitsOnly(mSize)) {
                    try {
                        return Long.parseLong(mSize);
                    } catch (Throwable t) {
                        DebugLog.logException(t);
                    }
                }
                return 0;
            }

            /**
             * Returns null for a missing or empty taken_date; otherwise it returns the result of
             * parsing it with DATE_FORMAT.
             */
            public Date getTakenDate() {
                if (StringUtils.isNotEmpty(mTakenDate)) {
                    return StringUtils.parseDate(mTakenDate, DATE_FORMAT);
                }
                return null;
            }

            public String getTakenDateString() {
                return mTakenDate;
            }

            /**
             * Reformats the taken date into the given pattern by parsing and then formatting it;
             * returns null when getTakenDate gives null.
             */
            public String getTakenDateString(final String format) {
                Date date = getTakenDate();
                return date == null ? null : StringUtils.formatDate(date, format);
            }

            /**
             * Works from the raw string, so it gives 0 when taken_date is empty or when parsing
             * yields null.
             */
            public int getTakenDateYearMonthValue() {
                return getYearMonthValue(mTakenDate, DATE_FORMAT);
            }

            public String getTitle() {
                return mTitle;
            }

            public String getUpdateDateString() {
                return mUpdateDate;
            }

            @Override
            public int hashCode() {
                int result = 0;
                result = 31 * result + (getMediaHash() == null ? 0 : getMediaHash().hashCode());
                result = 31 * result + (mId == null ? 0 : mId.hashCode());
                result = 31 * result + (mTitle == null ? 0 : mTitle.hashCode());
                result = 31 * result + (mMediaKind == null ? 0 : mMediaKind.hashCode());
                result = 31 * result + (mSize == null ? 0 : mSize.hashCode());
                result = 31 * result + (mHash == null ? 0 : mHash.hashCode());
                return result;
            }

            /**
             * Compares the raw media_kind string with the VIDEO kind through its isParam.
             */
            public boolean isVideo() {
                return ICloudMedia.MediaKind.VIDEO.isParam(mMediaKind);
            }
        }
    }

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }
}
