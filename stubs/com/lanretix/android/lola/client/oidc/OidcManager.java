// Stand-in for the state holder of the login SDK's OIDC flow (LOLa), which no registry serves. No
// sign-in server is reachable here: no flow is ever under way, so there is no parameter set,
// nothing to retry and nobody to notify.
package com.lanretix.android.lola.client.oidc;

import android.net.Uri;

import result.ResultCode;

public final class OidcManager {
    private static final OidcManager INSTANCE = new OidcManager();

    public enum AuthenticationState {
        IDLE,
        AUTHENTICATING,
        CANCELING
    }

    public enum ResumeState {
        INIT,
        WAIT_CANCEL
    }

    public final Object mLockAuthenticationState = new Object();
    private AuthenticationState authenticationState = AuthenticationState.IDLE;
    private ResumeState resumeState = ResumeState.INIT;
    private OidcParam oidcParam;

    private OidcManager() {
    }

    public static OidcManager getInstance() {
        return INSTANCE;
    }

    public OidcParam getOidcParam() {
        return oidcParam;
    }

    public AuthenticationState getAuthenticationState() {
        return authenticationState;
    }

    public synchronized ResumeState getResumeState() {
        return resumeState;
    }

    public synchronized void setResumeState(ResumeState state) {
        this.resumeState = state;
    }

    public boolean isRetryRequired(Uri uri) {
        return false;
    }

    public OidcParam.RetryUrl getOidcAuthzAuReqRetryUrl(Uri uri) {
        return new OidcParam.RetryUrl(ResultCode.FAILED, null);
    }

    public boolean isOnForegroundCallbackRegistered() {
        return false;
    }

    public void onForegroundChange(boolean foreground) {
    }

    public void lunchCustomTabsFailed() {
        endFlow();
    }

    public void ConfigOnForegroundCallbackFailed() {
        endFlow();
    }

    public void retryFailed(ResultCode state) {
        endFlow();
    }

    public void finishAuthentication(Uri uri) {
        endFlow();
    }

    public void cancelAuthentication() {
        endFlow();
    }

    private void endFlow() {
        synchronized (mLockAuthenticationState) {
            authenticationState = AuthenticationState.IDLE;
        }
        oidcParam = null;
    }
}
