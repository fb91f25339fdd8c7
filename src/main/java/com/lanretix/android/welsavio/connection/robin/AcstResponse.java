/*
 * Gson target for the acst endpoint: acst holds the value on success and errors holds the API
 * error object on failure, and AcstRequest decides the outcome by which one is set.
 */
package com.lanretix.android.welsavio.connection.robin;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

public class AcstResponse extends AbsAPIResponse {

    @SerializedName("acst")
    public String acst;

    @SerializedName("errors")
    public Errors errors;

    @Override
    public String toString() {
        return "AcstResponse{" +
                "acst='" + acst + '\'' +
                ", errors=" + errors +
                '}';
    }
}
