/*
 * Synchronous form of the unnecessary-media list call. It passes the token and register id to
 * SynchronousBaseRequest and creates an UnnecessaryMediaListRequest. Each setter forwards to that
 * request through getRequest and returns this, so kind selection and paging can be chained before
 * the base class runs it.
 */
package com.lanretix.android.welsavio.connection.talrino.backup;

import app.unnecessary.media.MediaType;

import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;

public class UnnecessaryMediaListSynchronousRequest extends SynchronousBaseRequest<UnnecessaryMediaListRequest, UnnecessaryMediaListResponse> {
    public UnnecessaryMediaListSynchronousRequest(String accessToken, int registerId) {
        super(accessToken, registerId);
    }

    @Override
    protected UnnecessaryMediaListRequest createRequest() {
        return new UnnecessaryMediaListRequest();
    }

    /**
     * Replaces the whole kind mask; this wrapper has no OR-ing add method, so combine the flags
     * before passing them.
     */
    public UnnecessaryMediaListSynchronousRequest setDelTypeFlag(int delTypeFlag) {
        getRequest().setDelTypeFlag(delTypeFlag);
        return this;
    }

    /**
     * The per-page size comes from the MediaType; only the page number is supplied here.
     */
    public UnnecessaryMediaListSynchronousRequest setListPaging(MediaType type, int page) {
        getRequest().setListPaging(type, page);
        return this;
    }

    /**
     * These three setters set per-page size and page number explicitly for one kind; values of 0
     * or less are left out of the parameters.
     */
    public UnnecessaryMediaListSynchronousRequest setOutOfFocusPaging(final int perPage, final int page) {
        getRequest().setOutOfFocusPaging(perPage, page);
        return this;
    }

    public UnnecessaryMediaListSynchronousRequest setShortMoviePaging(final int perPage, final int page) {
        getRequest().setShortMoviePaging(perPage, page);
        return this;
    }

    public UnnecessaryMediaListSynchronousRequest setSimilarPaging(final int perPage, final int page) {
        getRequest().setSimilarPaging(perPage, page);
        return this;
    }
}
