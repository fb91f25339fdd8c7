/*
 * Builds the call to the deleteUnnecessaryMedia backup service: media ids are collected through
 * chained add methods and sent as a single comma-joined "media_id" parameter. method() returns 1,
 * and responses are mapped to UnnecessaryDeleteResponse.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnnecessaryDeleteRequest extends TalriNoApiRequest<UnnecessaryDeleteResponse> {
    private List<String> mMediaIds;

    public UnnecessaryDeleteRequest() {
        mMediaIds = new ArrayList<>();
    }

    /**
     * Null ids are skipped, duplicates are kept, and the list keeps the order in which ids were
     * added.
     */
    public UnnecessaryDeleteRequest addMediaId(final String mediaId) {
        if (mediaId != null) {
            mMediaIds.add(mediaId);
        }
        return this;
    }

    /**
     * A null list is ignored, but null elements inside a non-null list are added as they are.
     */
    public UnnecessaryDeleteRequest addMediaIds(final List<String> mediaIds) {
        if (mediaIds != null) {
            mMediaIds.addAll(mediaIds);
        }
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // When no ids were added, "media_id" is left out entirely instead of being sent empty.
        // Otherwise ids "10" and "12" give "10,12".
        if (mMediaIds.size() > 0) {
            params.put("media_id", StringUtils.join(mMediaIds, ","));
        }
        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.api.backup.deleteUnnecessaryMedia";
    }

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Class<UnnecessaryDeleteResponse> clazz() {
        return UnnecessaryDeleteResponse.class;
    }
}
