/*
 * Extends PdtListener with a callback that also receives a PdtResult.
 */
package com.lanretix.pdt;

public interface PdtDataListener extends PdtListener {

    void onData(PdtResult result);
}
