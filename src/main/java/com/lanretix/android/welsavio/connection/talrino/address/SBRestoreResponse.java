/*
 * Maps the sbLoad reply: under response sit two objects, accept_sb_load carrying the sbid and
 * sb_load_status carrying a status code, both kept as raw strings with no parsing. An absent key
 * leaves its getter returning null, so callers check each level before reading the next.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class SBRestoreResponse extends TalriNoApiResponse {

    public static class Response {

        public AcceptSbLoad getAcceptSbLoad() {
            return mAcceptSbLoad;
        }

        public SbLoadStatus getSbLoadStatus() {
            return mSbLoadStatus;
        }

        @SerializedName("accept_sb_load")
        private AcceptSbLoad mAcceptSbLoad;

        @SerializedName("sb_load_status")
        private SbLoadStatus mSbLoadStatus;
    }

    public static class AcceptSbLoad {

        public String getSbid() {
            return mSbid;
        }

        @SerializedName("sbid")
        private String mSbid;
    }

    public static class SbLoadStatus {

        public String getSbLoadStatusCode() {
            return mSbLoadStatusCode;
        }

        @SerializedName("sb_load_status_code")
        private String mSbLoadStatusCode;

    }

    public Response getResponse() {
        return mResponse;
    }

    @SerializedName("response")
    private Response mResponse;
}
