/*
 * Defers one upload of a local media item so it can run on a worker thread. It captures the owning
 * VideoBackupModule, the MediaInfo, a counter, the store manager, an upload listener and a result
 * holder. run passes them in that order to owner.uploadMediaInTask.
 */
package com.lanretix.android.welsavio.services.modules;

import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

// Passes the captured arguments to VideoBackupModule.runAsyncTaskHandler.
public final class LocalMediaSaveTask implements Runnable {
    public final VideoBackupModule owner;
    public final MediaInfo mediaInfo;
    /**
     * Shared with the caller rather than copied, so anything added to it during the upload is seen
     * by whoever holds the same AtomicLong.
     */
    public final AtomicLong counter;
    public final MediaStoreManager provider;
    public final VideoBackupModule.UploadTask listener;
    public final AtomicReference resultRef;

    public LocalMediaSaveTask(VideoBackupModule owner, MediaInfo mediaInfo, AtomicLong counter, MediaStoreManager provider, VideoBackupModule.UploadTask listener, AtomicReference resultRef) {
        this.owner = owner;
        this.mediaInfo = mediaInfo;
        this.counter = counter;
        this.provider = provider;
        this.listener = listener;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        owner.uploadMediaInTask(mediaInfo, counter, provider, listener, resultRef);
    }
}
