/*
 * Lets the user pick photos and videos stored on the device and back the chosen ones up to the
 * cloud. Once the backup service connects, an auth token is requested. With a token, a cloud
 * loader for the IMAGE and VIDEO modules runs first, but only until the local media database has
 * been refreshed; when its pending modules are used up or it finishes, the device-browse loader
 * takes over, and that loader's finish refreshes the database once and fills the adapter with a
 * year-month cursor. Taps on items and section headers change selection in LocalMediaAdapter, and
 * refreshUi keeps the toolbar count and select button in step. The toolbar's right button opens a
 * confirmation dialog whose positive answer sets uploadSkipped and advances the backup step toward
 * openBackupScreen.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.EmptyItemBinding;
import app.ui.binding.TitledContentBinding;

import app.backup.modules.ModuleType;

import app.autobackup.ui.BackupProgressFragment;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.DeviceBrowseFileInfoLoadService;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.services.info.ErrorInfo;
import com.lanretix.android.welsavio.services.modules.BRTargetFileInfo;
import com.lanretix.android.welsavio.views.BaseSectionItemView;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

import album.LocalMediaAdapter;

import loader.FileInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaSelectFragment extends BackupFlowFragment {
    /**
     * Tag used when openBackupScreen adds the BackupProgressFragment to the content container.
     */
    public static final String FRAGMENT_TAG = "m2";

    TitledContentBinding binding = null;
    private LocalMediaAdapter mediaAdapter;
    /**
     * Set the first time handleCancel calls updateAllMediaData; from then on handleCancel skips
     * the refresh and startTokenLoad skips the cloud loader entirely.
     */
    private boolean isLocalDbUpdated = false;
    /**
     * Device-browse loader that lives as long as the fragment; its finish callback always ends in
     * handleCancel, and onDestroy destroys it.
     */
    private final FileInfoLoader mainLoader = new FileInfoLoader(this, new DeviceBrowseLoaderCallback(this)
    , 201);
    /**
     * Cloud-file loader created per token in startTokenLoad; null whenever no such load is active,
     * and reset to null by cancelRunningBind.
     */
    private FileInfoLoader runningBind = null;

    /**
     * Bridges adapter events to the fragment, casting each raw item to MediaInfo before handing it
     * on.
     */
    private final LocalMediaAdapter.LocalMediaListener itemListener = new LocalMediaAdapter.LocalMediaListener() {
        @Override
        public void onItemBound(Object item) {
            handleItemBound((MediaInfo) item);
        }

        @Override
        public void onItemSelected(View v, Object item) {
            handleItemSelected(v, (MediaInfo) item);
        }

        @Override
        public void onItemClicked(View v, List items, Object item) {
            handleItemClicked(v, items, (MediaInfo) item);
        }

        @Override
        public void onSectionClick(View v, List items) {
            DebugLog.traceCaller();
            // The section's checkbox is found only on a BaseSectionItemView; any other view, or
            // one without a checkbox, is logged and leaves selection unchanged.
            final CheckableImageView sv;
            if (v instanceof BaseSectionItemView) {
                final BaseSectionItemView scv = (BaseSectionItemView) v;
                sv = scv.getViewSelectedSection();
            } else {
                sv = null;
            }
            if (sv == null) {
                DebugLog.warn(new Throwable(), "Not BaseSectionItemView: v=" + v);
                return;
            }
            // Every item gets the inverse of the checkbox's current state before the checkbox
            // flips, so an unchecked header selects all its items and ends checked, and a checked
            // one clears them and ends unchecked.
            for (final Object itemObject : items) {
                MediaInfo item = (MediaInfo) itemObject;
                // Null entries are logged and skipped so the rest of the section is still updated.
                if (item == null) {
                    DebugLog.error(new Throwable(), "item is not media");
                    continue;
                }
                mediaAdapter.setSelected(item, !sv.isChecked());
            }
            sv.setChecked(!sv.isChecked());
            mediaAdapter.notifyAfterSection(v, items);
            refreshUi();
        }
    };
    /**
     * Remembered when a preview opens so onResult can find the section of the item that was
     * previewed.
     */
    private View pendingItemView;

    private void handleItemBound(MediaInfo data) {
    }

    private void handleItemSelected(final View v, final MediaInfo item) {
        pendingItemView = v;
        // Request code 1000 is the one onResult checks before applying the preview's answer; the
        // current selection state is passed so the preview can show it.
        MediaPreviewFragment.newInstance(item, mediaAdapter.isSelected(item), MediaSelectFragment.this
                , 1000);
    }

    private void handleItemClicked(final View v, final List items, final MediaInfo item) {
        DebugLog.debug("item=" + item);
        if (item == null) {
            DebugLog.error(new Throwable(), "item is not media");
            return;
        }
        // After the toggle, onSectionClicked lets the adapter bring the section header in line
        // with its items.
        mediaAdapter.toggleSelected(item);
        mediaAdapter.onSectionClicked(v, items);

        refreshUi();
    }

    private void updateEmptyView() {
        if (binding != null) {
            // The subtitle doubles as the empty-list message: visible when the adapter is missing
            // or has zero items, hidden otherwise.
            binding.subtitleText.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void closeToolbarMenu() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final DataDefenderToolbar toolbar = getToolbar();
        // The activity is finished only while the toolbar shows its back button; otherwise the
        // action does nothing.
        if (toolbar != null && toolbar.isBackButtonVisible()) {
            finishActivity();
        }
    }

    private boolean isListEmpty() {
        return (mediaAdapter == null || mediaAdapter.getItemCount() <= 0);
    }

    private void onToolbarAction(final DataDefenderToolbar.ToolbarButton act) {
        // BACK and LEFT_TEXT both close the screen; RIGHT_TEXT logs the click and asks for
        // confirmation through dialog 202.
        if (act == DataDefenderToolbar.ToolbarButton.BACK) {
            closeToolbarMenu();
        } else if (act == DataDefenderToolbar.ToolbarButton.LEFT_TEXT) {
            closeToolbarMenu();
        } else if (act == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
            AnalyticsTracker.trackEvent("【Click】個別画像預ける＿選択中", "【一括で預ける】", null);
            showBackupConfirmDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the service here comes before onBackupConnected, which is where the token
        // request begins.
        startBackupService();
    }

    /**
     * Common end of every load path: the device-browse finish, handleLoadResult with no modules
     * left, and startTokenLoad once the database is fresh. It returns early when the fragment is
     * detached, because it touches the provider and the dialogs.
     */
    private void handleCancel(final boolean cancel) {
        DebugLog.debug("cancel=" + cancel);
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded()) {
            return;
        }
        mainLoader.cancel();

        DebugLog.debug("mIsUpdatedLocalDB=" + isLocalDbUpdated);
        // The provider's full media refresh runs at most once per fragment instance.
        if (!isLocalDbUpdated) {
            provider.updateAllMediaData();
            isLocalDbUpdated = true;
        }
        Cursor c = null;
        // On cancel the cursor stays null, so replaceCursor empties the list and the subtitle then
        // shows as empty.
        if (cancel) {
            DebugLog.debug("Cancelled");
        } else {
            c = provider.getLocalStoredMediaYearMonthCursor();
        }
        if (mediaAdapter != null) {
            mediaAdapter.replaceCursor(c);
        }
        dismissSafely();
        updateEmptyView();
        updateSelectButton();
    }

    /**
     * Reacts to only two events: a LoadStartInfo update starts the device-browse service, and the
     * load's finish passes its cancel flag to handleCancel.
     */
    private class DeviceBrowseLoaderCallback extends FileInfoLoader.LoaderCallback {
        DeviceBrowseLoaderCallback(final ActivityProvider parent) {
            super(parent, DeviceBrowseFileInfoLoadService.class);
        }

        @Override
        protected void onInfoListLoaded(final List brInfos) {
        }

        @Override
        protected void onModuleLoaded(final BRTargetFileInfo brInfo, final ModuleType types) {
        }

        @Override
        protected void onInfoUpdated(final FileInfoLoader.LoadInfo info) {
            DebugLog.debug("info=" + info);
            if (info instanceof LoadStartInfo) {
                LoadStartInfo loadInfo = (LoadStartInfo) info;
                startDeviceBrowse(loadInfo.token, loadInfo.modules);
            }
        }

        @Override
        protected void onInfoAdded(final FileInfoLoader.LoadInfo info) {
        }

        @Override
        protected void onLoadFinished(final BRTargetFileInfo brInfo, final boolean cancel,
                final ErrorInfo errorInfo) {
            DebugLog.debug("cancel=" + cancel + " brInfo=" + brInfo);
            handleCancel(cancel);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LoaderCallback {}");
            sb.append("\nparent=").append(super.toString());
            return sb.toString();
        }
    }

    /**
     * Silently does nothing when the fragment has no activity.
     */
    private void startDeviceBrowse(final String token, final ArrayList modules) {
        FragmentActivity activity = getActivity();
        DebugLog.debug("token=" + token + " targetList=" + modules);
        if (activity != null) {
            DeviceBrowseFileInfoLoadService.start(activity, modules, token);
        }
    }

    /**
     * Pairs the auth token with a mutable list of module names; the cloud callback shrinks this
     * list as modules finish, and the remaining names are handed on to the device-browse loader.
     */
    private static class LoadStartInfo extends FileInfoLoader.LoadInfo {
        final String token;

        LoadStartInfo(final String token, final ArrayList list) {
            super(list, 200);
            this.token = token;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LoadStartInfo{");
            sb.append("token='").append(token).append('\'');
            sb.append('}');
            sb.append("\nparent=").append(super.toString());
            return sb.toString();
        }
    }

    /**
     * Keeps the LoadStartInfo it was started with. Each loaded module is removed from its pending
     * list, and once that list is empty, or the load finishes for any reason, control passes to
     * handleLoadResult.
     */
    private class CloudBackupLoaderCallback extends FileInfoLoader.LoaderCallback {
        LoadStartInfo startInfo = null;

        CloudBackupLoaderCallback(final ActivityProvider parent) {
            super(parent, CloudBackupFileInfoLoadService.class);
        }

        @Override
        protected void onInfoListLoaded(final List brInfos) {
        }

        @Override
        protected void onModuleLoaded(final BRTargetFileInfo brInfo, final ModuleType types) {
            DebugLog.debug("types=" + types);
            removeLoadedModules(brInfo);

            // Hands over early, before onLoadFinished, as soon as every requested module has
            // reported in.
            if (startInfo != null && startInfo.modules.isEmpty()) {
                handleLoadResult(startInfo);
            }
        }

        @Override
        protected void onInfoUpdated(final FileInfoLoader.LoadInfo info) {
            if (info instanceof LoadStartInfo) {
                startInfo = (LoadStartInfo) info;
                CloudBackupFileInfoLoadService.start(getSafeContext(), startInfo.modules, startInfo.token);
            }
            DebugLog.debug("startInfo=" + startInfo);
        }

        @Override
        protected void onInfoAdded(final FileInfoLoader.LoadInfo info) {
        }

        @Override
        protected void onLoadFinished(final BRTargetFileInfo brInfo, final boolean cancel,
                final ErrorInfo errorInfo) {
            DebugLog.debug("cancel=" + cancel);
            removeLoadedModules(brInfo);
            // Runs even if startInfo was never set; handleLoadResult treats a null info like an
            // empty one.
            handleLoadResult(startInfo);
        }

        // Drops the modules whose file info is already loaded from the pending list
        private void removeLoadedModules(final BRTargetFileInfo brInfo) {
            DebugLog.debug("startInfo=" + startInfo + "\nbrInfo=" + brInfo);
            if (startInfo == null || brInfo == null) {
                // do nothing
                return;
            }
            final HashMap infos = brInfo.getInfos();
            if (infos == null) {
                // do nothing
                return;
            }
            // Walks from the end so removing an entry does not shift entries not yet visited.
            for (int i = startInfo.modules.size() - 1; i >= 0; --i) {
                final String module = (String) startInfo.modules.get(i);
                // The names come from ModuleType.name() in startTokenLoad, so valueOf maps each
                // back to its constant.
                final ModuleType types = ModuleType.valueOf(module);
                // A module counts as loaded only when the map has a non-null entry for it, not
                // merely the key.
                if (infos.containsKey(types) && infos.get(types) != null) {
                    DebugLog.debug("remove module=" + module + " types=" + types);
                    startInfo.modules.remove(module);
                }
            }
            DebugLog.debug("startInfo=" + startInfo);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RunningCallback{");
            sb.append("startInfo=").append(startInfo);
            sb.append('}');
            sb.append("\nparent=").append(super.toString());
            return sb.toString();
        }
    }

    /**
     * The cloud loader is always stopped first. Modules still pending go to the device-browse
     * loader, and the browse service starts only if the loader accepted the start. With none left,
     * for example when both IMAGE and VIDEO reported in, the list is filled from the local
     * database through handleCancel(false).
     */
    private void handleLoadResult(final LoadStartInfo info) {
        DebugLog.debug("info=" + info);
        cancelRunningBind();
        if (info != null && !info.modules.isEmpty()) {
            if (mainLoader.start(info)) {
                startDeviceBrowse(info.token, info.modules);
            }
        } else {
            handleCancel(false);
        }
    }

    private void cancelRunningBind() {
        DebugLog.debug("mRunningBind=" + runningBind);
        // Cancel then release, and clear the field so a second call does nothing.
        if (runningBind != null) {
            runningBind.cancel();
            runningBind.release();
            runningBind = null;
        }
    }

    private void showBackupConfirmDialog() {
        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) return;
        // Dialog id 202 is handled in getCallback: a positive answer starts the bulk backup and a
        // negative one is only logged.
        MessageDialogFragment3.newMessageNegativeInstance(
                R.string.label_dialog_backup_confirm6, R.string.label_dialog_backup_confirm5,
                R.string.app_common_button_positive_cancel, this,
                202
        ).show(fm, FileInfoLoader.class.getName());
        AnalyticsTracker.trackScreenView("個別画像戻す＿一括で預ける確認ダイアログ");
    }



    @Override
    protected void onTokenReady(final String token, final int action, final Bundle extras) {
        // Token callbacks carrying an action go through dispatchTokenAction, where action 2 starts
        // the media load.
        dispatchTokenAction(token, action, extras);
    }

    @Override
    protected void onTokenReady() {
        // The argument-less callback is the one that leads on to the backup progress screen.
        openBackupScreen();
    }

    /**
     * Needs both a context and a fragment manager and quietly returns without either.
     */
    private void openBackupScreen() {
        final Context context = getSafeContext();
        if (context == null) {
            return;
        }

        FragmentManager fm = getFragmentManagerSafely();
        if (fm == null) {
            return;
        }
        BackupProgressFragment fragment;
        try {
            CloudBackupPrefs.getInstance(context).onStart();
            final List<MediaInfo> mediaList = mediaAdapter.getSelectedMedia();
            AnalyticsTracker.trackEvent("【Click】個別画像預ける＿選択中", "【預ける】",
                    String.valueOf(uploadSkipped ? mediaAdapter.getItemCount() - mediaAdapter.getSections().length : mediaList.size()));
            // uploadSkipped selects the retry path with an empty BRTargetFileInfo instead of
            // passing the selected media list.
            if (uploadSkipped) {
                fragment = BackupProgressFragment.newInstanceForRetry(context, new BRTargetFileInfo());
            } else {
                fragment = BackupProgressFragment.newInstanceForMediaList(context, mediaList);
            }

            fm.beginTransaction()
                    .add(android.R.id.content, fragment, FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        } catch (Throwable e) {
            DebugLog.logException(e);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The title text acts as the select-all control; its enabled state follows the selection
        // count in updateSelectButton.
        binding = TitledContentBinding.inflate(inflater, container, false);
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.headerInclude.getRoot(), binding.actionLayout));
        binding.titleText.setOnClickListener(v -> onSelectAllClick(v));

        // The adapter starts with no cursor; rows arrive only when handleCancel supplies one.
        mediaAdapter = new LocalMediaAdapter(getSafeContext(), null);
        mediaAdapter.setItemListener(itemListener);
        binding.footerInclude.recyclerView.setAdapter(mediaAdapter);
        this.mediaAdapter.updateSections(true);

        binding.footerInclude.recyclerView.setVerticalScrollBarEnabled(false);
        binding.footerInclude.fastScroller.setRecyclerView(binding.footerInclude.recyclerView);
        // The empty-state label and icon are inflated into the fast scroller, which shows them
        // when the list has nothing to scroll.
        final EmptyItemBinding b = EmptyItemBinding.inflate(getLayoutInflater(),
                binding.footerInclude.fastScroller);
        binding.footerInclude.fastScroller.setViews(b.label,
                b.icon, R.drawable.ic_list_no_img_icon, R.drawable.ic_list_no_img_icon,
                R.drawable.ic_list_no_img_icon);

        final DataDefenderToolbar toolbar = setupToolbar();
        // Without a toolbar no view is returned, and the toolbar listener and first refreshUi are
        // never set up.
        if (toolbar == null) {
            return null;
        }

        toolbar.setTitle(R.string.device_backup_title);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarAction);

        refreshUi();

        showViewSafely();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        cleanupView();
        super.onDestroyView();
    }

    /**
     * The list lets go of its adapter, so the destroyed view holds no cursor rows.
     */
    private void cleanupView() {
        if (binding != null) {
            binding.footerInclude.recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is refreshed before both loaders stop, and binding is cleared last so later
        // UI updates turn into no-ops.
        if (mediaAdapter != null) {
            mediaAdapter.refreshAll();
        }
        cancelRunningBind();
        mainLoader.destroy();
        super.onDestroy();
        binding = null;
    }

    private void onSelectAllClick(final View v) {
        onSelectAllAction();
    }

    void onSelectAllAction() {
        // The error dialog appears only when needsStorageUpgrade returns false; otherwise the
        // click has no effect here.
        if (!needsStorageUpgrade()) {
            showErrorDialog();
        }
    }

    @Override
    protected boolean dispatchTokenAction(final String token, final int action,
            final Object extras) {
        // The base class gets first chance; only action 2 left unhandled starts the token load
        // here, and it is then reported as handled.
        boolean result = super.dispatchTokenAction(token, action, extras);
        if (!result && action == 2) {
            startTokenLoad(token);
            result = true;
        }
        return result;
    }

    private void startTokenLoad(final String token) {
        DebugLog.debug("token=" + token + " mIsUpdatedLocalDB=" + isLocalDbUpdated);
        // An empty token requests a new one with the same action 2, so the answer comes back
        // through dispatchTokenAction.
        if (StringUtils.isEmpty(token)) {
            requestToken(false, 2, null);
        } else {
            // Cloud file info for images and videos is fetched only before the first database
            // refresh; afterwards the list loads straight from the local database.
            if (!isLocalDbUpdated) {
                runningBind = new FileInfoLoader(this, new CloudBackupLoaderCallback(this), 0);
                final ArrayList list = new ArrayList();
                list.add(ModuleType.IMAGE.name());
                list.add(ModuleType.VIDEO.name());
                runningBind.start(new LoadStartInfo(token, list));
            } else {
                handleCancel(false);
            }
        }
    }

    private void updateSelectButton() {
        if (binding != null) {
            // Enabled only while at least one item is selected.
            binding.titleText.setEnabled(mediaAdapter.getSelectedCount() > 0);
        }
    }

    @Override
    protected void onBackupConnected() {
        updateSelectButton();
        // Asks for a token with action 2, the action dispatchTokenAction turns into a media load.
        requestAuthToken(false, 2, Boolean.TRUE);
    }

    private void updateToolbarTitle() {
        final DataDefenderToolbar toolbar = getToolbar();
        if (toolbar != null) {
            // The title shows the selection count through a format string and the right-hand
            // button is always made visible.
            toolbar.setTitle(getString(R.string.app_backup_screen_subtitle_format, mediaAdapter.getSelectedCount()));
            toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, R.string.app_backup_screen_button_text);
            toolbar.setButtonVisibility(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, View.VISIBLE);
        }
    }

    private void refreshUi() {
        updateToolbarTitle();
        updateSelectButton();
    }

    @Override
    public void onResult(final int requestCode, final ResultListener.ResultCode resultCode,
            final Bundle extras) {
        DebugLog.traceCaller();
        // Only an OK result for request code 1000 is used; the returned media is toggled, not set,
        // so the preview's answer flips its selection once.
        if (resultCode == ResultListener.ResultCode.RESULT_OK && requestCode == 1000) {
            if (extras != null) {
                final MediaInfo item = extras.getParcelable("key_media");
                if (item != null) {
                    mediaAdapter.toggleSelected(item);
                    // pendingItemView identifies the section whose header state must follow the
                    // toggled item.
                    mediaAdapter.onSectionClicked(pendingItemView, mediaAdapter.getSectionItems(pendingItemView));

                    refreshUi();
                }
            }
        }
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // Positive answers are routed by dialog id, with unknown ids passed to the superclass
        // callback; negative answers only log analytics or finish, and neutral and cancelled
        // answers are ignored.
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onPositive(final int dialogId, final Bundle extras) {
                final FragmentActivity activity = MediaSelectFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                switch (dialogId) {
                    case 201:
                        finishActivity();
                        break;
                    case 200:
                        // Fetches the main loader's current info and restarts it; the browse
                        // service starts only when the loader accepts the LoadStartInfo.
                        mainLoader.fetchInfo(info -> handleLoadInfo(info));
                        break;
                    case 202:
                        AnalyticsTracker.trackEvent("【Click】個別画像預ける＿一括で預ける確認ダイアログ", "【預ける】", null);
                        // Set before advancing so that openBackupScreen takes the retry path.
                        MediaSelectFragment.this.uploadSkipped = true;
                        advanceBackupStep(0);
                        break;
                    case 10:
                        AnalyticsTracker.trackEvent("【Click】Wi-Fi接続推奨ダイアログ＿預ける実行前", "【開始する】", null);
                        advanceBackupStep(4);
                        break;
                    case 3:
                        BackupProcessService.startBackupProcess(MediaSelectFragment.this.getSafeContext());
                        break;
                    default:
                        MediaSelectFragment.super.getCallback().onPositive(dialogId, extras);
                }
            }

            private void handleLoadInfo(final FileInfoLoader.LoadInfo info) {
                DebugLog.debug("info=" + info);
                if (info instanceof LoadStartInfo) {
                    final LoadStartInfo loadInfo = (LoadStartInfo) info;
                    if (mainLoader.start(info)) {
                        startDeviceBrowse(loadInfo.token, loadInfo.modules);
                    }
                }
            }

            @Override
            public void onNegative(final int dialogId, final Bundle extras) {
                final FragmentActivity activity = MediaSelectFragment.this.getActivity();
                if (activity == null) {
                    return;
                }
                switch (dialogId) {
                    case 200:
                        finishActivity();
                        break;
                    case 202:
                        AnalyticsTracker.trackEvent("【Click】個別画像預ける＿一括で預ける確認ダイアログ", "【キャンセル】", null);
                        break;
                    case 10:
                        AnalyticsTracker.trackEvent("【Click】Wi-Fi接続推奨ダイアログ＿預ける実行前", "【キャンセル】", null);
                        break;
                    default:
                    break;
                }
            }

            @Override
            public void onNeutral(final int dialogId, final Bundle extras) {

            }

            @Override
            public void onDialogCancelled(final int dialogId, final Bundle args) {

            }
        };
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Sections are recomputed before the superclass handles the new configuration.
        mediaAdapter.updateSections(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected long getBackupSizeBytes() {
        // With no adapter nothing is selected, so the size is zero.
        if (mediaAdapter == null) {
            return 0;
        }

        final long imageLimit = preferences.getUploadImageLimitSpecSize();
        final long videoLimit = preferences.getUploadVideoLimitSpecSize();

        long consumedSize = 0;
        for (MediaInfo item : (List<MediaInfo>) mediaAdapter.getSelectedMedia()) {
            if (item == null) {
                continue;
            }
            final long limit = item.isVideo() ? videoLimit : imageLimit;
            long size = item.getSize();
            // Items larger than their type's limit add nothing, while an item exactly at the limit
            // counts; for example, with an image limit of 10,000,000, selected images of 4,000,000
            // and 12,000,000 bytes give 4,000,000.
            if (limit >= size) {
                consumedSize += size;
            }
        }

        return consumedSize;
    }


    @Override
    protected IProcessServiceCallback.Stub createBackupCallback() {
        return null;
    }


    @Override
    protected String getStatusMessage() {
        // Fixed status text that this screen supplies to the base class.
        return "個別画像預ける＿選択中";
    }
}
