/*
 * Adds run and interrupt calls for downloads and uploads to task control.
 */
package app.backupmode;

public interface CloudMediaListener extends CloudTaskControl {
    void interruptDownload(Object obj);

    void runDownload(Object obj);

    void interruptUpload(Object obj);

    void runUpload(Object obj);

}
