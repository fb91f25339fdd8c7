// Stand-in for the API interface of the login SDK's secure core (LOLa), which no registry serves:
// the methods that NativeApi implements.
package com.lanretix.android.lola.secure;

public interface LOLaApi {
    void clearCache();

    String getClientID();

    TokenResponse getAuthToken(TokenRequestParam requestParam);

    void clearCachedMdn();

    TokenResponse refreshAuthToken();

    void getMdnByIP(Object params);

    TokenResponse importTokenFromAST(ImportParam importParam);

    String createRequestObject(RequestObjectParam requestObjectParam, int expiresIn);

    boolean hasRefreshToken();

    void verifyApplication();

    void storeSecureString(String str);

    String getSecureString();
}
