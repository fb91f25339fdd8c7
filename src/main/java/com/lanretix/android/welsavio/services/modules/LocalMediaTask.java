/*
 * Defers one local media upload for CloudBackupModule so it can run on another thread. The
 * constructor captures one MediaInfo, a counter, the store manager, an upload listener and a
 * result holder, and run hands them unchanged to owner.runUploadTask.
 */
package com.lanretix.android.welsavio.services.modules;

import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

// Passes the captured arguments to CloudBackupModule.runAsyncTaskHandler.
public final class LocalMediaTask implements Runnable {
    public final CloudBackupModule owner;
    public final MediaInfo mediaInfo;
    public final AtomicLong counter;
    public final MediaStoreManager provider;
    public final CloudBackupModule.UploadTask listener;
    /**
     * counter and resultRef are the caller's own atomic objects, so writes made by runUploadTask
     * reach the code that scheduled this task.
     */
    public final AtomicReference resultRef;

    public LocalMediaTask(CloudBackupModule owner, MediaInfo mediaInfo, AtomicLong counter, MediaStoreManager provider, CloudBackupModule.UploadTask listener, AtomicReference resultRef) {
        this.owner = owner;
        this.mediaInfo = mediaInfo;
        this.counter = counter;
        this.provider = provider;
        this.listener = listener;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        owner.runUploadTask(mediaInfo, counter, provider, listener, resultRef);
    }
}
