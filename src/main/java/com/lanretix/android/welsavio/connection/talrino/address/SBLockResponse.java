/*
 * Maps the lock reply: the JSON object under response holds a locked object whose protect and sbid
 * strings are read through getters. Each getter returns null when its key was absent, so callers
 * check each level before reading the next.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class SBLockResponse extends TalriNoApiResponse {

    public static class Response {

        public Locked getLocked() {
            return mLocked;
        }

        @SerializedName("locked")
        private Locked mLocked;
    }

    public static class Locked {

        public String getProtect() {
            return mProtect;
        }

        public String getSbid() {
            return mSbid;
        }

        @SerializedName("protect")
        private String mProtect;
        @SerializedName("sbid")
        private String mSbid;
    }

    public Response getResponse() {
        return mResponse;
    }

    @SerializedName("response")
    private Response mResponse;
}
