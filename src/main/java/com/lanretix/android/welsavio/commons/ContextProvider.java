package com.lanretix.android.welsavio.commons;

import android.content.Context;

/**
 * Supplies the Context used for preferences and requests.
 */
public interface ContextProvider {
    Context asContext();
}
