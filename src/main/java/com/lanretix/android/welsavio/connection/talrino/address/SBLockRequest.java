/*
 * Builds the lockSblist call on the backup address service, reports SBLockResponse as its reply
 * class, and adds sbid to the inherited parameters only when an id has been set.
 */
package com.lanretix.android.welsavio.connection.talrino.address;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class SBLockRequest extends TalriNoApiRequest<SBLockResponse> {

    private String mSbId;

    @Override
    public Class<SBLockResponse> clazz() {
        return SBLockResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = super.getParams();
        // A null or empty id leaves sbid out entirely instead of sending an empty value.
        if (StringUtils.isNotEmpty(mSbId)) {
            map.put("sbid", mSbId);
        }
        return map;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backupaddr.lockSblist";
    }

    public void setSbId(String sbId) {
        mSbId = sbId;
    }
}
