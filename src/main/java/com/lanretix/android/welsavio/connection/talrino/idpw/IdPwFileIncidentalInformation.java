/*
 * toText and fromText convert the count to and from Gson JSON such as {"count":3}. fromText
 * returns null for empty text or when parsing throws, and it logs the text in that case.
 */
package com.lanretix.android.welsavio.connection.talrino.idpw;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

/**
 * ファイルに付随する情報（件数）を JSON テキストとして保持する
 */
public class IdPwFileIncidentalInformation {

    private static final String TAG = IdPwFileIncidentalInformation.class.getSimpleName();

    @SerializedName("count")
    private Long mCount;

    /**
     * A missing count, as in parsed text "{}", reads as 0.
     */
    public long getCount() {
        return mCount != null ? mCount : 0L;
    }

    public void setCount(long count) {
        mCount = count;
    }

    public String toText() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static IdPwFileIncidentalInformation fromText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(text, IdPwFileIncidentalInformation.class);
            } catch (Exception e) {
                DebugLog.warn(TAG, "[getDataCount] text=" + text, e);
            }
        }
        return null;
    }

}
