/*
 * Shows a long toast for a set time. onPreExecute shows it on the UI thread, doInBackground sleeps
 * for the delay on a pool thread, and onPostExecute cancels it back on the UI thread.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class ToastTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "i0";
    private Context context = null;
    private Toast toast = null;
    private int messageResId = 0;
    private final int delayMillis;

    public ToastTask(Context context, int messageResId, int delayMillis) {
        this.context = context;
        this.messageResId = messageResId;
        this.delayMillis = delayMillis;
    }

	/**
	 * Start from the main thread, as AsyncTask requires. The thread pool executor keeps the wait
	 * from queueing behind other AsyncTasks on the default serial executor.
	 */
	public static void show(final Context context, final int messageResId, final int delayMillis) {
		new ToastTask(context, messageResId, delayMillis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    @Override
    protected Integer doInBackground(Void... params) {
        int returnValue = 0;

        try {
            // An interrupt ends the wait early, so the toast is cancelled sooner.
            Thread.sleep(delayMillis);
        } catch(InterruptedException e) {
            DebugLog.verbose(TAG, "doInBackground InterruptedException");
        }
        return returnValue;
    }

    @Override
    protected void onPreExecute() {
        DebugLog.verbose(TAG, "Toast Start");
        toast = Toast.makeText(context, messageResId,Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onPostExecute(Integer result) {
        DebugLog.verbose(TAG, "Toast Cancel");
        toast.cancel();
        toast = null;
        // Drops the context reference once the toast is gone.
        context = null;
    }
}
