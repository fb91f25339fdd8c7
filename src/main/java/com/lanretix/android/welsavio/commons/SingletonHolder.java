/*
 * Holds one Otto event bus, created when the class loads, that every getInstance caller shares.
 */
package com.lanretix.android.welsavio.commons;

import com.squareup.otto.Bus;

public abstract class SingletonHolder {
    private static final Bus instance = new Bus(Bus.DEFAULT_IDENTIFIER);

    public static Bus getInstance() {
        return instance;
    }
}
