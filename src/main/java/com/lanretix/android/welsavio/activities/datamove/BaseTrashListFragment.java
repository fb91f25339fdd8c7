/*
 * Shows the cloud trash as a paged list: server pages are stored in a local cache, and the list is
 * then reloaded from that cache. When an item from a page beyond maxVisiblePage is bound,
 * onMediaSearched either starts a SearchMediaTask for nextPage or runs the subclass's load task.
 * The search task stores its results in the cache, reports the next page through onProgress, and
 * calls onMediaSearched again when it ends. The load task re-reads the cache into the adapter. The
 * paging fields, the single search task and mode are shared by these paths, and resetPaging puts
 * them back to their start values.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import album.CloudTrashAdapter;
import app.talrino.ErrorDialog;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.Collection;
import java.util.List;

public abstract class BaseTrashListFragment extends CloudTrashBaseFragment implements MediaSearchListener {

    /**
     * NORMAL opens the detail screen on a tap; SELECT makes a tap toggle the item's selection and
     * turns the selection bar buttons into "selected items" actions.
     */
    public enum ViewMode {
        /**
         * 通常モード
         */
        NORMAL,

        /**
         * 選択モード
         */
        SELECT
    }

    /**
     * Stays null until setToolbarHolder receives a SelectionBarHolder; onSearchStart and
     * updateActionButtons return early while it is null.
     */
    private SelectionBarHolder selectionBar = null;
    /**
     * Changed only through setModeAndRefresh, so leaving SELECT always clears the adapter's
     * selection.
     */
    protected ViewMode          mode          = ViewMode.NORMAL;
    /**
     * Created by the subclass when the view is built; several methods here dereference it without
     * a null check, so they must run only after that.
     */
    protected CloudTrashAdapter trashAdapter;

    /**
     * Non-null while a search runs, which makes startSearch refuse a second one; onSearchError and
     * cancelSearch clear it.
     */
    private SearchMediaTask searchTask = null;
    /**
     * A new task is created for every prefetch, because an AsyncTask can be executed only once.
     */
    private BaseLoadTask    prefetchTask = null;

    // 現在表示可能なページ保持用情報。他ページが表示可能になったら再検索。
    private int nextPage = 1;       // 次に読み込むページ
    /**
     * Raised by handleItemBound and compared with nextPage in onMediaSearched to decide whether
     * another server page is needed.
     */
    private int maxVisiblePage = 0; // 表示された最大のページ
    /**
     * Set from the server's answer through onProgress; once false, onMediaSearched only reloads
     * from the cache.
     */
    private boolean hasNextPage = true;
    /**
     * Set by onSearchEnd after a load from the cache finishes, and cleared by resetPaging. While
     * it is set, onSearchResponse does not ask for a retry, and handleItemBound passes
     * refresh=false.
     */
    private boolean allLoaded = false;

    /**
     * Built in onCreate and handed to the adapter by the subclass; onDestroyView cancels its
     * pending loads.
     */
    protected ThumbnailLoader thumbnailLoader = null;

    /**
     * Receives adapter callbacks and turns them into detail navigation, selection changes and page
     * requests.
     */
    protected CloudTrashAdapter.CloudTrashListener itemListener = new CloudTrashAdapter.CloudTrashListener() {

        // Opens the detail screen with the item's current selection state and whether SELECT mode
        // is on; request code 11 is the one onResult reacts to.
        @Override
        public void onMediaClick(CloudTrashMedia item) {
            DebugLog.debug("item:" + item);
            if(item == null) {
                DebugLog.warn(new Throwable(), "item is not media");
                return;
            }
            boolean isSelected = trashAdapter.isSelected(item);
            boolean isMultiSelect = ViewMode.SELECT.equals(mode);
            // The detail fragment receives this fragment as its result target, so a toggle made
            // there comes back through onResult.
            CloudTrashDetailFragment.newInstance(item, getSourceName(), isSelected, isMultiSelect, BaseTrashListFragment.this, 11);
        }

        @Override
        public void onItemBound(Object item) {
            handleItemBound((CloudTrashMedia) item);
        }

        @Override
        public void onItemClicked(View view, List payloads, Object item) {
            handleItemClick(view, payloads, (CloudTrashMedia) item);
        }

        // Chooses between opening details and toggling selection, depending on mode. After a
        // toggle, the title count and the enabled state of the buttons are refreshed.
        public void handleItemClick(View v, List payloads, CloudTrashMedia item) {
            DebugLog.debug("item:" + item);
            if(item == null) {
                DebugLog.warn(new Throwable(), "item is not media");
                return;
            }
            boolean isSelected;
            switch (mode)
            {
                case NORMAL:
                    isSelected = trashAdapter.isSelected(item);
                    // In NORMAL mode the multi-select flag is passed as false even though the
                    // current selection state is passed.
                    CloudTrashDetailFragment.newInstance(item, getSourceName(), isSelected, false, BaseTrashListFragment.this, 11);
                    break;
                case SELECT:
                    trashAdapter.toggleSelected(item);
                    updateSelectTitle();
                    updateActionButtons();
                    break;
            }

        }

        // Requests more data the first time an item from a higher page is shown. For example, with
        // maxVisiblePage 1, binding an item from page 2 raises it to 2 and calls onMediaSearched;
        // later page-2 or page-1 items do nothing.
        public void handleItemBound(CloudTrashMedia item) {
            DebugLog.debug("item:" + item);
            if(item == null) {
                DebugLog.warn(new Throwable(), "item is not media");
                return;
            }
            int maxPage = item.getPage();
            if(maxVisiblePage < maxPage) {
                // 最大表示ページ以降が表示された場合、最終まで到達してないなら再リクエストする
                maxVisiblePage = maxPage;
                // refresh is true only while the cache has not yet been fully loaded.
                onMediaSearched(token, !allLoaded);
            }
        }

    };

    //region MediaSearchListener
    @Override
    public void onSearchStart() {
        // Switches between the empty view and the content once data has been loaded; the select
        // button is shown only when there is something to select.
        if(selectionBar == null) {
            return;
        }
        boolean isEmpty = isEmpty();
        selectionBar.emptyView.setVisibility((isEmpty) ? View.VISIBLE : View.GONE);
        selectionBar.contentView.setVisibility((isEmpty) ? View.GONE : View.VISIBLE);
        DataDefenderToolbar toolbar = this.getToolbar();
        if(toolbar != null && selectionBar != null) {
            toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, !isEmpty);
        }
    }

    @Override
    public void onSearchEnd() {
        // Called from the load task after onSearchStart; from then on handleItemBound asks without
        // refresh.
        allLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, paging is checked again with refresh=true, so either a
        // search or a reload from the cache runs.
        onMediaSearched(token, true);
    }

    @Override
    public boolean onSearchResponse(MediaSearchResponse response) {
        // Only while the cache is not fully loaded does the response go to isRetryable with tag
        // 101. The return value tells SearchMediaTask whether to stop paging and search again.
        if(!allLoaded) {
            isRetryable(response, 101);
        }
        return !allLoaded;
    }

    @Override
    public void onProgress(int nextPage, boolean isNext) {
        // Called from SearchMediaTask's worker thread with the page after the one just read, or
        // with (0, false) to stop further server requests.
        this.nextPage = nextPage;
        hasNextPage = isNext;
    }

    /**
     * Handles Back for both the hardware key and the toolbar. In NORMAL mode it returns true
     * without closing when the back button is hidden, so the key is still consumed. It returns
     * false only when there is no toolbar.
     */
    protected boolean onBack() {
        if(ViewMode.NORMAL.equals(mode)) {
            DataDefenderToolbar toolbar = this.getToolbar();
            if(toolbar == null) {
                return false;
            }
            // 戻るボタンがない場合には、画面を閉じれるようにはしない。
            if(toolbar.isBackButtonVisible()) {
                finishActivity();
            }
        } else if(ViewMode.SELECT.equals(mode)) {
            setMode(ViewMode.NORMAL);
        } else {
            return false;
        }
        // 処理したのでBackはそのまま
        return true;
    }

    @Override
    public void onDeleteResult(boolean delete) {
        setMode(ViewMode.NORMAL);
        showViewSafely();
        resetPaging();
    }

    @Override
    public void onCancelResult(boolean cancelSuccess) {
        // After a cancel, the list also restarts paging, but without showing progress first.
        setMode(ViewMode.NORMAL);
        resetPaging();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The toolbar becomes the support action bar only when the host is an AppCompatActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        if(activity instanceof AppCompatActivity) {
            DataDefenderToolbar toolbar = getToolbar();
            if (toolbar != null) {
                ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activityを取得
        FragmentActivity activity = this.getActivity();
        // Without an activity the thumbnail loader is not created, and thumbnailLoader stays null.
        if (activity == null) {
            return;
        }
        Resources res = getResources();
        // The dimension is truncated to whole pixels and used for both width and height, so
        // thumbnails are requested as squares.
        int defaultSize = (int) res.getDimension(R.dimen.datamove_album_thumbnail_size);

        thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM, defaultSize, defaultSize);
    }

    @Override
    public void onDestroyView() {
        // 処理をキャンセルする
        cancelSearch();
        cancelPrefetch();
        cancelSalvageTask();
        cancelDeleteTask();

        // サムネイル読み込みをキャンセルする
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }

        super.onDestroyView();
    }

    @Override
    protected void onDeleteConfirmed() {
        showViewSafely();
        // 選択モードの時は選択したのみ初期モードの場合は全削除
        if (trashAdapter == null) {
            return;
        }

        List target = null;
        if (ViewMode.SELECT.equals(mode)) {
            target = trashAdapter.getSelectedMedia();
        }
        deleteMedias(target);
    }

    @Override
    protected boolean onDialogPositive(int tag, Bundle args) {
        if(!super.onDialogPositive(tag, args)) {
            if (this.getActivity() == null || tag != 101) {
                return false;
            }
            finishActivity();
        }
        return true;
    }

    @Override
    protected void onSalvageConfirmed() {
        showViewSafely();
        // 選択モードの時は選択したのみ初期モードの場合は全て戻す
        if (trashAdapter == null) {
            return;
        }

        // A null target means all items, as in onDeleteConfirmed.
        List target = null;
        if (ViewMode.SELECT.equals(mode)) {
            target = trashAdapter.getSelectedMedia();
        }
        salvageMedias(target);
    }

    /**
     * A returned item changes the trash contents, so selection is cleared and paging restarts.
     */
    public void onMediaReturned(CloudTrashMedia media) {
        DebugLog.trace();
        setMode(ViewMode.NORMAL);
        resetPaging();
    }

    @Override
    public void onMediaSearched(String folderPath, boolean refresh) {
        DebugLog.debug("mMaxVisiblePage:" + this.maxVisiblePage + ", mNexReadPage:" + this.nextPage + ",mIsExistNextPage:" + this.hasNextPage);

        // Example: once pages 1 and 2 are read, nextPage is 3. Binding a page-2 item makes
        // maxVisiblePage 2, 2 + 1 >= 3 holds, and page 3 is searched. With maxVisiblePage 1 the
        // test fails, and the cache is reloaded only if refresh is true.
        boolean prefetch;
        // 次のページを読む必要がある場合は検索を行い、それ以外はDBから読み込む
        if(this.hasNextPage && (this.nextPage == 1 || this.maxVisiblePage + 1 >= this.nextPage)) {
            prefetch = false;
            // folderPath is null after SearchMediaTask has met a retryable error. The token is
            // then dropped and tag 101 is passed on, the same tag that dispatchTask sends back
            // into onMediaSearched.
            if(folderPath == null) {
                token = null;
                onResultData(false, 101, refresh);
            } else {
                startSearch(folderPath);
            }
        } else {
            prefetch = refresh;
        }

        // A search that has started keeps the progress shown. Otherwise, a refresh reloads from
        // the cache, and a call with neither search nor refresh just hides progress.
        if(prefetch) {
            startPrefetch();
        } else if(!refresh) {
            dismissSafely();
        }
    }

    @Override
    public void onSearchError() {
        searchTask = null;
    }
    //endregion

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {
        // Only results from the detail screen opened with request code 11 are handled here; data
        // is read without a null check.
        if (resultCode == ResultListener.ResultCode.RESULT_OK &&
                requestCode == 11) {
            CloudTrashMedia media = (CloudTrashMedia) data.getParcelable("key_media");

            if(media != null) {
                //選択を逆にする
                trashAdapter.toggleSelected(media);

                // タイトルとボタンを更新する。
                updateSelectTitle();
                updateActionButtons();
            }
        }
    }

    @Override
    protected void setToolbarHolder(BaseScreenFragment.ToolbarHolder dialog) {
        super.setToolbarHolder(dialog);

        if (dialog instanceof SelectionBarHolder) {
            selectionBar = (SelectionBarHolder) dialog;

            // The title view starts with the empty-trash message; it is shown through emptyView
            // when onSearchStart finds no items.
            selectionBar.titleView.setText(R.string.trash_empty_message);
            selectionBar.restoreButton.setOnClickListener(this::onRestoreAllClicked);
            selectionBar.deleteButton.setOnClickListener(this::onDeleteAllClicked);
        } else {
            DebugLog.error(new IllegalArgumentException("Unknown bind class=" + dialog.getClass().getName()));
        }
    }

    /**
     * このFragmentにツールバーを設定します。
     */
    public View setupView(View view) {
        // The view must be focusable and focused for its key listener to receive the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((View keyView, int keyCode, KeyEvent event) -> onKeyBack(keyView, keyCode, event));

        // ツールバーを取得
        DataDefenderToolbar toolbar = setupToolbar();
        // Without a toolbar, the title, the listener and the first refreshUi call are all skipped.
        if (toolbar == null) {
            return view;
        }

        // タイトル設定
        toolbar.setTitle(R.string.transfer_transfered_trash_title);

        // 更新ボタンを非表示にする
        toolbar.setRefreshButtonVisible(false);

        // ボタン押下時のリスナーを登録
        toolbar.setOnToolbarListener(this::onToolbarButton);

        refreshUi();
        showViewSafely();

        return view;
    }

    /**
     * Only ACTION_DOWN of KEYCODE_BACK goes to onBack; the matching up event and other keys are
     * not consumed.
     */
    private boolean onKeyBack(View view, int keyCode, KeyEvent event) {
        // BackKeyイベント判定
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Backと判断した場合に独自処理を実行
            return onBack();
        }
        return false;
    }

    /**
     * ツールバーのボタンが押された時の動作を行う。
     *
     * @param button 押されたボタン情報
     */
    private void onToolbarButton(DataDefenderToolbar.ToolbarButton button) {
        // BACK always runs onBack. RIGHT_TEXT enters SELECT only from NORMAL, and LEFT_TEXT leaves
        // SELECT through onBack, which switches to NORMAL.
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            // 戻るボタンが押された場合に独自処理を実行
            onBack();
        } else if (button == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
            // 選択ボタンが押された場合
            if (ViewMode.NORMAL.equals(mode)) {
                AnalyticsTracker.trackEvent(getTrashTitle(), "【選択】", null);
                setMode(ViewMode.SELECT);
            }
        } else if (button == DataDefenderToolbar.ToolbarButton.LEFT_TEXT) {
            // キャンセルボタンが押された場合
            if (ViewMode.SELECT.equals(mode)) {
                AnalyticsTracker.trackEvent(getTrashTitle(), "【キャンセル】", null);
                // Backと同じ処理を行う。
                onBack();
            }
        }
    }

    /**
     * Changes mode without forcing a new search.
     */
    private void setMode(ViewMode newMode) {
        setModeAndRefresh(newMode, false);
    }

    /**
     * Does nothing when newMode equals the current mode. With refresh set, the search runs while
     * mode still holds the old value, and the UI is updated afterwards.
     */
    private void setModeAndRefresh(ViewMode newMode, boolean refresh) {
        // Modeは変化があった場合のみ処理を行う
        if (!newMode.equals(mode)) {
            // 通常モードに戻る場合には選択状態を解除する
            if (ViewMode.NORMAL.equals(newMode)) {
                trashAdapter.clearSelection();
            }

            if (refresh) {
                // 再検索を強制的に行う
                onMediaSearched(token, true);
                showViewSafely();
            }

            // 新しいmodeをセットし、画面の更新とタイトル設定を行う
            mode = newMode;
            refreshUi();
            applyTitle();
        }
    }

    /**
     * Cancels with interruption and drops the reference at once, so a new search can start before
     * the task's own cancel callback runs.
     */
    private void cancelSearch() {
        // 検索処理のキャンセル
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * The reference is kept after cancelling; startPrefetch replaces it.
     */
    private void cancelPrefetch() {
        if (prefetchTask != null) {
            prefetchTask.cancel(true);
        }
    }

    /**
     * Any running load is cancelled so that only the newest load can deliver a cursor to the
     * adapter.
     */
    private void startPrefetch() {

        if (prefetchTask != null) {
            prefetchTask.cancel(true);
        }
        prefetchTask = createLoadTask();
        prefetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts the paging state back to its start and searches again from page 1. Running tasks are
     * cancelled before the trash cache is cleared.
     */
    private void resetPaging() {
        DebugLog.trace();

        // 処理をキャンセルする
        cancelSearch();
        cancelPrefetch();

        // 開始状態を元にもどす。
        albumDatabase.clearTrash();
        nextPage = 1;
        maxVisiblePage = 0;
        hasNextPage = true;
        allLoaded = false;
        showViewSafely();
        onMediaSearched(token, true);
    }

    /**
     * At most one search runs at a time. The page to read is taken from nextPage when the task is
     * created.
     */
    private void startSearch(String folderPath) {
        if (searchTask != null) {
            DebugLog.debug("already working");
            return;
        }
        searchTask = new SearchMediaTask(this, albumDatabase, folderPath, nextPage);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pushes the mode to the adapter, then updates the title and buttons. The options menu is
     * invalidated so it is rebuilt for the new mode.
     */
    private void refreshUi() {
        // モードを設定
        trashAdapter.setMode(mode);
        updateTitle();
        updateActionButtons();

        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    /**
     * タイトルを更新する。
     */
    private void updateTitle() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        // 選択モードの際には選択数をタイトルに代入する。
        if (ViewMode.SELECT.equals(mode)) {
            updateSelectTitle();
        } else {
            toolbar.setTitle(R.string.transfer_transfered_trash_title);
        }
    }

    /**
     * 選択モードタイトルを更新する。
     */
    private void updateSelectTitle() {
        if(ViewMode.SELECT.equals(mode)) {
            DataDefenderToolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.media_select_title, trashAdapter.getSelectedCount()));
            }
        }
    }

    /**
     * ツールバーに設置しているボタンの設定を行う。
     */
    private void updateToolbarButtons() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null || selectionBar == null) {
            return;
        }

        boolean isSelectMode = ViewMode.SELECT.equals(mode);
        boolean isShowLeftText = isSelectMode;

        // 表示するボタンの文言を設定
        if (isSelectMode) {
            toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, R.string.cm_cancel);
        } else {
            toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, R.string.data_move_multi_select_button_title);
        }

        // backボタンと選択ボタンの制御
        toolbar.setBackButtonVisible(!isSelectMode);
        toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, !isSelectMode);
        toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.LEFT_TEXT, isShowLeftText);
        selectionBar.restoreButton.setText(isSelectMode ? R.string.trash_salvage_selected_button : R.string.trash_salvage_all_button);
        selectionBar.deleteButton.setText(isSelectMode ? R.string.trash_delete_selected_button : R.string.trash_delete_all_button);
    }

    /**
     * Requires selectionBar. In NORMAL mode both actions are enabled for all items. In SELECT mode
     * they are enabled only when at least one item is selected, so with 0 selected both are
     * disabled.
     */
    protected void updateActionButtons() {
        if(selectionBar == null) {
            return;
        }
        updateToolbarButtons();

        boolean isAllSelected = ViewMode.NORMAL.equals(mode)
                || (ViewMode.SELECT.equals(mode) && trashAdapter.getSelectedCount() > 0);

        selectionBar.restoreButton.setEnabled(isAllSelected);
        selectionBar.deleteButton.setEnabled(isAllSelected);
    }


    @Override
    protected boolean dispatchTask(String token, int task, Object param) {
        if (!super.dispatchTask(token, task, param)) {
            switch(task) {
                case 101:
                    onMediaSearched(token, (Boolean) param);
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Logs the click with a label for the current mode, then passes whether SELECT mode is on to
     * showDeleteFailure.
     */
    void onDeleteAllClicked(View view) {
        boolean isSelectMode = ViewMode.SELECT.equals(mode);
        // 全選択ボタンは選択モードでタイトルが異なる
        AnalyticsTracker.trackEvent(getTrashTitle(), isSelectMode?"【完全に削除する】":"【すべて削除】", null);
        showDeleteFailure(isSelectMode);
    }

    /**
     * Logs the click with a label for the current mode, then passes whether SELECT mode is on to
     * showSalvageFailure.
     */
    void onRestoreAllClicked(View view) {
        boolean isSelectMode = ViewMode.SELECT.equals(mode);

        // 全選択ボタンは選択モードでタイトルが異なる
        AnalyticsTracker.trackEvent(getTrashTitle(), isSelectMode?"【ごみ箱から戻す】":"【すべて戻す】", null);
        showSalvageFailure(isSelectMode);
    }

    /**
     * Holds the selection bar views. SelectionBarHolder must be passed to setToolbarHolder for any of
     * them to be used.
     */
    protected static class SelectionBarHolder extends BaseScreenFragment.ToolbarHolder {
        /**
         * emptyView and contentView are switched against each other in onSearchStart.
         */
        final View emptyView;
        final View contentView;
        final TextView titleView;
        TextView restoreButton;
        TextView deleteButton;

        public SelectionBarHolder(DataDefenderToolbar toolbar, View view, View emptyView, TextView titleView, View contentView, TextView restoreButton, TextView deleteButton) {
            super(toolbar, view);
            this.emptyView = emptyView;
            this.contentView = contentView;
            this.titleView = titleView;
            this.restoreButton = restoreButton;
            this.deleteButton = deleteButton;

        }
    }

    /**
     * Fetches one page of trash items from the server on a worker thread, stores the page in the
     * cache, and decides on the main thread whether onMediaSearched runs again.
     */
    public static class SearchMediaTask extends AsyncTask<Void, Void, MediaSearchResponse> {
        private final ActivityProvider parentFragment;
        private final DataMoveView sessionProvider;
        private final MediaSearchListener listener;
        private final CloudMediaCache database;
        private String folderPath;
        private final int page;

        SearchMediaTask(ActivityProvider parentFragment, CloudMediaCache database, String folderPath, int page) {
            this.parentFragment = parentFragment;
            // These casts give null when the provider does not implement the interface;
            // doInBackground then returns null without making a request.
            this.sessionProvider = (parentFragment instanceof DataMoveView) ? (DataMoveView) parentFragment : null;
            this.listener = (parentFragment instanceof MediaSearchListener) ? (MediaSearchListener) parentFragment : null;
            this.database = database;
            this.folderPath = folderPath;
            this.page = page;
        }

        @Override
        protected MediaSearchResponse doInBackground(Void... params) {
            if (parentFragment.getActivity() == null || listener == null || sessionProvider == null || database == null) {
                return null;
            }

            MediaSearchResponse response = null;
            try {
                // Each request asks for up to 500 items per page.
                int mediaNum = (int) 500;
                response = new MediaSearchSynchronousRequest(folderPath, sessionProvider.getDisplayPreferences().getSocketTimeout())
                        .setTrash(MediaSearchRequest.Trash.TRASH)
                        .setPage(page)
                        .setPerPage(mediaNum)
                        .run();
            } catch (Throwable t) {
                // Any failure, including an unchecked one, leaves response null, and onPostExecute
                // handles that as an unsuccessful response.
                DebugLog.error(t);
            }

            // Nothing is written to the cache when the activity went away during the request.
            if (parentFragment.getActivity() == null) {
                return null;
            }

            // 検索に成功した場合には、コールバックを呼び出す
            if (response != null && response.isSuccess()) {
                MediaSearchResponse.Response r = response.getResponse();
                if (r != null) {
                    List<MediaSearchResponse.Response.Media> medias = r.getMediaList();
                    int readPage = r.getPage();

                    // ITEMをDBに登録
                    if(medias != null) {
                        // Rows are stored with the page number the server reported, which is what
                        // handleItemBound later reads back through getPage.
                        database.insertTrashMedia(medias, readPage);
                    }

                    boolean isNext = r.hasNextPage();

                    // 結果を通知
                    listener.onProgress(readPage + 1, isNext);
                }
            }

            return response;
        }

        @Override
        protected void onCancelled(MediaSearchResponse response) {
            if (listener != null) {
                listener.onSearchError();
            }
        }

        @Override
        protected void onPostExecute(MediaSearchResponse response) {
            // When the activity is gone, searchTask is not cleared here.
            if (parentFragment.getActivity() == null || listener == null) {
                return;
            }
            boolean isRetry = false;
            // 成功していない場合には再ログイン等を行う。
            if(response == null || !response.isSuccess()) {
                // A retryable error code clears folderPath, so the next onMediaSearched drops the
                // token and goes through onResultData. Any other failure lets the listener decide;
                // if it returns true, paging is stopped with (0, false) and the cache is reloaded
                // instead.
                if(response != null && response.code != null && ErrorDialog.isRetryableResponse(response)) {
                    isRetry = true;
                    folderPath = null;
                } else {
                    if(listener.onSearchResponse(response)) {
                        isRetry = true;
                        listener.onProgress(0, false);
                    }
                }
            } else {
                // 正しく処理した際も再検索を
                isRetry = true;
            }
            // searchTask must be cleared before the search is repeated, or startSearch would
            // refuse because a task is still recorded.
            listener.onSearchError();

            if (isRetry) {
                // 検索を再実行する
                listener.onMediaSearched(folderPath, true);
            }
        }

        @Override
        protected void onCancelled() {
            if (listener != null) {
                listener.onSearchError();
            }
        }
    }

    abstract BaseLoadTask createLoadTask();
    protected abstract String getSourceName();
    protected abstract boolean isEmpty(); // Adapterの内容が空かどうかを調べる

    /**
     * Loads list data through loadData on a worker thread. A subclass delivers the result by
     * calling onLoadResult, as CursorLoadTask does from onPostExecute.
     */
    protected abstract static class BaseLoadTask extends AsyncTask<Void, Void, Void> {
        protected final ActivityProvider parentFragment;
        protected final MediaSearchListener listener;
        protected final CloudMediaCache database;

        BaseLoadTask(ActivityProvider parentFragment, CloudMediaCache database) {
            this.parentFragment = parentFragment;
            this.listener = (parentFragment instanceof MediaSearchListener) ? (MediaSearchListener) parentFragment : null;
            this.database = database;
        }

        abstract void loadData();

        protected Void runInBackground(Void... p) {
            loadData();
            return null;
        }

        protected void onLoadCancelled(Void p) {
        }

        /**
         * Hides progress, then calls onSearchStart to update the empty and content views before
         * onSearchEnd marks the data as fully loaded.
         */
        protected void onLoadResult(Void p) {
            parentFragment.getActivityHelper().dismissSafely();
            if (listener == null) return;
            listener.onSearchStart();
            listener.onSearchEnd();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onCancelled(Void p) {
            onLoadCancelled(p);
        }

    }
}
