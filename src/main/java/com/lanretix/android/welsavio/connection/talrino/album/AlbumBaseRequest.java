/*
 * Abstract base for album requests that holds two enums of wire values; each constant stores the
 * exact string its getParam returns, which the album requests put into their parameter maps.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public abstract class AlbumBaseRequest<T extends TalriNoApiResponse> extends TalriNoApiRequest<T> {

    public enum AlbumSort {
        CREATE_DATE_ASC("create_date_asc"),
        CREATE_DATE_DESC("create_date_desc"),
        ALBUM_NAME_ASC("album_name_asc"),
        ALBUM_NAME_DESC("album_name_desc"),
        OWNER_ASC("owner_asc"),
        OWNER_DESC("owner_desc");

        AlbumSort(String param) {
            mParam = param;
        }

        public String getParam() {
            return mParam;
        }

        private String mParam;
    }

    /**
     * Supplies the album_media_id_condition value; AlbumGetCoverRequest and AlbumGetInfoRequest
     * default to POSTED_DATE.
     */
    public enum AlbumMediaIDCondition {
        TAKN_DATE("taken_date"),
        POSTED_DATE("posted_date");

        AlbumMediaIDCondition(String param) {
            mParam = param;
        }

        public String getParam() {
            return mParam;
        }

        private String mParam;
    }
}
