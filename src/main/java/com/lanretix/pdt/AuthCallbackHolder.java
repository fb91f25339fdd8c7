/*
 * Lazily created singleton holding one completion listener: a caller sets it, notifyListener fires
 * it, and clearListener drops it.
 */
package com.lanretix.pdt;

public class AuthCallbackHolder {

    private static AuthCallbackHolder instance;

    public PdtCompletionListener listener;

    private AuthCallbackHolder() {
    }

    public static AuthCallbackHolder getInstance() {
        if (instance == null)
            instance = new AuthCallbackHolder();

        return instance;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Does nothing when no listener is set, and does not clear the listener, so repeated calls
     * fire it again.
     */
    public void notifyListener() {
        if (this.listener != null)  {
            this.listener.onCompleted();
        }
    }

    public void setListener(PdtCompletionListener listener) {
        this.listener = listener;
    }
}
