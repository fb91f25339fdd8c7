/*
 * Adds cloud restore and backup entry points to the task lifecycle.
 */
package app.backupmode;

public interface CloudRestoreBackup extends CloudTaskLifecycle {

    void runRestore();

    void runBackup();

}
