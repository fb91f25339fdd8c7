/*
 * Callback with no arguments, fired through AuthCallbackHolder.notifyListener.
 */
package com.lanretix.pdt;

public interface PdtCompletionListener {

    void onCompleted();
}
