/*
 * Binds XmlRequestBase to the welsavioInfoUrl endpoint and to WelsavioInfoResponse as the Simple
 * XML target class, so run() returns a parsed WelsavioInfoResponse or null.
 */
package com.lanretix.android.welsavio.connection.file;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parses welsavioInfoUrl() as WelsavioInfoResponse. Parameters go into the query string because
 * getMethod() is not overridden.
 */
public class WelsavioInfoRequest extends XmlRequestBase<WelsavioInfoResponse> {
    private static final String TAG = "WelsavioInfoRequest";

    public WelsavioInfoRequest(int requestId) {
        super(requestId);
    }

    @NonNull
    @Override
    public Class<WelsavioInfoResponse> clazz() {
        return WelsavioInfoResponse.class;
    }

    @Nullable
    @Override
    public String getUrl() {
        return FileEndpoints.welsavioInfoUrl();
    }

    @Nullable
    public WelsavioInfoResponse getResponse() {
        // Always returns null and holds no result of run(), so the parsed object is available only
        // from run()'s return value.
        return null;
    }

    @NonNull
    public WelsavioInfoRequest requestTalriNoServer(boolean isTalriNoServer) {
        // Ignores its argument and returns this same instance, so it can sit in a call chain
        // without changing the request.
        return this;
    }
}
