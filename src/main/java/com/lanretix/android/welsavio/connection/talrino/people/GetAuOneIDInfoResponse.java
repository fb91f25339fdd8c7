/*
 * Gson model for the au one ID info reply: the au_one_id string sits inside a nested "response"
 * object, and either one is null when its key is absent.
 */
package com.lanretix.android.welsavio.connection.talrino.people;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;

/**
 * au one ID情報取得要求の応答
 */
public class GetAuOneIDInfoResponse extends TalriNoApiResponse {
    @SerializedName(value = "response")
    public Response response;

    public static class Response {
        @SerializedName(value = "au_one_id")
        public String auOneId;

    }
}
