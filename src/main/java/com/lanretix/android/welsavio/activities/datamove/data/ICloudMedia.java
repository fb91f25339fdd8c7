/*
 * Cloud media contract: a media ID, a same-media check, and the MediaKind mapping between kind
 * strings and enum values.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.Serializable;

/**
 * クラウドメディアインターフェース
 */

public interface ICloudMedia extends Parcelable, Serializable {

    enum MediaKind  {
        /**
         * 写真
         */
        PHOTO("photo"),
        /**
         * 動画
         */
        VIDEO("video"),
        /**
         * 不明
         */
        UNKNOWN("");


        private final String mParam;

        MediaKind(String param) {
            mParam = param;
        }

        /**
         * Matches each param case-sensitively. Null or empty input skips the loop and returns
         * UNKNOWN, so UNKNOWN's empty param is never matched; for example, "Photo" gives UNKNOWN.
         */
        static MediaKind findKind(String kindParam) {
            if (StringUtils.isNotEmpty(kindParam)) {
                MediaKind[] kinds = values();
                for (MediaKind k : kinds) {
                    if (k.mParam.equals(kindParam)) {
                        return k;
                    }
                }
            }
            return UNKNOWN;
        }

        public String getParam() {
            return mParam;
        }

        /**
         * A null param returns false; UNKNOWN.isParam("") is true.
         */
        public boolean isParam(String param) {
            return mParam.equals(param);
        }
    }

    String getMediaId();

    boolean isSameMediaAs(ICloudMedia other);
}
