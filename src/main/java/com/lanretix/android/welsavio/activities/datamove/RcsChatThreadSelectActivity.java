/*
 * Opens the chat-thread selection screen for one ChatThread and changes its size limit check for
 * cloud backup. createIntent packs the thread, the process type name and the isForTrimWorker flag
 * into extras, and startForResult launches the screen for a result. isOverLimit uses the thread's
 * isSizeExceededServer check when the process type is CLOUD_BACKUP and defers to the parent
 * otherwise.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.app.Activity;
import android.content.Intent;

import app.backupmode.BaseProcess;
import app.backupmode.CloudAwareProcess;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;

public class RcsChatThreadSelectActivity extends ChatThreadSelectActivity {

    public static Intent createIntent(Activity activity, ChatThread chatThread, BaseProcess.ProcessType processType, boolean isForTrimWorker) {
        Intent intent = new Intent(activity, RcsChatThreadSelectActivity.class);
        intent.putExtra("rcs_chat_thread", chatThread);
        // Stored as the enum's name string, not the enum value.
        intent.putExtra("process_type", processType.name());
        intent.putExtra("init", isForTrimWorker);
        return intent;
    }

    public static void startForResult(Activity activity, int requestCode, ChatThread chatThread, BaseProcess.ProcessType processType, boolean isForTrimWorker) {
        Intent intent = createIntent(activity, chatThread, processType, isForTrimWorker);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isOverLimit() {
        // processType, chatThread and selectedSize come from the parent class.
        if (processType == CloudAwareProcess.CloudProcessType.CLOUD_BACKUP) {
            return chatThread.isSizeExceededServer(this, selectedSize);
        }
        return super.isOverLimit();
    }
}
