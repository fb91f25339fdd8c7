/*
 * Maps the create reply, where response.album.id holds the new album's id as a string; getIdString
 * returns that text unchanged.
 */
package com.lanretix.android.welsavio.connection.talrino.album;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class AlbumCreateResponse extends TalriNoApiResponse {

        public static class Response {

            public static class Album {

                /**
                 * Parses the id as a long and returns 0 when the id is null or not a valid number:
                 * "123" gives 123, while "abc" prints a stack trace and gives 0, so a result of 0
                 * covers both cases.
                 */
                public long getId() {
                    if (mId != null) {
                        try {
                            return Long.parseLong(mId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    return 0;
                }

                public String getIdString() {
                    return mId;
                }

                @SerializedName("id")
                private String mId;
            }

            public Album getAlbum() {
                return mAlbum;
            }

            @SerializedName("album")
            private Album mAlbum;
        }

    public Response getResponse() {
        return mResponse;
    }

    @SerializedName("response")
    private Response mResponse;
}
