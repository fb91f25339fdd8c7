/*
 * Packages everything one media download needs into a Runnable so it can be handed to a thread or
 * executor. run does no work of its own: it hands all eight captured values to the static
 * CloudMediaBackupProcess.downloadMediaTask, with the owning process passed as the first argument.
 */
package com.lanretix.android.welsavio.services.modules;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

// Passes the captured arguments to CloudMediaBackupProcess.downloadMediaTask.
public final class CloudBrowseDownloadTask implements Runnable {
    public final CloudMediaBackupProcess owner;
    public final CloudBrowseMedia media;
    public final int socketTimeout;
    public final File file;
    public final TalriNoApiDownloadRequest.FileNameChecker nameChecker;
    public final CloudMediaBackupProcess.DownloadTask listener;
    public final MediaStoreManager provider;
    /**
     * This is the creator's own AtomicReference instance, so anything downloadMediaTask stores in
     * it can be read through the same reference by whoever built this task.
     */
    public final AtomicReference resultRef;

    public CloudBrowseDownloadTask(CloudMediaBackupProcess owner, CloudBrowseMedia media, int socketTimeout, File file, TalriNoApiDownloadRequest.FileNameChecker nameChecker, CloudMediaBackupProcess.DownloadTask listener, MediaStoreManager provider, AtomicReference resultRef) {
        this.owner = owner;
        this.media = media;
        this.socketTimeout = socketTimeout;
        this.file = file;
        this.nameChecker = nameChecker;
        this.listener = listener;
        this.provider = provider;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        // The target is a static method, so the owner is passed as an explicit argument instead of
        // being the receiver of the call.
        CloudMediaBackupProcess.downloadMediaTask(owner, media, socketTimeout, file, nameChecker, listener, provider, resultRef);
    }
}
