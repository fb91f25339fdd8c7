/*
 * Supplies the Robin base URL and adds the two headers each Robin request carries: the caller's
 * token and an application id obtained once from StringDecoder at class load.
 */
package com.lanretix.android.welsavio.connection.robin;

import com.lanretix.android.welsavio.commons.StringDecoder;

import okhttp3.Request;

public class Host {
    private final static String PRODUCT = "https://prd-api.data-api.example/v1";
    private final static String TEST = "https://test-api.data-api.example/v1";
    private final static String DEVELOP = "https://dev-api.data-api.example/v1";

    /**
     * Every request uses PRODUCT, unless the system property welsavio.robin.baseUrl names another
     * base URL (a local server).
     */
    private final static String HOST = System.getProperty("welsavio.robin.baseUrl", PRODUCT);
    private final static String ID = StringDecoder.getDecodedString5();

    /**
     * addHeader appends, so calling this twice on one builder sends each header twice.
     */
    public static void set(Request.Builder builder, String token) {
        builder.addHeader("X-ROBIN-TOKEN", token);
        builder.addHeader("X-ROBIN-APPLICATION-ID", ID);
    }

    public static String url() {
        return HOST;
    }
}
