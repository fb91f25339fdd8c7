/*
 * Shows one cloud media item on a detail page and turns touches on its preview into pinch zoom,
 * panning, taps and a downward swipe-to-go-back. The thumbnail comes from the local cache, largest
 * size first, or else from a ThumbnailLoader callback. Gesture detectors are created only after a
 * large image is cached or the loader reports back; until then SwipeTouchListener handles swipes
 * and its own tap check. The inner listeners share the fragment's zoom, pan and rotation fields
 * and report each step to a host-supplied CloudMediaDetailListener.
 */
package com.lanretix.android.welsavio.activities.datamove;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import app.ui.binding.HomeHeaderBinding;
import app.contacts.StorageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment.ToolbarHolder;
import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.db.ThumbnailCache;
import com.lanretix.android.welsavio.views.RotatableBitmap;

/**
 * Collaborators are final and set by the constructor; every use of listener, loader and media is
 * null-checked because the no-arg constructor leaves them null.
 */
public class CloudMediaDetailFragment2 extends AbstractCloudMediaFragment {

    /**
     * Handed to the host in onZoomed and onZoomReset so the host can later force the zoom back to
     * 1.
     */
    public interface ScaleResetCallback {
        void onScaleReset();
    }

    /**
     * Handed to the host in onSwipeEnd; calling onSwipeReset restores the unswiped transform and
     * opacity.
     */
    public interface SwipeResetCallback {
        void onSwipeReset();
    }

    public interface CloudMediaDetailListener {
        void onZoomed(ScaleResetCallback callback);

        void onZoomReset(ScaleResetCallback callback);

        boolean isPageVisible();

        boolean isInfoVisible();

        void setInfoVisible(boolean visible);

        void onControlsHide();

        /**
         * Receives the same Point object that SwipeTouchListener uses for its offset arithmetic.
         */
        void onSwipeStart(Point center);

        /**
         * During a swipe alpha runs from 1 to 0 and both scales from 1 to 0.85; a reset sends 1,
         * 1, 1, 0, 0.
         */
        void onSwipeMove(float alpha, float scaleX, float scaleY, float offsetX, float offsetY);

        void onSwipeEnd(SwipeResetCallback callback);

        void onSingleTap();

        void onLoadError(String errorCode, String description);

        void onGestureBegin();
    }

    /**
     * Keeps the in-gesture zoom in currentScale and commits it to scale only when the pinch ends,
     * so an interrupted pinch never changes the committed value.
     */
    private class ZoomScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener
            implements ScaleResetCallback {

        /**
         * The new zoom is the committed scale plus the current factor's distance from 1 times 1.5,
         * clamped to 1..3; e.g. scale 1 and factor 1.4 give 1.6, while factor 0.5 gives 0.25 and
         * clamps to 1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (media == null || binding == null) {
                return super.onScale(detector);
            }
            Logger.debug("beforeScale=" + lastScaleFactor
                     + " scale=" + scale
                     + " scaleFactor=" + detector.getScaleFactor());
            // Panning stays off while pinching so onScroll cannot move the image mid-zoom; it
            // comes back on finger-up in SwipeTouchListener or in onScaleReset.
            isPanEnabled = false;
            binding.rowThree.setVisibility(GONE);
            // An unchanged factor is skipped so zoomTo is not repeated for the same value.
            if (lastScaleFactor != detector.getScaleFactor()) {
                lastScaleFactor = detector.getScaleFactor();
                // For video the factor is still recorded but currentScale stays at the committed
                // value, so onScaleEnd commits no change.
                if (media.isVideo()) {
                    // 動画はズームしない
                } else {
                    float zoomGain = 1.5f;
                    currentScale = scale + (lastScaleFactor - 1) * zoomGain;

                    if (currentScale < 1.0f) {
                        currentScale = 1.0f;
                    }
                    if (currentScale > 3.0f) {
                        currentScale = 3.0f;
                    }
                    binding.footer.previewImage.zoomTo(currentScale,
                                         detector.getFocusX(),
                                         detector.getFocusY());
                }
            } else {
                // 同じズームならなにもない
            }
            return super.onScale(detector);
        }

        /**
         * Seeds currentScale from the committed scale so a pinch that never reaches onScale
         * commits the same value.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.debug("detector debug");
            currentScale = scale;
            lastScaleFactor = detector.getScaleFactor();
            isPanEnabled = false;
            if (binding != null) {
                binding.rowThree.setVisibility(GONE);
            }
            if (listener != null) {
                listener.onGestureBegin();
            }
            return super.onScaleBegin(detector);
        }

        /**
         * Commits the pinch; at 1 or below the host hears a zoom reset and control visibility is
         * recomputed, above 1 it hears onZoomed with this as the reset callback.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            Logger.debug("detector debug scale=" + currentScale);
            scale = currentScale;
            if (listener != null) {
                if (scale <= 1.0f) {
                    if (!isRotated) {
                        // 回転中はrotationButtonはリセットしない
                        listener.onControlsHide();
                    }
                    listener.onZoomReset(this);
                    updateControlVisibility();
                } else {
                    listener.onZoomed(this);
                }
            }
        }

        /**
         * Resets all three scale fields to 1 and re-enables panning; the image is only animated
         * back when it is actually zoomed past 1.
         */
        @Override
        public void onScaleReset() {
            if (binding != null && binding.footer.previewImage.getScale() > 1.0f) {
                binding.footer.previewImage.zoomToCenter(1.0f);
            }
            scale = 1;
            lastScaleFactor = 1;
            currentScale = 1;
            isPanEnabled = true;

            if (listener != null) {
                listener.onZoomReset(this);
            }
        }
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * For video, a tap inside imageThree's on-screen rectangle goes to the host as a single
         * tap and skips the info handling below.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (binding == null) {
                return super.onSingleTapUp(e);
            }

            if (media != null && media.isVideo()) {
                Rect rect = new Rect();
                binding.imageThree.getGlobalVisibleRect(rect);
                // Raw event coordinates are used to match the global visible rectangle.
                if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                    if (listener != null) {
                        listener.onSingleTap();
                    }
                    return super.onSingleTapUp(e);
                }
            }

            androidx.fragment.app.FragmentActivity host = getActivity();
            if (host == null) {
                return super.onSingleTapUp(e);
            }

            if (listener != null) {
                boolean visible = listener.isInfoVisible();
                listener.setInfoVisible(visible);

                // The rotation row shows only when info is hidden, the screen is small, the item
                // is a landscape image and it is not zoomed.
                binding.rowThree.setVisibility(
                        !visible && StorageUtils.isSmallScreen(host) && media != null &&
                        !media.isVideo() &&
                        isLandscape &&
                        !(scale > 1.0f) ? VISIBLE : GONE
                );
            }
            return super.onSingleTapUp(e);
        }

        /**
         * Pans only while zoomed past 1; the distances are negated so the image follows the
         * finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isPanEnabled && binding != null && binding.footer.previewImage.getScale() > 1.0f) {
                binding.footer.previewImage.panBy(-distanceX, -distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Order matters: loadThumbnail tries each size in turn and treats a match on LARGE, the first
     * entry, differently.
     */
    private static final MediaExifOrientatedDownloadRequest.ThumbSize[] thumbSizes = new MediaExifOrientatedDownloadRequest.ThumbSize[]{
            MediaExifOrientatedDownloadRequest.ThumbSize.LARGE,
            MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM
    };

    /**
     * Installed on the preview image and returns true for every event, so it consumes all touches
     * and feeds the detectors itself.
     */
    private class SwipeTouchListener implements View.OnTouchListener, SwipeResetCallback {
        /**
         * Raw screen position of the last ACTION_DOWN, the origin for swipe distances.
         */
        private final PointF touchDownPoint = new PointF();
        private final android.graphics.Point imageCenter = new android.graphics.Point();

        /**
         * swiping is set once a downward move has been applied; verticalSwipe stays latched until
         * finishSwipe; doBack records whether release should go back.
         */
        private boolean swiping = false;
        private boolean verticalSwipe = false;
        private boolean doBack = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // performClickはセオリーどおり呼び出しておく
            v.performClick();

            // After onDestroyView the binding is null and events are swallowed.
            if (binding == null) {
                return true;
            }
            // Setting up gestures hides rowOne, so while it is still shown the detectors get no
            // events.
            boolean isShowUi = binding.rowOne.getVisibility() != GONE;

            boolean detectorNotCreated = scaleDetector == null ||
                                         gestureDetector == null;
            // A latched vertical swipe keeps events from the detectors so a drag-down cannot also
            // pan or zoom.
            if (!isShowUi && !detectorNotCreated && !verticalSwipe) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // ACTION_UP comes only when the last pointer lifts, so panning returns after a
                // pinch has fully ended.
                if (event.getAction() == MotionEvent.ACTION_UP && !isPanEnabled) {
                    isPanEnabled = true;
                }
            }

            // A cancelled swipe snaps back instead of going back.
            if (!isRotated && isPanEnabled && this.swiping && event.getAction() == MotionEvent.ACTION_CANCEL) {
                doBack = false;
                finishSwipe();
                return true;
            }

            // ズームの倍率が変わらないなら転送
            if (!isRotated && isPanEnabled) {
                if (binding.footer.previewImage.getScale() <= 1.0f) {
                    // Multi-finger events are left to the scale detector above.
                    if (event.getPointerCount() != 1) {
                        return true;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            this.swiping = false;
                            touchDownPoint.x = event.getRawX();
                            touchDownPoint.y = event.getRawY();
                            if (listener != null) {
                                listener.onSwipeStart(imageCenter);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - touchDownPoint.x;
                            float dy = event.getRawY() - touchDownPoint.y;
                            // Direction is decided once per swipe: vertical only if the move is
                            // more vertical than horizontal and downward.
                            if (!this.verticalSwipe) {
                                this.verticalSwipe = (Math.abs(dx) < Math.abs(dy)) && dy > 0;
                            }
                            if (this.verticalSwipe && dy > 0) {
                                if (listener != null) {
                                    listener.onGestureBegin();
                                }
                                // Opacity fades over 128 px and shrink over 853 px; e.g. dy 64
                                // gives alpha 0.5 and scale about 0.925, while dy 200 gives a
                                // negative alpha, so doBack is set, alpha becomes 0 and scale
                                // 0.766 clamps to 0.85.
                                float alpha = 1.0f - (dy / 128);
                                doBack = alpha < 0;
                                if (doBack) {
                                    alpha = 0.0f;
                                }
                                float scale = 1.0f - (dy / 853);
                                if (scale < 0.85f) {
                                    scale = 0.85f;
                                }
                                Logger.debug("alpha=" + alpha + " scale=" + scale);
                                // Adds half the shrink of imageCenter to the offset; e.g. center
                                // (540, 960) at scale 0.9 adds 27 and 48.
                                float scaledX = (1 - scale) * imageCenter.x / 2.0f;
                                float scaledY = (1 - scale) * imageCenter.y / 2.0f;
                                if (listener != null) {
                                    listener.onSwipeMove(alpha, scale, scale, dx + scaledX,
                                                         dy + scaledY);
                                }
                                // The rotation row fades together with the page.
                                binding.rowThree.setAlpha(alpha);
                                this.swiping = true;
                                break;
                            } else {
                                // Moving back above the start point clears doBack, so releasing
                                // there cancels the go-back.
                                doBack = false;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // Fallback tap check for the time before detectors exist: a
                            // non-swiping release inside imageThree reaches the host as a single
                            // tap.
                            if (!isShowUi && detectorNotCreated && !this.swiping) {
                                Rect imageRect = new Rect();
                                binding.imageThree.getGlobalVisibleRect(imageRect);
                                if (imageRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                    if (listener != null) {
                                        listener.onSingleTap();
                                    }
                                }
                            }
                            finishSwipe();
                            break;
                    }
                }
            }
            return true;
        }

        /**
         * Flags are cleared before the host hears onSwipeEnd, and doBack only afterwards, so the
         * choice between ending and resetting uses the value from the last move.
         */
        public void finishSwipe() {
            // スワイプによる戻るまたはスワイプカンセルで呼ばれる
            Logger.debug("doBack=" + doBack);
            // While rotated the controls are left as they are.
            if (!isRotated && listener != null) {
                listener.onControlsHide();
            }
            this.verticalSwipe = false;
            this.swiping = false;
            // When going back the host gets this callback to reset later; otherwise the transform
            // is reset at once.
            if (doBack && listener != null) {
                listener.onSwipeEnd(this);
            } else {
                onSwipeReset();
            }
            this.doBack = false;
        }

        @Override
        public void onSwipeReset() {
            if (listener != null) {
                listener.onSwipeMove(1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
            }
            if (binding != null) {
                binding.rowThree.setAlpha(1.0f);
            }
        }
    }

    /**
     * -1 marks a fragment built by the no-arg constructor, for which onCreateView wires nothing.
     */
    public final int position;
    private final CloudBrowseMedia media;
    private final CloudMediaDetailListener listener;
    private final ThumbnailLoader loader;
    private final cache.ThumbnailCache cacheManager;

    /**
     * Null outside the view's lifetime; every handler checks it before touching views.
     */
    HomeHeaderBinding binding = null;

    /**
     * Set from the first decoded cached thumbnail's width and height; stays false if none decoded.
     */
    private boolean isLandscape;
    /**
     * Toggled by onRotateClick; while true, swipes are ignored and zoom reset keeps the controls.
     */
    private boolean isRotated = false;

    /**
     * Both stay null until setupGestures or setupVideoGestures runs.
     */
    private ScaleGestureDetector scaleDetector = null;
    private GestureDetector gestureDetector = null;

    /**
     * currentScale is the in-progress pinch zoom, lastScaleFactor the last factor seen, scale the
     * committed zoom; all 1 means not zoomed.
     */
    private float currentScale = 1;
    private float lastScaleFactor = 1;
    private float scale = 1;
    private boolean isPanEnabled = true;

    /**
     * Leaves every collaborator null and position at -1, so onCreateView returns the bare layout.
     */
    public CloudMediaDetailFragment2() {
        this.position = -1;
        this.media = null;
        this.listener = null;
        this.loader = null;
        this.cacheManager = null;
    }

    public CloudMediaDetailFragment2(int position,
                                     CloudBrowseMedia media,
                                     CloudMediaDetailListener listener,
                                     ThumbnailLoader loader,
                                     cache.ThumbnailCache cacheManager) {
        this.position = position;
        this.media = media;
        this.listener = listener;
        this.loader = loader;
        this.cacheManager = cacheManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        binding = HomeHeaderBinding.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(null, null));

        // A negative position gets the empty layout with no loader, touch or click wiring.
        if (position < 0) {
            return binding.getRoot();
        }

        // The footer view gets its database, loader and cache before loadThumbnail, which may hand
        // it the media at the end.
        binding.footer.getRoot().setDBController(ThumbnailCache.getInstance(requireContext()));
        binding.footer.getRoot().setLoader(loader);
        binding.footer.getRoot().setCacheManager(cacheManager);

        // The touch listener is attached before loading so swipes work before the detectors exist.
        binding.footer.previewImage.setOnTouchListener(new SwipeTouchListener());
        loadThumbnail();
        bindRotateButton();
        binding.rowOne.setOnClickListener(this::toggleControls);
        return binding.getRoot();
    }

    /**
     * Removing the loader callback and nulling the binding keep late loads from touching a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null && media != null) {
            loader.removeListener(media);
        }
        binding = null;
    }

    @Override
    protected void applyTitle() {
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Undoes rotation, restores the title and icons, hides info through the host and recomputes
     * control visibility.
     */
    public void resetView() {
        if (binding == null) {
            return;
        }
        binding.footer.previewImage.resetRotation();
        isRotated = false;
        binding.title.setText(R.string.home_data_move_main_actionbar_home_header);
        binding.imageOne.setVisibility(VISIBLE);
        binding.imageTwo.setVisibility(GONE);

        if (listener != null) {
            listener.onControlsHide();
            listener.setInfoVisible(false);
        }
        updateControlVisibility();
    }

    @Override
    protected com.lanretix.android.welsavio.services.IProcessServiceCallback.Stub createRestoreStatus() {
        return null;
    }

    /**
     * Reports the media's size, or 0 for a fragment without media.
     */
    @Override
    protected long getStorageStoreLength() {
        return media == null ? 0 : media.getSize();
    }

    @Override
    protected void onRestoreReady() {
    }

    /**
     * Gives the rotation row a click handler only on small screens with media present; otherwise
     * clicks on it do nothing.
     */
    public void bindRotateButton() {
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host == null || binding == null) {
            return;
        }
        if (!StorageUtils.isSmallScreen(host)) {
            return;
        }

        if (media == null) {
            return;
        }

        binding.rowThree.setOnClickListener(this::onRotateClick);
        updateControlVisibility();
    }

    /**
     * Used after the loader reports error code "01002": hides rowOne and creates both detectors
     * without the video icon layout.
     */
    private void setupGestures() {
        if (media == null || binding == null) {
            return;
        }

        Logger.debug("position=" + position + " isVideo=" + media.isVideo());
        binding.rowOne.setVisibility(GONE);

        this.scaleDetector = new ScaleGestureDetector(requireActivity(), new ZoomScaleListener());
        this.gestureDetector = new GestureDetector(requireContext(), new TapGestureListener());
    }

    /**
     * Runs for images too; only video gets the icon layout and the visible imageThree before the
     * detectors are created.
     */
    private void setupVideoGestures() {
        if (media == null || binding == null) {
            return;
        }

        Logger.debug("position=" + position + " isVideo=" + media.isVideo());

        binding.rowOne.setVisibility(GONE);

        if (media.isVideo()) {
            // Pins the video icon to imageThree's end and bottom edges.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.ALIGN_END, R.id.imageThree);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageThree);
            binding.footer.previewImage.setVideoIconMargin(params);

            binding.imageThree.setVisibility(VISIBLE);
        }

        this.scaleDetector = new ScaleGestureDetector(requireActivity(), new ZoomScaleListener());
        this.gestureDetector = new GestureDetector(requireContext(), new TapGestureListener());
    }

    /**
     * Flips between no rotation and 90 degrees, swapping the title and the imageOne/imageTwo
     * icons; rotating also tells the host a gesture began.
     */
    private void onRotateClick(View v) {
        if (isRotated) {
            binding.footer.previewImage.resetRotation();
            isRotated = false;

            binding.title.setText(R.string.home_data_move_main_actionbar_home_header);
            binding.imageOne.setVisibility(VISIBLE);
            binding.imageTwo.setVisibility(GONE);
            if (listener != null) {
                listener.onControlsHide();
            }
        } else {
            binding.footer.previewImage.setImageBitmapRotation(90);

            isRotated = true;
            binding.title.setText(R.string.home_data_move_main_actionbar_rotate);
            binding.imageOne.setVisibility(GONE);
            binding.imageTwo.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onGestureBegin();
            }
        }
    }

    @Override
    public void onResult(int id, ResultListener.ResultCode resultCode, Bundle data) {
    }

    /**
     * Tries each cached size in thumbSizes order and shows the first that decodes, which also sets
     * isLandscape.
     */
    private void loadThumbnail() {
        if (media == null || binding == null || StringUtils.isEmpty(media.getMediaId())) {
            return;
        }

        MediaExifOrientatedDownloadRequest.ThumbSize size = null;
        for (MediaExifOrientatedDownloadRequest.ThumbSize thumbSize : thumbSizes) {
            size = thumbSize;
            byte[] bytes = ThumbnailCache.getInstance(requireContext())
                    .getThumbnail(media.getMediaId(), size.getParam(), true);
            if (bytes == null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                // ファイルがおかしいときは次のサイズも確認
                continue;
            }
            // Without a host activity this size is skipped, so size still moves on to the next
            // entry.
            if (getActivity() == null) {
                continue;
            }
            isLandscape = bitmap.getWidth() > bitmap.getHeight();
            binding.footer.previewImage.applyBitmapHolderState(new RotatableBitmap(bitmap, 0), true);
            Logger.debug("position=" + position + " media id=" + media.getMediaId() + " size=" + thumbSize);
            break;
        }

        // size is LARGE only when the loop broke on its first entry. Any miss, decode failure or
        // null getActivity() moves it on to MEDIUM. So gestures are wired at once only for a cached large
        // image, and every other case waits for the loader, even if a medium image is already
        // shown.
        if (MediaExifOrientatedDownloadRequest.ThumbSize.LARGE.equals(size)) {
            // 大サイズのものがすでに取得できている
            this.setupVideoGestures();
            return;
        }

        // Without a large cached image, gestures wait for the loader, which calls back with a
        // bitmap or an error.
        if (loader != null) {
            loader.addListener(media,
                               new ThumbnailLoader.Callback() {
                @Override
                public void onLoaded(
                        BrowseItem loadedTargetMedia,
                        Bitmap bitmap, Object extra) {
                    CloudBrowseMedia targetMedia = (CloudBrowseMedia) loadedTargetMedia;
                    // Acts only for the same media while still attached, and removes itself so the
                    // handling runs once.
                    if (media.isSameMediaAs(targetMedia) &&
                        getActivity() != null && targetMedia.equals(media)) {
                        loader.removeListener(media);
                        Logger.debug("position=" + position
                                 + " media id=" + targetMedia.getMediaId()
                                 + " bitmap=" + bitmap
                                 + " extra=" + extra);
                        // A bitmap means the image arrived and full gestures can start.
                        if (bitmap != null) {
                            setupVideoGestures();
                        } else if (extra instanceof ThumbnailLoader.ApiError) {
                            ThumbnailLoader.ApiError thumbnailExtra = (ThumbnailLoader.ApiError) extra;
                            // Code "01002" still sets up gestures; any other code goes to the host
                            // as a load error.
                            if ("01002".equals(thumbnailExtra.code)) {
                                setupGestures();
                            } else if (listener != null) {
                                listener.onLoadError(
                                        thumbnailExtra.code,
                                        thumbnailExtra.message);
                            }
                        } else {
                            // Neither a bitmap nor an ApiError: logged, and the host gets a load
                            // error with null code and text.
                            Logger.error(new Throwable(), "Load error");
                            if (listener != null) {
                                listener.onLoadError(null, null);
                            }
                        }
                    }
                }

                @Override
                public void onRawLoaded(BrowseItem targetMedia, byte[] bytes, Object extra, int thumbWidth, int thumbHeight) {

                }

                // Filters loader results to tags for this same media.
                @Override
                public boolean isWanted(Object tag) {
                    return tag instanceof CloudBrowseMedia &&
                           ((CloudBrowseMedia) tag)
                                   .isSameMediaAs(media);
                }
            });
        }

        // Reached only when no large cached image was found, since that branch returns earlier.
        binding.footer.getRoot().setMedia(media);
    }

    /**
     * Runs on rowOne clicks; unlike the tap path it checks neither screen size nor zoom before
     * showing the rotation row.
     */
    private void toggleControls(View v) {
        if (listener == null || binding == null) {
            return;
        }
        boolean visible = listener.isInfoVisible();
        listener.setInfoVisible(visible);
        binding.rowThree.setVisibility(
                !visible && media != null && !media.isVideo() &&
                isLandscape ?
                VISIBLE : GONE);
    }

    /**
     * Only on small screens with media: the rotation row shows for landscape images while info is
     * visible or there is no host, and the header is GONE while the host reports the page visible,
     * otherwise INVISIBLE so it keeps its space.
     */
    private void updateControlVisibility() {
        androidx.fragment.app.FragmentActivity host = getActivity();
        if (host == null || binding == null) {
            return;
        }
        if (!StorageUtils.isSmallScreen(host)) {
            return;
        }
        if (media == null) {
            return;
        }
        binding.rowThree.setVisibility(
                !media.isVideo() && isLandscape &&
                (listener == null || listener.isInfoVisible()) ?
                VISIBLE : GONE);

        binding.header.getRoot().setVisibility(
                listener != null && listener.isPageVisible() ?
                GONE : INVISIBLE);
    }
}
