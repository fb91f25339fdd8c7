/*
 * Holds the token set that the auth calls return. Its constructor isn't public and the class has
 * no setters, so code outside the package can only read it. equals and hashCode cover the same
 * five fields, which keeps equal objects on the same hash.
 */
package com.lanretix.android.lola.secure;

import java.util.Arrays;

public class TokenResponse {
    private String accessToken;
    private String auoneToken;
    private String auoneUrl;
    /**
     * Lifetime value; toString labels it as seconds.
     */
    private long expiresIn;
    private String idToken;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenResponse)) {
            return false;
        }
        TokenResponse that = (TokenResponse) o;
        // expiresIn is compared first as a primitive, so two responses that differ only in
        // lifetime are never equal.
        if (this.expiresIn != that.expiresIn || !this.accessToken.equals(that.accessToken)) {
            return false;
        }
        if (this.idToken != null) {
            if (!this.idToken.equals(that.idToken)) {
                return false;
            }
        } else if (that.idToken != null) {
            return false;
        }
        if (this.auoneToken != null) {
            if (!this.auoneToken.equals(that.auoneToken)) {
                return false;
            }
        } else if (that.auoneToken != null) {
            return false;
        }
        // The last field decides the result directly: equal auoneUrl values, or both null, return
        // true, and anything else falls through to false.
        if (this.auoneUrl != null) {
            if (this.auoneUrl.equals(that.auoneUrl)) {
                return true;
            }
        } else if (that.auoneUrl == null) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // expiresIn is boxed to a Long inside the array; field order changes the hash value but
        // not equality.
        return Arrays.hashCode(new Object[]{this.accessToken, this.idToken, this.expiresIn, this.auoneToken, this.auoneUrl});
    }

    TokenResponse(String accessToken, String idToken, long expiresIn, String auoneToken, String auoneUrl) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.expiresIn = expiresIn;
        this.auoneToken = auoneToken;
        this.auoneUrl = auoneUrl;
    }

    public String getAuoneUrl() {
        return this.auoneUrl;
    }

    public long getExpiresIn() {
        return this.expiresIn;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public String getAuoneToken() {
        return this.auoneToken;
    }

    @Override
    public String toString() {
        return "TokenResponse{accessToken='" + this.accessToken + "', idToken='" + this.idToken + "', expiresIn='" + this.expiresIn + "(sec)', auoneToken='" + this.auoneToken + "', auoneUrl='" + this.auoneUrl + "'}";
    }
}
