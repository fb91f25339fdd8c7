package com.lanretix.android.welsavio.commons;

import android.content.Context;

/**
 * Supplies the Context used for preferences and requests.
 */
public interface ContextProvider {
    Context asContext();

    /** Fragments answer with their own getContext(); other providers with asContext(). */
    default Context getContext() {
        return asContext();
    }
}
