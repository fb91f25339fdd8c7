/*
 * Download response for ID_PASSWORD files. Gson fills the file list under "response", or
 * getInstance builds the list from a list response, and the overrides expose it to the base
 * class's file accessors. Each accessor handles a missing body or list by answering 0, an empty
 * array or null instead of throwing.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;

import java.util.List;

public class IdPwDownloadResponse extends TalriNoApiDownloadResponse {

    private static final String TAG = IdPwDownloadResponse.class.getSimpleName();

    @SerializedName("response")
    private Response response;

    public static class Response {
        @SerializedName("file_list")
        private List<IdPwFileInfo> mFileList;

        public List<IdPwFileInfo> getFileList() {
            return mFileList;
        }
    }

    /**
     * The list response must have a non-null body. Its file list reference is reused, not copied,
     * so both objects see the same list.
     */
    public static IdPwDownloadResponse getInstance(IdPwListResponse response) {
        IdPwDownloadResponse downloadResponse = new IdPwDownloadResponse();
        downloadResponse.copyFrom(response);
        downloadResponse.response = new Response();
        downloadResponse.response.mFileList = response.getResponse().getFileList();
        return downloadResponse;
    }

    public Response getResponse() {
        return response;
    }

    @Override
    public int getDownloadFileCount() {
        // Counts every list slot, null entries included.
        if (response != null) {
            if (response != null) {
                List<IdPwFileInfo> fileList = response.getFileList();
                if (fileList != null) {
                    return fileList.size();
                }
            }
        }
        return 0;
    }

    @Override
    public FileInfo[] getDownloadFileList() {
        if (response != null) {
            List<IdPwFileInfo> fileList = response.getFileList();
            if (fileList != null) {
                // The typed array is sized exactly, so toArray fills that array and keeps the
                // list's order; an absent list gives a zero-length array, never null.
                return fileList.toArray(new FileInfo[fileList.size()]);
            }
        }
        return new FileInfo[0];
    }

    @Override
    public FileInfo getDownloadFile() {
        if (response != null) {
            List<IdPwFileInfo> fileList = response.getFileList();
            if (fileList != null && !fileList.isEmpty()) {
                // 先頭の１ファイルを返す
                return fileList.get(0);
            }
        }
        return null;
    }

    @Override
    public FileInfo getDownloadFile(int index) {
        // Negative or out-of-range indexes give null instead of an IndexOutOfBoundsException.
        if (index >= 0) {
            if (response != null) {
                List<IdPwFileInfo> fileList = response.getFileList();
                if (fileList != null && index < fileList.size()) {
                    return fileList.get(index);
                }
            }
        }
        return null;
    }

    @Override
    public FileInfo getDownloadFile(String fileName) {
        // A null name returns null at once. Otherwise this returns the first entry whose name
        // matches by StringUtils.isEqual, skipping null entries.
        if (fileName != null) {
            if (response != null) {
                List<IdPwFileInfo> fileList = response.getFileList();
                if (fileList != null) {
                    for (IdPwFileInfo fileInfo : fileList) {
                        if (fileInfo != null) {
                            if (StringUtils.isEqual(fileInfo.getName(), fileName, false)) {
                                return fileInfo;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
