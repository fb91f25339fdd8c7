/*
 * Gson-mapped API error body, with the JSON "subcode" key stored in subCode; the fields are
 * package-private, so only the robin package reads them directly.
 */
package com.lanretix.android.welsavio.connection.robin;

import com.google.gson.annotations.SerializedName;

public class Errors {

    @SerializedName("code")
    String code;

    @SerializedName("message")
    String message;

    @SerializedName("subcode")
    String subCode;

    @Override
    public String toString() {
        return "Errors{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", subCode='" + subCode + '\'' +
                '}';
    }
}
