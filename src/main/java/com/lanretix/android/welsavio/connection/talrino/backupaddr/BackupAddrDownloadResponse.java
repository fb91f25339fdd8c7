/*
 * Gson mapping of the download result. A "response" object holds an integer result and a list of
 * FileInfo entries, whose name, data_count and type are all kept as strings. Both lookup helpers
 * walk that list and return null, rather than throwing, when the response, the list or a match is
 * missing.
 */
package com.lanretix.android.welsavio.connection.talrino.backupaddr;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiMultipartResponseResponse;

import java.util.List;

public class BackupAddrDownloadResponse extends TalriNoApiMultipartResponseResponse {
    private static final String TAG =  BackupAddrDownloadResponse.class.getSimpleName();

    public static class FileInfo {
        @SerializedName("name")
        private String mName;

        @SerializedName("data_count")
        private String mDataCont;

        @SerializedName("type")
        private String mType;

        public String getDataCont() {
            return mDataCont;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }
    }

    public static class Response {
        @SerializedName("result")
        private int mResult;

        @SerializedName("list")
        private List<FileInfo> mFileList;

        public List<FileInfo> getFileList() {
            return mFileList;
        }
    }

    @SerializedName("response")
    private Response response;

    /**
     * Returns the first entry whose name matches by StringUtils.equals(..., false), so with
     * duplicate names the earlier one wins. A null name returns null at once, and null entries are
     * skipped.
     */
    public FileInfo getFileWithFileName(String name) {

        if (response == null || name == null) {
            return null;
        }

        List<FileInfo> fileInfos = response.getFileList();

        if (fileInfos != null) {
            for (FileInfo info : fileInfos) {

                if (info != null && StringUtils.equals(info.getName(), name, false)) {
                    return info;
                }

            }
        }

        return null;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * Takes element 0 with no sorting, so "top" means first in server order; a missing or empty
     * list gives null.
     */
    public FileInfo getTopFileInfo() {
        if (response == null || response.getFileList() == null || response.getFileList().isEmpty()) {
            return null;
        }

        return response.getFileList().get(0);
    }
}
