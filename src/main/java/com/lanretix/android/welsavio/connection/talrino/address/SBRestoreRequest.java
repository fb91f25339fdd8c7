/*
 * Builds the sbLoad call on the backup address service, with SBRestoreResponse as the reply class;
 * sbid and status are each added to the inherited parameters only when non-empty.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class SBRestoreRequest extends TalriNoApiRequest<SBRestoreResponse> {

    private String mSbId;
    private String mStatus;

    @Override
    public Class<SBRestoreResponse> clazz() {
        return SBRestoreResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        if (StringUtils.isNotEmpty(mSbId)) {
            map.put("sbid", mSbId);
        }
        if (StringUtils.isNotEmpty(mStatus)) {
            map.put("status", mStatus);
        }
        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backupaddr.sbLoad";
    }

    public void setSbId(String sbId) {
        mSbId = sbId;
    }

    /**
     * Takes no argument and fixes status to the constant final_status. Nothing resets it, so
     * status is sent on every later getParams call; without this call status is omitted.
     */
    public void setStatus() {
        mStatus = final_status;
    }

    private static final String final_status = "1";
}
