/*
 * Gson-mapped result of the unnecessary-media list call. It holds a separate page of results for
 * each of three kinds: similar-media groups, out-of-focus media and short movies. Each kind has
 * its own has-next-page flag, total count, page and per-page values. These all arrive as strings
 * and are converted by StringUtils on each getter call. Shoot times are converted to year-month
 * values by the shared helper in MediaSearchResponse, using DATE_FORMAT.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;

import java.util.List;

public class UnnecessaryMediaListResponse extends TalriNoApiResponse {
    @SerializedName("response")
    private Response mResponse;

    public UnnecessaryMediaListResponse.Response getResponse() {
        return mResponse;
    }

    public static class Response {
        /**
         * Pattern passed to getYearMonthValue for every shoot time in this response.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        /**
         * Raw string turned into a boolean by StringUtils.toBoolean in getOutOfFocusHasNextPage.
         */
        @SerializedName("out_of_focus_has_next_page")
        private String mOutOfFocusHasNextPage;

        /**
         * Gson leaves this list null when the key is absent, so callers must allow for a null list
         * as well as an empty one.
         */
        @SerializedName("out_of_focus_media_info")
        private List<OutOfFocusMedia> mOutOfFocusMediaList;

        /**
         * The count, page and per-page strings for each kind are converted to int through
         * StringUtils.toInt when read.
         */
        @SerializedName("out_of_focus_media_list_count")
        private String mOutOfFocusMediaListCount;

        @SerializedName("out_of_focus_page")
        private String mOutOfFocusPage;

        @SerializedName("out_of_focus_per_page")
        private String mOutOfFocusPerPage;

        @SerializedName("short_movie_has_next_page")
        private String mShortMovieHasNextPage;

        /**
         * Like the other two lists, this stays null when its key is absent from the response.
         */
        @SerializedName("short_movie_info")
        private List<ShortMovie> mShortMovieInfoList;

        @SerializedName("short_movie_media_list_count")
        private String mShortMovieMediaListCount;

        @SerializedName("short_movie_page")
        private String mShortMoviePage;

        @SerializedName("short_movie_per_page")
        private String mShortMoviePerPage;

        @SerializedName("similar_has_next_page")
        private String mSimilarHasNextPage;

        /**
         * Each element is a group of similar media, not a single item.
         */
        @SerializedName("similar_media_info")
        private List<SimilarMediaInfo> mSimilarMediaInfoList;

        @SerializedName("similar_media_list_count")
        private String mSimilarMediaListCount;

        @SerializedName("similar_page")
        private String mSimilarPage;

        @SerializedName("similar_per_page")
        private String mSimilarPerPage;

        public boolean getOutOfFocusHasNextPage() {
            return StringUtils.toBoolean(mOutOfFocusHasNextPage);
        }

        public List<OutOfFocusMedia> getOutOfFocusMediaList() {
            return mOutOfFocusMediaList;
        }

        public int getOutOfFocusMediaListCount() {
            return StringUtils.toInt(mOutOfFocusMediaListCount);
        }

        public int getOutOfFocusPage() {
            return StringUtils.toInt(mOutOfFocusPage);
        }

        public int getOutOfFocusPerPage() {
            return StringUtils.toInt(mOutOfFocusPerPage);
        }

        public boolean getShortMovieHasNextPage() {
            return StringUtils.toBoolean(mShortMovieHasNextPage);
        }

        public List<ShortMovie> getShortMovieList() {
            return mShortMovieInfoList;
        }

        public int getShortMovieMediaListCount() {
            return StringUtils.toInt(mShortMovieMediaListCount);
        }

        public int getShortMoviePage() {
            return StringUtils.toInt(mShortMoviePage);
        }

        public int getShortMoviePerPage() {
            return StringUtils.toInt(mShortMoviePerPage);
        }

        public boolean getSimilarHasNextPage() {
            return StringUtils.toBoolean(mSimilarHasNextPage);
        }

        public List<SimilarMediaInfo> getSimilarMediaInfoList() {
            return mSimilarMediaInfoList;
        }

        public int getSimilarMediaListCount() {
            return StringUtils.toInt(mSimilarMediaListCount);
        }

        public int getSimilarPage() {
            return StringUtils.toInt(mSimilarPage);
        }

        public int getSimilarPerPage() {
            return StringUtils.toInt(mSimilarPerPage);
        }

        /**
         * A group of similar media: a grouping id and a representative shoot time for the group,
         * plus the media items in it.
         */
        public static class SimilarMediaInfo {
            @SerializedName("grouping_media_id")
            private String mGroupingMediaId;

            /**
             * Representative shoot time for the whole group, read in DATE_FORMAT.
             */
            @SerializedName("typical_shoot_dtime")
            private String mTypicalShootDTime;

            /**
             * Items in the group; this stays null when "media_list" is absent.
             */
            @SerializedName("media_list")
            private List<Media> mMediaList;

            /**
             * One item inside a similar-media group; it has the same fields and conversions as
             * OutOfFocusMedia and ShortMovie.
             */
            public static class Media {
                @SerializedName("media_id")
                private String mMediaId;

                @SerializedName("shoot_dtime")
                private String mShootDTime;

                @SerializedName("file_size")
                private String mFileSize;

                /**
                 * Numeric form of the id through StringUtils.toLong; getMediaIdString returns the
                 * raw text unchanged.
                 */
                public long getMediaId() {
                    return StringUtils.toLong(mMediaId);
                }

                public String getMediaIdString() {
                    return mMediaId;
                }

                public String getShootDTimeString() {
                    return mShootDTime;
                }

                /**
                 * Converts the raw shoot time using the shared helper and DATE_FORMAT.
                 */
                public int getShootDTimeYearMonthValue() {
                    return MediaSearchResponse.Response.Media.getYearMonthValue(mShootDTime, DATE_FORMAT);
                }

                public long getSize() {
                    return StringUtils.toLong(mFileSize);
                }
            }

            /**
             * Numeric form of the grouping id; the string form is also kept by the getter below.
             */
            public long getGroupingMediaId() {
                return StringUtils.toLong(mGroupingMediaId);
            }

            public String getGroupingMediaIdString() {
                return mGroupingMediaId;
            }

            public String getTypicalShootDTimeString() {
                return mTypicalShootDTime;
            }

            public int getTypicalShootDTimeYearMonthValue() {
                return MediaSearchResponse.Response.Media.getYearMonthValue(mTypicalShootDTime, DATE_FORMAT);
            }

            public List<Media> getMediaList() {
                return mMediaList;
            }
        }

        /**
         * A single out-of-focus item, read as id, shoot time and file size strings.
         */
        public static class OutOfFocusMedia {
            @SerializedName("media_id")
            private String mMediaId;

            @SerializedName("shoot_dtime")
            private String mShootDTime;

            @SerializedName("file_size")
            private String mFileSize;

            public long getMediaId() {
                return StringUtils.toLong(mMediaId);
            }

            public String getMediaIdString() {
                return mMediaId;
            }

            public String getShootDTimeString() {
                return mShootDTime;
            }

            public int getShootDTimeYearMonthValue() {
                return MediaSearchResponse.Response.Media.getYearMonthValue(mShootDTime, DATE_FORMAT);
            }

            /**
             * File size parsed to long on each call through StringUtils.toLong.
             */
            public long getSize() {
                return StringUtils.toLong(mFileSize);
            }
        }

        /**
         * A single short-movie item; its field names and getters are the same as OutOfFocusMedia.
         */
        public static class ShortMovie {
            @SerializedName("media_id")
            private String mMediaId;

            @SerializedName("shoot_dtime")
            private String mShootDTime;

            @SerializedName("file_size")
            private String mFileSize;

            public long getMediaId() {
                return StringUtils.toLong(mMediaId);
            }

            public String getMediaIdString() {
                return mMediaId;
            }

            public String getShootDTimeString() {
                return mShootDTime;
            }

            public int getShootDTimeYearMonthValue() {
                return MediaSearchResponse.Response.Media.getYearMonthValue(mShootDTime, DATE_FORMAT);
            }

            public long getSize() {
                return StringUtils.toLong(mFileSize);
            }
        }
    }
}
