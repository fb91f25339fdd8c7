/*
 * Lists stored ID_PASSWORD files and keeps a local JSON copy of that list for debug use. The copy
 * sits under the app's external directory, at a path built from the service method name with dots
 * turned into directories. writeData parses that file, prepends an entry and writes it back;
 * IdPwUploadRequest calls it after storing an uploaded file. createDebugReponse completes each
 * entry of a parsed debug reply from files in that directory.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import android.content.Context;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import app.contacts.BaseStorageUtility;

import java.io.File;
import java.util.List;

public class IdPwListRequest extends TalriNoApiRequest<IdPwListResponse> {

    private static final String TAG = IdPwListRequest.class.getSimpleName();
    private static final String SERVICE_METHOD = "auone.api.idpw.listPw";

    public static String getMethod() {
        return SERVICE_METHOD;
    }

    /**
     * 仮に登録されたものとしてJSONデータに追記する
     * @param fileInfo 追記したい内容
     * @return true 追記成功 / false 追記失敗
     */
    public static boolean writeData(IdPwFileInfo fileInfo) {
        // Every failure path returns false: no external directory, a missing, unreadable or
        // unwritable file, empty content, or any exception.
        boolean result = false;

        try {
            Context context = WelsavioBaseApplication.getAppContext();
            File rootPath = BaseStorageUtility.getAppExternalDir(context, true, true, null, false);
            if (rootPath == null) {
                DebugLog.warn(TAG, "[writeData] Not exists external storage");
                return false;
            }

            File targetFile = new File(rootPath, SERVICE_METHOD.replace('.', File.separatorChar));

            // writeData never creates the list file, so nothing is written unless a readable and
            // writable file already exists.
            if (targetFile.exists() && targetFile.isFile() && targetFile.canRead() && targetFile.canWrite()) {

                String jsonString = FileUtils.readStringFile(targetFile);

                if (StringUtils.isEmpty(jsonString)) {
                    return false;
                }

                Gson gson = new Gson();
                IdPwListResponse response = gson.fromJson(jsonString, IdPwListResponse.class);
                DebugLog.debug(TAG, "json data\n" + response.toString());

                // createResponse guarantees a body even if the JSON had none; addFile puts the
                // entry first and trims the list to ten.
                response.createResponse().addFile(fileInfo);

                List<IdPwFileInfo> fileList = response.getResponse().getFileList();

                File rootDir = targetFile.getParentFile();
                int i = 0;

                // addFile sets every id to "0". This loop then gives each entry its position as id
                // and fills size and date from files beside the list file.
                for (IdPwFileInfo file : fileList) {

                    file.debugDataCompletion(i, rootDir);
                    i++;
                }

                // result is true only if the rewrite succeeds, and the whole parsed reply is
                // serialised back, not just the list.
                result = FileUtils.writeStringFile(targetFile, gson.toJson(response));
            }
        }
        catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        }

        return result;
    }

    @Override
    public Class<IdPwListResponse> clazz() {
        return IdPwListResponse.class;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }

    @Override
    protected IdPwListResponse createDebugReponse(String jsonString) {
        IdPwListResponse response = super.createDebugReponse(jsonString);

        do {
            if (response == null) {
                break;
            }

            IdPwListResponse.Response responseBody = response.getResponse();
            if (responseBody == null) {
                break;
            }

            // Marks the body before any early exit, so even an empty list is flagged.
            responseBody.setDebug();

            List<IdPwFileInfo> fileInfoList = responseBody.getFileList();
            if (fileInfoList == null || fileInfoList.size() <= 0) {
                break;
            }

            Context context = WelsavioBaseApplication.getAppContext();
            File rootPath = BaseStorageUtility.getAppExternalDir(context, true, true, null, false);
            if (rootPath == null) {
                DebugLog.warn(TAG, "[createDebugReponse] Not exists external storage");
                break;
            }

            // Entries are completed from files in the list file's parent directory, where the
            // upload debug path also stores its copies.
            File targetFile = new File(rootPath, getServiceMethod().replace('.', '/'));
            File targetDir = targetFile.getParentFile();

            int i = 0;
            for (IdPwFileInfo fileInfo : fileInfoList) {
                fileInfo.debugDataCompletion(i, targetDir);
                i++;
            }
        }
        while (false);

        return response;
    }
}
