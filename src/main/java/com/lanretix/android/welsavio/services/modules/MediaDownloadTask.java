/*
 * Wraps one download of a cloud backup media entry for CloudBackupModule so it can run later on
 * another thread. The constructor only stores its nine arguments. run calls owner.runDownloadTask
 * with the media, timeout, target file, name checker, listener, store manager, result holder and
 * size counter, in that order.
 */
package com.lanretix.android.welsavio.services.modules;

import com.lanretix.android.welsavio.connection.talrino.TalriNoApiDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupMediaSearchResponse;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

// Passes the captured arguments to CloudBackupModule.runDownloadTask.
public final class MediaDownloadTask implements Runnable {
    public final CloudBackupModule owner;
    public final BackupMediaSearchResponse.Response.Media media;
    public final int socketTimeout;
    public final File file;
    public final TalriNoApiDownloadRequest.FileNameChecker nameChecker;
    public final CloudBackupModule.DownloadTask listener;
    public final MediaStoreManager provider;
    public final AtomicReference resultRef;
    /**
     * Like resultRef, this is the creator's own atomic object, so values added during this
     * download accumulate with those of any other task given the same instance.
     */
    public final AtomicLong sizeCounter;

    public MediaDownloadTask(CloudBackupModule owner, BackupMediaSearchResponse.Response.Media media, int socketTimeout, File file, TalriNoApiDownloadRequest.FileNameChecker nameChecker, CloudBackupModule.DownloadTask listener, MediaStoreManager provider, AtomicReference resultRef, AtomicLong sizeCounter) {
        this.owner = owner;
        this.media = media;
        this.socketTimeout = socketTimeout;
        this.file = file;
        this.nameChecker = nameChecker;
        this.listener = listener;
        this.provider = provider;
        this.resultRef = resultRef;
        this.sizeCounter = sizeCounter;
    }

    @Override
    public final void run() {
        owner.runDownloadTask(media, socketTimeout, file, nameChecker, listener, provider, resultRef, sizeCounter);
    }
}
