package com.lanretix.android.welsavio.connection.okhttp;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one HTTP request: its URL, method, headers and parameters, and the class its JSON
 * response is parsed into. The runners (SynchronousBaseRequest and its kind) build and send it.
 */
public abstract class AbsHttpRequest<T> {

    /**
     * Parameters go into the query string.
     */
    public static final int METHOD_GET = 0;
    /**
     * Parameters are sent in the request body.
     */
    public static final int METHOD_POST = 1;

    public abstract String url();

    public abstract Class<T> clazz();

    public int method() {
        return METHOD_GET;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public Map<String, String> getParams() {
        return new HashMap<>();
    }
}
