/*
 * Holds the decoded reply of the capacity request. The byte counts arrive as strings under
 * "response" and become numbers or gigabyte text only when a getter is called.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;

public class BackupCorrectUserCapaResponse extends TalriNoApiResponse
{

    @SerializedName("response")
    protected Response response;

    public Response getResponse()
    {
        return this.response;
    }

    /**
     * Each byte field keeps the raw string. TalriNoApiUtil.parseLong parses it on each call with
     * 0L passed as the fallback, so callers get numbers without handling parsing themselves.
     */
    public static class Response
    {

        @SerializedName("max_bytes")
        private String mMaxBytes;

        @SerializedName("remaining_bytes")
        private String mRemainingBytes;

        @SerializedName("used_bytes")
        private String mUsedBytes;

        public long getMaxBytes()
        {
            return TalriNoApiUtil.parseLong(this.mMaxBytes, 0L);
        }

        /**
         * Formats the parsed maximum, so it follows the same fallback as getMaxBytes. Remaining
         * bytes have no such text form.
         */
        public String getMaxGigaBytes()
        {
            return StringUtils.toGigaBytesString(this.getMaxBytes());
        }

        public long getRemainingBytes()
        {
            return TalriNoApiUtil.parseLong(this.mRemainingBytes, 0L);
        }

        public long getUsedBytes()
        {
            return TalriNoApiUtil.parseLong(this.mUsedBytes, 0L);
        }

        public String getUsedGigaBytes()
        {
            return StringUtils.toGigaBytesString(this.getUsedBytes());
        }

    }

}
