/*
 * Abstract DeleteModule subtype with no members of its own; its constructor forwards the context
 * and process mode to DeleteModule.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

import com.lanretix.android.welsavio.services.modules.DeleteModule;

public abstract class BookmarkDeleteModule extends DeleteModule {
    public BookmarkDeleteModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

}
