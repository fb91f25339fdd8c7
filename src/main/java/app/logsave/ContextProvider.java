/*
 * Supplies the Android Context the log writers use for files and preferences.
 */
package app.logsave;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
