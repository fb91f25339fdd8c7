/*
 * Describes the file search call: getParams starts from the superclass parameters and adds
 * client_id, file_type and sort, and clazz maps the results to FileSearchResponse. Map.put
 * replaces any same-named key from super.getParams, so these three values take effect.
 */
package com.lanretix.android.welsavio.connection.talrino.file;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class FileSearchRequest extends TalriNoApiRequest<FileSearchResponse> {

    private static final String FILE_TYPE_MAIL = "2";

    @Override
    protected String getServiceMethod() {
        return "auone.fileapi.file.search";
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("client_id", "talriNo_Android");
        params.put("file_type", FILE_TYPE_MAIL);
        params.put("sort", "uploaded_date_desc");
        return params;
    }

    @Override
    public Class<FileSearchResponse> clazz() {
        return FileSearchResponse.class;
    }
}
