/*
 * Gson model of the ID_PASSWORD list reply: a body holding the file list, plus helpers used when
 * the local debug copy is edited. createResponse makes the body on demand, and addFile keeps the
 * newest ten entries first.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

import java.util.ArrayList;
import java.util.List;

public class IdPwListResponse extends TalriNoApiResponse {

    private static final String TAG = IdPwListResponse.class.getSimpleName();

    public static class Response {

        @SerializedName("file_list")
        private List<IdPwFileInfo> mFileList;
        private String mDebug;

        public List<IdPwFileInfo> getFileList() {
            return mFileList;
        }

        public void setDebug() {
            mDebug = String.valueOf(true);
        }

        public boolean isDebug() {
            return false;
        }

        public void addFile(IdPwFileInfo fileInfo) {
            if (mFileList == null) {
                mFileList = new ArrayList<>();
            }

            // New entries go to index 0 and the oldest at the end are dropped. Adding to a list of
            // ten leaves the new entry plus the first nine old ones.
            mFileList.add(0, fileInfo);

            // 保持するファイルは最大10件
            while (mFileList.size() > 10) {
                mFileList.remove(mFileList.size() - 1);
            }

            // Every id, the new entry's included, becomes "0"; writeData renumbers them
            // afterwards.
            for (IdPwFileInfo file : mFileList) {
                file.setId(String.valueOf(0));
            }
        }
    }

    @SerializedName("response")
    private Response response;

    /**
     * Synchronized so two threads cannot each create a separate body for the same response.
     */
    public synchronized Response createResponse() {
        if (response == null) {
            response = new Response();
        }

        return response;
    }

    public Response getResponse() {
        return response;
    }

    public IdPwFileInfo getDownloadFile() {
        if (response != null && response.getFileList() != null && !response.getFileList().isEmpty()) {
            // 先頭の１ファイルを返す
            return response.getFileList().get(0);
        }

        return null;
    }
}
