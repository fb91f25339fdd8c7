/*
 * Runs a TrashDeleteMediaRequest through SynchronousBaseRequest: createRequest() supplies the
 * wrapped request, and the add methods forward IDs to the request returned by getRequest(), then
 * return this for chaining. If no IDs are added, the wrapped request stays on its delete-all
 * method.
 */
package com.lanretix.android.welsavio.connection.talrino.trash;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

import java.util.List;

/**
 * 復元ファイルを削除する同期リクエスト
 */
public class TrashDeleteMediaSynchronousRequest
        extends SynchronousBaseRequest<TrashDeleteMediaRequest, TrashDeleteMediaResponse> {

    public TrashDeleteMediaSynchronousRequest(String accessToken, int timeout) {
        super(accessToken, timeout);
    }

    @Override
    protected TrashDeleteMediaRequest createRequest() {
        return new TrashDeleteMediaRequest();
    }

    /**
     * 指定のメディアIDを削除対象に追加する。
     *
     * @param mediaId 削除するメディアID
     */
    public TrashDeleteMediaSynchronousRequest addMediaId(String mediaId) {
        getRequest().addMediaId(mediaId);
        return this;
    }

    /**
     * メディアID一覧を指定する
     *
     * @param mediaIds 指定するメディア一覧
     */
    public TrashDeleteMediaSynchronousRequest addMediaIds(List<String> mediaIds) {
        getRequest().addMediaIds(mediaIds);
        return this;
    }
}
