/*
 * Maps an upload reply whose JSON "response" object holds a "file" entry, exposed as an
 * UploadedFile, and can also build a local dummy from a File.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiUploadResponse;

import java.io.File;

public class IdPwUploadResponse extends TalriNoApiUploadResponse {
    private static final String TAG = "IdPwUploadResponse";

    /**
     * Holder matching the JSON "response" object; its only content is the uploaded file entry.
     */
    private class Response {
        @SerializedName("file")
        private UploadedFile mFile;
    }

    @SerializedName("response")
    private Response mResponse;

    /**
     * Fills the superclass dummy fields first, then builds the nested holder, so getUploaded
     * returns a non-null file afterwards.
     */
    @Override
    public void createDummyResponse(File file) {
        super.createDummyResponse((file));
        // とりあえずのダミーを作る。
        mResponse = new Response();
        mResponse.mFile = new UploadedFile();
        mResponse.mFile.createDummyResponse(file);
    }

    /**
     * Returns null when the reply had no "response" object, so callers must check before using the
     * file.
     */
    public UploadedFile getUploaded() {
        return mResponse != null ? mResponse.mFile : null;
    }
}
