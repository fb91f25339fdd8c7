/*
 * Uploads an ID_PASSWORD file by adding file_name and text form fields to the base class's
 * multipart body, and adds a local debug fallback. When the base DebugUpload returns null and
 * mDebug is true, the file at mFilePath is copied into the directory built from the service method
 * name. The local list is then updated through IdPwListRequest.writeData, and a dummy response for
 * the copy is returned. newResponse supplies an empty IdPwUploadResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import android.content.Context;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadRequest;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import okhttp3.MultipartBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class IdPwUploadRequest extends TalriNoApiUploadRequest<IdPwUploadResponse> {

    private static final String TAG = IdPwUploadRequest.class.getSimpleName();
    private static final String SERVICE_METHOD = "auone.api.idpw.uploadPw";

    private boolean mDebug = false;
    /**
     * Copied into the debug list entry, where IdPwFileInfo reads the record count from it.
     */
    private String mText = null;

    public IdPwUploadRequest(String refreshTokenType, int fileType) {
        super(refreshTokenType, fileType);
    }

    public void setDebug(boolean debug) {
        mDebug = false;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    protected String getServiceMethod() {
        return SERVICE_METHOD;
    }

    @Override
    protected Class<IdPwUploadResponse> clazz() {
        return IdPwUploadResponse.class;
    }

    @Override
    protected void addFormDataPart(MultipartBody.Builder builder) {

        // ファイル名
        builder.addFormDataPart("file_name", mName);

        // テキスト
        builder.addFormDataPart("text", mText);

        DebugLog.debug(TAG, "[buildRequestBody]      file_name = " + mName);
        DebugLog.debug(TAG, "[buildRequestBody]           text = " + mText);
    }

    @Override
    protected IdPwUploadResponse DebugUpload() throws TalriNoApiUploadException {
        IdPwUploadResponse response = super.DebugUpload();
        // Runs the local copy only when the base class produced no response.
        if (response == null && mDebug) {
            IdPwFileInfo fileInfo = new IdPwFileInfo();
            fileInfo.setName(mName);
            fileInfo.setText(mText);

            File targetFile;
            File targetDir;
            Context context = WelsavioBaseApplication.getAppContext();

            File rootPath = BaseStorageUtility.getAppExternalDir(context, true, true, null, false);
            if (rootPath == null) {
                DebugLog.warn(TAG, "[DebugUpload] Not exists external storage");
                return response;
            }

            targetFile = new File(rootPath, getServiceMethod().replace('.', File.separatorChar));
            targetDir = targetFile.getParentFile();

            // The copy is named mName in the list file's directory, where the list debug code
            // looks for it.
            targetFile = new File(targetDir, mName);

            // 同名ファイルが既にある場合は日時のサブディレクトリに置く
            if (targetFile.exists()) {
                // The folder is named by Tokyo time down to the second, so two same-name uploads
                // within one second share a folder. The entry name gets that folder prefix so
                // debugDataCompletion can resolve it under the list directory.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
                formatter.setTimeZone(calendar.getTimeZone());

                String archiveDate = formatter.format(calendar.getTime());

                File archiveDir = new File(targetDir, archiveDate);
                targetFile = new File(archiveDir, mName);

                fileInfo.setName(archiveDate + File.separator + mName);
            }

            // A failed copy becomes TalriNoApiUploadException, so the list is updated only after a
            // successful copy.
            try {
                StorageUtils.copyFile(new File(mFilePath), targetFile);
            } catch (Exception e) {
                DebugLog.error(TAG, "[DebugUpload] ", e);
                throw new TalriNoApiUploadException(null);
            }

            // The copy already exists at this point; the boolean from writeData does not affect
            // the returned response.
            IdPwListRequest.writeData(fileInfo);

            IdPwUploadResponse uploadResponse = new IdPwUploadResponse();
            // createDummyResponse gets the final target file, including any dated subdirectory.
            uploadResponse.createDummyResponse(targetFile);
            return uploadResponse;
        }

        return response;
    }

    @Override
    protected IdPwUploadResponse DebugCopyResponse(String jsonString) {
        return null;
    }

    @Override
    protected IdPwUploadResponse newResponse() {
        return new IdPwUploadResponse();
    }
}
