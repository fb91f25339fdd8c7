/*
 * Describes the file delete call: getParams starts from the superclass parameters and adds
 * client_id and file_id, and clazz maps the reply to FileDeleteResponse. getParams reads mFileId
 * each time it is called, so setFileId must run first for the id to be sent; setFileId returns
 * this so calls can be chained.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class FileDeleteRequest extends TalriNoApiRequest<FileDeleteResponse> {
    private String mFileId;

    @Override
    protected String getServiceMethod() {
        return "auone.fileapi.file.delete";
    }

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("client_id", "talriNo_Android");
        params.put("file_id", mFileId);
        return params;
    }

    @Override
    public Class<FileDeleteResponse> clazz() {
        return FileDeleteResponse.class;
    }

    public FileDeleteRequest setFileId(String fileId) {
        mFileId = fileId;
        return this;
    }
}
