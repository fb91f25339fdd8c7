/*
 * Shows one cloud-trash item full screen and lets the user salvage it, delete it, view its details
 * or toggle its selection. newInstance packs the item and its flags into arguments and hands the
 * new fragment to the requesting fragment. onCreate unpacks them, and onCreateView builds the
 * toolbar and footer and starts the large thumbnail load. When the bitmap arrives, the callback
 * installs it and attaches pinch-zoom, pan and tap handling, plus a rotate toggle on small
 * screens. The scale fields and panEnabled link the scale listener, the touch handler and the tap
 * handler. Every exit path ends in goBack, which waits for onResume if the fragment is not
 * resumed.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.AccountRequestFragment;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.views.CVPBFooterView;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.RotatableBitmap;

import app.ui.binding.MainItemBinding;
import app.contacts.StorageUtils;

public class CloudTrashDetailFragment extends CloudTrashBaseFragment
{
    /**
     * Tag under which the detail dialog is added to the fragment manager.
     */
    private static final String FRAGMENT_TAG = "S0";

    /**
     * Item being shown. It stays null if onCreate returned early or had no arguments, so every use
     * checks it or runs only after the load has started.
     */
    private CloudTrashMedia media = null;
    /**
     * Opaque value handed back to trashCallback together with the media.
     */
    private String tag = null;
    /**
     * Chooses the toolbar's right-button label and the analytics label. It is read from the
     * arguments and never changed here.
     */
    private boolean selected = false;
    /**
     * In select mode the footer is hidden, titles change, the right toolbar button is shown and a
     * tap does not toggle the footer.
     */
    private boolean selectMode = false;
    private ThumbnailLoader thumbnailLoader = null;
    /**
     * Blocks a second detail dialog until the confirm listener clears it.
     */
    private boolean dialogShown = false;
    /**
     * Set when goBack is called while the fragment is not resumed; onResume then repeats the pop.
     */
    private boolean finishPending = false;
    /**
     * Set once goBack pops, so a later onCreateView returns no view.
     */
    private boolean finished = false;
    private ScaleGestureDetector scaleDetector = null;
    private GestureDetector gestureDetector = null;
    /**
     * Target scale computed during the current pinch. It is copied into currentScale when the
     * pinch ends.
     */
    private float zoomScale = 1f;
    /**
     * Last scale factor reported by the detector, used to skip repeated identical steps.
     */
    private float previousScale = 1f;
    boolean rotated = false;
    /**
     * True when the loaded bitmap is wider than it is tall.
     */
    public boolean landscape = false;
    /**
     * View binding. It is null before onCreateView and after onDestroyView, which is why callbacks
     * check it first.
     */
    MainItemBinding binding = null;
    /**
     * Scale fixed at the end of the last pinch. Each pinch step is computed from it.
     */
    private float currentScale = 1f;

    /**
     * Cleared while a pinch is in progress so scrolling does not pan the image at the same time.
     */
    private boolean panEnabled = true;

    /**
     * Returns nothing. The fragment is delivered through sendFragmentMessage on the requesting
     * fragment, which is also set as target fragment with nextRequestCode.
     */
    public static void newInstance(CloudTrashMedia cloudTrashMedia, String tag, boolean selected, boolean isSelectMode, AccountRequestFragment fragment, int nextRequestCode)
    {
        Fragment view = new CloudTrashDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_media", cloudTrashMedia);
        bundle.putString("key_tag", tag);
        // The key contains a space, and onCreate reads it with exactly the same spelling. Both places
        // must stay identical or the selected flag reads as false.
        bundle.putBoolean("key_ selected", selected);
        bundle.putBoolean("key_is_select_mode", isSelectMode);
        // These arguments are later returned unchanged as the result bundle when the right toolbar
        // button is pressed, so the receiver gets all these keys back.
        bundle.putBoolean("extra_key_for_result", true);
        view.setArguments(bundle);
        view.setTargetFragment(fragment, nextRequestCode);
        fragment.sendFragmentMessage(4, R.id.layout_change_fragment, view);
    }

    /**
     * Called after the user confirms deletion. The media check covers the case where onCreate
     * never read the arguments.
     */
    @Override
    protected void onDeleteConfirmed()
    {
        if(media != null)
        {
            deleteMedia(media);
        }
    }

    @Override
    protected void onSalvageConfirmed()
    {
        if(media != null)
        {
            salvageMedia(media);
        }
    }

    /**
     * The callback is notified only when isSignIn is true and both callback and media exist. The
     * screen is left in every case.
     */
    @Override
    public void onCancelResult(boolean isSignIn)
    {
        showViewSafely();
        if(isSignIn && trashCallback != null && media != null)
        {
            trashCallback.onTrashMedia(tag, media);
        }

        goBack();
    }

    @Override
    protected void goBack()
    {
        // When isResumed() is false the pop is deferred rather than dropped. onResume calls goBack again while
        // finishPending is set.
        if(!isResumed())
        {
            finishPending = true;
            return;
        }

        // finished is set before the fragment manager is fetched. Even if no manager is found and
        // nothing is popped, onCreateView will no longer inflate.
        finishPending = false;
        finished = true;
        FragmentManager fragmentManager = getFragmentManagerSafely();

        if(fragmentManager == null)
        {
            return;
        }

        fragmentManager.popBackStack();
        // Posted to the UI thread after the pop has been requested.
        runOnUiThreadSafely(this::hideKeyboard);
    }

    /**
     * Returns true so the key listener reports the back press as consumed.
     */
    private boolean finishAndReturn()
    {
        goBack();
        return true;
    }

    @Override
    protected String getTitleText()
    {
        // Which title is used depends only on selectMode.
        return selectMode ? "ごみ箱データ詳細＿選択状態" : "ごみ箱データ詳細";
    }

    @Override
    protected String getTrashTitle()
    {
        // Used as the screen label in every analytics event this fragment sends.
        return selectMode ? "【Click】ごみ箱データ詳細＿選択状態" : "【Click】ごみ箱データ詳細";
    }

    /**
     * In select mode the footer is hidden and no listener is attached, so its buttons cannot fire.
     */
    private void setupFooter()
    {
        if(binding == null)
        {
            return;
        }

        if(selectMode)
        {
            binding.header.getRoot().setVisibility(View.GONE);
            return;
        }

        binding.header.getRoot().setMode(CVPBFooterView.FooterMode.TRASH);
        binding.header.getRoot().setFooterSelectListener(this::onFooterSelected);
    }

    /**
     * Each handled button logs an analytics event and then opens a confirmation or the detail
     * dialog. Other buttons do nothing.
     */
    private void onFooterSelected(CVPBFooterView.FooterButton button)
    {
        switch(button)
        {
            case RETURN:
                AnalyticsTracker.trackEvent(getTrashTitle(), "【ごみ箱から戻す】", null);
                showSalvageConfirm();
                break;

            case DETAIL:
                AnalyticsTracker.trackEvent(getTrashTitle(), "【詳細情報】", null);
                showDetailDialog();
                break;

            case TRASH_DELETE:
                AnalyticsTracker.trackEvent(getTrashTitle(), "【完全に削除】", null);
                showDeleteConfirm();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // When getActivity() is null, the arguments are never read and media stays null. loadMedia then just
        // dismisses.
        super.onCreate(savedInstanceState);

        if(getActivity() == null)
        {
            return;
        }

        Bundle argument = getArguments();

        if(argument != null)
        {
            media = argument.getParcelable("key_media");
            tag = argument.getString("key_tag");
            selected = argument.getBoolean("key_ selected");
            selectMode = argument.getBoolean("key_is_select_mode");
        }
        else
        {
            Logger.debug("media is null! remove fragment");
            goBack();
        }

        // The loader is created even when the arguments were missing. That lets onDestroyView cancel it
        // without a separate null path for that case.
        thumbnailLoader = new CloudMediaThumbnailLoader(this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning null here means the fragment has no view after it has already finished.
        if(finished)
        {
            return null;
        }

        binding = MainItemBinding.inflate(inflater, container, false);
        setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.toolbar.getRoot(), binding.bodyLayout));

        View view = binding.getRoot();
        // The root is made focusable and given focus so that the key listener receives the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this::onKey);

        DataDefenderToolbar toolbar = setupToolbar();

        // Without a toolbar, the footer setup and the media load are both skipped, so no image is
        // ever requested.
        if(toolbar == null)
        {
            return view;
        }

        toolbar.setTitle(R.string.cloud_trash_detail_title);
        toolbar.setRefreshButtonVisible(false);

        if(selectMode)
        {
            // If the item is already selected, the button offers to release the selection;
            // otherwise it offers to select.
            toolbar.setButtonText(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, selected ? R.string.select_all_release : R.string.select_all);
            toolbar.setButtonVisible(DataDefenderToolbar.ToolbarButton.RIGHT_TEXT, true);
        }

        toolbar.setOnToolbarListener(this::onToolbarAction);

        setupFooter();
        loadMedia();
        return view;
    }

    /**
     * Only the key-down event of the back key is handled. The matching key-up and all other keys
     * return false.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            return finishAndReturn();
        }

        return false;
    }

    private void onToolbarAction(DataDefenderToolbar.ToolbarButton button)
    {
        if(button == DataDefenderToolbar.ToolbarButton.BACK)
        {
            finishAndReturn();
        }
        else if(button == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT)
        {
            // Nothing is toggled locally. The original arguments, including the old selected flag,
            // go back as the OK result, and the fragment then leaves.
            AnalyticsTracker.trackEvent(getTrashTitle(), selected ? "【選択解除】" : "【選択】", null);
            setResult(ResultListener.ResultCode.RESULT_OK, getArguments());
            goBack();
        }
    }

    private void loadMedia()
    {
        // showViewSafely runs before the media check, so the view is shown even when the fragment
        // dismisses right away.
        if(binding == null)
        {
            return;
        }
        showViewSafely();

        // A missing media or an empty media id ends loading with a dismiss and no request.
        if(media == null || StringUtils.isEmpty(media.getMediaId()))
        {
            dismissSafely();
            return;
        }

        loadThumbnail();
    }

    private void loadThumbnail()
    {
        // isWanted limits results to this fragment's media. onLoaded repeats the check because
        // results can still arrive after the view is gone.
        thumbnailLoader.load(media, new ThumbnailLoader.Callback()
        {
            @Override
            public boolean isWanted(Object obj)
            {
                return (obj instanceof CloudTrashMedia) && (((CloudTrashMedia) obj).isSameMediaAs(media));
            }

            @Override
            public void onRawLoaded(BrowseItem mediaId, byte[] data, Object extra, int orientation, int sampleSize)
            {}

            @Override
            public void onLoaded(BrowseItem loadedTrashMedia, Bitmap bitmap, Object extra)
            {
                CloudTrashMedia trashMedia = (CloudTrashMedia) loadedTrashMedia;
                // media cannot be null here, because loading starts only after loadMedia has
                // checked it.
                Logger.debug("mMedia.getMediaId():" + media.getMediaId() + ",mediaId:" + trashMedia + ", bitmap:" + bitmap + ", extra:" + extra);

                // Stale callbacks are ignored after onDestroyView clears binding, or when they are for
                // another item.
                if((binding == null) || (trashMedia == null) || !media.isSameMediaAs(trashMedia))
                {
                    return;
                }

                // A null bitmap with an ApiError extra skips the retry check. Any other null
                // result calls isRetryable with code 101. Both cases still reach dismissSafely
                // below.
                if(bitmap == null)
                {
                    if(!(extra instanceof ThumbnailLoader.ApiError))
                    {
                        isRetryable(null, 101);
                    }
                }
                else
                {
                    // The comparison is strict. For example, 1920x1080 gives true, while 1080x1920
                    // and 1000x1000 give false.
                    landscape = bitmap.getWidth() > bitmap.getHeight();
                    binding.touchImage.applyBitmapHolderState(new RotatableBitmap(bitmap, 0), true);

                    // For videos, the icon is pinned to the bottom-end corner of the image view,
                    // and the image view is given the same layout params.
                    if(trashMedia.isVideo())
                    {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.touch_image);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.touch_image);
                        binding.touchImage.setVideoIconMargin(layoutParams);
                        binding.rightImage.setVisibility(View.VISIBLE);
                        binding.rightImage.setLayoutParams(layoutParams);
                    }
                    else
                    {
                        binding.rightImage.setVisibility(View.GONE);
                    }

                    // The detectors are created only once a bitmap exists, so touches before that
                    // are not zoom-handled.
                    scaleDetector = new ScaleGestureDetector(requireContext(), new CloudTrashDetailFragment.MediaScaleListener());
                    gestureDetector = new GestureDetector(requireContext(), new CloudTrashDetailFragment.MediaGestureListener());
                    binding.touchImage.setOnTouchListener((view, motionEvent) ->
                    {
                        // Both detectors see every event. Returning true consumes the whole
                        // gesture, so the view keeps receiving the moves and the up event that
                        // follow the down.
                        view.performClick();
                        scaleDetector.onTouchEvent(motionEvent);
                        gestureDetector.onTouchEvent(motionEvent);

                        // Panning is re-enabled once the pinch gesture has ended
                        if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                        {
                            if(!panEnabled)
                            {
                                panEnabled = true;
                            }
                        }

                        return true;
                    });
                    // Runs after landscape has been set, because the rotate button's visibility
                    // depends on it.
                    bindRotateButton();
                }

                // Reached after both a successful load and a failed one that passed the item
                // check.
                dismissSafely();
            }
        });
    }

    private void bindRotateButton()
    {
        androidx.fragment.app.FragmentActivity activity = getActivity();

        // The rotate control exists only on small screens. Elsewhere bottomLayout keeps its layout
        // default.
        if((activity == null) || (binding == null) || !StorageUtils.isSmallScreen(activity))
        {
            return;
        }

        binding.bottomLayout.setOnClickListener(this::toggleRotation);
        updateRotateVisibility();
    }

    /**
     * Alternates between a 90-degree rotation and the unrotated state, swapping the title text and
     * which icon is shown.
     */
    private void toggleRotation(View v)
    {
        if(binding == null)
        {
            return;
        }

        if(rotated)
        {
            binding.touchImage.resetRotation();
            rotated = false;
            binding.titleText.setText(R.string.cloud_trash_detail_title_text_2);
            binding.leftImage.setVisibility(View.VISIBLE);
            binding.centerImage.setVisibility(View.GONE);
        }
        else
        {
            binding.touchImage.setImageBitmapRotation(90);
            rotated = true;
            binding.titleText.setText(R.string.cloud_trash_detail_title_text);
            binding.leftImage.setVisibility(View.GONE);
            binding.centerImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateRotateVisibility()
    {
        androidx.fragment.app.FragmentActivity activity = getActivity();

        if((activity == null) || (binding == null) || !StorageUtils.isSmallScreen(activity))
        {
            return;
        }

        View view = getToolbar();

        if(view != null)
        {
            // Visible only for a non-video landscape image while the toolbar is showing. For
            // example, a 1920x1080 photo with the toolbar visible shows it, and the same photo
            // with the toolbar hidden does not. media is loaded at this point, since both callers
            // run only after the bitmap arrived.
            binding.bottomLayout.setVisibility((!media.isVideo() && landscape && (view.getVisibility() == View.VISIBLE)) ? View.VISIBLE : View.GONE);
        }
    }

    private void showDetailDialog()
    {
        // The dialog object is built on every call, but it is shown only when no earlier one is
        // still open.
        CloudMediaDetailFragment dialog = CloudMediaDetailFragment.newInstance(this, media);
        dialog.setOnConfirmListener((dialog1, which) -> onDialogDismissed(dialog1, which));
        // Because the dialog cannot be cancelled, dialogShown is cleared only through the confirm
        // listener.
        dialog.setCancelable(false);

        if(!dialogShown)
        {
            FragmentManager fragmentManager = getFragmentManagerSafely();

            if(fragmentManager != null)
            {
                dialog.show(fragmentManager, FRAGMENT_TAG);
                dialogShown = true;
            }
        }
    }

    private void onDialogDismissed(DialogInterface dialog, int which)
    {
        dialogShown = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns false, so menu items are never handled here.
        return false;
    }

    @Override
    public void onResult(int requestCode, ResultListener.ResultCode result, Bundle extras)
    {}

    @Override
    public void onResume()
    {
        super.onResume();

        // Completes a pop that goBack deferred while the fragment was not resumed.
        if(finishPending)
        {
            goBack();
        }
    }

    @Override
    public void onDestroyView()
    {
        if(thumbnailLoader != null)
        {
            // Pending loads are cancelled before binding is cleared. onLoaded also returns early
            // once binding is null.
            thumbnailLoader.cancelAll();
        }

        super.onDestroyView();
        binding = null;
    }

    private void hideKeyboard()
    {
        androidx.fragment.app.FragmentActivity activity = getActivity();

        if(activity != null)
        {
            // Only asks the activity to rebuild its options menu. No input-method call is made.
            androidx.core.app.ActivityCompat.invalidateOptionsMenu(activity);
        }
    }

    @Override
    public void onDeleteResult(boolean isSignIn)
    {
        // Same flow as onCancelResult: the callback is notified only when isSignIn is true, and
        // the fragment always leaves.
        showViewSafely();

        if(isSignIn && trashCallback != null && media != null)
        {
            trashCallback.onTrashMedia(tag, media);
        }

        goBack();
    }

    private class MediaGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Panning happens only when the image is zoomed above 1x and no pinch is active. The
            // distances are negated because onScroll reports the previous position minus the
            // current one, so the image follows the finger.
            if((binding != null) && panEnabled && binding.touchImage.getScale() > 1.0f)
            {
                binding.touchImage.panBy(-distanceX, -distanceY);
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            View view = getToolbar();
            androidx.fragment.app.FragmentActivity activity = getActivity();

            if((view == null) || (activity == null) || (binding == null))
            {
                return super.onSingleTapUp(e);
            }

            // Hiding the toolbar always hides bottomLayout too. Showing the toolbar brings
            // bottomLayout back only on a small screen, for a non-video landscape image at 1x or
            // less.
            if(view.getVisibility() == View.VISIBLE)
            {
                view.setVisibility(View.GONE);
                binding.bottomLayout.setVisibility(View.GONE);
            }
            else
            {
                view.setVisibility(View.VISIBLE);

                if(StorageUtils.isSmallScreen(activity) && !media.isVideo() && landscape && (currentScale <= 1f))
                {
                    binding.bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            if(!selectMode)
            {
                // The footer toggles according to its own visibility, not the toolbar's.
                binding.header.getRoot().setVisibility(binding.header.getRoot().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            return super.onSingleTapUp(e);
        }
    }

    private class MediaScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if((media != null) && (binding != null))
            {
                Logger.debug("beforeScale = " + previousScale + " scale = " + currentScale + " scaleFactor = " + detector.getScaleFactor());
                // While pinching, panning is off and the rotate control is hidden, for videos as
                // well.
                panEnabled = false;
                binding.bottomLayout.setVisibility(View.GONE);

                if(previousScale != detector.getScaleFactor())
                {
                    previousScale = detector.getScaleFactor();

                    if(!media.isVideo())
                    {
                        float scaleFactor = detector.getScaleFactor();
                        // Each step starts from currentScale, not from the previous zoomScale.
                        // From 1.0, a factor of 1.2 gives 1 + 0.2 × 1.5 = 1.3. From 2.5, a factor
                        // of 1.5 gives 3.25, which is clamped to 3. From 1.0, a factor of 0.6
                        // gives 0.1, which is clamped to 1.
                        zoomScale = currentScale + ((scaleFactor - 1.0f) * 1.5f);

                        // Zoom is kept between 1x and 3x
                        if(zoomScale < 1.0f)
                        {
                            zoomScale = 1.0f;
                        }

                        if(zoomScale > 3.0f)
                        {
                            zoomScale = 3.0f;
                        }

                        binding.touchImage.zoomTo(zoomScale, detector.getFocusX(), detector.getFocusY());
                    }
                }
            }

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            Logger.debug("detector debug");
            // If the pinch ends without an applied onScale step, currentScale keeps its value.
            zoomScale = currentScale;
            // The starting factor is recorded so the first onScale step with the same value is
            // skipped.
            previousScale = detector.getScaleFactor();
            panEnabled = false;

            if(binding != null)
            {
                binding.bottomLayout.setVisibility(View.GONE);
            }

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            super.onScaleEnd(detector);
            Logger.debug("detector debug");
            // Once the zoom is back at 1x, the rotate control's visibility is recomputed, because
            // onScale hid it.
            currentScale = zoomScale;

            if(currentScale <= 1.0f)
            {
                updateRotateVisibility();
            }
        }
    }
}
