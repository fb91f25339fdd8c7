/*
 * Maps the getCover reply, where response.album_media.id names the cover media as a string held by
 * AlbumMediaId and returned raw by getIdString. Each getter returns null when its key was missing.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class AlbumGetCoverResponse extends TalriNoApiResponse {

    public static class Response {

        public static class AlbumMediaId {

            public String getIdString() {
                return mId;
            }

            @SerializedName("id")
            private String mId;
        }

        public AlbumMediaId getAlbumMediaId() {
            return mAlbumMediaId;
        }

        @SerializedName("album_media")
        private AlbumMediaId mAlbumMediaId;
    }

    public Response getResponse() {
        return mResponse;
    }

    @SerializedName("response")
    private Response mResponse;
}
