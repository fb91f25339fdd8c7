/*
 * Concrete module built on LauncherDeleteModule whose constructor forwards its arguments and whose
 * setEnabled override ignores the flag.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

public class LauncherModule extends LauncherDeleteModule {
    public LauncherModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
