/*
 * Base fragment for a cloud album screen. It lists a signed-in account's albums, searches them by
 * title, loads an album's media page by page and adds chosen media to an album, each through a
 * background AsyncTask that calls the album or media APIs. Each kind of work has its own task slot
 * field, and a start is refused while that slot is set. The task frees its slot through a
 * DataMoveView callback when it finishes or retries. With no token, or after a retryable failure,
 * the request goes into a Bundle and requestToken is called; onTokenReady then replays it through
 * dispatchTask by its negative method flag. Results go to the account's CloudAlbumDataManager, the
 * loadedAlbums list or a per-album CloudAlbumMediaDataManager, and subclasses react through the
 * empty hook methods.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.backup.modules.ModuleType;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.talrino.ErrorDialog;

import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudAlbumDataManager;
import com.lanretix.android.welsavio.commons.CloudAlbumMediaDataManager;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumAddMediaSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumBaseRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaSearchSynchronousRequest;
import com.lanretix.android.welsavio.db.CloudMediaCache;
import com.lanretix.android.welsavio.db.ThumbnailCache;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.lanretix.android.welsavio.R;

public abstract class CloudAlbumListFragment2 extends AccountRequestFragment implements DataMoveView {

    /**
     * Error code waiting to be handled; -1 means there is none.
     */
    private int pendingErrorCode = -1;

    /**
     * Key of the account whose caches and data managers are opened. onCreate takes it from a
     * TitleProvider host activity; otherwise it stays empty.
     */
    protected String accountId = "";
    /**
     * The caches and page state opened in onCreate. They stay null when the activity is gone,
     * there is no fragment manager, or the tab fragment reported a load error, so code that reads
     * them must run after a successful onCreate.
     */
    protected CloudMediaCache albumDatabase = null;
    protected ThumbnailCache mediaDatabase = null;
    protected CloudAlbumDataManager albumPageState = null;
    /**
     * Albums gathered by AlbumRefreshTask through showItems, one page after another.
     * reloadAlbumList empties it before starting again from page 1.
     */
    protected final List loadedAlbums = new ArrayList();
    /**
     * One slot per kind of task. A non-null slot makes the matching start method log and return.
     * Each task empties its slot through a callback when it finishes or retries: onBindViews,
     * clearItems, showProgress, onCancelAll or onReload.
     */
    private AlbumSearchTask searchTask = null;
    private AlbumNextPageTask albumListTask = null;
    private AlbumRefreshTask refreshTask = null;
    private AddMediaToAlbumTask addMediaTask = null;
    private AlbumMediaLoadTask albumMediaTask = null;
    /**
     * Set when a DataMoveTabFragment reports a load error or opening the caches throws. onCreate
     * then shows the -7 dialog instead of using the caches.
     */
    protected boolean databaseFailed = false;
    /**
     * Written only by setRefreshing. The search tasks call it from their background thread: false
     * just before the API call, true if the call throws.
     */
    protected boolean loading = false;
    /**
     * Time, code and message of the last error seen by isDuplicateError, used to drop repeats that
     * arrive within a second.
     */
    private long lastErrorTime = 0;
    private String lastErrorCode = null;
    private String lastErrorMessage = null;

    protected boolean hasPendingError() {
        return pendingErrorCode != -1;
    }

    protected void resetPendingError() {
        pendingErrorCode = -1;
    }

    protected int getPendingError() {
        return pendingErrorCode;
    }

    /**
     * Runs at most one add-media task. Without a token, the request is parked with onResultData
     * under flag -4, so that once a token arrives onTokenReady dispatches it back here.
     */
    private void startAddMediaTask(AddMediaRequest param) {
        if (addMediaTask != null) {
            Logger.debug("already started AlbumAddMediaTask");
            return;
        }
        if (param == null) {
            Logger.debug("param is null");
            return;
        }
        Logger.debug("param albumId:" + param.getAlbumId());
        Logger.debug("param album:" + param.getAlbum());
        Logger.debug("param medias:" + param.getMediaList());
        Logger.debug("param offset:" + param.getOffset());

        // Runs before the token check, so it happens both when the task starts now and when the
        // start waits for a token.
        showViewSafely();

        if (StringUtils.isEmpty(token)) {
            onResultData(false, -4, param);
        } else {
            addMediaTask = new AddMediaToAlbumTask(this, token, param);
            addMediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Loads the next media page of one album. The null check comes before the slot check here, and
     * without a token the request is parked under flag -5.
     */
    private void startAlbumMediaTask(AlbumMediaRequest param) {
        if (param == null) {
            Logger.info("param is null");
            return;
        }
        if (albumMediaTask != null) {
            Logger.debug("already started AlbumGetMediaTask");
            return;
        }
        String albumId = param.getAlbumId();
        boolean showError = param.shouldShowError();
        Logger.debug("album:" + albumId);
        Logger.debug("showError:" + showError);

        if (StringUtils.isEmpty(token)) {
            onResultData(false, -5, param);
        } else {
            albumMediaTask = new AlbumMediaLoadTask(this, token, param);
            albumMediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * These checks read the task slots. A slot is emptied when its task finishes or retries, or by
     * the matching cancel method below.
     */
    protected boolean isAddMediaRunning() {
        return addMediaTask != null;
    }

    protected boolean isRefreshRunning() {
        return refreshTask != null;
    }

    protected boolean isLoadMoreRunning() {
        return albumListTask != null;
    }

    protected boolean isAlbumMediaRunning() {
        return albumMediaTask != null;
    }

    /**
     * Asks for the page stored in albumPageState, not page 1, with flag -1. The request is built
     * with enabled false, so no progress view is shown. AlbumNextPageTask then moves the stored
     * page number on, so albumPageState must have been opened in onCreate.
     */
    protected void refreshAlbumList(boolean showError) {
        startGetAlbumList(albumPageState.getPageNumber(), albumPageState.getPageSize(), showError);
    }

    /**
     * Builds a refresh request for the given page at 500 albums per page, with the progress view
     * and error dialogs on. dialogId becomes the request's error code, which is the flag passed to
     * the error dialog if a page fails.
     */
    private void requestPageOnDialog(int page, int dialogId) {
        Logger.debug("page:" + page + ", dialogId:" + dialogId);
        startOnMemoryAlbumList(new AlbumListRequest(true, dialogId, true, page, 500));
    }

    /**
     * Rebuilds loadedAlbums from scratch. It is emptied first, then AlbumRefreshTask walks pages
     * 1, 2, … and appends each one until the server reports no next page. For example, a server
     * that reports three pages at 500 per page gives three requests, one for each of pages 1 to 3.
     */
    protected void reloadAlbumList(int dialogId) {
        Logger.debug("dialogId:" + dialogId);
        loadedAlbums.clear();
        requestPageOnDialog(1, dialogId);
    }

    private void startGetAlbumList(int page, int perPage, boolean showError) {
        startGetAlbumListTask(new AlbumListRequest(false, -1, showError, page, perPage));
    }

    /**
     * Starts AlbumNextPageTask for flag -1. When albumPageState says no more pages remain,
     * setEditable(false, true) is called first, yet the request is still sent. Without a token the
     * request is parked under -1.
     */
    private void startGetAlbumListTask(AlbumListRequest param) {
        if (albumListTask != null) {
            Logger.debug("already started GetAlbumListTask");
            return;
        }
        if (param == null) {
            Logger.debug("startGetAlbumListTask param is null");
            return;
        }
        Logger.debug("page:" + param.getPage());
        Logger.debug("per page:" + param.getPerPage());
        Logger.debug("showError:" + param.shouldShowError());

        if (!albumPageState.isEnabled()) {
            setEditable(false, true);
        }
        if (StringUtils.isEmpty(token)) {
            onResultData(false, -1, param);
        } else {
            startLoadMoreTask(param);
        }
    }

    /**
     * errorCode is the flag the error dialog gets when the load fails with a response that is not
     * retryable. The album ID is read from the album inside AlbumMediaRequest.
     */
    protected void loadAlbumMedia(CloudAlbum album, boolean showError, int errorCode) {
        startAlbumMediaTask(new AlbumMediaRequest(album, showError, errorCode));
    }

    /**
     * Starts at offset 0. If a batch fails and is retried, the retry request carries the offset
     * already reached, so batches that succeeded are not sent again.
     */
    protected void addMediaToAlbum(CloudAlbum album, List mediaList, int errorCode) {
        AddMediaRequest request = new AddMediaRequest(album, mediaList, 0);
        request.setErrorCode(errorCode);
        startAddMediaTask(request);
    }

    /**
     * Requests page 1 with one album per page, filtered by the given title. AlbumSearchTask only
     * checks whether the reported album count is non-zero. Unlike the other start methods, this
     * one goes ahead with a null name.
     */
    protected void startAlbumSearchTask(String albumName) {
        if (searchTask != null) {
            Logger.debug("already started startAlbumSearchTask");
            return;
        }
        Logger.debug("albumName:" + albumName);

        showViewSafely();

        if (StringUtils.isEmpty(token)) {
            onResultData(false, -3, albumName);
        } else {
            startSearchTask(new AlbumListRequest(true, -3, true, 1, 1, albumName, null, null));
        }
    }

    /**
     * Sends a parked request back to its start method by flag: -1 next page, -2 in-memory refresh,
     * -3 title search, -4 add media, -5 album media. Any other flag returns false. A param of the
     * wrong type throws ClassCastException. A null param only logs, except under -3.
     */
    protected boolean dispatchTask(String token, int methodFlag, Object param) {
        boolean result = true;
        if (methodFlag == -1) {
            startGetAlbumListTask((AlbumListRequest) param);
        } else if (methodFlag == -2) {
            startOnMemoryAlbumList((AlbumListRequest) param);
        } else if (methodFlag == -3) {
            startAlbumSearchTask((String) param);
        } else if (methodFlag == -4) {
            startAddMediaTask((AddMediaRequest) param);
        } else if (methodFlag == -5) {
            startAlbumMediaTask((AlbumMediaRequest) param);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Called by AlbumSearchTask when it finishes or retries. Here it only frees the search slot.
     */
    @Override
    public void onBindViews() {
        searchTask = null;
    }

    /**
     * Called by AlbumMediaLoadTask when it finishes or retries, to free its slot.
     */
    @Override
    public void onReload() {
        albumMediaTask = null;
    }

    /**
     * Called by CloudBaseTask.handleResult just before onRetryRequested. It drops the held token,
     * and the retry then asks for a token again through onResultData.
     */
    @Override
    public void hideProgress() {
        token = null;
    }

    /**
     * Called by AlbumRefreshTask when it finishes or retries, to free the refresh slot before the
     * next page can start.
     */
    @Override
    public void showProgress() {
        refreshTask = null;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        this.loading = isRefreshing;
    }

    /**
     * Called by AlbumNextPageTask when it finishes or retries, to free its slot.
     */
    @Override
    public void clearItems() {
        albumListTask = null;
    }

    /**
     * Called by AddMediaToAlbumTask when it finishes or retries, to free its slot.
     */
    @Override
    public void onCancelAll() {
        addMediaTask = null;
    }

    protected abstract String getTitleText();

    /**
     * Runs once a token is available. It unpacks the request that onResultData stored under
     * key_request_param and replays it through dispatchTask with the same flag. Missing extras
     * give a null param.
     */
    @Override
    protected void onTokenReady(String token, int methodFlag, Bundle extras) {
        Object param = null;
        if (extras != null && extras.containsKey("key_request_param")) {
            param = extras.getSerializable("key_request_param");
        }
        dispatchTask(token, methodFlag, param);
    }

    /**
     * Hook for the positive button of a -5 dialog such as showConfirmRemoveDialog. It receives
     * that dialog's bundle.
     */
    protected void onRetryData(Bundle extras) {
        // for override
    }

    /**
     * Returns true only for -5, after onRetryData. Flag -7 is the database error from onCreate: it
     * goes back through goBack but still returns false, as any other flag or a detached fragment
     * does.
     */
    @Override
    protected boolean onDialogPositive(int methodFlag, Bundle extras) {
        Context context = getActivity();
        if (context == null) {
            return false;
        }

        switch (methodFlag) {
            case -5:
                onRetryData(extras);
                return true;
            case -7:
                goBack();
                break;
        }
        return false;
    }

    /**
     * Shared base of the three album search tasks. It copies paging, title, media-ID condition,
     * sort and type flag from the request, runs one AlbumSearchSynchronousRequest in the
     * background, and passes only a successful response to the subclass.
     */
    protected abstract static class AlbumSearchBaseTask extends CloudBaseTask {
        protected int page = 0;
        protected int perPage = 0;
        private String albumTitle = null;
        private AlbumBaseRequest.AlbumMediaIDCondition mediaIdCondition = null;
        private AlbumBaseRequest.AlbumSort sort = null;
        /**
         * Same default as AlbumListRequest. The fallback after an ignorable error repeats the
         * request with type flag 0.
         */
        protected int typeFlag = 2;

        /**
         * The field initializers above run only after the super constructor returns, so the values
         * must be copied from param here in the constructor body.
         */
        protected AlbumSearchBaseTask(ActivityProvider context, String token, AlbumListRequest param) {
            super(context, token, param);
            if (param != null) {
                this.page = param.getPage();
                this.perPage = param.getPerPage();
                this.albumTitle = param.getKeyword();
                this.mediaIdCondition = param.getMediaIdCondition();
                this.sort = param.getSort();
                this.typeFlag = param.getTypeFlag();
            }
        }

        @Override
        protected NotificationBuilderBase.Operation createNotificationSpec() {
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runSearch((Void[]) params);
        }

        /**
         * Returns false when the activity is gone, the request threw (response stays null) or the
         * response is not a success. lastResponse is stored in every case that reaches the call,
         * so handleResult can inspect it.
         */
        protected Boolean runSearch(Void... params) {
            if (host.getActivity() == null || callback == null) {
                return false;
            }
            AlbumSearchResponse response = null;
            try {
                // loading is cleared before the call and set again only if the call throws.
                callback.setRefreshing(false);
                response = new AlbumSearchSynchronousRequest(getToken(), callback.getDisplayPreferences().getSocketTimeout())
                        .setPage(page)
                        .setPerPage(perPage)
                        .setTypeFlag(typeFlag)
                        .setAlbumTitle(albumTitle)
                        .setMediaIDCondition(mediaIdCondition)
                        .setSort(sort)
                        .run();
            } catch (Throwable e) {
                callback.setRefreshing(true);
                Logger.error(e);
            }
            lastResponse = response;
            if (host.getActivity() == null || response == null || !response.isSuccess()) {
                return false;
            }
            return onSearchResponse(response);
        }

        protected abstract boolean onSearchResponse(AlbumSearchResponse response);

        /**
         * True when the request did not already use type flag 0 and the response carries one of
         * two specific codes. The tasks then skip the dialog and repeat the same request with flag
         * 0. Because that repeat has flag 0, a second such error counts as a normal one, so the
         * fallback happens at most once.
         */
        protected boolean isIgnorableError(int typeFlag, TalriNoApiResponse response) {
            return typeFlag != 0 && response != null && (TextUtils.equals(response.code, "01101") || TextUtils.equals(response.code, "01003"));
        }
    }

    /**
     * Fetches one page for flag -1 into the account's CloudAlbumDataManager and moves its page
     * number on.
     */
    protected static class AlbumNextPageTask extends AlbumSearchBaseTask {
        AlbumNextPageTask(ActivityProvider context, String token, AlbumListRequest param) {
            super(context, token, param);
        }

        /**
         * Shows a dialog only when the error is not ignorable and the request asked for errors.
         * The dialog flag is the request's error code.
         */
        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            if (!isIgnorableError(typeFlag, response) && shouldShowError()) {
                callback.isRetryable(response, getErrorCode());
            }
        }

        /**
         * Frees the slot first, then either repeats the same request object with type flag 0 or
         * reports the cancel flag and result to setEditable.
         */
        @Override
        protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.clearItems();
            if (isIgnorableError(typeFlag, response)) {
                AlbumListRequest param = (AlbumListRequest) getRequest();
                param.setTypeFlag(0);
                callback.startLoadMoreTask(param);
            } else {
                callback.setEditable(isCancelled, result);
            }
        }

        /**
         * Frees the slot and parks the unchanged request under -1.
         */
        @Override
        protected void onRetryRequested() {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.clearItems();
            callback.onResultData(true, -1, getRequest());
        }

        /**
         * Stores the albums at the page number the server returned and sets the next page to that
         * number plus one. For example, a reply for page 3 with more pages leaves page 4 and
         * enabled true. Returns true even when there is no repository.
         */
        @Override
        protected boolean onSearchResponse(AlbumSearchResponse response) {
            AlbumSearchResponse.Response searchResponse = response.getResponse();
            if (searchResponse == null) {
                return false;
            }
            List list = searchResponse.getAlbumList();
            int page = searchResponse.getPage();
            DataMoveView dataMoveView = callback;
            CloudAlbumDataManager albums = dataMoveView == null ? null : dataMoveView.getAlbumRepository();
            if (albums != null) {
                if (list != null) {
                    albums.insertItems(list, page);
                }
                albums.setPageNumber(page + 1);
                albums.setEnabled(searchResponse.hasNextPage());
            }
            return true;
        }

    }

    /**
     * Walks every page for flag -2. Each page's albums go to showItems, and a new task is started
     * for each following page until the server reports no next page.
     */
    protected static class AlbumRefreshTask extends AlbumSearchBaseTask {
        /**
         * Set only by onSearchResponse. After a failure they keep 0 and false.
         */
        private int nextPage = 0;
        private boolean hasMore = false;

        AlbumRefreshTask(ActivityProvider context, String token, AlbumListRequest param) {
            super(context, token, param);
        }

        /**
         * Failed pages go to onResponse with the request's error code, unless the error is
         * ignorable or the request turned errors off.
         */
        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            if (!isIgnorableError(typeFlag, response) && shouldShowError()) {
                callback.onResponse(response, getErrorCode());
            }
        }

        /**
         * showProgress frees the refresh slot first; without that, startOnMemoryAlbumList would
         * reject the next page. The progress view is dismissed and setLoading is called only when
         * the walk stops, on failure or on the last page.
         */
        @Override
        protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.showProgress();
            if (isIgnorableError(typeFlag, response)) {
                AlbumListRequest param = (AlbumListRequest) getRequest();
                param.setTypeFlag(0);
                callback.startRefreshTask(param);
            } else if (!result || !hasMore) {
                host.getActivityHelper().dismissSafely();
                callback.setLoading(result);
            } else {
                // 次のページを取得する
                AlbumListRequest param = new AlbumListRequest((AlbumListRequest) getRequest());
                param.setPage(nextPage);
                callback.startOnMemoryAlbumList(param);
            }
        }

        /**
         * Frees the slot and parks this page's request under -2, so the walk goes on from the page
         * that failed.
         */
        @Override
        protected void onRetryRequested() {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.showProgress();
            callback.onResultData(true, -2, getRequest());
        }

        /**
         * Nothing is stored in a repository here. The albums go to showItems and the paging state
         * is kept for onTaskFinished.
         */
        @Override
        protected boolean onSearchResponse(AlbumSearchResponse response) {
            AlbumSearchResponse.Response searchResponse = response.getResponse();
            if (searchResponse == null) {
                return false;
            }
            List list = searchResponse.getAlbumList();
            int page = searchResponse.getPage();
            if (list != null) {
                DataMoveView dataMoveView = callback;
                if (dataMoveView != null) {
                    dataMoveView.showItems(list);
                }
            }
            nextPage = (page + 1);
            hasMore = searchResponse.hasNextPage();
            return true;
        }

    }

    /**
     * Adds the chosen media to one album in batches. offset records how far the batches that
     * succeeded have got.
     */
    protected static class AddMediaToAlbumTask extends CloudBaseTask {
        private String albumId = null;
        private CloudAlbum album = null;
        // 新しくアルバムに登録する ICloudMedia リスト
        private final List mediaList = new ArrayList();
        // ICloudMedia リストのオフセット
        private int offset;

        AddMediaToAlbumTask(ActivityProvider context, String token, AddMediaRequest param) {
            super(context, token, param);
            if (param != null) {
                this.albumId = param.getAlbumId();
                this.album = param.getAlbum();
                this.offset = param.getOffset();
                this.mediaList.addAll(param.getMediaList());
            }
        }

        /**
         * Every failed add shows a dialog with the request's error code, whatever the request's
         * error setting.
         */
        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            if (callback != null) {
                callback.isRetryable(response, getErrorCode());
            }
        }

        /**
         * Frees the slot and dismisses the progress view before reporting, so onAlbumChosen can
         * start new work.
         */
        @Override
        protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.onCancelAll();
            host.getActivityHelper().dismissSafely();
            callback.onAlbumChosen(result, albumId, album);
        }

        @Override
        protected NotificationBuilderBase.Operation createNotificationSpec() {
            return null;
        }

        /**
         * Rebuilds the request from the task's current state, so the retry starts from the offset
         * reached. The new request uses BaseRequest defaults, so its error code is
         * Integer.MIN_VALUE.
         */
        @Override
        protected void onRetryRequested() {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.onCancelAll();
            callback.onResultData(true, -4,
                    new AddMediaRequest(albumId, album, mediaList, offset));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return addMediaInBatches((Void[]) params);
        }

        /**
         * Example: 4500 media from offset 0 are sent as indices 0–1999, 2000–3999 and 4000–4499.
         * If the second call fails, offset stays 2000 and FALSE is returned with that response.
         * Null entries are skipped without counting, so a batch can cover more than 2000 indices.
         */
        protected Boolean addMediaInBatches(Void... voids) {

            if (callback == null) {
                return false;
            }
            int listSize = mediaList.size();
            int i = offset;
            for (; i < listSize; ) {
                List idList = new ArrayList();
                for (; i < listSize; i++) {
                    // 1 リクエストあたり最大 2000 件
                    if (idList.size() >= 2000) {
                        break;
                    }
                    ICloudMedia media = (ICloudMedia) mediaList.get(i);
                    if (media != null) {
                        idList.add(media.getMediaId());
                    }
                }
                Logger.debug("add requestIds count:" + idList.size());

                // Cancellation and a lost activity are checked once per batch, after the IDs are
                // gathered and before the call.
                if (isCancelled()) {
                    return false;
                }

                if (host.getActivity() == null) {
                    return false;
                }
                TalriNoApiResponse response = null;
                try {
                    response = new AlbumAddMediaSynchronousRequest(getToken(), callback.getDisplayPreferences().getSocketTimeout())
                            .setAlbumId(albumId)
                            .addMediaIds(idList)
                            .run();
                } catch (Throwable e) {
                    Logger.error(e);
                }
                // lastResponse is set only on failure. A full success reports with whatever
                // lastResponse already held.
                if (response == null || !response.isSuccess()) {
                    lastResponse = response;
                    return Boolean.FALSE;
                }
                // Marks this batch as done, so a retry started after a later failure resumes here.
                offset = i;
            }
            return Boolean.TRUE;
        }
    }

    @Override
    public CloudAlbumDataManager getAlbumRepository() {
        return albumPageState;
    }

    @Override
    public WelsavioPreferences getDisplayPreferences() {
        return preferences;
    }

    /**
     * Returns the media page state for one album of this account. AlbumMediaLoadTask reads its
     * page number and page size from it and stores results in it.
     */
    @Override
    public CloudAlbumMediaDataManager findItem(String itemId) {
        return CloudAlbumMediaDataManager.getInstance(getContext(), accountId, itemId);
    }

    /**
     * Loads one page of an album's media into its CloudAlbumMediaDataManager and reports through
     * onAlbumMediaLoaded.
     */
    protected static class AlbumMediaLoadTask extends CloudBaseTask {
        protected String albumId = null;
        protected CloudAlbum album = null;
        protected CloudAlbumMediaDataManager mediaManager = null;

        /**
         * The fields above are initialised after the super constructor returns, so the request is
         * bound only here in the constructor body.
         */
        protected AlbumMediaLoadTask(ActivityProvider context, String token, AlbumMediaRequest param) {
            super(context, token, false);
            bindRequest(param);
        }

        /**
         * Sends every request set on this task through bindRequest, including the null one set
         * while the super constructor runs, so albumId, album and mediaManager always match the
         * request.
         */
        @Override
        protected void setRequest(BaseRequest param) {
            bindRequest((AlbumMediaRequest) param);
        }

        /**
         * mediaManager is looked up only while the activity exists. Otherwise it stays null and
         * loadMediaPage returns false without sending anything.
         */
        protected void bindRequest(AlbumMediaRequest param) {
            super.setRequest(param);
            if (param != null) {
                this.albumId = param.getAlbumId();
                this.album = param.getAlbum();
                if (host.getActivity() == null) {
                    return;
                }
                DataMoveView callback = this.callback;
                mediaManager = callback == null ? null : callback.findItem(albumId);
                Logger.debug("mAlbumMediaManager=" + mediaManager);
                if (mediaManager != null) {
                    Logger.debug("page:" + mediaManager.getPageNumber());
                    Logger.debug("per page:" + mediaManager.getPageSize());
                }
            }
        }

        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            // Failures show a dialog with the request's error code, whatever the request's error
            // setting.
            if (callback != null) {
                callback.isRetryable(response, getErrorCode());
            }
        }

        @Override
        protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.onReload();
            callback.onAlbumMediaLoaded(isCancelled, result, albumId, album, mediaManager);
        }

        @Override
        protected void onRetryRequested() {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            callback.onReload();
            callback.onResultData(true, -5, getRequest());
        }

        @Override
        protected NotificationBuilderBase.Operation createNotificationSpec() {
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMediaPage((Void[]) params);
        }

        /**
         * Asks for the page number and size held by mediaManager. On success it stores the list at
         * the page the server returned and moves to that page plus one, enabled only while the
         * server reports a next page. For example, stored page 1 and a reply for page 1 with more
         * pages means the next call asks for page 2.
         */
        protected Boolean loadMediaPage(Void... params) {
            if (host.getActivity() == null || mediaManager == null || callback == null) {
                return false;
            }
            MediaSearchResponse response = null;
            try {
                response = new MediaSearchSynchronousRequest(getToken(), callback.getDisplayPreferences().getSocketTimeout())
                        .addAlbumId(albumId)
                        .setPage(mediaManager.getPageNumber())
                        .setPerPage(mediaManager.getPageSize()).run();
            } catch (Throwable e) {
                Logger.error(e);
            }
            if (host.getActivity() == null || response == null) {
                return false;
            }
            // Kept only when a response arrived, so a thrown request leaves the previous value.
            lastResponse = response;
            if (!response.isSuccess()) {
                return false;
            }
            MediaSearchResponse.Response searchResponse = response.getResponse();
            if (searchResponse == null) {
                return false;
            }
            List list = searchResponse.getMediaList();
            int page = searchResponse.getPage();
            if (list != null) {
                mediaManager.addMediaListAt(list, page);
            }
            mediaManager.setPageNumber(page + 1);
            mediaManager.setEnabled(searchResponse.hasNextPage());
            return true;
        }
    }

    /**
     * Hook called after every add-media task. result is false on failure. albumId comes from the
     * request even when album is null.
     */
    @Override
    public void onAlbumChosen(boolean result, String albumId, CloudAlbum album) {
        // for override
    }

    /**
     * Hook called after every album media load. mediaManager may be null when the activity was
     * gone at the time the request was bound.
     */
    @Override
    public void onAlbumMediaLoaded(boolean isCancelled, boolean result, String albumId, CloudAlbum album, CloudAlbumMediaDataManager mediaManager) {
        // for override
    }

    /**
     * Returning false skips the screen-view tracking in onResume.
     */
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (shouldRefreshOnResume()) {
            applyTitle();
        }
    }

    /**
     * Records a screen view under the subclass's title.
     */
    protected void applyTitle() {
        AnalyticsTracker.trackScreenView(getTitleText());
    }

    /**
     * cancel(true) may interrupt the running request. The slot is emptied at once so a new task
     * can start, while the cancelled task still reports through onCancelled.
     */
    protected void cancelLoadMoreTask() {
        if (albumListTask != null) {
            albumListTask.cancel(true);
            albumListTask = null;
        }
    }

    protected void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    protected void cancelAddMediaTask() {
        if (addMediaTask != null) {
            addMediaTask.cancel(true);
            addMediaTask = null;
        }
    }

    protected void cancelAlbumMediaTask() {
        if (albumMediaTask != null) {
            albumMediaTask.cancel(true);
            albumMediaTask = null;
        }
    }

    /**
     * Reads the account key, then checks sibling fragments. A DataMoveTabFragment that reports a
     * load error skips opening the caches, and if there are several, the last one in the list
     * decides. Any Throwable while opening marks the database as failed.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Context context = getActivity();
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (context instanceof TitleProvider) {
            accountId = ((TitleProvider) context).getInstanceKey();
        }

        // These early returns leave the caches null and show no dialog.
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DataMoveTabFragment) {
                    databaseFailed = ((DataMoveTabFragment) fragment).hasLoadError();
                }
            }
        }

        if (!databaseFailed) {
            try {
                albumDatabase = CloudMediaCache.getInstance(appContext, accountId);
                albumPageState = CloudAlbumDataManager.getInstance(appContext, accountId);
                mediaDatabase = ThumbnailCache.getInstance(appContext);
            } catch (Throwable th) {
                Logger.error(th);
                databaseFailed = true;
            }
        }
        if (databaseFailed) {
            // Flag -7 makes the dialog's positive button go back through onDialogPositive.
            showErrorDialog(R.string.cloud_album_list_error_dialog, -7);
        } else {
            resetPendingError();
        }
    }

    /**
     * Selection is unlimited here; a screen that caps how many media can be chosen overrides
     * these three together.
     */
    protected boolean isSelectionLimited() {
        return false;
    }

    protected int getSelectionLimit() {
        return Integer.MAX_VALUE;
    }

    protected void showSelectionLimitError() {
    }

    /**
     * Counts an error as a repeat when it comes within 1000 ms of the last one with an equal code
     * and message. A repeat also moves lastErrorTime, so identical errors at 0, 600 and 1500 ms
     * show one dialog. Any other error is recorded and returns false.
     */
    protected boolean isDuplicateError(String code, String message) {
        long curTime = System.currentTimeMillis();
        if ((curTime - lastErrorTime) < 1000
                && StringUtils.isEqual(lastErrorCode, code, true)
                && StringUtils.isEqual(lastErrorMessage, message, true)) {
            // 1s以内・同じエラーはダイアログを出さない
            lastErrorTime = curTime;
            return true;
        }
        lastErrorTime = curTime;
        lastErrorCode = code;
        lastErrorMessage = message;
        return false;
    }

    /**
     * Shows the response error dialog for a failed or missing response unless it repeats the last
     * one; methodFlag and this fragment are passed to the dialog. Returns true only when a dialog
     * was shown. A success response, a detached fragment or no fragment manager gives false.
     */
    @Override
    public boolean isRetryable(TalriNoApiResponse response, int methodFlag) {
        if (getActivity() == null) {
            return false;
        }
        if (response == null || !response.isSuccess()) {
            FragmentManager fragmentManager = getFragmentManagerSafely();
            if (fragmentManager != null) {
                String resultCode = response == null ? null : response.code;
                String resultMessage = response == null ? null : response.message;
                if (isDuplicateError(resultCode, resultMessage)) {
                    // 連続したエラーダイアログはスルーする
                } else {
                    ErrorDialog
                            .newResponseDialog(getSafeContext(), response, this, methodFlag)
                            .show(fragmentManager);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same repeat filter as isRetryable, for a code and message that come without a response
     * object.
     */
    protected boolean showDuplicateError(String code, String message, int methodFlag) {
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager != null) {
            if (isDuplicateError(code, message)) {
                // 連続したエラーダイアログはスルーする
            } else {
                ErrorDialog
                        .newEmptyDialog(getSafeContext(), code, message, this, methodFlag)
                        .show(fragmentManager);
                return true;
            }
        }
        return false;
    }

    protected void showErrorDialog(int stringId, int methodFlag) {
        showErrorMessage(getString(stringId), methodFlag);
    }

    /**
     * Uses flag -6, which onDialogPositive does not handle, so its positive button only returns
     * false there.
     */
    protected void showAlbumLoadError() {
        showErrorDialog(R.string.cloud_album_list_error_dialog_2, -6);
    }

    /**
     * Single OK button. Every dialog here shares MessageDialogFragment3.TAG.
     */
    protected void showErrorMessage(String message, int methodFlag) {
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager != null) {
            MessageDialogFragment3 errDialog = MessageDialogFragment3
                    .newStringPositiveInstance(message, R.string.dialog_ok, this, methodFlag);
            errDialog.show(fragmentManager, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Flag -5 sends the positive button to onRetryData with the given bundle. A null album shows
     * an empty title.
     */
    protected void showConfirmRemoveDialog(Bundle bundle, CloudAlbum album) {
        FragmentManager fragmentManager = getFragmentManagerSafely();
        if (fragmentManager != null) {
            String message = getString(R.string.cloud_album_list_text, album == null ? "" : album.getTitle());
            MessageDialogFragment3 dialog = MessageDialogFragment3.newStringMessageBundleInstance(
                    message, R.string.cloud_album_list_dialog, R.string.dialog_no, this, -5, bundle);
            dialog.show(fragmentManager, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Called once per page by AlbumRefreshTask. It appends with no duplicate check, so only
     * reloadAlbumList's clear resets it.
     */
    @Override
    public void showItems(List list) {
        loadedAlbums.addAll(list);
    }

    /**
     * onType1 asks for a token again with the dialog's method id and params, which ends in
     * dispatchTask. onDefault closes the activity. Both act only while attached, and onType3 does
     * nothing.
     */
    @Override
    public MessageDialogFragment.Listener getMessageDialogListener() {
        return new MessageDialogFragment.Listener() {
            @Override
            public void onType1(int methodId, Bundle params) {
                Context context = CloudAlbumListFragment2.this.getActivity();
                if (context != null) {
                    CloudAlbumListFragment2.this.requestToken(false, methodId, params);
                }
            }

            @Override
            public void onDefault() {
                Context context = CloudAlbumListFragment2.this.getActivity();
                if (context != null) {
                    CloudAlbumListFragment2.this.finishActivity();
                }
            }

            @Override
            public void onType3() {
            }
        };
    }

    /**
     * Starts AlbumRefreshTask for flag -2 unless the refresh slot is held. AlbumRefreshTask calls
     * back here for each following page after freeing the slot.
     */
    @Override
    public void startOnMemoryAlbumList(AlbumListRequest param) {
        if (refreshTask != null) {
            Logger.debug("already started GetAlbumListOnMemoryTask");
            return;
        }
        if (param == null) {
            Logger.debug("started GetAlbumListOnMemoryTask param is null");
            return;
        }
        Logger.debug("page:" + param.getPage());

        showViewSafely();

        if (StringUtils.isEmpty(token)) {
            onResultData(false, -2, param);
        } else {
            startRefreshTask(param);
        }
    }

    /**
     * Parks a request by wrapping it in a Bundle under key_request_param, the key onTokenReady
     * reads, then calls requestToken with the cancel flag and method flag. A null param sends null
     * extras.
     */
    @Override
    public void onResultData(boolean isCancelled, int methodFlag, Serializable param) {
        Bundle extras = null;
        if (param != null) {
            extras = new Bundle();
            extras.putSerializable("key_request_param", param);
        }
        requestToken(isCancelled, methodFlag, extras);
    }

    /**
     * Used by AlbumRefreshTask for failed pages. Successful responses are ignored.
     */
    @Override
    public void onResponse(TalriNoApiResponse response, int methodFlag) {
        if (response == null || !response.isSuccess()) {
            isRetryable(response, methodFlag);
        }
    }

    /**
     * Hook called by AlbumRefreshTask with the result once the page walk stops.
     */
    @Override
    public void setLoading(boolean isLoading) {
        // for override
    }

    /**
     * Hook called by AlbumNextPageTask with its cancel flag and result, and by
     * startGetAlbumListTask with (false, true) when no page remains.
     */
    @Override
    public void setEditable(boolean isCanceled, boolean result) {
        // for override
    }

    /**
     * Hook called by AlbumSearchTask with its result and whether the album count was non-zero.
     */
    @Override
    public void setSelectable(boolean valid, boolean hasAlbums) {
        // for override
    }

    /**
     * This method and the two after it check neither the slot nor the token. They overwrite the
     * slot and pass the current token, so callers must do those checks first. Each returns
     * silently when the fragment is detached.
     */
    @Override
    public void startSearchTask(AlbumListRequest param) {
        if (getActivity() == null) {
            return;
        }
        searchTask = new AlbumSearchTask(this, token, param);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void startRefreshTask(AlbumListRequest param) {
        if (getActivity() == null) {
            return;
        }
        refreshTask = new AlbumRefreshTask(this, token, param);
        refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void startLoadMoreTask(AlbumListRequest param) {
        if (getActivity() == null) {
            return;
        }
        albumListTask = new AlbumNextPageTask(this, token, param);
        albumListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Checks whether any album matches a title for flag -3.
     */
    protected static class AlbumSearchTask extends AlbumSearchBaseTask {
        private boolean hasAlbums = false;

        AlbumSearchTask(ActivityProvider context, String token, AlbumListRequest param) {
            super(context, token, param);
        }

        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            // Uses -3 rather than the request's error code, and ignores the request's error
            // setting.
            if (!isIgnorableError(typeFlag, response)) {
                callback.isRetryable(response, -3);
            }
        }

        @Override
        protected void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response) {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            // Frees the slot. Then it either repeats with type flag 0 or dismisses the progress
            // view and reports the result and hasAlbums.
            callback.onBindViews();
            if (isIgnorableError(typeFlag, response)) {
                AlbumListRequest param = (AlbumListRequest) getRequest();
                param.setTypeFlag(0);
                callback.startSearchTask(param);
            } else {
                host.getActivityHelper().dismissSafely();
                callback.setSelectable(result, hasAlbums);
            }
        }

        @Override
        protected void onRetryRequested() {
            DataMoveView callback = this.callback;
            if (callback == null) {
                return;
            }
            // Parks only the keyword under -3, so the retry rebuilds the request with page 1, one
            // per page and the default type flag.
            callback.onBindViews();
            callback.onResultData(true, -3, ((AlbumListRequest) getRequest()).getKeyword());
        }

        @Override
        protected boolean onSearchResponse(AlbumSearchResponse response) {
            AlbumSearchResponse.Response albumResponse = response.getResponse();
            if (albumResponse == null) {
                return false;
            }
            hasAlbums = albumResponse.getAlbumListCount() != 0;
            return true;
        }

    }

    /**
     * Serializable so it can travel in onResultData's Bundle. typeFlag starts at 2 in both field
     * constructors; only the copy constructor and setTypeFlag change it.
     */
    protected static class AlbumListRequest extends BaseRequest {
        /**
         * 検索キーワード
         */
        private String keyword = null;
        /**
         * 検索対象とするメディアのIDと type フラグを指定
         */
        private AlbumBaseRequest.AlbumMediaIDCondition mediaIdCondition = null;
        /**
         * ソートを指定
         */
        private AlbumBaseRequest.AlbumSort sort = null;
        // API の TypeFlag
        private int typeFlag = 2;
        // 取得対象のページ番号
        private int page = 0;
        // 1ページあたりの取得件数
        private final int perPage;

        /**
         * on_memory becomes BaseRequest.enabled, which decides whether the task shows the progress
         * view. methodFlag becomes the error code passed to dialogs.
         */
        public AlbumListRequest(boolean on_memory, int methodFlag, boolean showErrorFlag, int page, int perPage) {
            super(on_memory, methodFlag, showErrorFlag);
            this.page = page;
            this.perPage = perPage;
        }

        public AlbumListRequest(
                boolean on_memory, int methodFlag, boolean showErrorFlag, int page, int perPage,
                String keyword, AlbumBaseRequest.AlbumMediaIDCondition mediaIdCondition, AlbumBaseRequest.AlbumSort sort) {
            super(on_memory, methodFlag, showErrorFlag);
            this.page = page;
            this.perPage = perPage;
            this.keyword = keyword;
            this.mediaIdCondition = mediaIdCondition;
            this.sort = sort;
        }

        /**
         * Copies every field, type flag included. The condition and sort objects are shared, not
         * cloned.
         */
        public AlbumListRequest(AlbumListRequest param) {
            super(param);
            this.page = param.page;
            this.perPage = param.perPage;
            this.keyword = param.getKeyword();
            this.mediaIdCondition = param.getMediaIdCondition();
            this.sort = param.getSort();
            this.typeFlag = param.getTypeFlag();
        }

        public String getKeyword() {
            return keyword;
        }

        public AlbumBaseRequest.AlbumMediaIDCondition getMediaIdCondition() {
            return mediaIdCondition;
        }

        public int getPage() {
            return page;
        }

        public int getPerPage() {
            return perPage;
        }

        public AlbumBaseRequest.AlbumSort getSort() {
            return sort;
        }

        public int getTypeFlag() {
            return typeFlag;
        }

        public void setPage(int page) {
            this.page = page;
        }

        /**
         * Changes this object in place; the search tasks do this on the request they ran with
         * before starting it again.
         */
        public void setTypeFlag(int typeFlag) {
            this.typeFlag = typeFlag;
        }
    }

    /**
     * Serializable, so subclass fields must be serializable too for requests to pass through the
     * Bundle.
     */
    protected abstract static class BaseRequest implements Serializable {
        /**
         * Becomes CloudBaseTask.showsProgress through setRequest.
         */
        private boolean enabled = true;
        /**
         * The default Integer.MIN_VALUE matches none of the flags handled in this class.
         */
        private int errorCode = Integer.MIN_VALUE;
        private boolean showErrorFlag = true;

        /**
         * 失敗時の methodFlag を取得する
         */
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * エラーを表示する設定にするかどうかを返す<br>
         * 失敗しても静かにしたい場合は false<br>
         * 失敗したらエラーダイアログを出す場合は true<br>
         * デフォルトは true
         */
        public boolean shouldShowError() {
            return showErrorFlag;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Keeps the defaults: progress shown, errors shown, error code Integer.MIN_VALUE.
         */
        public BaseRequest() {
        }

        protected void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public BaseRequest(boolean on_memory, int errorCode, boolean showErrorFlag) {
            this.enabled = on_memory;
            this.errorCode = errorCode;
            this.showErrorFlag = showErrorFlag;
        }

        public BaseRequest(BaseRequest param) {
            this.enabled = param.enabled;
            this.errorCode = param.errorCode;
            this.showErrorFlag = param.showErrorFlag;
        }
    }

    /**
     * Base of every task here. It holds the host, a callback that is the host when it implements
     * DataMoveView and null otherwise, the token and the request, and handleResult turns
     * doInBackground's Boolean into retry, error or finish.
     */
    protected static abstract class CloudBaseTask extends AsyncTask {
        // ----------------------------------------------------------------------
        // Initialize
        // ----------------------------------------------------------------------
        protected CloudBaseTask(ActivityProvider context, String token) {
            this(context, token, true);
        }

        /**
         * Used by AlbumMediaLoadTask. showsProgress is forced after the null request, but bindRequest
         * later replaces it with the request's enabled flag.
         */
        protected CloudBaseTask(ActivityProvider context, String token, boolean showsProgress) {
            this(context, token, null);
            this.showsProgress = showsProgress;
        }

        /**
         * setRequest and createNotificationSpec run before subclass constructors, so overrides see
         * subclass fields unset. Notification objects exist only for a non-null spec, and every
         * task in this class returns null, so the notification helpers do nothing for them.
         */
        protected CloudBaseTask(ActivityProvider context, String token, BaseRequest request) {
            this.host = context;
            this.callback = (context instanceof DataMoveView) ? (DataMoveView) context : null;
            this.token = token;
            setRequest(request);
            NotificationBuilderBase.Operation spec = createNotificationSpec();
            if (spec != null) {
                Context ctx = context.asContext();
                notifier = CloudNotifier.createWithType(ctx, CloudNotifier.CloudChannelType.CLOUD_MEDIA, spec);
                notificationBuilder = notifier.createBuilderForMode();
                notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }

        // ----------------------------------------------------------------------
        // Fields
        // ----------------------------------------------------------------------

        // Inject
        protected final ActivityProvider host;
        protected final DataMoveView callback;
        protected String token;
        protected TalriNoApiResponse lastResponse = null;
        protected boolean showsProgress = true;
        protected BaseRequest request = null;
        // Notifier
        private CloudNotifier notifier;
        private NotificationCompat.Builder notificationBuilder;
        private NotificationManager notificationManager;

        protected abstract NotificationBuilderBase.Operation createNotificationSpec();

        // ----------------------------------------------------------------------
        // AsyncTask Methods
        // ----------------------------------------------------------------------

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (shouldShowProgress()) {
                host.getActivityHelper().showViewSafely();
            }
        }

        /**
         * The no-argument form finishes with result false.
         */
        @Override
        protected void onCancelled() {
            onTaskFinished(true, false, lastResponse);
        }

        /**
         * AsyncTask calls this form after a cancelled doInBackground. It does not call the
         * no-argument form, so onTaskFinished runs once, with the cancel flag set.
         */
        @Override
        protected void onCancelled(Object result) {
            handleCancel((Boolean) result);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        protected String getToken() {
            return token;
        }

        /**
         * Without a request, Integer.MIN_VALUE is returned.
         */
        protected int getErrorCode() {
            return request == null ? Integer.MIN_VALUE : request.getErrorCode();
        }

        protected BaseRequest getRequest() {
            return request;
        }

        /**
         * Without a request, errors are shown.
         */
        protected boolean shouldShowError() {
            return request == null || request.shouldShowError();
        }

        protected boolean shouldShowProgress() {
            return showsProgress;
        }

        protected abstract void onRetryRequested();

        protected void handleCancel(Boolean result) {
            onTaskFinished(true, result != null && result.booleanValue(), lastResponse);
        }

        protected void cancelNotification(int notificationId) {
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }

        protected void updateNotification(int notificationId, int progress, int max) {
            CloudNotifier notifier = this.notifier;
            NotificationCompat.Builder builder = this.notificationBuilder;
            if (notifier != null && builder != null) {
                NotificationManager notificationManager = this.notificationManager;
                if (notificationManager != null && NotificationBuilderBase.canNotify(notificationManager)) {
                    notifier.applyMediaProgress(builder, progress, max);
                    notificationManager.notify(notificationId, builder.build());
                }
            }
        }

        protected abstract void onTaskFinished(boolean isCancelled, boolean result, TalriNoApiResponse response);

        protected abstract void onTaskError(TalriNoApiResponse response);

        /**
         * On failure with a coded response that ErrorDialog.isRetryableResponse accepts,
         * hideProgress drops the token and onRetryRequested takes over. Neither onTaskError nor
         * onTaskFinished runs then, so onRetryRequested must free the slot itself. Other failures
         * run onTaskError then onTaskFinished, and a success runs only onTaskFinished.
         */
        protected void handleResult(Boolean result) {
            if (!result) {
                if (lastResponse != null && lastResponse.code != null && ErrorDialog.isRetryableResponse(lastResponse)) {
                    if (callback != null) {
                        callback.hideProgress();
                    }
                    onRetryRequested();
                    return;
                }
                onTaskError(lastResponse);
            }
            onTaskFinished(false, result, lastResponse);
        }

        /**
         * A null request keeps the current showsProgress value.
         */
        protected void setRequest(BaseRequest param) {
            this.request = param;
            if (param != null) {
                showsProgress = param.isEnabled();
            }
        }

        /**
         * Uses a new FragmentViewUpdater when none is given, and does nothing once the activity is
         * gone.
         */
        protected void broadcastImageDataChange(FragmentViewUpdater updater, boolean enabled) {
            FragmentActivity activity = host.getActivity();
            if (activity == null) {
                return;
            }
            if (updater == null) {
                new FragmentViewUpdater().broadcastDataChange(ModuleType.IMAGE, enabled, activity);
            } else {
                updater.broadcastDataChange(ModuleType.IMAGE, enabled, activity);
            }
        }
    }

    /**
     * Built with enabled false, so its task shows no progress view. albumId stays null when album
     * is null.
     */
    protected static class AlbumMediaRequest extends BaseRequest {
        /**
         * アルバムID
         */
        String albumId = null;
        /**
         * アルバム情報
         */
        CloudAlbum album;

        AlbumMediaRequest(CloudAlbum album, boolean showError, int errorCode) {
            super(false, errorCode, showError);
            this.album = album;
            if (album != null) {
                this.albumId = album.getAlbumId();
            }
        }

        public CloudAlbum getAlbum() {
            return album;
        }

        public String getAlbumId() {
            return albumId;
        }

    }

    /**
     * Copies the media into its own list. The single-item constructor drops a null item and leaves
     * the offset at 0.
     */
    protected static class MediaIdListRequest extends BaseRequest {
        /**
         * 追加するメディアリスト
         */
        private final ArrayList mediaList = new ArrayList();
        /**
         * 追加対象メディア ID のオフセット
         */
        private int offset = 0;

        MediaIdListRequest(ICloudMedia param) {
            if (param != null) {
                mediaList.add(param);
            }
        }

        public List getMediaList() {
            return mediaList;
        }

        public int getOffset() {
            return offset;
        }

        MediaIdListRequest(List mediaList, int offset) {
            if (mediaList != null) {
                this.mediaList.addAll(mediaList);
            }
            this.offset = offset;
        }
    }

    /**
     * Three constructors: from an album, with the ID read from it; from an ID alone, with album
     * null; or from both, as the retry path does.
     */
    protected static class AddMediaRequest extends MediaIdListRequest {
        /**
         * アルバムID
         */
        private String albumId = null;
        /**
         * アルバム情報
         */
        private final CloudAlbum album;

        AddMediaRequest(CloudAlbum album, List mediaList, int offset) {
            super(mediaList, offset);
            this.album = album;
            if (album != null) {
                this.albumId = album.getAlbumId();
            }
        }

        public CloudAlbum getAlbum() {
            return album;
        }

        public String getAlbumId() {
            return albumId;
        }

        AddMediaRequest(String albumId, List mediaList, int offset) {
            super(mediaList, offset);
            this.albumId = albumId;
            this.album = null;
        }

        AddMediaRequest(String albumId, CloudAlbum album, List mediaList, int offset) {
            super(mediaList, offset);
            this.albumId = albumId;
            this.album = album;
        }
    }
}
