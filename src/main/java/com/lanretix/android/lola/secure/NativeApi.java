/*
 * Binds one clientID and userAgent, fixed at construction, and forwards each LOLaApi call to a
 * native method, adding those stored values where the native signature takes them. hasRefreshToken
 * passes only clientID and verifyApplication only userAgent. The cached-MDN and secure-string
 * calls pass neither.
 */
package com.lanretix.android.lola.secure;

import com.lanretix.android.lola.secure.exception.InvalidParameterException;

class NativeApi implements LOLaApi {
    private final String clientID;
    private final String userAgent;

    private native void clearCachedMdnNative();

    private native String createRequestObjectNative(String clientID, String userAgent, RequestObjectParam requestObjectParam, int expiresIn);

    private native TokenResponse getAuthTokenNative(String clientID, String userAgent, TokenRequestParam tokenRequestParam);

    private native void getMdnByIPNative(String clientID, String userAgent, Object params);

    private native String getSecureStringNative();

    private native boolean hasRefreshTokenNative(String clientID);

    private native TokenResponse migrateFromASTNative(String clientID, String userAgent, ImportParam importParam);

    private native TokenResponse refreshAuthTokenNative(String clientID, String userAgent);

    private native void storeSecureStringNative(String value);

    private native boolean verifyApplicationNative(String userAgent);

    @Override
    public void clearCache() {
    }

    /**
     * Both values are sent to native code on later calls, so null is rejected up front with
     * InvalidParameterException.
     */
    NativeApi(String clientID, String userAgent) {
        if (clientID == null || userAgent == null) {
            throw new InvalidParameterException("clientID and userAgent must not be null");
        }
        this.clientID = clientID;
        this.userAgent = userAgent;
    }

    @Override
    public String getClientID() {
        return this.clientID;
    }

    /**
     * requestParam is passed through without any check in Java.
     */
    @Override
    public TokenResponse getAuthToken(TokenRequestParam requestParam) {
        return getAuthTokenNative(this.clientID, this.userAgent, requestParam);
    }

    @Override
    public void clearCachedMdn() {
        clearCachedMdnNative();
    }

    @Override
    public TokenResponse refreshAuthToken() {
        return refreshAuthTokenNative(this.clientID, this.userAgent);
    }

    @Override
    public void getMdnByIP(Object params) {
        getMdnByIPNative(this.clientID, this.userAgent, params);
    }

    /**
     * Exposed as importTokenFromAST but backed by migrateFromASTNative; the TokenResponse comes
     * straight from the native call.
     */
    @Override
    public TokenResponse importTokenFromAST(ImportParam importParam) {
        return migrateFromASTNative(this.clientID, this.userAgent, importParam);
    }

    /**
     * expiresIn is passed to the native side unchanged; no range check happens in Java.
     */
    @Override
    public String createRequestObject(RequestObjectParam requestObjectParam, int expiresIn) {
        return createRequestObjectNative(this.clientID, this.userAgent, requestObjectParam, expiresIn);
    }

    @Override
    public boolean hasRefreshToken() {
        return hasRefreshTokenNative(this.clientID);
    }

    @Override
    public void verifyApplication() {
        verifyApplicationNative(this.userAgent);
    }

    @Override
    public void storeSecureString(String str) {
        storeSecureStringNative(str);
    }

    @Override
    public String getSecureString() {
        return getSecureStringNative();
    }
}
