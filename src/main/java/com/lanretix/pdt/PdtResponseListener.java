/*
 * Extends PdtListener with a callback for a finished PdtResponse.
 */
package com.lanretix.pdt;

public interface PdtResponseListener extends PdtListener{

    void onResult(PdtResponse result);
}
