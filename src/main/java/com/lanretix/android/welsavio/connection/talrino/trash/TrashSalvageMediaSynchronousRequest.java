/*
 * Runs a TrashSalvageMediaRequest through SynchronousBaseRequest: createRequest() supplies the
 * wrapped request, and the add methods forward IDs to the request returned by getRequest(), then
 * return this for chaining. If no IDs are added, the wrapped request stays on its salvage-all
 * method.
 */
package com.lanretix.android.welsavio.connection.talrino.trash;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

/**
 * 復元ファイルを復元する同期リクエスト
 */
public class TrashSalvageMediaSynchronousRequest
        extends SynchronousBaseRequest<TrashSalvageMediaRequest, TrashSalvageMediaResponse> {

    public TrashSalvageMediaSynchronousRequest(String accessToken, int timeout) {
        super(accessToken, timeout);
    }

    @Override
    protected TrashSalvageMediaRequest createRequest() {
        return new TrashSalvageMediaRequest();
    }

    /**
     * 復元するメディアIDを指定する
     *
     * @param mediaId 復元するメディア
     */
    public TrashSalvageMediaSynchronousRequest addMediaId(String mediaId) {
        getRequest().addMediaId(mediaId);
        return this;
    }

    /**
     * 復元するメディアID一覧を指定する
     *
     * @param mediaIds 指定するメディア一覧
     */
    public TrashSalvageMediaSynchronousRequest addMediaIds(List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }
}
