/*
 * Declares the callbacks a media backup reports through: progress amounts, pause and resume, text
 * messages, file start and failure, stage changes, and counts per item or per batch.
 */
package app.backup2;

import app.backup.modules.ModuleType;

public interface MediaBackupListener {
    void onProgress(long progress);

    void onPaused(boolean state);

    void onResumed(boolean state);

    void onMessage(String message);

    void onItemDone(ModuleType type, int total, long size, long progress);

    void onFileStarted(String file);

    void onCountUpdated(int total, int success, long progress);

    void onFileFailed(String file, int type);

    void onStageChanged(int stage);

    void onBatchUpdated(int total, int success, long progress);
}
