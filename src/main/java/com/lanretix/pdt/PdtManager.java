/*
 * Lazily created singleton that stores one response listener and resets AuKeyChainManager's
 * command flag when initialized.
 */
package com.lanretix.pdt;

public class PdtManager {

    private PdtResponseListener listener;

    private static PdtManager instance;

    private PdtManager() {
    }

    public static PdtManager getInstance() {
        if (instance == null) {
            instance = new PdtManager();
        }

        return instance;
    }

    public void initialize() {
        // Delegates to AuKeyChainManager's resetCommandFlag.
        AuKeyChainManager.getInstance().resetCommandFlag();
    }

    /**
     * Returns null until a class in this package sets a listener.
     */
    public PdtResponseListener getListener() {
        return this.listener;
    }

    /**
     * Package-private, so only classes in com.lanretix.pdt can replace the listener.
     */
    void setListener(PdtResponseListener listener) {
        this.listener = listener;
    }
}
