/*
 * Downloads ID_PASSWORD files through the base download request and adds a local debug fallback.
 * When the base DebugDownload yields nothing and mDebug is true, the fallback takes the list
 * request's debug reply and converts it into a download response. It then hands that response to
 * DebugCopy with a directory under the app's external storage, and fills in each entry's id, size
 * and date from files there. isDebugDownloadFile decides which debug entries count as the
 * requested file.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadResponse;

import app.contacts.BaseStorageUtility;

import java.io.File;
import java.util.List;

public class IdPwDownloadRequest extends TalriNoApiDownloadRequest<IdPwDownloadResponse> {

    private static final String TAG = IdPwDownloadRequest.class.getSimpleName();
    private static final String SERVICE_METHOD = "auone.api.idpw.downloadPw";

    protected boolean mDebug = false;

    public IdPwDownloadRequest(String refreshTokenType, int fileType) {
        super(refreshTokenType, fileType);
    }

    @Override
    public TalriNoApiDownloadRequest<IdPwDownloadResponse> setDebug(boolean debug) {
        mDebug = false;
        return this;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }

    @Override
    protected Class<IdPwDownloadResponse> clazz() {
        return IdPwDownloadResponse.class;
    }

    /**
     * A null fileInfo matches only when mFileId is empty, because && binds tighter than ||.
     */
    @Override
    protected boolean isDebugDownloadFile(final TalriNoApiDownloadResponse.FileInfo fileInfo) {
        /**
         * ファイルIDが指定されていない or ファイルIDと一致したら返す
         */
        return StringUtils.isEmpty(mFileId) || fileInfo != null && TextUtils.equals(mFileId, fileInfo.getId());
    }

    @Override
    protected IdPwDownloadResponse DebugDownload() throws TalriNoApiDownloadRequest.TalriNoDownloadException {
        // The base class result wins; the list-based fallback below runs only when it returns
        // null.
        IdPwDownloadResponse response = super.DebugDownload();

        if (response == null && mDebug) {
            IdPwListRequest request = new IdPwListRequest();
            IdPwListResponse listResponse = request.debugFileResponse(null);
            // A null list reply skips the fallback, and the method returns null.
            if (listResponse != null) {
                response = IdPwDownloadResponse.getInstance(listResponse);

                // The do/while(false) lets each failed check break out early while still returning
                // the converted response.
                do {
                    IdPwDownloadResponse.Response responseBody = response.getResponse();
                    if (responseBody == null) {
                        break;
                    }

                    List<IdPwFileInfo> fileInfoList = responseBody.getFileList();
                    if (fileInfoList == null || fileInfoList.size() <= 0) {
                        break;
                    }

                    Context context = WelsavioBaseApplication.getAppContext();
                    File rootPath = BaseStorageUtility.getAppExternalDir(context, true, true, null, false);
                    if (rootPath == null) {
                        DebugLog.warn(TAG, "[DebugDownload] Not exists external storage");
                        break;
                    }

                    // The service method name becomes a path with dots turned into separators,
                    // e.g. a.b.c.m gives a/b/c/m, and its parent a/b/c is the debug directory.
                    File targetFile = new File(rootPath, getServiceMethod().replace('.', File.separatorChar));
                    File targetDir = targetFile.getParentFile();

                    DebugCopy(targetDir, response);

                    // Ids are reassigned by position, so the first entry gets "0" and the second
                    // "1", whatever ids the list held.
                    int i = 0;
                    for (IdPwFileInfo fileInfo : fileInfoList) {
                        fileInfo.debugDataCompletion(i, targetDir);
                        i++;
                    }

                } while (false);
            }
        }

        return response;
    }
}
