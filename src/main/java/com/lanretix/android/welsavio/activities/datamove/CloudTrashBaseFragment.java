/*
 * Runs the salvage and permanent-delete operations on trashed cloud media as background tasks,
 * together with the confirm, error and retry dialogs around them. The salvage and delete entry
 * points wrap the chosen media in a TrashMediaParams and pass it to startSalvageTask or
 * startDeleteTask. When no token is cached, onOperationResult requests one, and handleTokenResult
 * routes back through dispatchTask with key 1 for salvage or 2 for delete. Each task sends media
 * ids in batches and records the offset it has reached; on a retryable failure it asks this
 * fragment for a fresh token and restarts from that offset. The salvageTask and deleteTask fields
 * allow only one task of each kind to run, and onFinish and onDeleteFinish clear them.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.talrino.ErrorDialog;
import app.backup.modules.ModuleType;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.trash.TrashDeleteMediaSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.trash.TrashSalvageMediaSynchronousRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the titles and the onSalvageConfirmed/onDeleteConfirmed hooks. The fragment
 * itself is the ActivityProvider and CloudOperationListener2 handed to its tasks, so task
 * callbacks land in the methods below.
 */
public abstract class CloudTrashBaseFragment extends CloudAlbumListFragment2
        implements MessageDialogFragment3.CallbackProvider, MessageDialogFragment.ToolbarProvider, CloudOperationListener2 {

    /**
     * Non-null from the moment a salvage task is built until onFinish clears it; startSalvageTask
     * refuses to start another while it is set.
     */
    private TrashSalvageTask salvageTask = null;

    /**
     * Non-null while a delete task exists; onDeleteFinish clears it, and startDeleteTask refuses
     * to start another until then.
     */
    private TrashDeleteTask deleteTask = null;

    /**
     * Set in onCreate only when the hosting activity is a CloudTrashActivity and stays null
     * otherwise, so users of the field must check it.
     */
    @Nullable
    protected CloudTrashActivity.TrashMediaCallback trashCallback = null;

    /**
     * Carries the media to process and the index to resume from, from the start methods through
     * the token request to a retry.
     */
    private static class TrashMediaParams {

        /**
         * Holds its own copy of the caller's items, so later changes to the caller's list do not
         * reach a running or retried task; an empty list makes the tasks act on the whole trash.
         */
        private final List mediaList = new ArrayList();

        /**
         * Index of the first item not yet sent; a retry passes the task's offset, e.g. 99 after
         * the first successful salvage batch of 250 items.
         */
        private int offset = 0;

        /**
         * A null media leaves the list empty, which the tasks treat as the whole trash.
         */
        TrashMediaParams(@Nullable CloudTrashMedia media) {
            if (media != null) {
                mediaList.add(media);
            }
        }

        /**
         * A null list also leaves the copy empty; offset is kept as given.
         */
        TrashMediaParams(List mediaList, int offset) {
            if (mediaList != null) {
                this.mediaList.addAll(mediaList);
            }
            this.offset = offset;
        }

        public int getOffset() {
            return offset;
        }

        public List getMediaList() {
            return mediaList;
        }
    }

    protected abstract String getTrashTitle();

    @Override
    protected abstract String getTitleText();

    /**
     * Callback for the token request started in onOperationResult. Result code 0 caches the token
     * in the inherited token field, so later start calls skip the request, and then resumes the
     * pending operation through dispatchTask. Any other code shows the dialog built from
     * AlmlErrorInfo, if it reports an error, and then dismisses the progress view.
     */
    private void handleTokenResult(int key, Object result, Activity activity, int resultCode, String token, String code, Map additional) {
        // The fragment may have been detached while the token was being fetched.
        if (getActivity() == null) {
            return;
        }
        DebugLog.log("ALML:トークン取得:" + resultCode);
        // The log shows only whether a token came back, never its value.
        DebugLog.log("ALML:トークン:" + (token != null ? "****" : null));
        DebugLog.log("ALML:osVersion:" + Build.VERSION.RELEASE);
        if ((resultCode) == 0) {
            this.token = token;
            dispatchTask(token, key, result);
        } else {
            final AlmlErrorInfo errorInfo = new AlmlErrorInfo(getContext(), 1, resultCode, additional);
            //エラーダイアログ
            if (errorInfo.hasAnyError()) {
                FragmentManager fm = getFragmentManagerSafely();
                if (fm != null) {
                    // The operation key becomes the dialog's request code, which the listener from
                    // getMessageDialogListener receives in onType1.
                    MessageDialogFragment.newInstance(activity, errorInfo, this, key).show(fm);
                }
            }
            //戻る
            dismissSafely();
        }
    }

    /**
     * Maps operation keys to tasks: 1 salvage, 2 delete. Other keys return false so the caller can
     * handle them. For keys 1 and 2, param must be a TrashMediaParams or null.
     */
    @Override
    protected boolean dispatchTask(String token, int key, Object param) {
        if (key == 1) {
            startSalvageTask((TrashMediaParams) param);
        } else if (key == 2) {
            startDeleteTask((TrashMediaParams) param);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Listener for the dialog shown on token failure. The type-1 choice reports the request code
     * through onResultData, the default choice finishes the activity, and type 3 does nothing.
     * Each branch is skipped once the fragment is detached.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType3() {

            }

            @Override
            public void onType1(int requestCode, Bundle data) {
                if (getActivity() == null) {
                    return;
                }
                onResultData(false, requestCode, true);
            }

            @Override
            public void onDefault() {
                if (getActivity() == null) {
                    return;
                }
                finishActivity();
            }
        };
    }

    /**
     * Serves first runs, where the start methods pass isNewToken false because no token is cached,
     * and retries, where a task's retry passes true. Key and param are captured in the lambda, so
     * handleTokenResult can resume the same operation once the token arrives.
     */
    @Override
    public void onOperationResult(boolean isNewToken, int key, Object param) {
        AlmlClientWrapper client = new AlmlClientWrapper();
        final Activity activity = getActivity();
        // Without an activity no token can be requested, and the operation is dropped.
        if (activity == null) {
            return;
        }
        client.requestToken(activity, ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
                (result, token, code, additional) -> handleTokenResult(key, param, activity, result, token, code, additional),
                isNewToken);
    }

    /**
     * Only records the screen view under getTitleText.
     */
    @Override
    protected void applyTitle() {
        AnalyticsTracker.trackScreenView(getTitleText());
    }

    /**
     * Uses the contact button label; the request code returns to onDialogPositive through
     * getCallback when the positive button is pressed.
     */
    @Override
    protected void showErrorMessage(String message, int requestCode) {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newStringPositiveInstance(message, R.string.welsavio_button_talrino_contact, this, requestCode).show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Error path of the delete task. isDataExist is true when the task's media list was empty
     * (whole trash). Code 01001 on an explicit list shows the too-many-requests message. Any other
     * non-null failure goes to isRetryable. onDialogPositive consumes request code 4 without action.
     */
    @Override
    public void onResponseReceived(TalriNoApiResponse response, boolean isDataExist) {
        if (response != null && response.isSuccess()) {
            return;
        } else {
            String message = null;
            if (!isDataExist
                    && response != null
                    && "01001".equals(response.code)) {
                message = getString(R.string.welsavio_err_talrino_too_many_request);
            }

            if (message != null) {
                showErrorMessage(message, 4);
            } else if (response != null){
                isRetryable(response, 4);
            }
        }
    }

    /**
     * Error path of the salvage task; isDataExist is true when its media list was empty. For an
     * explicit list, code 01001 shows the too-many-requests message under request code 2.
     * Otherwise only whole-trash failures reach isRetryable, so an explicit-list failure with
     * another code shows nothing here. onDialogPositive consumes request code 2 without action.
     */
    @Override
    public void onResponse(TalriNoApiResponse response, boolean isDataExist) {
        if (response != null && response.isSuccess()) {
            return;
        } else {
            String message = null;
            if (!isDataExist
                    && response != null
                    && "01001".equals(response.code)) {
                message = getString(R.string.welsavio_err_talrino_too_many_request);
            }

            if (message != null) {
                showErrorMessage(message, 2);
            } else if (isDataExist){
                isRetryable(response, 2);
            }
        }
    }

    /**
     * Receives the salvage task's result from its onFinished; left empty in this class.
     */
    @Override
    public void onDeleteResult(boolean isDelete) {
    }

    /**
     * The callback is looked up after super.onCreate, once the fragment knows its activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof CloudTrashActivity) {
            CloudTrashActivity trashActivity = (CloudTrashActivity) activity;
            this.trashCallback = trashActivity.getMediaCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Callback for the MessageDialogFragment3 dialogs built with this fragment. Only the positive
     * button acts: it forwards the request code (1 to 4 in this class) to onDialogPositive.
     * Cancel, neutral and negative do nothing.
     */
    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(int requestCode, Bundle extra) {
            }

            @Override
            public void onNeutral(int requestCode, Bundle extra) {
            }

            @Override
            public void onPositive(int requestCode, Bundle extra) {
                if (getActivity() == null) {
                    return;
                }
                onDialogPositive(requestCode, extra);
            }

            @Override
            public void onNegative(int requestCode, Bundle extra) {
            }
        };
    }

    /**
     * Shows the response error dialog and returns true when a context and a fragment manager are
     * available. Returns false for a successful response or when the fragment is detached. The
     * dialog is built with request code 0, whatever requestCode is passed.
     */
    @Override
    public boolean isRetryable(TalriNoApiResponse response, int requestCode) {
        if (response != null && response.isSuccess()) {
            return false;
        }
        Context context = getContext();
        FragmentManager fm = getFragmentManagerSafely();
        if (context != null && fm != null) {
            ErrorDialog.newResponseDialog(context, response, this,
                    0).show(fm);
            return true;
        }
        return false;
    }

    /**
     * ゴミ箱からの復元処理を行うタスク
     */
    private static class TrashSalvageTask extends MediaTaskBase {

        /**
         * Snapshot of the param's items; when it is empty, the whole trash is salvaged in one
         * request.
         */
        private final List mediaList = new ArrayList<>();

        /**
         * Index of the first item not yet salvaged; it advances after each successful batch and is
         * handed to a retry so the retry resumes there.
         */
        private int offset;

        TrashSalvageTask(ActivityProvider host, String tag) {
            super(host, tag);
        }

        /**
         * Clears salvageTask through onFinish first, so that startSalvageTask accepts the new
         * task. It then asks for a new token (isNewToken true) with key 1 and the current offset.
         * onFinished is not called on this path.
         */
        @Override
        void retry() {
            if (taskListener == null) {
                return;
            }
            taskListener.onFinish();
            taskListener.onOperationResult(true, 1,
                    new TrashMediaParams(mediaList, offset));
        }

        /**
         * A whole-trash salvage gets no progress notification, and updateProgress then does
         * nothing.
         */
        @Nullable
        @Override
        NotificationBuilderBase.Operation getNotificationType() {
            return mediaList.isEmpty() ? null : CloudNotifier.CloudMediaAction.CLOUD_MEDIA_RETURN_FROM_TRASH;
        }

        TrashSalvageTask(ActivityProvider host, String tag, TrashMediaParams param) {
            this(host, tag);

            if (param != null) {
                offset = param.getOffset();
                mediaList.addAll(param.getMediaList());
            }
        }

        /**
         * Runs on the thread pool; the Boolean it returns reaches onPostExecute, or onCancelled
         * after a cancel.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return salvageInBackground((Void[]) params);
        }

        /**
         * Clears the salvage guard, hides the progress view, removes notification 340 and reports
         * the result through onDeleteResult. It runs on success, after a failure that is not
         * retried, and on cancellation.
         */
        @Override
        void onFinished(boolean canceled, boolean result, final TalriNoApiResponse response) {
            if (taskListener == null) {
                return;
            }
            taskListener.onFinish();
            host.getActivityHelper().dismissSafely();
            cancelNotification(340);
            taskListener.onDeleteResult(result);
        }

        /**
         * Passes whether the list was empty as isDataExist, so onResponse can tell whole-trash
         * failures from explicit-list ones.
         */
        @Override
        void onError(TalriNoApiResponse response) {
            if (taskListener != null) {
                taskListener.onResponse(response, mediaList.isEmpty());
            }
        }

        /**
         * Sends the ids in batches of at most 99, one request per batch, starting at offset.
         * Example: 250 items from offset 0 give batches 0-98, 99-197 and 198-249, with progress 0,
         * 99, 198 and 250 of 250. An empty list sends one request with a null id list and counts
         * as size 1. Returns false at the first failed request, exception or missing activity,
         * leaving offset at the start of the unsent batch.
         */
        protected Boolean salvageInBackground(Void... voids) {
            FragmentActivity activity = host.getActivity();
            // The socket timeout below comes from trashHost, which is null when the host is not a
            // DataMoveView.
            if (activity == null || trashHost == null) {
                return false;
            }
            boolean isAll = mediaList.isEmpty();
            // Size 1 makes the whole-trash case run the loop exactly once.
            int size = isAll ? 1 : mediaList.size();
            final int notificationId = 340;
            int index = offset;
            final int socketTimeout = trashHost.getDisplayPreferences().getSocketTimeout();

            updateProgress(notificationId, index, size);

            while (index < size) {
                TalriNoApiResponse response = null;
                List list = isAll ? null : new ArrayList<>();
                if (isAll) {
                    // Jumping index to size ends the loop after this single request.
                    index = size;
                } else {
                    for (; index < size; index++) {
                        // The cap counts ids actually added; null items are skipped but still
                        // advance index.
                        if (list.size() >= 99) {
                            break;
                        }
                        CloudTrashMedia media = (CloudTrashMedia) mediaList.get(index);
                        if (media != null) {
                            list.add(media.getMediaId());
                        }
                    }
                    DebugLog.log("trash salvage requestIds count:" + list.size());
                }
                // Checked again before each network call, since the activity can go away while the
                // task runs.
                if (host.getActivity() == null) {
                    return false;
                }
                try {
                    response = new TrashSalvageMediaSynchronousRequest(getTag(), socketTimeout).addMediaIds(list).run();
                } catch (Throwable t) {
                    DebugLog.logError(t);
                }
                // onPostResult inspects lastResponse to choose between retry and error report.
                lastResponse = response;
                if (host.getActivity() == null || lastResponse == null || !lastResponse.isSuccess()) {
                    return false;
                }
                // offset moves only after success, so a retry resends the failed batch but none of
                // the earlier ones.
                offset = index;
                updateProgress(notificationId, index, size);
            }
            // Broadcasts an image data change with the flag true; reached only when every batch
            // succeeded.
            showCompletionNotice(true);
            return true;
        }
    }

    /**
     * ゴミ箱の削除処理を行うタスク
     */
    public static class TrashDeleteTask extends MediaTaskBase {

        /**
         * Snapshot of the param's items; when it is empty, the whole trash is deleted in one
         * request.
         */
        private final List mediaList = new ArrayList<>();

        /**
         * Index of the first item not yet deleted, handed to a retry.
         */
        private int offset;

        /**
         * A whole-trash delete gets no progress notification.
         */
        @Nullable
        @Override
        NotificationBuilderBase.Operation getNotificationType() {
            return mediaList.isEmpty() ? null : CloudNotifier.CloudMediaAction.CLOUD_MEDIA_COMPLETE_DELETE;
        }

        TrashDeleteTask(ActivityProvider host, String tag) {
            super(host, tag);
        }

        /**
         * onDeleteFinish clears deleteTask here, as onFinish does for the salvage task.
         */
        @Override
        void retry() {
            if (taskListener == null) {
                return;
            }
            taskListener.onDeleteFinish();
            // Key 2 leads back through handleTokenResult and dispatchTask to startDeleteTask,
            // which resumes at offset.
            taskListener.onOperationResult(true, 2,
                    new TrashMediaParams(mediaList, offset));
        }

        TrashDeleteTask(ActivityProvider host, String tag, TrashMediaParams param) {
            this(host, tag);

            if (param != null) {
                offset = param.getOffset();
                mediaList.addAll(param.getMediaList());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the thread pool; its Boolean reaches onPostExecute or onCancelled.
            return deleteInBackground((Void[]) params);
        }

        /**
         * Releases the guard through onDeleteFinish and removes notification 350, the id
         * deleteInBackground posts under.
         */
        @Override
        void onFinished(boolean canceled, boolean result, final TalriNoApiResponse response) {
            if (taskListener == null) {
                return;
            }
            taskListener.onDeleteFinish();
            host.getActivityHelper().dismissSafely();
            cancelNotification(350);
            // onCancelResult receives the result; it is empty in this class.
            taskListener.onCancelResult(result);
        }

        @Override
        void onError(TalriNoApiResponse response) {
            if (taskListener != null) {
                // isDataExist is true for a whole-trash delete.
                taskListener.onResponseReceived(response, mediaList.isEmpty());
            }
        }

        /**
         * Same batching as the salvage task, but with at most 20 ids per request and notification
         * 350. Example: 45 items give batches 0-19, 20-39 and 40-44, with progress 0, 20, 40 and
         * 45 of 45.
         */
        protected Boolean deleteInBackground(Void... voids) {
            FragmentActivity activity = host.getActivity();
            if (activity == null || trashHost == null) {
                return false;
            }
            boolean isAll = mediaList.isEmpty();
            int size = isAll ? 1 : mediaList.size();
            final int notificationId = 350;
            int index = offset;
            final int socketTimeout = trashHost.getDisplayPreferences().getSocketTimeout();

            updateProgress(notificationId, index, size);

            while (index < size) {
                TalriNoApiResponse response = null;
                List list = isAll ? null : new ArrayList<>();
                if (isAll) {
                    index = size;
                } else {
                    for (; index < size; index++) {
                        if (list.size() >= 20) {
                            break;
                        }
                        CloudTrashMedia media = (CloudTrashMedia) mediaList.get(index);
                        if (media != null) {
                            list.add(media.getMediaId());
                        }
                    }
                    DebugLog.log("trash delete requestIds count:" + list.size());
                }
                if (host.getActivity() == null) {
                    return false;
                }
                try {
                    response = new TrashDeleteMediaSynchronousRequest(getTag(),
                            socketTimeout).addMediaIds(list).run();
                } catch (Throwable t) {
                    DebugLog.logError(t);
                }
                lastResponse = response;
                if (host.getActivity() == null || lastResponse == null || !lastResponse.isSuccess()) {
                    return false;
                }
                // offset moves only after success, so a retry resends only the failed batch and
                // those after it.
                offset = index;
                updateProgress(notificationId, index, size);
            }
            // The data-change broadcast gets false here, while a salvage passes true.
            showCompletionNotice(false);
            return true;
        }
    }

    /**
     * Shared life cycle of the trash tasks. onPreExecute shows the progress view and prepares the
     * notification, subclasses do the batched requests in doInBackground, and onPostResult chooses
     * between retry, error report and finish.
     */
    protected abstract static class MediaTaskBase extends AsyncTask {

        /**
         * This field and the two below are created in onPreExecute only when getNotificationType
         * returns non-null; otherwise all three stay null.
         */
        private CloudNotifier progressNotifier;
        private NotificationCompat.Builder notificationBuilder;
        private NotificationManager notificationManager;
        @NonNull
        protected final ActivityProvider host;
        @Nullable
        protected final DataMoveView trashHost;
        /**
         * Response of the latest batch request; null if that request threw or none was sent.
         */
        protected TalriNoApiResponse lastResponse;
        @Nullable
        protected final CloudOperationListener2 taskListener;
        /**
         * Passed as the first argument of each request; the start methods supply the cached token
         * here.
         */
        private final String tag;

        MediaTaskBase(@NonNull ActivityProvider host, String tag) {
            this.host = host;
            this.trashHost = (host instanceof DataMoveView) ? (DataMoveView) host : null;
            this.taskListener = host instanceof CloudOperationListener2 ? (CloudOperationListener2) host : null;
            this.tag = tag;
        }

        abstract void retry();

        @Nullable
        abstract NotificationBuilderBase.Operation getNotificationType();

        protected String getTag() {
            return tag;
        }

        abstract void onFinished(boolean cancel, boolean result, TalriNoApiResponse response);

        protected void onCancelledResult(Boolean result) {
            onFinished(true, result, lastResponse);
        }

        /**
         * On failure with a response code that ErrorDialog.isRetryableResponse accepts, hides the
         * progress and retries without calling onFinished, so the retry itself must release the
         * guard. Other failures call onError first and then onFinished, which also runs on
         * success.
         */
        protected void onPostResult(Boolean result) {
            if (!result) {
                // A null lastResponse, after an exception or a missing activity, is never retried
                // and goes to onError as null.
                if (lastResponse != null && lastResponse.code != null && ErrorDialog.isRetryableResponse(lastResponse)) {
                    if (trashHost != null) {
                        trashHost.hideProgress();
                    }
                    retry();
                    return;
                }
                onError(lastResponse);
            }
            onFinished(false, result, lastResponse);
        }

        abstract void onError(TalriNoApiResponse response);

        /**
         * After cancel, AsyncTask delivers here instead of onPostExecute, so a cancellation ends
         * through onFinished with cancel true.
         */
        @Override
        protected void onCancelled(final Object result) {
            onCancelledResult((Boolean) result);
        }

        @Override
        protected void onCancelled() {
            // Routes to onFinished too, with false as the result.
            onFinished(true, false, lastResponse);
        }

        @Override
        protected void onPostExecute(final Object result) {
            onPostResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts.
            host.getActivityHelper().showViewSafely();
            NotificationBuilderBase.Operation op = getNotificationType();
            if (op != null) {
                Context context = host.asContext();
                progressNotifier = CloudNotifier.createWithType(context, CloudNotifier.CloudChannelType.CLOUD_MEDIA, op);
                notificationBuilder = progressNotifier.createBuilderForMode();
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }

        protected void cancelNotification(int notificationId) {
            // Does nothing when no notification was prepared.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }

        protected void showCompletionNotice(boolean isUpload) {
            FragmentActivity activity = host.getActivity();
            // The broadcast is skipped when the activity is gone.
            if (activity == null) {
                return;
            }
            new FragmentViewUpdater().broadcastDataChange(ModuleType.IMAGE, isUpload, activity);
        }

        protected void updateProgress(int notificationId, int progress, int size) {
            // Skipped when the notification was not prepared or when
            // NotificationBuilderBase.canNotify rejects the manager. Each task reuses one id, so
            // every call replaces the previous progress.
            if (progressNotifier == null || notificationBuilder == null || notificationManager == null) {
                return;
            }
            if (NotificationBuilderBase.canNotify(notificationManager)) {
                progressNotifier.applyMediaProgress(notificationBuilder, progress, size);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }

    /**
     * Releases the delete guard; called from TrashDeleteTask.retry and onFinished.
     */
    @Override
    public void onDeleteFinish() {
        deleteTask = null;
    }

    /**
     * Releases the salvage guard; called from TrashSalvageTask.retry and onFinished.
     */
    @Override
    public void onFinish() {
        salvageTask = null;
    }

    /**
     * Receives the delete task's result; empty in this class.
     */
    @Override
    public void onCancelResult(boolean result) {

    }

    /**
     * A null media gives an empty list and therefore a whole-trash salvage.
     */
    protected void salvageMedia(CloudTrashMedia media) {
        startSalvageTask(new TrashMediaParams(media));
    }

    /**
     * Always starts at offset 0; a null or empty list salvages the whole trash.
     */
    protected void salvageMedias(List list) {
        startSalvageTask(new TrashMediaParams(list, 0));
    }

    /**
     * A null media gives an empty list and therefore a whole-trash delete.
     */
    protected void deleteMedia(CloudTrashMedia media) {
        startDeleteTask(new TrashMediaParams(media));
    }

    /**
     * Always starts at offset 0; a null or empty list deletes the whole trash.
     */
    protected void deleteMedias(List list) {
        startDeleteTask(new TrashMediaParams(list, 0));
    }

    /**
     * Ignored while a salvage task is running. Shows the progress view, then either requests a
     * token and returns, resuming later through dispatchTask, or starts the task with the token as
     * its tag.
     */
    private void startSalvageTask(TrashMediaParams param) {
        if (salvageTask != null) {
            DebugLog.log("already started TrashSalvageMediaTask");
            return;
        }

        DebugLog.log("param:" + param);

        if (param != null) {
            List list = param.getMediaList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    DebugLog.log("param media[" + i + "]:" + ((CloudTrashMedia) list.get(i)));
                }
            }

            DebugLog.log("param offset:" + param.getOffset());
        }
        showViewSafely();

        if (StringUtils.isBlank(token)) {
            // With no token, the same param goes to onOperationResult with key 1 and isNewToken
            // false.
            onOperationResult(false, 1, param);
            return;
        }
        salvageTask = new CloudTrashBaseFragment.TrashSalvageTask(this, token, param);
        // THREAD_POOL_EXECUTOR keeps the task from waiting behind other AsyncTasks on the default
        // serial executor.
        salvageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void cancelSalvageTask() {
        if (salvageTask == null) {
            DebugLog.log("TrashSalvageMediaTask is not running");
            return;
        }
        // The task then ends through onCancelled and onFinished, which clears salvageTask.
        salvageTask.cancel(true);
    }

    /**
     * Mirrors startSalvageTask, using key 2 and deleteTask.
     */
    private void startDeleteTask(TrashMediaParams param) {
        if (deleteTask != null) {
            DebugLog.log("already started TrashDeleteMediaTask");
            return;
        }

        DebugLog.log("param:" + param);

        if (param != null) {
            List list = param.getMediaList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    DebugLog.log("param media[" + i + "]:" + ((CloudTrashMedia) list.get(i)));
                }
            }

            DebugLog.log("param offset:" + param.getOffset());
        }
        showViewSafely();

        if (StringUtils.isBlank(token)) {
            onOperationResult(false, 2, param);
            return;
        }
        deleteTask = new CloudTrashBaseFragment.TrashDeleteTask(this, token, param);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void cancelDeleteTask() {
        if (deleteTask == null) {
            DebugLog.log("TrashDeleteMediaTask is not running");
            return;
        }
        // The task then ends through onCancelled and onFinished, which clears deleteTask through
        // onDeleteFinish.
        deleteTask.cancel(true);
    }

    /**
     * Request code 1, from the salvage confirm or failure dialogs, runs onSalvageConfirmed; 3,
     * from the delete ones, runs onDeleteConfirmed. Codes 2 and 4, from the error messages, are
     * consumed, and any other code returns false.
     */
    @Override
    protected boolean onDialogPositive(int which, Bundle extra) {
        if (getActivity() == null) {
            return false;
        }

        switch (which) {
            case 1:
                onSalvageConfirmed();
                return true;
            case 2:
            case 4:
                return true;
            case 3:
                onDeleteConfirmed();
                return true;
            default:
                return false;
        }
    }

    /**
     * Request code 1 sends the continue button to onSalvageConfirmed.
     */
    protected void showSalvageConfirm() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessageNegativeInstance(R.string.welsavio_title_talrino_confirm_trash_salvage,
                    R.string.welsavio_msg_talrino_confirm_trash_salvage,
                    R.string.welsavio_button_talrino_continue, this,
                    1)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Request code 3 sends the continue button to onDeleteConfirmed.
     */
    protected void showDeleteConfirm() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessageNegativeInstance(R.string.welsavio_title_talrino_confirm_trash_delete,
                    R.string.welsavio_msg_talrino_confirm_trash_delete,
                    R.string.welsavio_button_talrino_continue, this,
                    3)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * wasAllTarget only picks the title. Request code 1 sends the positive button to
     * onSalvageConfirmed, as the confirm dialog does.
     */
    protected void showSalvageFailure(boolean wasAllTarget) {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessageNegativeInstance(wasAllTarget ?
                    R.string.welsavio_title_talrino_err_trash_salvage
                    : R.string.welsavio_title_talrino_err_trash_salvage_one,
                    R.string.welsavio_msg_talrino_err_trash_restore,
                    R.string.welsavio_button_talrino_continue, this,
                    1)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * wasAllTarget only picks the title. Request code 3 sends the positive button to
     * onDeleteConfirmed.
     */
    protected void showDeleteFailure(boolean wasAllTarget) {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newMessageNegativeInstance(wasAllTarget ?
                    R.string.welsavio_title_talrino_err_trash_delete
                    : R.string.welsavio_title_talrino_err_trash_delete_one,
                    R.string.welsavio_msg_talrino_err_trash_delete,
                    R.string.welsavio_button_talrino_continue, this,
                    3)
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Empty hook, called when the positive button answers request code 1.
     */
    protected void onSalvageConfirmed() {

    }

    /**
     * Empty hook, called when the positive button answers request code 3.
     */
    protected void onDeleteConfirmed() {

    }
}
