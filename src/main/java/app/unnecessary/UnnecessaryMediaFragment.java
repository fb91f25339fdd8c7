/*
 * Shows one category of flagged media (out-of-focus, similar or short movies, chosen from the
 * fragment arguments) as a selectable list and deletes the selected items through the server.
 * onResume calls loadMedia, which gets a token if there is none and otherwise runs MediaListTask
 * one page at a time; each page is stored in UnnecessaryMediaDao, and loadMedia runs again until
 * hasMorePages turns false, while a cursor loader reads the stored rows into the adapter. The DAO
 * also holds the selection set, which item clicks, the select-all task and the detail screen
 * result all change. The footer opens a confirm dialog (request 201), and DeleteMediaTask then
 * deletes in batches of up to 99, clears the stored tables, resets paging and loads again. Each
 * background task reaches the fragment through owner.getActivityHelper() and clears its own task
 * field when it ends, and those fields stop a second copy of a task from starting.
 */
package app.unnecessary;

import app.backup.modules.ModuleType;
import app.contacts.StorageUtils;
import app.unnecessary.adapters.UnnecessaryMediaAdapter;
import app.unnecessary.media.MediaType;
import app.unnecessary.loader.MediaCursorLoader;
import app.ui.binding.ListLayoutBinding;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryMediaBase;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.CloudNotifier;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FragmentViewUpdater;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryDeleteResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryDeleteSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryMediaListResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.UnnecessaryMediaListSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.db.ThumbnailCache;
import com.lanretix.android.welsavio.db.UnnecessaryMediaDao;
import com.lanretix.android.welsavio.preferences.NotificationStore;
import com.lanretix.android.welsavio.views.CVPBFooterSingleBtnView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnnecessaryMediaFragment extends BaseTalriNoFragment<UnnecessaryMediaAdapter> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreateView and nulled in onDestroyView; updateToolbarTitle and updateEmptyView
     * return early while it is null, so callbacks that arrive after the view is gone leave the UI
     * alone.
     */
    ListLayoutBinding binding = null;

    /**
     * Application-scoped DAO obtained in initDatabase. It holds both the fetched media rows and
     * the selection set, and it is also handed to the adapter and to MediaCursorLoader, so all of
     * them read the same data.
     */
    private UnnecessaryMediaDao mediaDao;

    /**
     * Resolved from the "key_type" argument in onCreate. While it is null, onCreate calls goBack
     * and onCreateView returns no view.
     */
    private MediaType mediaType;

    /**
     * Non-null while a page fetch runs. loadMedia checks it so that only one fetch runs at a time,
     * and MediaListTask.hideProgress clears it.
     */
    private MediaListTask mediaTask = null;

    /**
     * Non-null while a deletion runs. startDelete refuses to start a second one, and
     * DeleteMediaTask.hideProgress clears it.
     */
    private DeleteMediaTask deleteTask = null;

    /**
     * Non-null while a select-all or release-all runs. It is cleared in
     * SelectChangeTask.onPostExecute and cancelled in onDestroyView.
     */
    private SelectChangeTask selectChangeTask = null;

    /**
     * Next page number to request. It starts at 1, onFetched adds 1 after each stored page, and
     * resetPaging sets it back. For example, after two stored pages it is 3.
     */
    private int pageNumber = 1;

    /**
     * Written when a page is stored and polled from SelectChangeTask's background thread; volatile
     * makes the write visible to that thread's loop.
     */
    private volatile boolean hasMorePages = true;

    /**
     * Created in onCreateView and given to the adapter for thumbnails; onDestroyView cancels its
     * pending loads.
     */
    protected ThumbnailLoader thumbnailLoader;

    /**
     * cancel(true) may interrupt the running thread. The field is nulled so that a later
     * startDelete is not blocked by a task that was cancelled.
     */
    private void cancelDeleteTask() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    /**
     * Called only from onDestroy, so a page fetch outlives a view that is destroyed and created
     * again.
     */
    private void cancelMediaTask() {
        if (mediaTask != null) {
            mediaTask.cancel(true);
            mediaTask = null;
        }
    }

    /**
     * Cancelling interrupts the task's 200 ms sleep, which ends its polling loop.
     */
    private void cancelSelectChangeTask() {
        if (selectChangeTask != null) {
            selectChangeTask.cancel(true);
            selectChangeTask = null;
        }
    }

    /**
     * Empties the stored rows for the current type and the whole selection set, so that paging
     * rebuilds the list from page 1. It runs in onCreate and again after a deletion. With no
     * context it returns and leaves mediaDao as it was. For a type outside the three cases it
     * calls goBack and still clears the selection.
     */
    private void initDatabase() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        mediaDao = UnnecessaryMediaDao.getInstance(context.getApplicationContext());
        switch (mediaType) {
            case OUT_OF_FOCUS:
                mediaDao.clearOutOfFocusMedia();
                break;

            case SIMILAR:
                mediaDao.clearSimilarGroups();
                mediaDao.clearSimilarMedia();
                break;

            case SHORT_MOVIE:
                mediaDao.clearShortMovies();
                break;

            default:
                goBack();
                break;
        }
        mediaDao.clearSelectedMedia();
    }

    /**
     * Must run together with initDatabase before loadMedia. If it did not, loadMedia would still
     * see hasMorePages as false and would only start the loader on the emptied tables.
     */
    private void resetPaging() {
        pageNumber = 1;
        hasMorePages = true;
    }

    /**
     * BACK finishes with a result. RIGHT_TEXT logs an analytics event for the current type and
     * then toggles select-all through updateSelectState.
     */
    private void onToolbarButton(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finishWithResult();
        }
        else if (button == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
            // Same test that updateSelectState makes. With 3 of 10 rows selected the result is
            // true and the select-all label is logged; with 10 of 10 selected the result is false
            // and the release label is logged.
            boolean selectAll = mediaDao.countSelectedMedia() < presenter.getCursor().getCount();
            String title = "";
            String label = "";
            switch (mediaType) {
                case OUT_OF_FOCUS:
                    title = "\u3010Click\u3011\u624b\u30d6\u30ec\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                    label = selectAll ? "\u3010\u5168\u9078\u629e\u3011" : "\u3010\u5168\u89e3\u9664\u3011";
                    break;
                case SIMILAR:
                    title = "\u3010Imp\u3011\u985e\u4f3c\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                    label = selectAll ? "\u3010\u5168\u9078\u629e\u3011" : "\u3010\u5168\u89e3\u9664\u3011";
                    break;
                case SHORT_MOVIE:
                    title = "\u3010Imp\u3011\u77ed\u3044\u52d5\u753b\uff3f\u4e00\u89a7";
                    label = selectAll ? "\u3010\u5168\u9078\u629e\u3011" : "\u3010\u5168\u89e3\u9664\u3011";
                    break;
            }
            AnalyticsTracker.trackEvent(title, label, null);
            updateSelectState();
        }
    }

    /**
     * Logs the type-specific event together with row and selection counts, then opens the confirm
     * dialog only when something is selected. With an empty selection, only the analytics event is
     * sent.
     */
    private void onFooterButtonClick(View v) {
        String title = "";
        String label = "";
        switch (mediaType) {
            case OUT_OF_FOCUS:
                title = "\u3010Click\u3011\u624b\u30d6\u30ec\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                label = "\u3010\u524a\u9664\u3059\u308b\u3011";
                break;
            case SIMILAR:
                title = "\u3010Click\u3011\u985e\u4f3c\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                label = "\u3010\u524a\u9664\u3059\u308b\u3011";
                break;
            case SHORT_MOVIE:
                title = "\u3010Click\u3011\u77ed\u3044\u52d5\u753b\uff3f\u4e00\u89a7";
                label = "\u3010\u524a\u9664\u3059\u308b\u3011";
                break;
        }
        sendScreenEvent(title, label);

        ArrayList<String> mediaIds = mediaDao.getSelectedMediaIds();
        if (!mediaIds.isEmpty()) {
            showDeleteConfirmDialog(mediaIds);
        }
    }

    /**
     * Stores the type's int code under "key_type", sets the result flag and registers the target
     * fragment with requestId, so the result of this screen goes back to the caller.
     */
    public static UnnecessaryMediaFragment newInstance(MediaType type, Fragment target, int requestId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type.getType());
        bundle.putBoolean("extra_key_for_result", true);

        UnnecessaryMediaFragment fragment = new UnnecessaryMediaFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(target, requestId);

        return fragment;

    }

    /**
     * Reached from the positive answer of the confirm dialog and from onTokenReady with request
     * 102. The bundle must hold the id list under "key_media_id_list". An empty list, a deletion
     * already running or a detached activity makes it return without starting anything.
     */
    private void startDelete(Bundle data) {
        List<String> mediaIds = data.getStringArrayList("key_media_id_list");
        if (mediaIds == null || mediaIds.isEmpty()) {
            return;
        }

        if (deleteTask != null) {
            DebugLog.debug("mDeleteTask is already running!");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Progress is shown before the task starts; the task's own hooks end it.
        showViewSafely();

        deleteTask = new DeleteMediaTask(this, data);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Chooses one step. With no token it asks for one under request -100, which onTokenReady
     * routes back here. While a fetch is running it does nothing. While pages remain it starts the
     * next fetch. Once every page is stored and the adapter still has no cursor, it starts the
     * loader. It runs from onResume, after each page result and after a deletion.
     */
    private void loadMedia() {
        if (token == null) {
            requestToken(false, -100, null);
        }
        else if (mediaTask != null) {
            DebugLog.debug("mMediaTask is already running!");
        }
        else if (hasMorePages) {
            mediaTask = new MediaListTask(this);
            mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (presenter != null && presenter.getCursor() == null) {
            // Loader id 0 is the only loader here; initLoader reuses one that already exists, and
            // onDestroyView destroys it.
            UnnecessaryMediaFragment.this.getLoaderManager().initLoader(0, null, UnnecessaryMediaFragment.this);
        }
    }

    /**
     * Reads the media type from the arguments. When no type is resolved, onCreate leaves the
     * screen instead of preparing the database.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("key_type")) {
            mediaType = MediaType.getFromType(bundle.getInt("key_type"));
        }

        if (mediaType == null) {
            // 不明なタイプのため画面を終了
            goBack();
        }
        else {
            initDatabase();
        }
    }

    /**
     * Builds the custom values for an event: the shown row count goes under key 10, 11 or 12 by
     * media type, and the selected count under key 14. A missing cursor counts as "0". For
     * example, SIMILAR with 25 rows and 4 selected sends {11:"25", 14:"4"}.
     */
    private void sendScreenEvent(String screenID, String actionLabel) {
        HashMap<Integer, String> customs = new HashMap<>();
        final String pictures = String.valueOf((presenter.getCursor() != null) ? presenter.getCursor().getCount() : 0);
        switch (mediaType) {
            case OUT_OF_FOCUS:
                customs.put(10, pictures);
                break;
            case SIMILAR:
                customs.put(11, pictures);
                break;
            case SHORT_MOVIE:
                customs.put(12, pictures);
                break;
        }

        final String count = String.valueOf(mediaDao.getSelectedMediaIds().size());
        customs.put(14, count);

        AnalyticsTracker.trackEventWithValues(screenID, actionLabel, null, customs);
    }

    /**
     * Hides progress and logs the number of loaded rows, indexed by type. If the adapter exists it
     * then swaps in the cursor and updates the toolbar, footer and empty view. A null cursor
     * counts as 0 rows.
     */
    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        dismissSafely();

        int total = (cursor != null) ? cursor.getCount() : 0;

        String log = "";
        int indexCount = -1;
        switch (mediaType) {
            case OUT_OF_FOCUS:
                log = "\u3010Imp\u3011\u624b\u30d6\u30ec\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                indexCount = 10;
                break;
            case SIMILAR:
                log = "\u3010Imp\u3011\u985e\u4f3c\u30c7\u30fc\u30bf\uff3f\u4e00\u89a7";
                indexCount = 11;
                break;
            case SHORT_MOVIE:
                log = "\u3010Imp\u3011\u77ed\u3044\u52d5\u753b\uff3f\u4e00\u89a7";
                indexCount = 12;
                break;
        }
        // For a type outside the three cases, the index stays at -1 and the log text stays empty.
        AnalyticsTracker.logAndTrackIndexedEvent(log, "\u3010\u4ef6\u6570\u3011", null, indexCount, String.valueOf(total));

        // The adapter is missing when onCreateView returned early; in that case the cursor is not
        // kept.
        if (presenter != null) {
            presenter.replaceCursor(cursor);
            updateToolbarTitle();
            updateEmptyView();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No implementation
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the loader reads the rows stored for mediaType from the shared DAO,
        // using the application context.
        return new MediaCursorLoader(WelsavioBaseApplication.getAppContext(), mediaDao, mediaType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity or a resolved type, the fragment shows no view.
        if (getActivity() == null || mediaType == null) {
            return null;
        }

        binding = ListLayoutBinding.inflate(inflater, container, false);
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.progressLayout.getRoot(), binding.progressContainer));
        final DataDefenderToolbar toolbar = setupToolbar();
        if (toolbar == null) {
            return null;
        }

        // ツールバー表示処理
        toolbar.setTitle(mediaType.getTitleRes());
        toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, true);
        toolbar.setRefreshButtonVisible(false);

        toolbar.setOnToolbarListener(this::onToolbarButton);

        // 表示データなし
        binding.emptyView.setText(mediaType.getNoDataRes());
        binding.emptyView.setVisibility(View.GONE);

        // リスト表示処理
        final cache.ThumbnailCache options = new cache.ThumbnailCache();
        // The same dimension is used for width and height, so thumbnails are requested as squares
        // of that size.
        final int thumbSize = (int) getResources().getDimension(R.dimen.media_list_thumbnail_size);
        thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM, thumbSize, thumbSize);
        ThumbnailCache thumbnailCache = ThumbnailCache.getInstance(getSafeContext());

        // The adapter starts with a null cursor; onLoadFinished supplies the rows later through
        // replaceCursor.
        presenter = UnnecessaryMediaAdapter.createAdapter(getSafeContext(), null, mediaType);
        presenter.setItemListener(itemListener);
        presenter.setDisplayConfig(thumbnailLoader);
        presenter.setFileLoader(options);
        presenter.setMediaDatabase(thumbnailCache);
        presenter.setDbController(mediaDao);
        binding.recyclerView.setAdapter(presenter);
        presenter.updateSections(true);

        // フッター表示処理
        final CVPBFooterSingleBtnView footerView = binding.footer.getRoot();
        footerView.setText(R.string.image_delete);
        footerView.setOnClickListener(this::onFooterButtonClick);
        // The footer stays hidden until updateEmptyView finds rows after the first load.
        footerView.setVisibility(View.GONE);

        return binding.getRoot();
    }

    /**
     * Logs a type-specific screen view and puts the ids under "key_media_id_list", the key that
     * startDelete reads. The dialog reports back under request 201 with this bundle to
     * onDialogPositive or onDialogNegative. Any other type throws. With no fragment manager, no
     * dialog is shown.
     */
    protected void showDeleteConfirmDialog(ArrayList<String> mediaIds) {
        String title = "";
        switch (mediaType) {
            case OUT_OF_FOCUS:
                title = "\u624b\u30d6\u30ec\u3057\u3066\u3044\u308b\u5199\u771f\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                break;
            case SIMILAR:
                title = "\u4f3c\u3066\u3044\u308b\u5199\u771f\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                break;
            case SHORT_MOVIE:
                title = "\u77ed\u3044\u52d5\u753b\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        AnalyticsTracker.trackScreenView(title);

        Bundle data = new Bundle();
        data.putStringArrayList("key_media_id_list", mediaIds);

        FragmentManager fm = getFragmentManagerSafely();
        if (fm != null) {
            MessageDialogFragment3.newStringMessageBundleInstance(
                    getString(R.string.delete_unnecessary_confirm, mediaIds.size()),
                    R.string.delete_dialog_message,
                    R.string.cancel,
                    this, 201,
                    data
            )
                    .show(fm, MessageDialogFragment3.TAG);
        }
    }

    /**
     * Only the page fetch is cancelled here; tasks tied to the view are cancelled in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelMediaTask();
    }

    /**
     * The adapter is refreshed before the binding is dropped. Loader 0 is destroyed, so a later
     * loadMedia with no cursor starts a fresh loader. The deletion, the selection task and
     * thumbnail loads all stop with the view.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.refreshAll();
        }
        binding = null;

        getLoaderManager().destroyLoader(0);
        cancelDeleteTask();
        cancelSelectChangeTask();
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }

        super.onDestroyView();
    }

    /**
     * For the delete dialog (201), it logs the cancel event for the type and consumes the answer;
     * every other request id goes to the base class.
     */
    @Override
    protected boolean onDialogNegative(int requestID, Bundle data) {
        if (requestID == 201) {
            String title = "";
            String label = "";
            switch (mediaType) {
                case OUT_OF_FOCUS:
                    title = "\u3010Click\u3011\u624b\u30d6\u30ec\u30c7\u30fc\u30bf\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011";
                    break;
                case SIMILAR:
                    title = "\u3010Click\u3011\u985e\u4f3c\u30c7\u30fc\u30bf\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011";
                    break;
                case SHORT_MOVIE:
                    title = "\u3010Click\u3011\u77ed\u3044\u52d5\u753b\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011";
                    break;
            }
            AnalyticsTracker.trackEvent(title, label, null);
            return true;
        }
        return super.onDialogNegative(requestID, data);
    }

    /**
     * For the delete dialog (201), it logs with counts and starts the deletion using the bundle
     * that showDeleteConfirmDialog attached; other ids go to the base class.
     */
    @Override
    protected boolean onDialogPositive(int requestID, Bundle data) {
        if (requestID == 201) {
            String title = "";
            String label = "";
            switch (mediaType) {
                case OUT_OF_FOCUS:
                    title = "\u3010Click\u3011\u624b\u30d6\u30ec\u30c7\u30fc\u30bf\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u3054\u307f\u7bb1\u306b\u79fb\u52d5\u3059\u308b\u3011";
                    break;
                case SIMILAR:
                    title = "\u3010Click\u3011\u985e\u4f3c\u30c7\u30fc\u30bf\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u3054\u307f\u7bb1\u306b\u79fb\u52d5\u3059\u308b\u3011";
                    break;
                case SHORT_MOVIE:
                    title = "\u3010Click\u3011\u77ed\u3044\u52d5\u753b\uff3f\u524a\u9664\u78ba\u8a8d\u30c0\u30a4\u30a2\u30ed\u30b0";
                    label = "\u3010\u3054\u307f\u7bb1\u306b\u79fb\u52d5\u3059\u308b\u3011";
                    break;
            }
            sendScreenEvent(title, label);
            startDelete(data);
            return true;
        }
        return super.onDialogPositive(requestID, data);
    }

    /**
     * Sends the token callback back to its caller. -100 is loadMedia's token request. 102 is the
     * id that DeleteMediaTask passes to its base class, and its bundle still holds the id list, so
     * startDelete runs with the same list. Other ids are ignored.
     */
    @Override
    protected void onTokenReady(String token, int requestID, Bundle data) {
        if (requestID == -100) {
            loadMedia();
        }
        else if (requestID == 102) {
            startDelete(data);
        }
    }

    /**
     * Logs a type-specific screen view (any other type throws) and then continues paging or shows
     * the stored rows. Every return to the screen therefore picks up where loading stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        String title = "";
        switch (mediaType) {
            case OUT_OF_FOCUS:
                title = "\u624b\u30d6\u30ec\u3057\u3066\u3044\u308b\u5199\u771f";
                break;
            case SIMILAR:
                title = "\u4f3c\u3066\u3044\u308b\u5199\u771f";
                break;
            case SHORT_MOVIE:
                title = "\u77ed\u3044\u52d5\u753b";
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        AnalyticsTracker.trackScreenView(title);

        loadMedia();
    }

    /**
     * Fetches one page per run. buildRequest sets the type and page number, onFetched stores the
     * page and advances paging, onResult starts the loader and the next page, and hideProgress
     * frees the mediaTask slot. The fragment is looked up through the owner each time instead of
     * being held by the task.
     */
    private static class MediaListTask extends FetchUnnecessaryMediaTask {

        protected MediaListTask(ActivityProvider owner) {
            // Uses the same request id -100 that loadMedia uses for its token request.
            super(owner, -100, null);
        }

        @Override
        protected void onResult(boolean cancelled, boolean isSuccess, TalriNoApiResponse response) {
            // On failure or detachment, paging stops here until loadMedia runs again, for example
            // from onResume.
            if (!isSuccess || owner.getActivity() == null) {
                return;
            }

            Fragment fragment = owner.getActivityHelper();
            if (fragment instanceof UnnecessaryMediaFragment) {
                UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;
                // The page is stored: a loader that already shows rows loads them again.
                owner.getActivity().getContentResolver().notifyChange(MediaCursorLoader.STORED_ROWS_URI, null);
                // Starting the loader after the first page lets rows appear while later pages are
                // still being fetched. loadMedia then asks for the next page while hasMorePages is
                // true.
                mediaFragment.getLoaderManager().initLoader(0, null, mediaFragment);
                mediaFragment.loadMedia();
            }
        }

        @Override
        protected void hideProgress() {

            if (owner.getActivity() != null) {
                Fragment fragment = owner.getActivityHelper();
                if (fragment instanceof UnnecessaryMediaFragment) {
                    UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;
                    mediaFragment.mediaTask = null;
                }
            }
        }

        @Override
        void onFetched(UnnecessaryMediaListResponse.Response response) {
            if (owner.getActivity() != null) {
                Fragment fragment = owner.getActivityHelper();
                if (fragment instanceof UnnecessaryMediaFragment) {
                    UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;
                    switch (mediaFragment.mediaType) {
                        case OUT_OF_FOCUS: {
                            mediaFragment.mediaDao.saveOutOfFocusMedia(response.getOutOfFocusMediaList(), response.getOutOfFocusPage());
                        }
                        break;
                        case SIMILAR: {
                            mediaFragment.mediaDao.saveSimilarGroups(response.getSimilarMediaInfoList(), response.getSimilarPage());
                        }
                        break;
                        case SHORT_MOVIE: {
                            mediaFragment.mediaDao.saveShortMovies(response.getShortMovieList(), response.getShortMoviePage());
                        }
                        break;
                        default:
                            return;
                    }
                    mediaFragment.pageNumber += 1;
                    mediaFragment.hasMorePages = readHasNextPage(response);
                }
            }
        }

        /**
         * Reads the has-next flag for the fragment's type. A detached owner or another fragment
         * yields false, which ends paging.
         */
        private boolean readHasNextPage(UnnecessaryMediaListResponse.Response response) {
            if (owner.getActivity() != null) {
                Fragment fragment = owner.getActivityHelper();
                if (fragment instanceof UnnecessaryMediaFragment) {
                    UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;
                    switch (mediaFragment.mediaType) {
                        case OUT_OF_FOCUS:
                            return response.getOutOfFocusHasNextPage();
                        case SIMILAR:
                            return response.getSimilarHasNextPage();
                        case SHORT_MOVIE:
                            return response.getShortMovieHasNextPage();
                        default:
                            throw new IncompatibleClassChangeError();
                    }
                }
            }
            return false;
        }

        @Override
        UnnecessaryMediaListSynchronousRequest buildRequest(UnnecessaryMediaListSynchronousRequest request) {

            if (owner.getActivity() != null) {
                Fragment fragment = owner.getActivityHelper();
                if (fragment instanceof UnnecessaryMediaFragment) {
                    UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;
                    if (mediaFragment.mediaType != null) {
                        int typeFlag = 2;
                        switch (mediaFragment.mediaType) {
                            case OUT_OF_FOCUS:
                                break;
                            case SIMILAR:
                                typeFlag = 1;
                                break;
                            case SHORT_MOVIE:
                                typeFlag = 4;
                                break;
                            default:
                                throw new IncompatibleClassChangeError();
                        }
                        return request.setDelTypeFlag(typeFlag).setListPaging(mediaFragment.mediaType, mediaFragment.pageNumber);
                    }
                }
            }
            return request;
        }
    }

    /**
     * Deletes the requested ids in batches on a worker thread and shows a progress notification
     * under id 330 while it runs.
     */
    private static class DeleteMediaTask extends ApiTask {
        /**
         * Raw list read from "key_media_id_list"; doInBackground casts each element to String.
         */
        final List requestMediaIds;

        private final NotificationManager notificationManager;
        private final NotificationStore syncPrefs;
        private final CloudNotifier progressNotifier;
        private final NotificationCompat.Builder progressBuilder;

        protected DeleteMediaTask(ActivityProvider owner, Bundle data) {
            super(owner, 102, data);

            // The context is taken once, at construction. Without one, all four notification
            // fields stay null, which makes updateProgress and cancelNotification do nothing.
            Context context = (owner.getActivity() != null) ? owner.getActivity().getApplicationContext() : null;

            requestMediaIds = (data == null) ? null : data.getStringArrayList("key_media_id_list");
            if (context == null) {
                syncPrefs = null;
                progressNotifier = null;
                progressBuilder = null;
                notificationManager = null;
            }
            else {
                syncPrefs = NotificationStore.getInstance(context);

                progressNotifier = CloudNotifier.createWithType(context, CloudNotifier.CloudChannelType.CLOUD_MEDIA, CloudNotifier.CloudMediaAction.CLOUD_MEDIA_DELETE);
                progressBuilder = progressNotifier.createBuilderForMode();

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        }

        @Override
        protected void onResult(boolean cancelled, boolean isSuccess, TalriNoApiResponse response) {
            Activity activity = owner.getActivity();
            if (activity == null) {
                return;
            }

            Fragment fragment = owner.getActivityHelper();
            if (fragment instanceof UnnecessaryMediaFragment) {
                UnnecessaryMediaFragment mediaFragment = (UnnecessaryMediaFragment) fragment;

                // 進捗通知を消す
                cancelNotification();
                if (isSuccess && syncPrefs != null) {
                    syncPrefs.setMediaDeletedTime(System.currentTimeMillis());
                }

                // 結果を設定
                mediaFragment.setResult(ResultListener.ResultCode.RESULT_OK, null);
                activity.setResult(Activity.RESULT_OK);

                // 再取得
                mediaFragment.initDatabase();
                mediaFragment.resetPaging();
                mediaFragment.loadMedia();
            }
        }

        @Override
        protected void hideProgress() {
            Fragment fragment = owner.getActivityHelper();
            if (fragment instanceof UnnecessaryMediaFragment) {
                ((UnnecessaryMediaFragment) fragment).deleteTask = null;
            }
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            if (requestMediaIds == null || this.owner.getActivity() == null) {
                return true;
            }

            Fragment currentFragment = this.owner.getActivityHelper();
            if (!(currentFragment instanceof UnnecessaryMediaFragment)) {
                return true;
            }

            UnnecessaryMediaFragment unnecessaryMediaFragment = (UnnecessaryMediaFragment) currentFragment;

            final SettingsProvider settingsHolder = this.settingsHolder;
            if (settingsHolder == null) {
                return true;
            }

            // Read once before the loop and passed as the second constructor argument of every
            // batch request.
            final int delTypeFlag = settingsHolder.getSettings().getSocketTimeout();

            final int totalSize = requestMediaIds.size();
            int index = 0;
            do {
                updateProgress(index, totalSize);

                // 削除対象リスト作成（1リクエスト99件まで）
                final List<String> requestDeleteIds = new ArrayList<>();
                // Empty ids are skipped but still advance index. If every id is empty, the loop
                // body still runs once and sends one request with no ids.
                while (index < totalSize && requestDeleteIds.size() < 99) {
                    String id = (String) requestMediaIds.get(index++);
                    if (StringUtils.isNotEmpty(id)) {
                        requestDeleteIds.add(id);
                    }
                }
                DebugLog.debug("delete requestIds count:" + requestDeleteIds.size());

                UnnecessaryDeleteResponse response = null;
                try {
                    UnnecessaryDeleteSynchronousRequest request = new UnnecessaryDeleteSynchronousRequest(unnecessaryMediaFragment.token, delTypeFlag)
                            .addMediaIds(requestDeleteIds);
                    response = (UnnecessaryDeleteResponse) request.run();

                } catch (Throwable tr) {
                    DebugLog.error(tr);
                }

                // Detachment after a batch ends the task as a failure without keeping the
                // response.
                if (this.owner.getActivity() == null) {
                    return false;
                }

                // 結果判定
                if (response == null || !response.isSuccess()) {
                    this.response = response;
                    return false;
                }

                updateProgress(index, totalSize);
            }
            while (index < totalSize);

            // Reached only after every batch has succeeded.
            showResultDialog(true);
            return true;
        }

        /**
         * Removes the progress notification posted under the same id 330 in updateProgress.
         */
        protected void cancelNotification() {
            if (notificationManager != null) {
                notificationManager.cancel(330);
            }
        }

        /**
         * Broadcasts an IMAGE data change with the success flag through FragmentViewUpdater; no
         * dialog is built here. With no activity, nothing is sent.
         */
        protected void showResultDialog(final boolean success) {
            FragmentActivity activity = owner.getActivity();
            if (activity == null) {
                return;
            }

            new FragmentViewUpdater().broadcastDataChange(ModuleType.IMAGE, success, activity);
        }

        /**
         * total is the number of ids processed so far and max is the total count. It does nothing
         * when notifications cannot be shown or the notifier objects are missing.
         */
        protected void updateProgress(final int total, final int max) {
            if (progressNotifier == null || progressBuilder == null || this.notificationManager == null || !NotificationBuilderBase.canNotify(this.notificationManager)) {
                return;
            }

            progressNotifier.applyMediaProgress(progressBuilder, total, max);
            notificationManager.notify(330, progressBuilder.build());
        }
    }

    /**
     * A click on an item toggles its selection in the DAO. A click on the media opens the detail
     * screen under request 11, and onResult handles that result.
     */
    private final UnnecessaryMediaAdapter.OnMediaClickListener itemListener = new UnnecessaryMediaAdapter.OnMediaClickListener() {

        @Override
        public void onItemClicked(View view, List payloads, Object object) {
            // Objects that are not UnnecessaryMediaBase are logged and ignored.
            UnnecessaryMediaBase item = object instanceof UnnecessaryMediaBase ? (UnnecessaryMediaBase) object : null;
            DebugLog.debug("item:" + item);
            if (item == null) {
                DebugLog.error(new Throwable(), "item is not media");
                return;
            }
            mediaDao.toggleSelected(item.getMediaId());
            presenter.notifyDataSetChanged();

            updateToolbarTitle();
        }

        @Override
        public void onItemBound(Object item) {
        }

        @Override
        public void onMediaClick(UnnecessaryMediaBase item) {
            DebugLog.debug("item:" + item);
            if (item == null) {
                DebugLog.error(new Throwable(), "item is not media");
                return;
            }

            String title = "";
            switch (mediaType) {
                case OUT_OF_FOCUS:
                    title = "\u624b\u30d6\u30ec\u3057\u3066\u3044\u308b\u5199\u771f\uff3f\u30c7\u30fc\u30bf\u8a73\u7d30";
                    break;
                case SIMILAR:
                    title = "\u4f3c\u3066\u3044\u308b\u5199\u771f\uff3f\u30c7\u30fc\u30bf\u8a73\u7d30";
                    break;
                case SHORT_MOVIE:
                    title = "\u77ed\u3044\u52d5\u753b\uff3f\u30c7\u30fc\u30bf\u8a73\u7d30";
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            AnalyticsTracker.trackScreenView(title);

            boolean mediaSelected = mediaDao.isSelected(item.getMediaId());
            // Passes the current selection state so the detail screen can show it. A RESULT_OK
            // answer toggles the selection in onResult.
            UnnecessaryMediaDetailFragment.openDetail(item, mediaSelected, UnnecessaryMediaFragment.this, 11);
        }
    };

    /**
     * Does nothing before a cursor is loaded or while another select change is running. The
     * progress shown here is dismissed in SelectChangeTask.onPostExecute.
     */
    private void updateSelectState() {
        if (presenter.getCursor() == null) {
            return;
        }

        if (selectChangeTask != null) {
            DebugLog.debug("mSelectChangeTask is already running!");
            return;
        }

        showViewSafely();

        // 全選択になるか
        boolean selectAll = mediaDao.countSelectedMedia() < presenter.getCursor().getCount();

        // 全選択・全解除処理を実行
        selectChangeTask = new SelectChangeTask(this, selectAll);
        selectChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Selects or releases every stored row of the current type, working on the DAO off the main
     * thread. It waits first until all pages have been fetched.
     */
    private static class SelectChangeTask extends AsyncTask<Void, Void, Void> {
        final ActivityProvider host;

        boolean selected;

        SelectChangeTask(ActivityProvider host, boolean selected) {
            this.host = host;
            this.selected = selected;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Activity activity = host.getActivity();
            if (activity == null) {
                return null;
            }

            Fragment currentFragment = host.getActivityHelper();
            if (!(currentFragment instanceof UnnecessaryMediaFragment)) {
                return null;
            }
            UnnecessaryMediaFragment fragment = (UnnecessaryMediaFragment) currentFragment;

            // 全ページの取得が終わるまで待つ
            while (fragment.hasMorePages) {
                // Polls every 200 ms on this background thread until paging ends, so select-all
                // covers every stored row and not only the rows shown so far. An interruption, as
                // when the view is destroyed and the task cancelled, is logged and ends the task.
                try {
                    Thread.sleep(200);
                } catch (Throwable tr) {
                    DebugLog.error(tr);
                    return null;
                }
            }

            // Release clears the whole selection table, not just the rows of one type.
            if (!selected) {
                fragment.mediaDao.clearSelectedMedia();
                return null;
            }

            Cursor cursor;
            // Queries every stored row of the type, not only the rows the adapter is showing.
            switch (fragment.mediaType) {
                case OUT_OF_FOCUS:
                    cursor = fragment.mediaDao.queryOutOfFocusMedia();
                    break;
                case SIMILAR:
                    cursor = fragment.mediaDao.querySimilarMedia();
                    break;
                case SHORT_MOVIE:
                    cursor = fragment.mediaDao.queryShortMovies();
                    break;
                default:
                    return null;
            }

            if (cursor != null) {
                try {
                    // A missing "media_id" column throws; the error is logged and the finally
                    // block still closes the cursor. The isSelected check keeps each id from being
                    // inserted twice.
                    int mediaIdIndex = cursor.getColumnIndexOrThrow("media_id");
                    if (cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(mediaIdIndex);
                            if (!fragment.mediaDao.isSelected(id)) {
                                fragment.mediaDao.insertSelectedMedia(id);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Throwable tr) {
                    DebugLog.error(tr);
                } finally {
                    StorageUtils.closeCursor(cursor);
                }
            }

            return null;
        }

        /**
         * Refreshes the list and the toolbar only while the fragment is still current and added.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (host.getActivity() == null) {
                return;
            }

            Fragment currentFragment = host.getActivityHelper();
            if (!(currentFragment instanceof UnnecessaryMediaFragment)) {
                return;
            }

            if (!currentFragment.isAdded()) {
                return;
            }

            UnnecessaryMediaFragment fragment = (UnnecessaryMediaFragment) currentFragment;
            fragment.selectChangeTask = null;
            fragment.dismissSafely();

            fragment.presenter.notifyDataSetChanged();
            fragment.updateToolbarTitle();
        }
    }

    /**
     * The footer is enabled when at least one item is selected. The title shows the selected count
     * or the type title, and the right button offers select-all or release-all. For example, with
     * 0 of 8 selected: type title, footer disabled, select all; with 8 of 8: count title, release.
     */
    private void updateToolbarTitle() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null || presenter.getCursor() == null || binding == null) {
            return;
        }
        long selectedCount = mediaDao.countSelectedMedia();
        boolean enable = selectedCount > 0;
        binding.footer.getRoot().setEnabled(enable);

        if (!enable) {
            toolbar.setTitle(mediaType.getTitleRes());
        }
        else {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            toolbar.setTitle(context.getString(R.string.activity_final_media_count, selectedCount));
        }

        toolbar.setButtonText(
                DataDefenderToolbar.ToolbarButton.RIGHT_TEXT,
                (selectedCount < presenter.getCursor().getCount()) ? R.string.select_all : R.string.select_all_release
        );
    }

    /**
     * Switches between the list state (footer and right button shown, empty text hidden) and the
     * empty state, based on the adapter's item count.
     */
    private void updateEmptyView() {
        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null || binding == null) {
            return;
        }

        boolean hasData = presenter.getItemCount() > 0;
        if (hasData) {
            binding.footer.getRoot().setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
            toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, true);
        }
        else {
            binding.footer.getRoot().setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
            toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, false);
        }
    }

    /**
     * Handles the detail screen answer (request 11). On RESULT_OK it reads the media from
     * "key_media" and toggles its selection, then refreshes the list and the toolbar. Other
     * request ids are ignored.
     */
    public void onResult(int requestID, ResultListener.ResultCode resultCode, Bundle data) {
        switch (requestID) {
            case 11:
                if (resultCode == ResultListener.ResultCode.RESULT_OK) {
                    UnnecessaryMediaBase result = data.getParcelable("key_media");
                    if (result != null) {
                        mediaDao.toggleSelected(result.getMediaId());
                        presenter.notifyDataSetChanged();
                        updateToolbarTitle();
                    }
                }
                break;
        }
    }
}
