/*
 * Abstract DeleteModule subtype that adds nothing of its own and passes its context and process
 * mode straight to DeleteModule.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

import com.lanretix.android.welsavio.services.modules.DeleteModule;

public abstract class ArchiveDeleteModule extends DeleteModule {
    public ArchiveDeleteModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

}
