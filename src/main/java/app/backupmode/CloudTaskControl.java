/*
 * Common control surface for cloud tasks: sync type, finish, cancel, messaging and state queries.
 */
package app.backupmode;

import app.backup.modules.ModuleType;

interface CloudTaskControl {
    ModuleType getSyncType();

    void finish();

    void cancel();

    void sendMessage(final String message);

    boolean isActive();

    boolean isDone();
}
