/*
 * Concrete module built on WallpaperDeleteModule whose constructor forwards its arguments and
 * whose setEnabled override ignores the flag.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

public class WallpaperModule extends WallpaperDeleteModule {
    public WallpaperModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
