/*
 * Keeps one static Otto Bus, created with ThreadEnforcer.ANY so it accepts calls from any thread,
 * for all callers to share.
 */
package app.backup.modules;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public abstract class DefaultConfig {
    private static final Bus DEFAULT_STORE = new Bus(ThreadEnforcer.ANY);

    public static Bus getDefaultConfig() {
        return DEFAULT_STORE;
    }
}
