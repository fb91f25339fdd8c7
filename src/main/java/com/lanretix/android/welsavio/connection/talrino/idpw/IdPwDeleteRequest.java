/*
 * Builds the request that deletes a stored ID_PASSWORD file. It always sends the ID_PASSWORD type,
 * adds file_id only when one was set, and reports method 1 to the base class.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;

import java.util.Map;

public class IdPwDeleteRequest extends TalriNoApiRequest<IdPwDeleteResponse> {

    private String mFileId = null;

    @Override
    public Class<IdPwDeleteResponse> clazz() {
        return IdPwDeleteResponse.class;
    }

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        params.put("type", FileTypes.ID_PASSWORD.getType());

        // A null or empty id leaves file_id out, so the request then carries only the type.
        if (StringUtils.isNotEmpty(mFileId)) {
            params.put("file_id", mFileId);
        }

        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.idpw.deletePw";
    }

    public IdPwDeleteRequest setFileId(String fileId) {
        mFileId = fileId;
        return this;
    }
}
