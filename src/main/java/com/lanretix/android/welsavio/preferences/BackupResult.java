/*
 * Holds the counts, sizes and progress of one module in a backup or restore run. Gson reads and
 * writes it through the serialized names, and the full constructor fills it when results are read
 * back from the database. The fields are private and only getters are exposed, so an instance
 * keeps whatever values it was built or deserialized with.
 */
package com.lanretix.android.welsavio.preferences;

import com.google.gson.annotations.SerializedName;

public class BackupResult {
    @SerializedName("successCount")
    private int successCount = 0;

    @SerializedName("failedCount")
    private int failedCount = 0;

    @SerializedName("totalCount")
    private int totalCount = 0;

    @SerializedName("progressMax")
    private long progressMax = 0;

    @SerializedName("progress")
    private long progress = 0;

    @SerializedName("successSize")
    private long successSize = 0;

    @SerializedName("totalSize")
    private long totalSize = 0;

    /** When the backup this result belongs to completed; 0 when none has. */
    private long backupTime = 0;

    public long getBackupTime() {
        return backupTime;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public long getSuccessSize() {
        return successSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Returns false when totalCount is 0, so an empty run never counts as all succeeded. A run
     * with 5 of 5 succeeded returns true, and so would 6 of 5, because the test is >=.
     */
    public boolean isAllSucceeded() {
        return totalCount != 0 && successCount >= totalCount;
    }

    public BackupResult() {
    }

    /**
     * The parameter order differs from the field order: the sizes come before progress and
     * progressMax, and callers must pass them in this order.
     */
    public BackupResult(int successCount, int failedCount, int totalCount, long successSize, long totalSize, long progress, long progressMax) {
        this.successCount = successCount;
        this.failedCount = failedCount;
        this.totalCount = totalCount;
        this.successSize = successSize;
        this.totalSize = totalSize;
        this.progress = progress;
        this.progressMax = progressMax;
    }

    @Override
    public String toString() {
        return "Result{"
                + "mSuccessCount=" + successCount
                + ", mFailedCount=" + failedCount
                + ", mTotalCount=" + totalCount
                + ", mProgressMax=" + progressMax
                + ", mProgress=" + progress
                + ", mSuccessSize=" + successSize
                + ", mTotalSize=" + totalSize
                + '}';
    }
}
