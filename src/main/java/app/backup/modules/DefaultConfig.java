package app.backup.modules;

import app.device.DeviceStore;
import app.device.DeviceStoreKey;

public abstract class DefaultConfig {
    /**
     * Built once when the class loads and shared by every caller.
     */
    private static final DeviceStore DEFAULT_STORE = new DeviceStore(DeviceStoreKey.DEFAULT);

    public static DeviceStore getDefaultConfig() {
        return DEFAULT_STORE;
    }
}
