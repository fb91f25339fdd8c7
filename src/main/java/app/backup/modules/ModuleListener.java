/*
 * Callback interface for applying a BRInfo and for setting a module's enabled flag, path and
 * progress device.
 */
package app.backup.modules;

import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.services.modules.BRInfo;

public interface ModuleListener {
    BRInfo applyInfo(BRInfo brInfo);

    void setEnabled(boolean enabled);

    void setPath(String str);

    void setProgressListener(AbstractDevice abstractDevice);

}
