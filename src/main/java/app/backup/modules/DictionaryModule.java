/*
 * Concrete module built on DictionaryDeleteModule whose constructor forwards its arguments and
 * whose setEnabled override ignores the flag.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

public class DictionaryModule extends DictionaryDeleteModule {
    public DictionaryModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
