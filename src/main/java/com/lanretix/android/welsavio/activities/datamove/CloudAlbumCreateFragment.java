/*
 * Builds a new cloud album from a draft. onCreate picks a default title not used by any album in
 * the paging state and takes the first shared media item as the cover. onResume binds the title
 * and cover, and the name dialog and cover picker edit the draft. Create reloads the album list. A
 * successful setLoading then rejects a duplicate title or starts AlbumCreateTask, which sends a
 * synchronous create request and reports through CloudOperationListener. On success the fragment
 * returns the new album to its target fragment. createTask also works as the busy flag checked by
 * the back key and by startCreateTask.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.ui.binding.DualButtonBinding;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.activities.datamove.data.ICloudMedia;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudAlbumMediaDataManager;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NotificationBuilderBase;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumCreateResponse;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumCreateSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.album.AlbumSearchResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CloudAlbumCreateFragment extends AlbumTaskFragment
        implements CloudOperationListener {
    /**
     * Null after onDestroyView until the next onCreateView, so methods that touch views check it
     * first.
     */
    DualButtonBinding binding;
    /**
     * The draft being created. onResume replaces it with the paging state's copy whenever
     * needsReload is set.
     */
    private CloudAlbum album = null;
    /**
     * Set only by onCreateView's partner onCloudResult after a successful create. finishWithResult
     * sends it back only when it is non-null.
     */
    private CloudAlbum resultAlbum = null;
    /**
     * Created in onCreate and cancelled in onDestroyView. Stays null if onCreate returned early.
     */
    private ThumbnailLoader thumbnailLoader = null;
    /**
     * Media list read from the shared data manager in onCreate. Its first entry supplies the
     * default cover, and the whole list is sent with the create request.
     */
    private List<CloudAlbumMedia> medias = null;
    /**
     * Non-null from the moment startCreateTask launches a task until onFinished or
     * cancelCreateTask clears it. isCreating and the double-start guard both rely on this.
     */
    private AlbumCreateTask createTask = null;
    /**
     * Set to true by onCreateView and by a successful cover pick, so the next onResume re-reads the
     * album from the paging state and rebinds the views.
     */
    private boolean needsReload = true;

    /**
     * Cache of the last cover bitmap, so showAlbumImage can skip the loader. It is cleared when a
     * new cover is picked.
     */
    private Bitmap defaultBitmap = null;

    // ///////////////////////////////////////////////////////////////////////////
    // instance
    // ///////////////////////////////////////////////////////////////////////////

    public static void show(final AccountRequestFragment owner, final int requestCode) {
        // The "extra_key_for_result" flag and the target fragment with requestCode let this screen
        // return its result to the owner.
        final CloudAlbumCreateFragment fragment = new CloudAlbumCreateFragment();
        final Bundle args = new Bundle();
        args.putBoolean("extra_key_for_result", true);
        fragment.setArguments(args);
        fragment.setTargetFragment(owner, requestCode);

        owner.sendFragmentMessage(4, R.id.content_frame_2, fragment);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // member methods
    // ///////////////////////////////////////////////////////////////////////////

    private void onNameInputResult(final int requestCode, final boolean canceled, final String newName) {
        // A cancelled dialog leaves the title, the paging state and the button state untouched.
        if (!canceled) {
            binding.messageText.setText(newName);
            saveAlbumName(newName);
            updateCreateButton();
        }
    }

    /**
     * Does nothing before onCreate has created the album. The title is written to the paging state too,
     * because onResume may replace the local album from there.
     */
    private void saveAlbumName(final String name) {
        // The album is null before onCreate runs or if onCreate returned early.
        if (album != null) {
            album.setTitle(name);
            albumPageState.setAlbum(album);
        }
    }

    /**
     * Logs the request, shows the busy view, and then either runs the task or reports failure
     * straight away.
     */
    private void startCreateTask(final AlbumCreateArgs createArgs) {
        // Blocks a second concurrent create, for example from a double tap or a retry that arrives
        // while one is still running.
        if (createTask != null) {
            DebugLog.log("already started AlbumCreateTask");
            return;
        }
        if (createArgs != null) {
            DebugLog.log("param albumName:" + createArgs.getAlbumName());
            DebugLog.log("param albumMediaId:" + createArgs.getAlbumMediaId());
            final List<ICloudMedia> list = createArgs.getMediaList();
            if (list != null) {
                DebugLog.log("param medias count:" + list.size());
                for (int idx = 0; idx < list.size(); idx++) {
                    final ICloudMedia media = list.get(idx);
                    if (media != null) {
                        DebugLog.log("param medias[" + idx + "]:" + media.getMediaId());
                    }
                }
            }
        }

        showViewSafely();
        // Without a token no request is sent. The failure goes to onResultData with request code
        // 101, the same code dispatchTask maps back to startCreateTask.
        if (StringUtils.isEmpty(token)) {
            final boolean success = false;
            onResultData(success, 101, createArgs);
        } else {
            // The fragment is passed as host, so the task reports back through
            // CloudOperationListener. Running on THREAD_POOL_EXECUTOR keeps it off the default
            // serial executor.
            createTask = new AlbumCreateTask(this, token, createArgs);
            createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void createAlbum(final String albumName, final String albumMediaId) {
        // medias stays null if onCreate returned early. That gives a request with no media ids.
        final AlbumCreateArgs createArgs = new AlbumCreateArgs(albumName, albumMediaId, medias);
        startCreateTask(createArgs);
    }

    /**
     * The callback compares each result with the current album, so late results for a replaced
     * draft are ignored.
     */
    private void loadAlbumImage() {
        DebugLog.logMethodEntry();

        thumbnailLoader.load(album, new ThumbnailLoader.Callback() {

            @Override
            public boolean isWanted(Object extra) {
                // Anything that is not a CloudAlbum, or belongs to a different cover media, is
                // treated as unwanted.
                if (extra instanceof CloudAlbum) {
                    final CloudAlbum album = (CloudAlbum) extra;
                    return album.isSameMediaAs(CloudAlbumCreateFragment.this.album);
                }
                return false;
            }

            @SuppressWarnings("ReferenceEquality")
            @Override
            public void onRawLoaded(BrowseItem media, byte[] data, Object extra, int width, int height) {
                handleRawImage((CloudAlbum) media, data, extra, width, height);
            }

            @SuppressWarnings("ReferenceEquality")
            @Override
            public void onLoaded(BrowseItem media, Bitmap bitmap, Object extra) {
                handleLoadedImage((CloudAlbum) media, bitmap, extra);
            }

            @SuppressWarnings({"UnusedParameters", "ReferenceEquality"})
            public void handleRawImage(CloudAlbum media, byte[] data, Object extra, final int width, final int height) {
            }

            // Only a match for the current album changes the view and dismisses the busy view.
            // Null or stale results return without dismissing it.
            public void handleLoadedImage(final CloudAlbum media, final Bitmap bitmap, final Object extra) {
                DebugLog.log("mMedia.getStringObject():" + album.getMediaId() + ",mediaId:" + media + ", bitmap:" + bitmap + ", extra:" + extra);
                if (media == null) {
                    return;
                }
                if (album.isSameMediaAs(media)) {
                    // The loaded bitmap is cached in defaultBitmap, so the next showAlbumImage
                    // call does not reload it.
                    if (bitmap != null) {
                        defaultBitmap = bitmap;
                        binding.iconImage.setImageBitmap(bitmap);
                    } else {
                        if (extra instanceof ThumbnailLoader.ApiError) {
                            final boolean reverse = false;
                            final String code = ((ThumbnailLoader.ApiError) extra).code;
                            // Only this one API error code swaps in the placeholder icon. Any
                            // other ApiError code leaves the image as it was.
                            if (StringUtils.equalsText("01002", code, reverse)) {
                                binding.iconImage.setImageResource(R.drawable.placeholder_icon);
                            }
                        } else {
                            // A failure without an ApiError goes to isRetryable with no response,
                            // under request code 101.
                            final TalriNoApiResponse errorCode = null;
                            isRetryable(errorCode, 101);
                        }
                    }
                    dismissSafely();
                }
            }
        });
    }

    /**
     * Create is enabled only while the title is non-empty. A null album gives "" from
     * getAlbumName, so the button is disabled.
     */
    private void updateCreateButton() {
        if (binding != null) {
            final String albumName = getAlbumName();
            final boolean enablePrimary = StringUtils.isNotEmpty(albumName);
            binding.primaryButton.setEnabled(enablePrimary);
        }
    }

    /**
     * Picks the cover from three sources, in order: the default icon when there is no media id,
     * the cached bitmap, or an asynchronous load.
     */
    private void showAlbumImage() {
        DebugLog.logMethodEntry();

        if (binding == null) {
            return;
        }

        // The busy view shown here is dismissed right away on the first two paths. On the load
        // path it is dismissed by the loader callback.
        showViewSafely();

        if (album == null || StringUtils.isEmpty(album.getMediaId())) {
            DebugLog.log("setDefaultImage");
            binding.iconImage.setImageResource(R.drawable.icon_cloud_album);
            dismissSafely();
        } else {
            if (defaultBitmap != null) {
                binding.iconImage.setImageBitmap(defaultBitmap);
                dismissSafely();
            } else {
                loadAlbumImage();
            }
        }
    }

    /**
     * Also clears createTask, so isCreating turns false and a later start is not refused.
     */
    private void cancelCreateTask() {
        if (createTask != null) {
            createTask.cancel(true);
            createTask = null;
        }
    }

    /**
     * Always returns true, so the back key is consumed even while a refresh or create is running.
     * In that case the screen simply stays open.
     */
    private boolean handleBack() {
        if (shouldConfirmExit()) {
            finishWithResult(false);
        }
        return true;
    }

    /**
     * Sets a result only when both ok is true and an album was created. Either way the screen goes
     * back, so a false call just closes it with no result.
     */
    private void finishWithResult(@SuppressWarnings("SameParameterValue") boolean ok) {
        if (ok && resultAlbum != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("result_extra_key_album", resultAlbum);
            setResult(ResultListener.ResultCode.RESULT_OK, bundle);
        }
        goBack();
    }

    /**
     * Returns the album media id, or null for no album. setLoading passes it to the create request
     * as albumMediaId.
     */
    private String getAlbumId() {
        return album == null ? null : album.getAlbumMediaId();
    }

    private String getAlbumName() {
        return album == null ? "" : album.getTitle();
    }

    /**
     * Both checks are evaluated, and exit is allowed only when neither a list refresh nor a create
     * task is running.
     */
    private boolean shouldConfirmExit() {
        return !isRefreshRunning() & !isCreating();
    }

    private boolean isCreating() {
        return createTask != null;
    }

    /**
     * 戻るキー押下時の処理
     *
     * @param vw      View
     * @param keyCode keyCode
     * @param event   KeyEvent
     * @return boolean
     */
    @SuppressWarnings({"UnusedReturnValue", "UnusedDeclaration"})
    private boolean onKey(View vw, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key triggers handleBack. The matching key-up and all other
        // keys are left unconsumed.
        return event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK
                && handleBack();
    }

    /**
     * Any toolbar button other than BACK is ignored.
     */
    private void onToolbarBack(final DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            handleBack();
        }
    }

    /**
     * album is dereferenced without a null check, unlike editName.
     */
    private void onNameClick(final View without) {
        editName(album.getTitle());
    }

    /**
     * 表紙を選択する
     *
     * @param [in]view:クリックViewオブジェクト
     */
    void onChangeImageClick(final View without) {
        // Request code 101 here is the one onResult checks when the picker returns.
        AnalyticsTracker.trackEvent(getLogTitle(), "表紙を変更する", null);
        AlbumCoverPicker.show(album, this, 101);
    }

    /**
     * The task calls this before it reports a result or asks for a retry. Clearing createTask then
     * keeps a restarted create from being refused by the already-started guard.
     */
    @Override
    public void onFinished() {
        createTask = null;
    }

    /**
     * マイアルバムを作成ボタンクリック時処理
     *
     * @param [in]view:クリックViewオブジェクト
     */
    void onCreateAlbumClick(final View without) {
        // Creation does not start here. It waits until setLoading reports that the album list has
        // loaded.
        AnalyticsTracker.trackEvent(getLogTitle(), "アルバムを作成する", null);
        reloadAlbumList(-2);
    }

    /**
     * The dialog result goes to onNameInputResult, which writes the new title back to both the
     * view and the paging state.
     */
    protected void editName(final String name) {
        if (album == null) {
            return;
        }

        // テキスト入力用ダイアログの表示
        showEditDialog(album.getTitle(), name, CloudAlbumCreateFragment.this::onNameInputResult);
    }

    /**
     * A failed load does nothing. A successful one compares the draft title with every loaded
     * album and creates only when no title matches.
     */
    @Override
    public void setLoading(boolean success) {
        DebugLog.log("success:" + success);

        if (!success) {
            return;
        }

        final String title = getAlbumName();
        // loadedAlbums is cast to search-response albums without a check, and null entries are
        // skipped.
        for (AlbumSearchResponse.Response.Album album : (List<AlbumSearchResponse.Response.Album>) loadedAlbums) {
            if (album != null && StringUtils.equalsText(album.getTitle(), title, false)) {
                DebugLog.log("already exist album name:" + title + ", id:" + album.getIdString());
                // A duplicate title shows an error dialog and stops, so no create request is sent.
                showErrorDialog(R.string.ERR6015, -3);
                return;
            }
        }

        createAlbum(getAlbumName(), getAlbumId());
    }

    /**
     * Builds the draft album before any view exists, so that onResume can read it back from
     * albumPageState.
     */
    @Override
    public void onCreate(Bundle srcArgs) {
        super.onCreate(srcArgs);

        // When there is no fragment manager, everything below is skipped, so thumbnailLoader,
        // medias and album all stay null.
        if (getSupportFragmentManager() == null) {
            return;
        }
        thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE);

        // The base title is the current date formatted with the localized pattern.
        final String baseAlbumName = StringUtils.formatDate(new Date(), getString(R.string.title_cloud_album_create_default_name_format));

        String title = baseAlbumName;
        final List<CloudAlbum> albums = albumPageState.getItems();
        // With no album list, the base title is used unchecked.
        if (albums != null) {
            final boolean reverse = false;
            LOOP:
            for (int idx = 0; idx <= 999; idx++) {
                if (idx != 0) {
                    title = baseAlbumName + String.format(Locale.JAPAN, "%1$03d", idx);
                }
                for (CloudAlbum value : albums) {
                    if (value == null) {
                        continue;
                    }
                    boolean equal = StringUtils.equalsText(value.getTitle(), title, reverse);
                    if (equal) {
                        DebugLog.log("already exist name:" + title);
                        // On a match, the search moves on to the next candidate suffix. The break
                        // below is reached only when no album has this title.
                        continue LOOP;
                    }
                }
                // name not used yet
                break;
            }
        }
        DebugLog.log("default name:" + title);

        {
            final String accId = this.accountId;
            final String emptyId = CloudAlbum.EMPTY_ID;
            // Media list kept for CloudAlbum.EMPTY_ID under this account. It supplies both the
            // default cover and the ids for the create request.
            CloudAlbumMediaDataManager mediaManager = CloudAlbumMediaDataManager.getInstance(getSafeContext(), accId, emptyId);

            medias = mediaManager.getMediaList();

            String defaultMediaId = null;
            // An empty list leaves no cover id, and showAlbumImage then falls back to the generic
            // cloud album icon.
            if (medias.size() > 0) {
                CloudAlbumMedia media = medias.get(0);
                defaultMediaId = media.getMediaId();
            }
            // The draft is stored through albumPageState, which is where onResume reads it back.
            album = albumPageState.createAlbum(title, defaultMediaId);

            // A fresh getInstance call for the same account and id, disabled only after the list
            // and cover id have been read.
            CloudAlbumMediaDataManager.getInstance(getSafeContext(), this.accountId, emptyId).setEnabled(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle args) {
        binding = DualButtonBinding.inflate(inflater, container, false);

        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.headerInclude.getRoot(), binding.bottomContainer));

        // Making the root focusable and focused lets it receive key events, so the back key
        // reaches onKey.
        View.OnKeyListener onKeyListener = (vw, keyCode, event) -> onKey(vw, keyCode, event);
        binding.getRoot().setFocusableInTouchMode(true);
        binding.getRoot().requestFocus();
        binding.getRoot().setOnKeyListener(onKeyListener);
        DataDefenderToolbar toolbar = setupToolbar();
        // With no toolbar, the name and button click listeners are never set, and needsReload is
        // not set again by this call.
        if (toolbar == null) {
            return binding.getRoot();
        }

        // ツールバーボタンの制御
        toolbar.setTitle(R.string.lock_menu_cloud_album_button_create);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setBackButtonVisible(true);
        toolbar.setOnToolbarListener(button -> onToolbarBack(button));

        binding.messageText.setOnClickListener(this::onNameClick);

        binding.secondaryButton.setOnClickListener(CloudAlbumCreateFragment.this::onChangeImageClick);
        binding.primaryButton.setOnClickListener(CloudAlbumCreateFragment.this::onCreateAlbumClick);
        // New views were inflated, so the next onResume must rebind them.
        needsReload = true;

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Pending thumbnail loads and the refresh, create and add-media tasks are all stopped
        // before the view goes away, so none of them can reach a destroyed binding.
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }
        cancelRefreshTask();
        cancelCreateTask();
        cancelAddMediaTask();

        super.onDestroyView();

        // Cleared last, after the tasks are cancelled, so later calls see null and skip view
        // updates.
        binding = null;
    }

    @Override
    protected boolean onDialogPositive(final int requestCode, final Bundle results) {
        // Returns false without handling when the fragment is no longer attached to a manager.
        if (getSupportFragmentManager() == null) {
            return false;
        }

        switch (requestCode) {
            // Confirming dialog -4 closes the screen and returns resultAlbum if one exists. Other
            // codes go to the base class.
            case -4:
                finishWithResult(true);
                return true;
        }

        return super.onDialogPositive(requestCode, results);
    }

    /**
     * Only success closes the screen. A failure leaves the user here to try again.
     */
    @Override
    public void onAlbumChosen(boolean success, String newAlbumName, CloudAlbum album) {
        DebugLog.log("success:" + success + ", albumId:" + newAlbumName + ", album:" + album);
        if(success) {
            finishWithResult(true);
        }
    }

    /**
     * Returns false, so menu item selections are not consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView, or after a cover pick, to take in any title or cover changes
        // made in the paging state.
        if (needsReload) {
            album = albumPageState.getAlbum();
            binding.messageText.setText(album.getTitle());
            showAlbumImage();
            needsReload = false;
        }
        updateCreateButton();
    }

    /**
     * Only the cover picker's code 101 is handled here.
     */
    @Override
    public void onResult(final int requestCode, final ResultListener.ResultCode resultCode, final Bundle results) {
        DebugLog.log("requestCode:" + requestCode + ", result:" + resultCode + ", bundle:" + results);

        switch (requestCode) {
            // A new cover invalidates the cached bitmap and forces the next onResume to reload the
            // album and its image.
            case 101: {
                if (resultCode == ResultListener.ResultCode.RESULT_OK) {
                    needsReload = true;
                    defaultBitmap = null;
                }
                break;
            }
        }
    }

    /**
     * A failed create leaves the screen open. Error dialogs come through onApiResponse instead.
     */
    @Override
    public void onCloudResult(boolean success, String newAlbumName, String newMediaId, String newAlbumId) {
        if (success) {
            // The new album is built from the created id and the name and cover sent with the
            // request. finishWithResult then returns it as RESULT_OK.
            resultAlbum = new CloudAlbum(-1, newAlbumId, newAlbumName, newMediaId);
            finishWithResult(true);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // async task
    // ///////////////////////////////////////////////////////////////////////////

    protected static class AlbumCreateArgs extends CloudAlbumListFragment2.MediaIdListRequest {
        /**
         * Adds the title and cover media id to the media id list request that the base class
         * carries.
         */
        private final String albumName;
        private final String albumMediaId;

        AlbumCreateArgs(final String albumName, final String albumMediaId, final List mediaList) {
            super(mediaList, 0);

            this.albumName = albumName;
            this.albumMediaId = albumMediaId;
        }

        public String getAlbumMediaId() {
            return albumMediaId;
        }

        public String getAlbumName() {
            return albumName;
        }
    }

    /**
     * Runs the album creation in the background. It reports the outcome to the host through
     * CloudOperationListener, and retries and errors through the base task's hooks.
     */
    protected static class AlbumCreateTask extends CloudAlbumListFragment2.CloudBaseTask {
        private final CloudOperationListener operationListener;
        private String albumName = null;
        private String albumMediaId = null;
        private List<ICloudMedia> mediaIds = new ArrayList<>();
        private String createdAlbumId = null;

        AlbumCreateTask(final ActivityProvider host, final String token, final AlbumCreateArgs args) {
            super(host, token, args);
            // A host that is not a CloudOperationListener leaves this null, and then
            // onTaskFinished and onTaskError report nothing.
            this.operationListener = host instanceof CloudOperationListener ? (CloudOperationListener) host : null;
            bindArgs(args);
        }

        /**
         * Returns null, so no notification spec is built for this task.
         */
        @Override
        protected NotificationBuilderBase.Operation createNotificationSpec() {
            return null;
        }

        /**
         * Replacing the request also refreshes the name, cover id and media list copied from it.
         */
        @Override
        protected void setRequest(CloudAlbumListFragment2.BaseRequest request) {
            final AlbumCreateArgs createArgs = (AlbumCreateArgs) request;
            bindArgs(createArgs);
        }

        @Override
        protected Boolean doInBackground(Object... doNotCare) {
            // Without a fragment manager or a callback, the task fails without sending a request.
            if (host.getSupportFragmentManager() == null || callback == null) {
                return false;
            }

            // Null media entries are skipped, so the request lists only the ids that actually
            // exist.
            final List<String> requestIds = new ArrayList<>();
            if (mediaIds != null) {
                for (int idx = 0; idx < mediaIds.size(); idx++) {
                    final ICloudMedia media = mediaIds.get(idx);
                    if (media != null) {
                        requestIds.add(media.getMediaId());
                    }
                }
            }
            DebugLog.log("requestIds count:" + requestIds.size());

            AlbumCreateResponse response = null;
            // The socket timeout comes from the callback's display preferences. Any exception
            // thrown here is logged and leaves response null, which counts as failure.
            try {
                response = new AlbumCreateSynchronousRequest(getToken(), callback.getDisplayPreferences().getSocketTimeout())
                        .setAlbumName(albumName)
                        .setAlbumMediaId(albumMediaId)
                        .addMediaIds(requestIds)
                        .run();
            } catch (Throwable e) {
                DebugLog.logError(e);
            }

            // lastResponse is stored even for failed responses.
            if (response != null) {
                lastResponse = response;

                // Success needs a successful response with a created album. Only then is
                // createdAlbumId set.
                if (response.isSuccess()) {
                    final AlbumCreateResponse.Response res = response.getResponse();
                    if (res != null) {
                        final AlbumCreateResponse.Response.Album album = res.getAlbum();
                        if (album != null) {
                            createdAlbumId = album.getIdString();
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        protected void onTaskFinished(boolean completed, boolean success, TalriNoApiResponse response) {
            // Without a listener, the busy view is not dismissed and no result is delivered.
            if (operationListener == null) {
                return;
            }
            // onFinished runs first, to clear the fragment's busy flag, before onCloudResult can
            // close the screen.
            operationListener.onFinished();
            host.getActivityHelper().dismissSafely();
            operationListener.onCloudResult(success, albumName, albumMediaId, createdAlbumId);
        }

        @Override
        protected void onRetryRequested() {
            // The running-task flag is cleared before the request is resent under code 101 with
            // the same arguments.
            if (operationListener != null) {
                operationListener.onFinished();
            }
            if (callback != null) {
                final boolean resend = true;
                callback.onResultData(resend, 101, request);
            }
        }

        /**
         * API errors are reported under code 102, which onApiResponse turns into an error dialog.
         */
        @Override
        protected void onTaskError(TalriNoApiResponse response) {
            if (operationListener != null) {
                final int requestCode = 102;
                operationListener.onApiResponse(response, requestCode);
            }
        }

        // ///////////////////////////////////////////////////////////////////////
        // member
        // ///////////////////////////////////////////////////////////////////////

        protected void bindArgs(final AlbumCreateArgs args) {
            // The base request is always replaced. The fields are copied only when args is
            // non-null, so null keeps the previous values.
            super.setRequest(args);
            if (args != null) {
                albumName = args.getAlbumName();
                albumMediaId = args.getAlbumMediaId();
                mediaIds = args.getMediaList();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // dialog manager
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public FragmentManager getFragmentManagerSafely() {
        // getParentFragmentManager throws when the fragment is not attached to a manager. Here
        // that becomes null for callers to check.
        try {
            return getParentFragmentManager();
        } catch (Throwable e) {
            DebugLog.logError(e);
            return null;
        }
    }

    /**
     * Shows the ERR5022 dialog, under the caller's request code, for a missing or unsuccessful
     * response.
     */
    @Override
    public void onApiResponse(TalriNoApiResponse response, final int requestCode) {
        if (response == null || response.isSuccess() == false) {
            final int messageId = R.string.ERR5022;
            showErrorDialog(messageId, requestCode);
        }
    }

    /**
     * Code 101 restarts the album creation with the given arguments. Other codes go to the base
     * class.
     */
    @Override
    protected boolean dispatchTask(final String token, final int requestCode, Object requestArgs) {
        switch (requestCode) {
            case 101:
                startCreateTask((AlbumCreateArgs) requestArgs);
                return true;
        }

        return super.dispatchTask(token, requestCode, requestArgs);
    }

    @Override
    protected String getTitleText() {
        return "アルバム_アルバム作成";
    }

    /**
     * Used as the category for analytics click events.
     */
    protected String getLogTitle() {
        return "【Click】アルバム_アルバム作成";
    }
}
