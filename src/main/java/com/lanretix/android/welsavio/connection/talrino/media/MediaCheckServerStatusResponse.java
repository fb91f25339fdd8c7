/*
 * Maps the server-status reply. Numeric settings arrive as JSON strings and are parsed on each
 * call by the Response getters, which pass -1 as the parser fallback and also return -1 when a
 * nested block is null. isBusy and isRetry turn the status and retry strings into booleans.
 * MediaCheckServerStatusRequest.setPreference reads these getters and stores only positive
 * results.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUtil;

public class MediaCheckServerStatusResponse extends TalriNoApiResponse {

    /**
     * Per-kind size limits, kept as the raw strings from the JSON.
     */
    private static class MaxSizePerUnit {
        @SerializedName("type_photo")
        private String photo;

        @SerializedName("type_video")
        private String video;

        @SerializedName("type_file")
        private String file;

        static String getFile(final MaxSizePerUnit v) {
            return v.file;
        }

        static String getPhoto(final MaxSizePerUnit v) {
            return v.photo;
        }

        static String getVideo(final MaxSizePerUnit v) {
            return v.video;
        }

        @Override
        public String toString() {
            return "MaxSizePerUnit{" +
                "photo='" + photo + '\'' +
                ", video='" + video + '\'' +
                ", file='" + file + '\'' +
                '}';
        }
    }

    /**
     * Upload and download thread counts, kept as raw strings.
     */
    private static class MaxThreadNum {
        @SerializedName("upload")
        private String upload;

        @SerializedName("download")
        private String download;

        static String getDownload(final MaxThreadNum v) {
            return v.download;
        }

        static String getUpload(final MaxThreadNum v) {
            return v.upload;
        }

        @Override
        public String toString() {
            return "MaxThreadNum{" +
                "upload='" + upload + '\'' +
                ", download='" + download + '\'' +
                '}';
        }
    }

    public static class Response {
        @SerializedName("response_kind_manual")
        private String mKindManual;

        @SerializedName("response_kind_auto")
        private String mKindAuto;

        @SerializedName("retry_flag")
        private String mRetryFlag;

        /**
         * Returns -1 when the max_size_per_unit block is missing, which setPreference treats as no
         * value.
         */
        public long getMaxFileSize() {
            return max_size_per_unit != null ? TalriNoApiUtil.parseLong(MaxSizePerUnit.getFile(max_size_per_unit), -1L) : -1L;
        }

        public long getMaxImageSize() {
            return max_size_per_unit != null ? TalriNoApiUtil.parseLong(MaxSizePerUnit.getPhoto(max_size_per_unit), -1L) : -1L;
        }

        public long getMaxVideoSize() {
            return max_size_per_unit != null ? TalriNoApiUtil.parseLong(MaxSizePerUnit.getVideo(max_size_per_unit), -1L) : -1L;
        }

        public int getMaxThreadDownload() {
            return max_thread_num != null ? TalriNoApiUtil.parseInt(MaxThreadNum.getDownload(max_thread_num), -1) : -1;
        }

        public int getMaxThreadUpload() {
            return max_thread_num != null ? TalriNoApiUtil.parseInt(MaxThreadNum.getUpload(max_thread_num), -1) : -1;
        }

        /**
         * These read top-level string fields, so unlike the size and thread getters they need no
         * null check on a nested block.
         */
        public int getNextAutoBackupTime() {
            return TalriNoApiUtil.parseInt(mNextAutoUploadTime, -1);
        }

        public int getSocketTimeout() {
            return TalriNoApiUtil.parseInt(mSocketTimeout, -1);
        }

        /**
         * Nested blocks stay null when the JSON omits them, which the getters above guard against.
         */
        @SerializedName("max_size_per_unit")

        private MaxSizePerUnit max_size_per_unit;

        @SerializedName("socket_timeout_backup")
        private String mSocketTimeout;

        @SerializedName("next_auto_upload_time_backup")
        private String mNextAutoUploadTime;

        @SerializedName("max_thread_num")
        private MaxThreadNum max_thread_num;

        /**
         * The auto kind takes precedence: if it parses to a non-negative number, only 1 means not
         * busy. Otherwise the manual kind is checked the same way, and if neither gives a
         * non-negative number the server counts as busy. Example: auto 1 gives false; auto
         * yielding -1 and manual 0 gives true.
         */
        public boolean isBusy() {
            int busy = TalriNoApiUtil.parseInt(mKindAuto, -1);
            if (busy >= 0) {
                return busy != 1;
            }

            busy = TalriNoApiUtil.parseInt(mKindManual, -1);
            if (busy >= 0) {
                return busy != 1;
            }

            return true;
        }

        /**
         * Any value other than 1, including the fallback 2, gives false.
         */
        public boolean isRetry() {
            return TalriNoApiUtil.parseInt(mRetryFlag, 2) == 1;
        }

        @Override
        public String toString() {
            return "Response{" +
                "mKindManual='" + mKindManual + '\'' +
                ", mKindAuto='" + mKindAuto + '\'' +
                ", mRetryFlag='" + mRetryFlag + '\'' +
                ", max_size_per_unit=" + max_size_per_unit +
                ", mSocketTimeout='" + mSocketTimeout + '\'' +
                ", mNextAutoUploadTime='" + mNextAutoUploadTime + '\'' +
                ", max_thread_num=" + max_thread_num +
                '}';
        }
    }


    @SerializedName("response")
    private Response response;

    /**
     * Null when the JSON lacked a "response" object; setPreference checks for that.
     */
    public Response getResponse() {
        return response;
    }
}
