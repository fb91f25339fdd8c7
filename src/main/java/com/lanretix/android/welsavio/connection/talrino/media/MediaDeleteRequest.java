/*
 * POST request for deleting media: ids collected through the add methods are sent as one
 * comma-joined media_id parameter when params are built.
 */
package com.lanretix.android.welsavio.connection.talrino.media;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaDeleteRequest extends TalriNoApiRequest<MediaDeleteResponse> {

    private List<String> mMediaIds;

    public MediaDeleteRequest() {
        mMediaIds = new ArrayList<>();
    }

    @Override
    public int method() {
        // POST
        return 1;
    }

    @Override
    public Class<MediaDeleteResponse> clazz() {
        return MediaDeleteResponse.class;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.media.delete";
    }

    /**
     * Null ids are skipped; duplicates are kept as added.
     */
    public MediaDeleteRequest addMediaId(final String mediaId) {
        if (mediaId != null) {
            mMediaIds.add(mediaId);
        }
        return this;
    }

    public MediaDeleteRequest addMediaIds(final List<String> mediaIds) {
        if (mediaIds != null) {
            mMediaIds.addAll(mediaIds);
        }
        return this;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // With no ids the media_id parameter is left out entirely; ids a and b are sent as "a,b".
        if (mMediaIds.size() > 0) {
            params.put("media_id", StringUtils.join(mMediaIds, ","));
        }
        return params;
    }
}
