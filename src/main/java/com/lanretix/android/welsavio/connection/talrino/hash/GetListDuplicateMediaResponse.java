/*
 * Gson fills this model of the duplicate-media list reply with its paging values and duplicate
 * flag as strings. The getters turn them into numbers or a boolean, and fall back to 0 or false
 * when a value is missing or not plain digits.
 */
package com.lanretix.android.welsavio.connection.talrino.hash;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class GetListDuplicateMediaResponse extends TalriNoApiResponse {

    public static class Response {

        @SerializedName("duplicate_exists")
        private String mDuplicateExists; // 重複アイテムの有無
        @SerializedName("per_page")
        private String mPerPage; // 1ページあたりの表示件数 整数
        @SerializedName("page")
        private String mPage; // 現在の表示ページ 整数
        @SerializedName("has_next_page")
        private String mHasNextPage; // 1: 次ページあり

        /**
         * Returns 0 when the field is null, empty or has any non-digit character, so "-1" and
         * "2.0" both give 0 rather than a parse error.
         */
        public int getDuplicateExists() {
            if (StringUtils.isNotEmpty(mDuplicateExists) && TextUtils.isDigitsOnly(mDuplicateExists)) {
                return Integer.parseInt(mDuplicateExists);
            }
            return 0;
        }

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
         * Only the exact string "1" means another page; "true", "01" and null all give false.
         */
        public boolean hasNextPage() {
            return StringUtils.isNotEmpty(mHasNextPage) && mHasNextPage.equals("1");
        }
    }

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }
}
