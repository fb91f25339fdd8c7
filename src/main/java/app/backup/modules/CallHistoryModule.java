/*
 * Concrete module built on CallHistoryDeleteModule whose constructor forwards its arguments and
 * whose setEnabled override ignores the flag.
 */
package app.backup.modules;

import app.backupmode.ProcessHost;

import android.content.Context;

public class CallHistoryModule extends CallHistoryDeleteModule {
    public CallHistoryModule(Context context, ProcessHost.ProcessMode processMode) {
        super(context, processMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
