/*
 * Deletes the backup directory on the removable SD card on a background thread and reports an
 * integer result code to an optional callback. onStart runs before the work, and onFinished runs
 * after it or on cancellation. The callback must be set before execute for onStart to reach it.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.os.AsyncTask;

import app.contacts.BaseStorageUtility;
import com.lanretix.android.welsavio.services.modules.ModuleHelper;

import java.io.File;

public class CleanSdBackupTask extends AsyncTask<Void, Void, Integer> {
    public interface Callback {
        void onStart();

        void onFinished(int result);
    }

    private static final String TAG = "F";

    private Context context;
    private Callback callback;

    public CleanSdBackupTask(Context context) {
        this.context = context;
    }

    /**
     * Returns 2 when no removable SD path is found. Otherwise it maps cleanDirectory's result 1 to
     * 1 and 2 to 3, and any other value to 0.
     */
    private int cleanSdBackup() {
        String sdExist = BaseStorageUtility.getRemovableSDPath();
        Logger.debug(TAG, "sdExist:" + sdExist);

        Logger.debug(TAG, "getRemovableSDBackupPath:" + BaseStorageUtility.getRemovableSDBackupPath(context));

        if (sdExist != null) {

            File dir = new File(sdExist, "auBackupApps");
            boolean delete = true;
            int ret = ModuleHelper.cleanDirectory(dir, delete);
            Logger.debug(TAG, "cleanDirectory: error=" + ret + " dir=" + sdExist);

            if (ret == 1) {
                return 1;
            } else if (ret == 2) {
                return 3;
            }
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return cleanSdBackup();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Cancellation always reports code 4, a value cleanSdBackup never returns.
     */
    @Override
    protected void onCancelled(Integer result) {
        if (callback != null) {
            callback.onFinished(4);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }
}
