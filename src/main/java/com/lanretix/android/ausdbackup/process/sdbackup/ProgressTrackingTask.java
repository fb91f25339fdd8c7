/*
 * Calendar backup processor whose restore callback turns restore events into progress updates.
 * onRestoreStart seeds the event count, a scaling ratio and, for cloud restore, a per-item size.
 * onItemStart grows the total size for cloud restores, and onItemResult records a result each time
 * the scaled progress changes. onRestoreEnd records successes for any remaining events, so the
 * callback relies on onRestoreStart running before the item events.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;
import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;
import app.backupmode.ProcessHost;

import android.content.Context;

import com.lanretix.android.welsavio.services.modules.BRInfo;

public class ProgressTrackingTask extends CalendarBackupProcessor {

    public ProgressTrackingTask(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, String auid) {
        super(context, statusListener, processMode, auid);
    }

    @Override
    ProcessCallback createRestoreCallback() {
        return new ProcessCallback() {
            // The state lives in the anonymous callback, so each createRestoreCallback call starts
            // from zero.
            long accumulatedSize = 0;
            long sizePerItem = 0;
            float ratio = 1.0f;
            int lastProgress = 0;
            int eventCount = 0;

            @Override
            public void onItemStart(BaseProcess.ProcessType type) {
                if (type == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
                    // Each item adds sizePerItem on top of the starting half, so after n items the
                    // total is size/2 + n * sizePerItem.
                    ProgressTrackingTask.this.setTotalSize(accumulatedSize += sizePerItem);
                }
            }

            @Override
            public void onRestoreStart(BaseProcess.ProcessType type, BRInfo brInfo, BackupCount count) {
                eventCount = count.eventCount;
                ratio = count.getEventRatioBeforeReminders();
                if (type == BaseProcess.BaseProcessType.SD_RESTORE) {
                    ProgressTrackingTask.this.notifyProgress(ModuleType.CALENDAR, eventCount, eventCount, eventCount);
                } else if (type == CloudAwareProcess.CloudProcessType.CLOUD_RESTORE) {
                    int itemCount = count.getCalendarAndEventCount();
                    // Half of the backup size is spread over the calendars and events. For
                    // example, size 1000 and 4 items give 500 and a sizePerItem of 125. A null
                    // brInfo gives 0, and zero items leave sizePerItem unchanged.
                    long totalSize = brInfo != null ? brInfo.getSize() / 2 : 0;
                    accumulatedSize = totalSize;
                    if (itemCount > 0) {
                        sizePerItem = totalSize / itemCount;
                    }
                }
            }

            @Override
            public void onItemResult(BaseProcess.ProcessType type, int count, boolean success) {
                // Example: count 10 with ratio 0.5 gives progress 5. A result is recorded only
                // when this value differs from the last one, so several items can share one
                // record.
                int currentProgress = (int)((float) count * ratio);
                if (type == BaseProcess.BaseProcessType.SD_RESTORE) {
                    // For SD restores, the scaled progress value itself is passed as the total
                    // size.
                    ProgressTrackingTask.this.setTotalSize(currentProgress);
                }
                if (lastProgress != currentProgress) {
                    ProgressTrackingTask.this.recordResult(success);
                    lastProgress = currentProgress;
                }
            }

            @Override
            public void onRestoreEnd(BaseProcess.ProcessType type) {
                // Records one success for each step from lastProgress up to eventCount. Nothing is
                // added when progress already reached it.
                while (lastProgress < eventCount) {
                    ProgressTrackingTask.this.recordResult(true);
                    lastProgress++;
                }
            }
        };
    }

}
