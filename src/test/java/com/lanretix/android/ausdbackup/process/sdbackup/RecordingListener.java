package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;
import app.backup2.MediaScanListener;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.provider.MediaInfo;

/**
 * Keeps the last success and failure counts a task reported.
 */
class RecordingListener implements MediaScanListener {
    int success;
    int failure;

    @Override public void onBatchUpdated(int success, int failure, long size) { this.success = success; this.failure = failure; }
    @Override public void onLocalMediaFound(boolean done, int total, int limit, long size, MediaInfo media) { }
    @Override public void onCloudMediaFound(boolean done, int total, int limit, long size, CloudBrowseMedia media) { }
    @Override public void onProgress(long progress) { }
    @Override public void onPaused(boolean state) { }
    @Override public void onResumed(boolean state) { }
    @Override public void onMessage(String message) { }
    @Override public void onItemDone(ModuleType type, int total, long size, long progress) { }
    @Override public void onFileStarted(String file) { }
    @Override public void onCountUpdated(int total, int success, long progress) { }
    @Override public void onFileFailed(String file, int type) { }
    @Override public void onStageChanged(int stage) { }
}
