/*
 * Shows one media item as a full-size preview in a modal that newInstance launches by packing the
 * item and its selected flag into the arguments and sending the fragment to the parent with a
 * target and result code. onCreate reads those arguments, and onCreateView builds the toolbar and
 * starts the image load. A failed load, the back key, the toolbar back button or a tap on the
 * image all close the screen without setting a result, while the right toolbar button returns the
 * arguments as RESULT_OK. startBackupService runs in onCreate and stopBackupService in
 * onDestroyView, and the backup-flow hooks are left empty.
 */
package com.lanretix.android.welsavio.activities.datamove;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.contacts.StorageUtils;
import app.ui.binding.ImagePairBinding;

import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.ImageLoader;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.provider.MediaInfo;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.R;

/**
 * 【個別画像預ける＿詳細画像】モーダル
 */
public class MediaPreviewFragment extends BackupFlowFragment {
    /**
     * Non-null only between onCreateView and onDestroyView, so loadImage and the image callback
     * check it because a load can finish after the view is gone.
     */
    ImagePairBinding binding = null;

    /** 親画面より渡されたメディア情報 */
    private MediaInfo mediaInfo = null;

    /** メディアが選択状態か否かを示す */
    private boolean isSelected;

    /**
     * Both load paths share this Glide listener; returning false from each callback lets Glide
     * carry on with its default handling of the target.
     */
    private final RequestListener imageLoadListener = new RequestListener() {
        @Override
        public boolean onResourceReady(final Object resource, final Object model, final Target target,
                final DataSource dataSource, final boolean isFirstResource) {
            return onImageLoaded((Drawable)resource, model, target, dataSource, isFirstResource);
        }

        @Override
        public boolean onLoadFailed(final GlideException e, final Object model, final Target target,
                final boolean isFirstResource) {
            // 画像が読み込めなかった場合は画面を閉じる
            handleBack();
            return false;
        }

        boolean onImageLoaded(final Drawable resource, final Object model, final Target target,
                final DataSource dataSource, final boolean isFirstResource) {
            // The first image is made visible only when the view still exists and a non-empty item
            // is held, but dismissSafely runs either way.
            if (binding != null && mediaInfo!=null && !mediaInfo.isEmpty()) {
                binding.firstImage.setVisibility(View.VISIBLE);
            }
            dismissSafely();
            return false;
        }
    };

    /**
     * この画面を起動するのに必要な引数を渡して、画面を起動する。
     * @param mediaInfo このFragmentで表示するメディア
     * @param selected メディアが選択状態か否か
     * @param fragment ResultListener(親画面)
     * @param resultCode ResultCode (親画面)
     */
    public static void newInstance(MediaInfo mediaInfo, boolean selected,
            AccountRequestFragment fragment, int resultCode) {
        DebugLog.log("media:" + mediaInfo);
        MediaPreviewFragment mediaPreviewFragment = new MediaPreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_media", mediaInfo);
        // The key contains a space; onCreate reads the same literal, so both must change together.
        bundle.putBoolean("key_ selected", selected);
        // This flag stays in the bundle that onToolbarAction later hands back to the parent
        // unchanged.
        bundle.putBoolean("extra_key_for_result", true);
        mediaPreviewFragment.setArguments(bundle);

        // The parent and resultCode are stored as the target fragment so that a result can be
        // routed back to them.
        mediaPreviewFragment.setTargetFragment(fragment, resultCode);
        fragment.sendFragmentMessage(4,
            R.id.content_frame_3, mediaPreviewFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = MediaStoreManager.getInstance();

        /* 引数取得 */
        Bundle bundle = getArguments();
        if( bundle != null ){
            mediaInfo = (MediaInfo) bundle.getParcelable("key_media");
            isSelected = bundle.getBoolean("key_ selected");
        } else {
            // Without arguments, mediaInfo stays null and isSelected stays false; goBack is
            // requested, but onCreate still goes on to startBackupService.
            DebugLog.log("media is null! remove fragment");
            /* 引数がない場合は即終わり */
            goBack();
        }
        startBackupService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ImagePairBinding.inflate(inflater, container, false);
        BaseScreenFragment.ToolbarHolder holder = new BaseScreenFragment.ToolbarHolder(
                binding.headerInclude.getRoot(), binding.contentLayout);
        setToolbarHolder(holder);
        // Back
        View view = binding.getRoot();
        // The root view must be focusable in touch mode and hold focus, or the back key never
        // reaches onBackKey.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) ->
                onBackKey(v, keyCode, event));
        DataDefenderToolbar toolbar = setupToolbar();
        // Without a toolbar, no view is returned and loadImage is never reached.
        if (toolbar == null)
            return null;
        toolbar.setTitle(R.string.media_preview_title);
        toolbar.setRefreshButtonVisible(false);
        // The label follows the state passed in: the release text when the item is already
        // selected, the select text otherwise.
        toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT,
                isSelected ? R.string.select_all_release : R.string.select_all);
        toolbar.setOnToolbarListener(((toolbarAction) ->
                onToolbarAction(toolbarAction)));
        toolbar.setButtonVisibility(
                DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, View.VISIBLE);
        binding.secondImage.setOnClickListener(this::onPreviewClicked);
        loadImage();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The service is stopped before super runs and before binding is cleared.
        stopBackupService();
        super.onDestroyView();
        binding = null;
    }


    @Override
    protected void onTokenReady() {

    }

    @Override
    protected long getBackupSizeBytes() {
        return 0;
    }

    @Override
    protected void onTokenReady(String s, int i, Bundle bundle) {

    }

    @Override
    protected void onBackupConnected() {

    }

    @Override
    protected IProcessServiceCallback.Stub createBackupCallback() {
        return null;
    }

    @Override
    protected String getStatusMessage() {
        return "個別画像預ける＿詳細画像";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
        }

    @Override
    public void onResult(int resultCode, ResultListener.ResultCode result, Bundle resultData) {

    }

    private boolean onBackKey(View view, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key closes the screen; handleBack is evaluated last, so
        // it runs only when both earlier checks pass, and because it returns true the key is
        // consumed. Key-up and other keys return false.
        return event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK
                && handleBack();
    }

    /**
     * Toolbarでボタンが押された時の処理
     *
     * @param button クリックされたボタン
     */
    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            handleBack();
        } else if (button == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
            // 「選択」ボタン: 結果を親画面へ返して戻る
            AnalyticsTracker.trackEvent("【Click】個別画像預ける＿詳細画像",
                    isSelected ? "【選択解除】" : "【選択】",null);
            // The arguments go back as they were, so the parent receives key_media and the
            // selected flag from before the tap, not a toggled value.
            setResult(ResultListener.ResultCode.RESULT_OK, getArguments());  // 親画面へ結果を返す
            goBack();
        }
    }

    void onPreviewClicked(View view) {
        /* 画像をクリックしたら画面を閉じる */
        handleBack();
    }

    /**
     * 画面を閉じる
     *
     * @return 常にtrue
     */
    private boolean handleBack() {
        // Always returns true, so onBackKey reports the back key as handled.
        goBack();
        return true;
    }

    /**
     * 画像読み込み
     */
    private void loadImage() {

        if (binding == null) {
            return;
        }

        // A non-empty file path is required even on API 29 and later, where the content Uri is
        // what gets loaded; a null item or empty path shows the placeholder and dismisses at once.
        if (mediaInfo == null || StringUtils.isEmpty(mediaInfo.getFilePath())) {

            // 画像を読み込めない場合はデフォルトの画像を表示する
            binding.secondImage.setImageResource(R.drawable.image_loading_placeholder);

            dismissSafely();
            return;
        }

        if (StorageUtils.API_AT_LEAST_29) {
            final Uri uri = mediaInfo.getContentUri();
            DebugLog.log("uri = "+uri);
            // When the content Uri is null, nothing is loaded, so neither the listener nor
            // dismissSafely is reached from this path.
            if (uri != null) {
                ImageLoader.loadUriImageWithOptions(this,
                        binding.secondImage, uri, imageLoadListener);
            }
        } else {
            String filePath = mediaInfo.getFilePath();
            DebugLog.log("filePath = "+filePath);
            ImageLoader.loadPathImageWithOptions(this,
                    binding.secondImage, filePath, imageLoadListener);
        }
    }
}
