/*
 * Gson maps the reply's "response" object to an empty nested class; no further fields are read,
 * and getResponse returns null when the key is absent.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * お問い合わせレスポンスデータ
 * <pre>
 * (レスポンス)
 * response		部分的なレスポンス
 *     なし			以降のパラメタは付加されない
 * </pre>
 */
public class BackupInquiryResponse extends TalriNoApiResponse {

    @SerializedName("response")
    private Response mResponse;

    public static class Response { }

    public BackupInquiryResponse() {}

    public Response getResponse(){
        return mResponse;
    }
}
