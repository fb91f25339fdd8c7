package com.lanretix.android.welsavio.connection.file.WelsavioInfo;

import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

import org.simpleframework.xml.Element;

/**
 * Base of the info XML responses: the root holds one items element, read by Simple XML. A
 * document without it leaves items null, and such a response does not count as a success.
 */
public class BaseResponse extends AbsAPIResponse {

    @Element(name = "items", required = false)
    public Items items;

    @Override
    public boolean isSuccess() {
        return items != null;
    }

    @Override
    public String toString() {
        return "BaseResponse{items=" + items + '}';
    }
}
