/*
 * Defers one cloud media download so it can run on another thread. The constructor captures the
 * owning VideoBackupModule, a media entry from a backup search response, the socket timeout, the
 * target file, the name checker, the listener, the store manager and two atomics. run passes all
 * of them unchanged, in that order, to the owner's instance method downloadMediaTask.
 */
package com.lanretix.android.welsavio.services.modules;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

// Passes the captured arguments to VideoBackupModule.runDownloadTask.
public final class CloudMediaDownloadTask implements Runnable {
    public final VideoBackupModule owner;
    public final BackupMediaSearchResponse.Response.Media media;
    public final int socketTimeout;
    public final File file;
    public final TalriNoApiDownloadRequest.FileNameChecker nameChecker;
    public final VideoBackupModule.DownloadTask listener;
    public final MediaStoreManager provider;
    /**
     * resultRef and counter are the caller's own atomic objects, so updates made during the
     * download land in state that is shared with whoever created this task.
     */
    public final AtomicReference resultRef;
    public final AtomicLong counter;

    public CloudMediaDownloadTask(VideoBackupModule owner, BackupMediaSearchResponse.Response.Media media, int socketTimeout, File file, TalriNoApiDownloadRequest.FileNameChecker nameChecker, VideoBackupModule.DownloadTask listener, MediaStoreManager provider, AtomicReference resultRef, AtomicLong counter) {
        this.owner = owner;
        this.media = media;
        this.socketTimeout = socketTimeout;
        this.file = file;
        this.nameChecker = nameChecker;
        this.listener = listener;
        this.provider = provider;
        this.resultRef = resultRef;
        this.counter = counter;
    }

    @Override
    public final void run() {
        owner.downloadMediaTask(media, socketTimeout, file, nameChecker, listener, provider, resultRef, counter);
    }
}
