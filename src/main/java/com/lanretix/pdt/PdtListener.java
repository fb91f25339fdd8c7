/*
 * Base callback receiving a PdtResponse; other listener interfaces extend it.
 */
package com.lanretix.pdt;

public interface PdtListener {
    void onResponse(PdtResponse response);
}
