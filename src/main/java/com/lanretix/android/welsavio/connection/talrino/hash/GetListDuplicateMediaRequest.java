/*
 * Builds the request that lists duplicate media. getParams starts from the base class parameters
 * and adds paging, and getServiceMethod names the remote method. Callers chain setPage and
 * setPerPage before the request is sent.
 */
package com.lanretix.android.welsavio.connection.talrino.hash;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiRequest;

import java.util.Map;

public class GetListDuplicateMediaRequest extends TalriNoApiRequest<GetListDuplicateMediaResponse> {

    private int mPerPage = 0; // 任意指定
    private int mPage = 0; // 任意指定

    @Override
    public Class<GetListDuplicateMediaResponse> clazz() {
        return GetListDuplicateMediaResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // Zero or negative values are left out, so setPerPage(0) sends no per_page key at all.
        if (mPerPage > 0) {
            params.put("per_page", String.valueOf(mPerPage));
        }

        if (mPage > 0) {
            params.put("page", String.valueOf(mPage));
        }

        return params;
    }

    @Override
    protected String getServiceMethod() {
        return "auone.photoapi.hash.getListDuplicateMedia";
    }

    public GetListDuplicateMediaRequest setPage(final int page) {
        mPage = page;
        return this;
    }

    public GetListDuplicateMediaRequest setPerPage(final int perPage) {
        mPerPage = perPage;
        return this;
    }
}
