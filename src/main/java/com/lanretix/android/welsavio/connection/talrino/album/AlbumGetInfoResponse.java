/*
 * Maps the getInfo reply and converts its string fields: album_media_id, page and per_page come
 * back raw or as numbers, has_next_page as a boolean, and the numeric getters fall back to 0.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class AlbumGetInfoResponse extends TalriNoApiResponse {

    public static class Response {

        /**
         * A null id gives 0, and a Long.parseLong failure prints a stack trace and also gives 0,
         * so "42" gives 42 and "x1" gives 0.
         */
        public long getAlbumMediaId() {
            if (mAlbumMediaId != null) {
                try {
                    return Long.parseLong(mAlbumMediaId);
                    } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return 0;
        }

        public String getAlbumMediaIdString() {
            return mAlbumMediaId;
        }

        public int getPage() {
            // The emptiness test comes first because TextUtils.isDigitsOnly returns true for an
            // empty string, which Integer.parseInt would reject; a sign fails the digit test, so
            // "-1" gives 0.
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

        public String getTitle(){
            return mTitle;
        }

        /**
         * True only for the exact string "1"; "true", "01" or null all mean there is no next page.
         */
        public boolean hasNextPage() {
            return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
        }

        @SerializedName("album_media_id")
        private String mAlbumMediaId;

        @SerializedName("page")
        private String mPage;

        @SerializedName("per_page")
        private String mPerPage;

        @SerializedName("has_next_page")
        private String mHasNextPage;

        @SerializedName("title")
        private String mTitle;
    }

    public Response getResponse() {
        return mResponse;
    }

    @SerializedName("response")
    private Response mResponse;
}
