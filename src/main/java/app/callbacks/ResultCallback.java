/*
 * Callback that receives a string result together with a PasswordSyncManager.
 */
package app.callbacks;

import app.sync.PasswordSyncManager;

public interface ResultCallback {
    void onResult(String str, PasswordSyncManager passwordSyncManager);
}
