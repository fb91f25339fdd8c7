/*
 * Gson-mapped result of the unnecessary-media delete call. The deleted byte count and item count
 * arrive as strings and are converted to long by StringUtils.toLong on each getter call.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

public class UnnecessaryDeleteResponse extends TalriNoApiResponse {
    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public static class Response {
        @SerializedName("del_byte")
        private String mDelByte;

        @SerializedName("del_count")
        private String mDelCount;

        public long getDelByte() {
            return StringUtils.toLong(mDelByte);
        }

        public long getDelCount() {
            return StringUtils.toLong(mDelCount);
        }
    }
}
