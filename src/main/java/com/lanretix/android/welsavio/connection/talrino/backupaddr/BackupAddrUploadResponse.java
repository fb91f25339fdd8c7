/*
 * Gson mapping of the upload result, holding response.uploaded with an id and a type. It also
 * classifies the code inherited from TalriNoApiResponse into storage and validation errors, and
 * both checks return false when the code is null or empty.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * マイファイルアドレス帳バックアップ アップロード結果 Response
 *
 */
public class BackupAddrUploadResponse extends TalriNoApiResponse {
    private static final String TAG =  BackupAddrUploadResponse.class.getSimpleName();

    public static class Uploaded {
        @SerializedName("id")
        private String mId;

        @SerializedName("type")
        private String mType;

        public String getId() {
            return mId;
        }

        public String getType() {
            return mType;
        }
    }

    private class Response {
        @SerializedName("uploaded")
        private Uploaded mUploaded;

        public Uploaded getUploaded() {
            return mUploaded;
        }
    }

    @SerializedName("response")
    private Response mResponse;

    /**
     * Returns null when the reply had no "response" object, so callers must check for null before
     * reading the id.
     */
    public Uploaded getUploaded() {
        if (mResponse != null) {
            return mResponse.getUploaded();
        }

        return null;
    }

    /**
     * True only for code "01002" or "01003"; the subcode is ignored.
     */
    public boolean isStorageError() {
        boolean isStorageError = false;

        if (StringUtils.isNotEmpty(code)) {
            isStorageError = (code.equals("01002") || code.equals("01003"));
        }

        return isStorageError;
    }

    /**
     * Because && binds tighter than ||, the match is "01001", or "01101" with subcode "01", or
     * "01004". For example, code "01101" with subcode "02" gives false.
     */
    public boolean isValidationError() {
        boolean isValidationError = false;

        if (StringUtils.isNotEmpty(code)) {
            isValidationError = (code.equals("01001")
                    || code.equals("01101") && TextUtils.equals(subcode, "01")
                    || code.equals("01004"));
        }

        return isValidationError;
    }
}
