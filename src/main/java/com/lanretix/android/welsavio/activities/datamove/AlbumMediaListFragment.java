/*
 * Abstract base for a fragment that shows the media of one cloud album, loads it page by page, and
 * lets the user select media and remove them from the album. onCreate reads the album from its
 * arguments and binds a CloudAlbumMediaDataManager. List loading waits until
 * onBackupStatusReceived accepts the account; after that, updateMode drives a loop in which
 * checkNextPage asks for the next page while the manager reports more, and each loaded page starts
 * a MediaLoadTask that fetches a fresh cursor and reports back on the main thread. Select versus
 * normal mode is stored on the hosting TopActivity and decides what a click, the toolbar and back
 * do. Removal runs in RemoveMediaTask, which sends ids in batches of up to 2000, keeps its
 * progress in an offset so that a retry resumes there, and on finish returns to normal mode and
 * reloads from scratch.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import album.CloudAlbumMediaAdapter;
import app.datamove.adapter.CursorMediaAdapter;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SmartPassJoinFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AuContractStatus;
import com.lanretix.android.welsavio.commons.CloudAlbumMediaDataManager;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumRemoveMediaResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumRemoveMediaSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.List;

//==============================================================================
public abstract class AlbumMediaListFragment extends AlbumTaskFragment implements MediaListCallback
{
    /**
     * Used as the fragment tag when the join dialog is shown from onBackupStatusReceived.
     */
    private static final String TAG = "I";

    protected CloudAlbum album;
    protected CloudAlbumMediaDataManager dataManager;

    /**
     * Stays true until the first backup status arrives; while it is true, onResume asks for a
     * token and skips updateMode.
     */
    private boolean awaitingStatus = true;
    /**
     * Gate for updateMode: it becomes true only when the account pattern is neither C nor D, and
     * until then every updateMode call returns at once.
     */
    private boolean statusReady = false;


    /**
     * The single cursor load in flight; startMediaLoad cancels it before replacing it.
     */
    private MediaLoadTask loadTask   = null;
    /**
     * Non-null while a removal runs, which blocks a second start and makes canNavigateBack false.
     */
    private RemoveMediaTask removeTask = null;

    /**
     * Set by onRefresh once a cursor has been delivered and cleared by resetState; while it is
     * false, checkNextPage passes true as the second argument of loadAlbumMedia, and a failed page
     * load still starts a cursor load.
     */
    private boolean refreshRequested = false;

    protected CloudAlbumMediaAdapter mediaAdapter;

    //==========================================================================
    public enum ListMode
    {
        NON,                        //初期状態
        REFRESH,
        REFRESH_MEDIA_DATA_CLEAR,   //データクリアをする必要がある。
    }

    /**
     * The pending reload kind; updateMode reads it and sets it back to NON before acting on it.
     */
    protected ListMode listMode = ListMode.NON;

    /**
     * Two loaders: medium thumbnails at the grid cell size and large ones with no explicit size;
     * onCancelAll cancels both.
     */
    protected ThumbnailLoader mediumThumbLoader = null;
    protected ThumbnailLoader largeThumbLoader = null;

    //--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle args)
    {
        super.onCreate(args);

        FragmentActivity activity = getHostActivity();
        // Without a host activity, nothing below runs, so the loaders, album and dataManager stay
        // null.
        if (activity == null) return;

        // The grid item dimension is used for both width and height, so medium thumbnails are
        // requested square.
        int mediumThumbSize = (int) getResources().getDimension(R.dimen.album_inner_grid_item_size);
        mediumThumbLoader = new CloudMediaThumbnailLoader(
                this, MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM,
                mediumThumbSize, mediumThumbSize);
        largeThumbLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE);

        // The album arrives as a parcelable under "extra_album"; with no arguments it stays null
        // and getCurrentAlbumId falls back to the empty id.
        Bundle data = getArguments();
        if (data != null) {
            this.album = data.getParcelable("extra_album");
        } else {
            DebugLog.log("media is null! remove fragment");
        }

        // Binds the manager to this account and album id; setAlbum rebinds it when the album
        // changes.
        dataManager = CloudAlbumMediaDataManager.getInstance(getSafeContext(), accountId, getCurrentAlbumId());

        // Only resets the manager's state; the first page request waits for the backup status.
        initLoad();
    }

    /**
     * Called for a click in NORMAL mode; subclasses decide how a single media item opens.
     */
    protected abstract void openMedia(View v, CloudAlbumMedia data);

    //--------------------------------------------------------------------------
    protected void refreshAll()
    {
        // Title first, then toolbar buttons, then the activity rebuilds its options menu so that
        // menu items reflect the current mode.
        updateToolbarTitle();
        refreshViews();
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    //--------------------------------------------------------------------------
    protected void refreshViews()
    {
        refreshToolbar();
    }

    //--------------------------------------------------------------------------
    protected void updateSelectionTitle()
    {
        // Changes the title only in SELECT mode, where it shows the adapter's selected count
        // through a format string.
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            FragmentActivity activity = getHostActivity();
            if (activity instanceof TopActivity &&
                    ((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                toolbar.setTitle(getString(R.string.album_detail_toolbar_title_select, mediaAdapter.getSelectedCount()));
            }
        }
    }

    //--------------------------------------------------------------------------
    protected void updateToolbarTitle()
    {
        // In SELECT mode the title shows the selection count; otherwise it shows the fixed album
        // detail title. Hosts other than TopActivity are left untouched.
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            FragmentActivity activity = getHostActivity();
            if (activity instanceof TopActivity) {
                if (((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                    updateSelectionTitle();
                } else {
                    toolbar.setTitle(R.string.toolbar_title_album_detail);
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    protected void refreshToolbar()
    {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            FragmentActivity activity = getHostActivity();
            if (activity instanceof TopActivity) {
                // Normal mode shows the back arrow; SELECT mode hides it and shows the left text
                // button labelled cancel, which handleToolbarButton routes to handleBack.
                boolean backVisible = true;
                boolean cancelVisible = false;
                if (((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                    backVisible = false;
                    cancelVisible = true;
                    toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, R.string.cancel);
                }

                toolbar.setBackButtonVisible(backVisible);
                toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, cancelVisible);
            }
        }
    }

    //--------------------------------------------------------------------------
    protected CursorMediaAdapter.ItemListener itemListener = new CursorMediaAdapter.ItemListener()
    {
        // No action is taken when a row binds; the hook exists so subclasses reading itemListener
        // see typed callbacks.
        public void onMediaBound(CloudAlbumMedia item)
        {

        }

        public void onMediaClicked(View v, List items, CloudAlbumMedia data)
        {
            DebugLog.log("media:" + data);
            // Clicks are dropped while the screen says editing is off.
            if (!isEditable()) return;

            FragmentActivity activity = getHostActivity();
            if (activity instanceof TopActivity) {
                // In SELECT mode a click toggles the item and refreshes the title and toolbar; in
                // NORMAL mode it opens the item; any other mode ignores it.
                switch (((TopActivity) activity).getCloudMode()) {
                    case SELECT:
                        toggleMediaSelection(data);
                        updateSelectionTitle();
                        refreshViews();
                        break;
                    case NORMAL:
                        openMedia(v, data);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onItemBound(Object item)
        {
            // The adapter supplies untyped items; these casts assume every bound item is a
            // CloudAlbumMedia.
            onMediaBound((CloudAlbumMedia)item);
        }

        @Override
        public void onItemClicked(View v, List items, Object item)
        {
            onMediaClicked(v, items, (CloudAlbumMedia)item);
        }
    };

    //--------------------------------------------------------------------------
    private void onEditResult(int whichButton, boolean ok, String title)
    {
        // When the dialog reports ok as false, the typed title is stored with the current album id
        // through setAlbumIdAndTitle.
        if (!ok) {
            setAlbumIdAndTitle(getCurrentAlbumId(), title);
        }
    }

    /**
     * Title from a failed rename, kept so that dialog request 4 can reopen the edit dialog with
     * that text; editAlbumTitle clears it.
     */
    protected String pendingTitle = null;

    protected void cancelLoadTask(ListMode mode)
    {
        // Cancels the running cursor load, if any; the reference is kept and is replaced on the
        // next startMediaLoad.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    //--------------------------------------------------------------------------
    private void checkNextPage(boolean checkConnection)
    {
        // Three outcomes: if the manager reports another page, that page is requested and no
        // cursor load starts here; if not and checkConnection is true, a cursor load starts;
        // whenever checkConnection is false, progress is hidden.
        boolean nextRequested = checkConnection;

        boolean hasNext = dataManager.isEnabled();
        DebugLog.log("nextReadPage:" + dataManager.getPageNumber() + ",existNextPage:" + hasNext);
        if (hasNext) {

            // 101 is the request id passed with the page load; the second argument is true only
            // until the first cursor of this cycle has been delivered.
            loadAlbumMedia(album, !refreshRequested, 101);

            nextRequested = false;
        }

        if (nextRequested) {
            startMediaLoad();
        } else if (!checkConnection){
            hideProgress();
        }
    }
    //--------------------------------------------------------------------------
    @Override
    public void onAlbumMediaLoaded(boolean canceled, boolean success,
            String errMsg, CloudAlbum album, CloudAlbumMediaDataManager loader)
    {
        DebugLog.log("canceled:" + canceled + ",success:" + success + ", albumId:" + errMsg + ",album:" + album);
        // Cancelled results are ignored. On success the cursor reloads and updateMode runs with
        // listMode, which is NON by then, so checkNextPage(true) asks for the next page. The loop
        // repeats until the manager reports no more pages, and the last pass starts a final cursor
        // load.
        if (!canceled) {
            if (!success) {
                // A failed page still shows what has been loaded, but only before the first cursor
                // of this cycle; after that, the failure leaves the list as it is.
                if (!refreshRequested) {
                    startMediaLoad();
                }
            } else {
                startMediaLoad();
                updateMode(listMode, true);
            }
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void onDeleteAlbumResult(boolean ok, String albumId)
    {
        DebugLog.log("success:" + ok + ", albumId:" + albumId);
        // After a successful delete, the caller gets RESULT_OK and handleBack leaves the screen
        // when no task is busy.
        if (ok) {
            setResult(ResultListener.ResultCode.RESULT_OK, null);
            handleBack();
        }
    }

    //--------------------------------------------------------------------------
    /**
     *全てのタスクをキャンセルする
     */
    @Override
    public void onCancelAll()
    {
        // Thumbnails are cancelled first, then the page request, cursor load, removal and album
        // delete, and the base class last.
        if (mediumThumbLoader != null) {
            mediumThumbLoader.cancelAll();
        }
        if (largeThumbLoader != null) {
            largeThumbLoader.cancelAll();
        }
        cancelAlbumMediaTask();
        cancelLoadTask(listMode);
        cancelRemoveTask();
        cancelDeleteTask();
        super.onCancelAll();
    }

    //--------------------------------------------------------------------------
    @Override
    public void onRemoveFinished(boolean success, int removedCount)
    {
        DebugLog.log("success:" + success + ", deleteCount:" + removedCount);
        // Runs for success and failure alike: select mode ends without a reload, then the list is
        // cleared and reloaded from page one.
        setListMode(DataMoveTabFragment.ListMode.NORMAL);
        updateMode(ListMode.REFRESH_MEDIA_DATA_CLEAR, true);
    }

    //--------------------------------------------------------------------------
    private void cancelRemoveTask()
    {
        if (removeTask != null) {
            removeTask.cancel(true);
            removeTask = null;
        }
    }

    //--------------------------------------------------------------------------
    protected void removeSelectedMedia() {
        // The selected items start a removal at offset 0; this is the positive action of the
        // confirm dialog shown by showRemoveConfirm.
        if (mediaAdapter != null) {
            removeMedia(album, mediaAdapter.getSelectedMedia());
        }
    }

    //--------------------------------------------------------------------------
    @Override
    protected boolean onDialogPositive(int requestId, Bundle extra)
    {
        FragmentActivity activity = getHostActivity();
        if (activity == null) return false;

        // 102 comes from showRemoveConfirm, 4 reopens the title editor with the failed title, and
        // 101 leaves the screen; all other ids go to the base class. Without a host activity,
        // false is returned for every id.
        switch (requestId) {
            case 102:
                removeSelectedMedia();
                return super.onDialogPositive(requestId, extra);
            case 4:
                editAlbumTitle(pendingTitle);
                return true;
            case 101:
            {
                goBack();
                return true;
            }
            default:
                return super.onDialogPositive(requestId, extra);
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void onRemoveTaskEnded()
    {
        removeTask = null;
    }

    //--------------------------------------------------------------------------
    @Override
    protected boolean onBackupStatusReceived(BackupStatusResponse.Response response, int requestId)
    {
        // Any response ends the wait, so onResume stops requesting a token even when the account
        // is turned away below.
        awaitingStatus = false;

        AuContractStatus auContractStatus = new AuContractStatus(response);
        AuContractStatus.AccountPattern pattern = auContractStatus.getPattern();
        // Accounts of pattern C or D get the join dialog, and statusReady stays false, so the list
        // never loads for them.
        if (pattern == AuContractStatus.AccountPattern.PATTERN_C || pattern == AuContractStatus.AccountPattern.PATTERN_D) {
            FragmentManager manager = getFragmentManagerSafely();
            if (manager != null) {
                SmartPassJoinFragment.newInstance(false, "アルバム詳細画面")
                        .show(manager, TAG);
            }
            return false;
        } else {
            // Once open, the gate stays open, and the pending mode is applied straight away.
            statusReady = true;

            updateMode(listMode, true);
        }
        return true;
    }

    //--------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // -201 is the request id of the token request whose answer arrives through
        // onBackupStatusReceived.
        if (awaitingStatus) {
            requestToken(false, -201, null);
            return;
        }

        updateMode(listMode, true);
    }

    //--------------------------------------------------------------------------
    /**
     * 表示中のアルバムIDを返す（アルバムが無い場合は空のID）
     */
    protected String getCurrentAlbumId()
    {
        // A null album maps to CloudAlbum.EMPTY_ID, so callers such as the data manager and
        // deleteAlbum always get a non-null id.
        return album == null ? CloudAlbum.EMPTY_ID : album.getAlbumId();
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onAlbumOperationResult(boolean ok, String msg, String title)
    {
        DebugLog.log("success:" + ok + ", albumId:" + msg + ",name:" + title);
        // On success the album keeps the new title and setAlbum rebinds the manager; on failure
        // the title waits in pendingTitle for a retry through dialog request 4.
        if (ok) {
            album.setTitle(title);
            setAlbum(album);
            setResult(ResultListener.ResultCode.RESULT_OK, null);
        } else {
            pendingTitle = title;
        }
    }

    //--------------------------------------------------------------------------
    protected void initLoad()
    {
        // Clears the manager's media and state so loading starts over; subclasses can override
        // this to add their own setup.
        resetState(true);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void onDialogDismissed() {
        // Dismissing this dialog starts deletion of the album on screen; the result returns
        // through onDeleteAlbumResult.
        deleteAlbum(getCurrentAlbumId());
    }

    //--------------------------------------------------------------------------
    @Override
    public void onCursorReady(Cursor cursor)
    {
    }

    @Override
    public void onEmpty()
    {

    }

    //--------------------------------------------------------------------------
    @Override
    protected boolean dispatchTask(String tag, int requestId, Object data)
    {
        // 101 is the retry path of a removal: RemoveMediaTask.onRetryRequested sends its remaining
        // work back as an AddMediaRequest, and this starts a new task from that offset.
        switch (requestId) {
            case 101:
            {
                startRemoveTask((CloudAlbumListFragment2.AddMediaRequest) data);
                return true;
            }
        }
        return super.dispatchTask(tag, requestId, data);
    }

    //--------------------------------------------------------------------------
    /**
     * 表示モードを更新する
     */
    protected void updateMode(ListMode mode, boolean checkConnection)
    {
        DebugLog.log("mode:" + mode + ", updateList:" + checkConnection);
        // Calls made before the backup status is accepted are dropped, not queued;
        // onBackupStatusReceived replays listMode once the gate opens.
        if (!statusReady) return;

        // Clearing listMode first means a mode is applied once, and the later reloads driven from
        // onAlbumMediaLoaded run as NON.
        listMode = ListMode.NON;
        switch (mode) {
            case NON:
                checkNextPage(checkConnection);
                break;
            // Cancels the page request and the cursor load and wipes the manager, then falls
            // through into the default branch, which shows the view and starts page loading again;
            // REFRESH takes only the default branch.
            case REFRESH_MEDIA_DATA_CLEAR:
                cancelAlbumMediaTask();
                cancelLoadTask(mode);
                resetState(true);
            default:
                showViewSafely();
                checkNextPage(true);
                break;
        }
    };

    //--------------------------------------------------------------------------
    @Override
    public void onRefresh()
    {
        // Called from MediaLoadTask.onLoaded after each cursor delivery.
        refreshRequested = true;
    }

    //--------------------------------------------------------------------------
    protected static class MediaLoadTask
            extends AsyncTask<Void, Void, Void>
    {
        /**
         * Written on the worker thread by fetchCursor and read on the main thread in onLoaded or
         * onCancelled.
         */
        Cursor cursor;

        final MediaListCallback callback;

        protected final CloudAlbum album;
        protected final CloudAlbumMediaDataManager loader;

        /**
         * Static class holding its own references, so the task does not capture the fragment
         * implicitly; the album is the one current when the task was created.
         */
        MediaLoadTask(MediaListCallback callback, CloudAlbumMediaDataManager loader, CloudAlbum album)
        {
            this.callback = callback;
            this.loader = loader;
            this.album = album;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return runLoad(params);
        }

        /**
         * Only fetches the cursor; subclasses can override runLoad or onLoaded to do more around
         * the load.
         */
        protected Void runLoad(Void... params)
        {
            fetchCursor();
            return null;
        }

        void fetchCursor()
        {
            cursor = loader.getMediaCursor();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onLoaded(result);
        }

        protected void onLoaded(Void result)
        {
            // Hands over the cursor, marks the load done and sets refreshRequested on the
            // callback, in that order.
            callback.onAlbumCursor(cursor, album);
            callback.onAlbumCursorLoaded();
            callback.onRefresh();
        }

        @Override
        protected void onCancelled()
        {

        }

        /**
         * When the task is cancelled, onPostExecute does not run, so the cursor fetched in the
         * background is closed here and never reaches the callback.
         */
        @Override
        protected void onCancelled(Void result) {
            onCancelledResult(result);
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        protected void onCancelledResult(Void result) {

        }
    }

    //--------------------------------------------------------------------------
    MediaLoadTask createLoadTask(CloudAlbumMediaDataManager loader)
    {
        // Package-private factory, so that a subclass in this package can supply a MediaLoadTask
        // subclass.
        return new MediaLoadTask(this, loader, album);
    }

    //--------------------------------------------------------------------------
    private void startMediaLoad()
    {
        DebugLog.logStack();
        // The previous load is cancelled even when no activity remains, but a new one starts only
        // with a host activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        FragmentActivity activity = getHostActivity();
        if (activity == null) return;

        // Runs on the thread pool, not the serial executor, so it does not wait behind other
        // AsyncTasks.
        loadTask = createLoadTask(dataManager);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //--------------------------------------------------------------------------
    /**
     * 表示モードを設定する。
     * このメソッドはリストの再読み込みをしない。
     * リストも更新する場合は {@link #applyListMode(DataMoveTabFragment.ListMode, boolean)}を使用すること。
     */
    protected void setListMode(DataMoveTabFragment.ListMode mode)
    {
        // Same as applyListMode with doUpdate false: the mode, selection, toolbar and menu change
        // but no reload starts.
        applyListMode(mode, false);
    }

    //--------------------------------------------------------------------------
    /**
     * 表示モードを設定する。
     * @param doUpdate リストも更新する場合はtrue
     */
    protected void applyListMode(DataMoveTabFragment.ListMode mode, boolean doUpdate)
    {
        FragmentActivity activity = getHostActivity();
        if (activity instanceof TopActivity) {
            ((TopActivity) activity).setCloudMode(mode);
            // Entering SELECT cancels any removal in flight; entering NORMAL clears the adapter's
            // selection.
            if (((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                cancelRemoveTask();
            }

            if (mode == DataMoveTabFragment.ListMode.NORMAL && mediaAdapter != null) {
                mediaAdapter.clearSelection();
            }
            // With doUpdate, the pending listMode is applied and the view is shown; both steps
            // still depend on statusReady as checked inside updateMode.
            if (doUpdate) {
                updateMode(listMode, true);

                showViewSafely();
            }

            refreshAll();
            refreshMenu();
        }
    }

    //--------------------------------------------------------------------------
    /**
     * メディアの選択状態をトグルさせる
     */
    public void toggleMediaSelection(CloudAlbumMedia data) {
        if (mediaAdapter != null) {
            // Deselecting is always allowed, while selecting stops at the limit. For example, with
            // a limit of 10 and 10 selected, tapping an unselected item shows the error, and
            // tapping a selected one removes it.
            if (!mediaAdapter.isSelected(data) && isSelectionLimited() &&
                    mediaAdapter.getSelectedCount() >= getSelectionLimit()) {
                showSelectionLimitError();
            } else {
                mediaAdapter.toggleSelected(data);
            }
        }
    }
    //--------------------------------------------------------------------------
    protected void setAlbum(CloudAlbum data)
    {
        // The album is stored even without a context, but then the manager and adapter keep
        // pointing at the old album.
        this.album = data;
        Context context = getContext();
        if (context == null) return;

        dataManager = CloudAlbumMediaDataManager.getInstance(context, accountId, album.getAlbumId());

        if (mediaAdapter != null) {
            mediaAdapter.setAlbum(album);
        }
    }

    //--------------------------------------------------------------------------
    protected boolean isDefaultAlbum()
    {
        // False when no album is loaded.
        return album != null && album.isDefaultAlbum();
    }

    //--------------------------------------------------------------------------
    protected void editAlbumTitle(String title)
    {
        // pendingTitle is cleared before the dialog opens, so a failed rename must set it again
        // for another retry.
        if (album == null) return;

        pendingTitle = null;
        showEditDialog(album.getTitle(), title, this::onEditResult);
    }

    //--------------------------------------------------------------------------
    protected void showRemoveConfirm()
    {
        FragmentManager manager = getFragmentManagerSafely();
        if (manager != null) {
            // Request id 102 routes the positive button to removeSelectedMedia through
            // onDialogPositive.
            MessageDialogFragment3.newMessageNegativeInstance(
                    R.string.album_media_list_dialog_message_2, R.string.album_media_list_dialog_message, R.string.dialog_no, this, 102)
                    .show(manager, MessageDialogFragment3.TAG);
        }
    }

    //--------------------------------------------------------------------------
    public static class RemoveMediaTask extends CloudAlbumListFragment2.CloudBaseTask
    {
        /**
         * Copied from the request; offset counts list entries already handled, and removeMediaIds
         * advances it after each successful batch.
         */
        private String albumId = null;
        private CloudAlbum album = null;
        private int offset = 0;

        private final List mediaList = new ArrayList();

        final MediaListCallback listCallback;

        RemoveMediaTask(ActivityProvider host, String fragTag)
        {
            super(host, fragTag);

            // Progress and completion callbacks are made only when the host also implements
            // MediaListCallback; otherwise they are skipped.
            listCallback = (host instanceof MediaListCallback) ? (MediaListCallback)host : null;
        }

        RemoveMediaTask(ActivityProvider host, String fragTag, CloudAlbumListFragment2.AddMediaRequest request)
        {
            this(host, fragTag);

            // A null request leaves an empty list and offset 0, so removeMediaIds sends nothing
            // and reports success.
            if (request != null) {
                offset = request.getOffset();

                albumId = request.getAlbumId();
                album = request.getAlbum();

                mediaList.addAll(request.getMediaList());
            }
        }

        @Override
        protected NotificationBuilderBase.Operation createNotificationSpec()
        {
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The removal result is returned as the task result for the base class to use.
            return removeMediaIds((Void[])params);
        }

        @Override
        protected void onRetryRequested()
        {
            // The current task is released before the remaining work is sent back as request 101,
            // so dispatchTask can start a new task from the saved offset.
            if (listCallback != null) {
                listCallback.onRemoveTaskEnded();
            }
            if (callback != null) {
                callback.onResultData(true, 101,
                        new CloudAlbumListFragment2.AddMediaRequest(albumId, album, mediaList, offset));
            }
        }

        @Override
        protected void onTaskFinished(boolean cancelled, boolean ok,
                TalriNoApiResponse response)
        {
            // Without a list callback, completion is not handled here at all, including the dialog
            // dismissal.
            if (listCallback == null) return;

            // Runs whether or not the removal succeeded. It clears removeTask, hides progress,
            // then hands off to onRemoveFinished, which leaves select mode and reloads from
            // scratch.
            listCallback.onRemoveTaskEnded();

            host.getActivityHelper().dismissSafely();

            // The task offset is reported as the removed count, so it counts list entries
            // processed, including null ones. For example, with 4500 items, a failure on the
            // second batch reports 2000.
            listCallback.onRemoveFinished(ok, offset);
        }

        @Override
        protected void onTaskError(TalriNoApiResponse response)
        {
            // Errors go to onListError, which offers a retry under request id 103.
            if (listCallback != null) {
                listCallback.onListError(response);
            }
        }

        protected Boolean removeMediaIds(Void... params)
        {
            // Returns false with no request sent when the base callback is missing.
            if (callback == null) {
                return false;
            }

            TalriNoApiResponse response = null;
            int offset = this.offset;
            int mediaCount = mediaList.size();

            // Batches are up to 2000 entries. For example, 4500 items from offset 0 give batches
            // of 2000, 2000 and 500, and a retry from 2000 sends only the last two.
            while (offset < mediaCount) {
                List mediaIds = new ArrayList();
                while (offset < mediaCount && mediaIds.size() < 2000)
                {
                    // A null entry still advances offset but adds no id, so a batch can hold fewer
                    // ids than entries.
                    ICloudMedia cloudMedia = (ICloudMedia) mediaList.get(offset);
                    if (cloudMedia != null) {
                        mediaIds.add(cloudMedia.getMediaId());
                    }
                    ++offset;
                }

                DebugLog.log("delete requestIds count:" + mediaIds.size());
                // run() blocks on the worker thread, and any Throwable is turned into a null
                // response, which counts as a failure.
                AlbumRemoveMediaSynchronousRequest request = new AlbumRemoveMediaSynchronousRequest(getToken(),
                        callback.getDisplayPreferences().getSocketTimeout());
                request.setAlbumId(albumId);
                request.addMediaIds(mediaIds);
                try {
                    response = (AlbumRemoveMediaResponse) request.run();
                } catch (Throwable e) {
                    DebugLog.logError(e);
                    response = null;
                }
                // Progress is saved only when the host activity is still there and the call
                // succeeded. A failure keeps its response in lastResponse for the base class,
                // while a lost activity stops without one.
                if (host.getHostActivity() != null) {
                    if (response != null && response.isSuccess()) {
                        this.offset = offset;
                    } else {
                        lastResponse = response;
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // Reached only after every batch succeeded, or at once when offset was already at the
            // end.
            return true;
        }
    }

    //--------------------------------------------------------------------------
    public void startRemoveTask(CloudAlbumListFragment2.AddMediaRequest request)
    {
        // Only one removal runs at a time. removeTask is cleared through onRemoveTaskEnded when a run
        // finishes or is retried, and by cancelRemoveTask.
        if (removeTask != null) {
            //二重送信防止
            DebugLog.log("already started AlbumRemoveMediaTask");
            return;
        }

        DebugLog.log("param:" + request);
        // The request details are only logged here; a null request still goes on to start a task.
        if (request != null) {
            List mediaList = request.getMediaList();
            if (mediaList != null) {
                for (int i = 0; i < mediaList.size(); i++) {
                    ICloudMedia cloudMedia = (ICloudMedia) mediaList.get(i);
                    DebugLog.log("param media[" + i + "]:" + cloudMedia);
                }
            }
            DebugLog.log("param offset:" + request.getOffset());
        }

        showViewSafely();

        // Without a token, no task is created; onResultData reports the failure for request 101
        // with the same request, so the removal can be started again later.
        if (StringUtils.isBlank(token)) {
            onResultData(false, 101, request);
            return;
        }

        // The fragment is both host and callback, so progress, retry and completion come back
        // through this class's MediaListCallback methods.
        removeTask = new RemoveMediaTask(this, token, request);
        removeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //--------------------------------------------------------------------------
    protected void removeMedia(CloudAlbum album, List mediaList)
    {
        // A removal always starts at offset 0; only a retry carries a later offset.
        startRemoveTask(new CloudAlbumListFragment2.AddMediaRequest(
                album, mediaList, 0));
    }

    //--------------------------------------------------------------------------
    protected boolean isListEmpty()
    {
        // A missing adapter counts as an empty list.
        return mediaAdapter == null || mediaAdapter.getItemCount() <= 0;
    }

    //--------------------------------------------------------------------------
    protected boolean canNavigateBack()
    {
        // Non-short-circuit &, so all three checks are evaluated; back is allowed only when no
        // album delete, no removal and no other busy work is running.
        return !isDeleteRunning() & !isRemoveRunning() & !isBusy();
    }

    //--------------------------------------------------------------------------
    protected boolean isRemoveRunning()
    {
        return removeTask != null;
    }

    //--------------------------------------------------------------------------
    protected void resetState(boolean resetPage) {
        // With resetPage, the manager's media is cleared and its state set before the next
        // checkNextPage reads isEnabled and the page number.
        if (resetPage) {
            dataManager.clearMedia();
            dataManager.setState(1,
                    500,
                    true);
        }
        // Cleared in both cases, so the next page request after a reset is the first of a new
        // cycle.
        refreshRequested = false;
        onStateReset();
    }

    //--------------------------------------------------------------------------
    /**
     * Edit mode is the list's select mode; off is the normal mode.
     */
    protected void setEditMode(boolean editMode)
    {
        // Goes through setListMode, so switching edit mode does not reload the list.
        setListMode(editMode ? DataMoveTabFragment.ListMode.SELECT : DataMoveTabFragment.ListMode.NORMAL);
    }

    /**
     * Whether the media may be clicked; subclasses turn it off while their own work runs.
     */
    protected boolean isEditable()
    {
        return true;
    }

    /**
     * Runs after every resetState; subclasses put their own views back here.
     */
    protected void onStateReset()
    {
    }

    /**
     * Runs after a list mode change; subclasses with a menu of their own update it here.
     */
    protected void refreshMenu()
    {
    }

    //--------------------------------------------------------------------------
    protected boolean handleToolbarButton(DataDefenderToolbar.ToolbarButton button) {
        // Only the left text button in SELECT mode, the cancel button set up by refreshToolbar, is
        // handled; it leaves select mode through handleBack.
        FragmentActivity activity = getHostActivity();
        if (activity instanceof TopActivity) {
            if (((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                switch (button) {
                    case LEFT_TEXT:
                        handleBack();
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    //--------------------------------------------------------------------------
    protected boolean handleBack()
    {
        // While work is running, back is swallowed: nothing happens and true is returned. In
        // NORMAL mode the screen is left, in SELECT mode the mode is reset, and any other mode
        // returns false so the caller can handle it.
        if (canNavigateBack()) {
            FragmentActivity activity = getHostActivity();
            if (activity instanceof TopActivity) {
                DataMoveTabFragment.ListMode mode = ((TopActivity)activity).getCloudMode();
                if (mode == DataMoveTabFragment.ListMode.NORMAL) {
                    goBack();
                } else if (((TopActivity)activity).getCloudMode() == DataMoveTabFragment.ListMode.SELECT) {
                    setListMode(DataMoveTabFragment.ListMode.NORMAL);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    //--------------------------------------------------------------------------
    @Override
    protected void goBack()
    {
        FragmentManager navigator = getActivityHelper().getFragmentManagerSafely();
        // With fragments on the back stack, the host is messaged with code 5 to pop this screen;
        // with an empty stack, the activity is finished.
        if (navigator != null && navigator.getBackStackEntryCount() > 0) {
            sendFragmentMessage(5, 0, null);
        } else {
            FragmentActivity activity = getHostActivity();
            if (activity != null) {
                finishActivity();
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * 非同期処理でエラーが発生したときの処理
     */
    @Override
    public void onListError(TalriNoApiResponse response) {
        // A null response is ignored; otherwise the base class decides on a retry, using 103 as
        // the request id.
        if (response != null) {
            isRetryable(response, 103);
        }
    }
}
