/*
 * Gson maps a file download JSON reply onto these types: a response object holding a list count
 * and a list of FileInfo entries. getFile returns the first list entry, or null when the response
 * or the list is missing or empty. FileDownloadRequest fills that entry's local path after it
 * writes a binary part.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.List;

public class FileDownloadResponse extends TalriNoApiResponse {

    private static final String TAG = FileDownloadResponse.class.getSimpleName();

    @SerializedName("response")
    private Response mResponse;

    public Response getResponse() {
        return mResponse;
    }

    public FileInfo getFile() {
        if (mResponse != null
                && mResponse.getFileList() != null
                && !mResponse.getFileList().isEmpty()) {
            return mResponse.getFileList().get(0);
        }
        return null;
    }

    public static class FileInfo {
        @SerializedName("id")
        private String mId;

        @SerializedName("name")
        private String mName;

        @SerializedName("type")
        private String mType;

        /**
         * Size is numeric here, while FileSearchResponse keeps size as a string.
         */
        @SerializedName("size")
        private long mSize;

        @SerializedName("backup_date")
        private String mBackupDate;

        @SerializedName("uploaded_date")
        private String mUploadDate;

        private String mFilePath;

        public String getBackupDate() {
            return mBackupDate;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }

        public String getUploadDate() {
            return mUploadDate;
        }

        public void setFilePath(String filePath) {
            mFilePath = filePath;
        }
    }

    public static class Response {
        @SerializedName("file_list_count")
        private int mFileListCount;

        @SerializedName("file_list")
        private List<FileInfo> mFileList;

        public List<FileInfo> getFileList() {
            return mFileList;
        }

        public int getFileListCount() {
            return mFileListCount;
        }
    }
}
