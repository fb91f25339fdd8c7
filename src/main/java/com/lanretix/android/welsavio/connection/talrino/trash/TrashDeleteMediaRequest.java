/*
 * Builds a trash delete request whose service method depends on the collected media IDs. With
 * none, it names the delete-all method and sends no media_id; otherwise it names the per-media
 * delete method and sends the IDs as one comma-joined parameter. IDs are added through chained
 * calls before the request is sent.
 */
package com.lanretix.android.welsavio.connection.talrino.trash;

import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 復元ファイルの削除要求
 */
public class TrashDeleteMediaRequest extends TalriNoApiRequest<TrashDeleteMediaResponse> {

    private final List<String> mMediaIds = new ArrayList<>();

    @Override
    protected String getServiceMethod() {
        // メディアIDの指定がある場合は、特定のファイルだけを削除する
        if (mMediaIds.isEmpty()) {
            return "auone.api.backup.deleteAllMedia";
        } else {
            return "auone.photoapi.trash.deleteMedia";
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Relies on super.getParams() returning a modifiable map. For example, IDs "a" then "b"
        // are sent as media_id=a,b, with their order and any duplicates kept.
        Map<String, String> params = super.getParams();

        if (mMediaIds.size() > 0) {
            params.put("media_id", StringUtils.join(mMediaIds, ","));
        }

        return params;
    }

    @Override
    public int method() {
        return 1;
    }

    @Override
    public Class<TrashDeleteMediaResponse> clazz() {
        return TrashDeleteMediaResponse.class;
    }

    /**
     * 削除するメディアIDを指定する
     *
     * @param mediaId 指定するメディアID
     */
    public TrashDeleteMediaRequest addMediaId(String mediaId) {
        // A null ID is skipped, so it neither adds a media_id entry nor moves the request off the
        // delete-all method.
        if (mediaId != null) {
            mMediaIds.add(mediaId);
        }
        return this;
    }

    /**
     * 削除するメディアID一覧を指定する
     *
     * @param mediaIds 指定するメディア一覧
     */
    public TrashDeleteMediaRequest addMediaIds(List<String> mediaIds) {
        // Only the list itself is null-checked; its elements are added as given.
        if (mediaIds != null) {
            mMediaIds.addAll(mediaIds);
        }
        return this;
    }
}
