/*
 * Base for upload replies parsed from JSON. It sorts the inherited code and subcode fields into
 * validation and storage errors. The dummy helpers fill in a successful reply for the debug copy
 * path without contacting the server.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.File;
import java.util.Date;

public abstract class TalriNoApiUploadResponse
        extends TalriNoApiResponse {
    private static final String TAG = TalriNoApiUploadResponse.class.getSimpleName();

    public void createDummyResponse(File file) {
        stat = "ok";
    }

    /**
     * Validation errors are 01001, 01004, or 01101 only when the subcode is 01. For example, 01101
     * with subcode 02 counts as neither kind.
     */
    public boolean isValidationError() {
        return (StringUtils.isNotEmpty(code)
                && (code.equals("01001")
                || code.equals("01004")
                || (code.equals("01101")
                    && TextUtils.equals(subcode, "01"))));
    }

    public boolean isStorageError() {
        return (StringUtils.isNotEmpty(code)
                && (code.equals("01002")
                || code.equals("01003")));
    }

    public static class UploadedFile {
        @SerializedName("id")
        private String mId;
        @SerializedName("upload_date")
        private String mUploadDate;

        /**
         * The fake id is the File's hash code as a string. The upload date is its modification
         * time in TalriNoApiUtil's date pattern.
         */
        public void createDummyResponse(File file) {
            mId = String.valueOf(file.hashCode());
            mUploadDate = TalriNoApiUtil.date2String(new Date(file.lastModified()));
        }

        public String getId() {
            return mId;
        }

        public Date getUploadDate() {
            return TalriNoApiUtil.string2Date(mUploadDate);
        }

        public String getUploadDateString() {
            return mUploadDate;
        }
    }
}
