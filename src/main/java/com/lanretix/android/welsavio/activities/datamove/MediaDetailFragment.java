/*
 * Shows one cloud album media item full-screen and turns touch input into pinch zoom, panning,
 * taps, a swipe-down-to-dismiss drag and a 90-degree rotation toggle. One touch listener on the
 * thumbnail view feeds the scale and gesture detectors and also runs the drag itself, while the
 * inner listeners share the fragment's scale, pan and rotation fields. The host screen is reached
 * only through MediaDetailListener, which receives drag transforms, bar state, errors, dismiss
 * requests and zoom-listener registration. onCreateView loads a cached thumbnail or waits on the
 * loader before creating the detectors; onDestroyView drops the loader callback and the binding.
 */
package com.lanretix.android.welsavio.activities.datamove;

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

import androidx.fragment.app.FragmentActivity;

import app.ui.binding.ToolbarPanelBinding;
import app.contacts.StorageUtils;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.db.ThumbnailCache;
import com.lanretix.android.welsavio.views.CloudAlbumMediaDetailThumbnailView;
import com.lanretix.android.welsavio.views.RotatableBitmap;

public class MediaDetailFragment extends AlbumTaskFragment {

	/**
	 * Implemented by the pinch listener while zoomed past 1x, so the host can ask it to return to
	 * 1x.
	 */
	public interface ZoomCallback {
		void onZoomReset();
	}
	
	/**
	 * Passed to requestDismiss so the host can restore the drag transform when it does not
	 * dismiss.
	 */
	public interface DragCallback {
		void onDragCancel();
	}
	
	/**
	 * Every call from this fragment is guarded by a null check, because the no-argument
	 * constructor leaves the listener null.
	 */
	public interface MediaDetailListener {

		void removeZoomListener(ZoomCallback callback);
		void addZoomListener(ZoomCallback callback);

		void onDragStart(Point viewSize);
		void setBarVisible(boolean visible);

		void onDragTransform(float alpha, float sx, float sy, float tx, float ty);
		boolean isBarVisible();
		void onError(String code, String message);
		void requestDismiss(DragCallback reset);
		void onTap();
		void onGestureStart();
		void onInteractionEnd();
	}
	
	/**
	 * Fed by the touch listener, which ignores the detector's return value, so only the side
	 * effects here matter.
	 */
	private class PanTapGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Panning applies only past 1x zoom and outside a pinch; the distances are negated
			// because onScroll reports the previous position minus the current one, so the image
			// follows the finger.
			if (panEnabled && binding != null && binding.iconPanel.thumbnailImage.getScale() > 1) {
				binding.iconPanel.thumbnailImage.panBy(-distanceX, -distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (binding == null) {
				return super.onSingleTapUp(e);
			}
			// For videos, a tap inside the arrow icon's on-screen bounds goes to onTap and skips
			// the row update below.
			if (media != null && media.isVideo()) {
				Rect bounds = new Rect();
				binding.arrowIcon.getGlobalVisibleRect(bounds);
				if (bounds.contains((int)e.getRawX(), (int)e.getRawY())) {
					if (listener != null) {
						listener.onTap();
					}
					return super.onSingleTapUp(e);
				}
			}
			FragmentActivity activity = getActivity();
			if (activity == null || listener == null) {
				return super.onSingleTapUp(e);
			}
			boolean v = listener.isBarVisible();
			listener.setBarVisible(v);
			// The rotate row is shown only for a landscape still image on a small screen at 1x
			// zoom while the bar state is not visible; any other case hides it.
			binding.rowThree.setVisibility(
					v || !StorageUtils.isSmallScreen(activity) || media == null || media.isVideo() ||
					!landscape || lastScale > 1 ? View.GONE : View.VISIBLE
			);
			
			return super.onSingleTapUp(e);
		}
	}

	/**
	 * lastScale is the zoom committed at the end of the previous pinch, and scale is the zoom of
	 * the pinch in progress.
	 */
	private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements ZoomCallback {
		
		@Override
		public void onZoomReset() {
			if (binding != null && binding.iconPanel.thumbnailImage.getScale() > 1f) {
				binding.iconPanel.thumbnailImage.zoomToCenter(1f);
			}
			lastScale = 1;
			previousScale = 1;
			scale = 1;
			panEnabled = true;
			if (listener != null) {
				listener.removeZoomListener(this);
				
			}
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			if (media != null && binding != null) {
				DebugLog.log("beforeScale = " + previousScale + " scale = " + lastScale + " scaleFactor = " + detector.getScaleFactor());
				panEnabled = false;
				binding.rowThree.setVisibility(View.GONE);
				// The detector can report the same factor on consecutive events, and repeats are
				// skipped instead of zooming again to the same level.
				if (previousScale != detector.getScaleFactor()) {
					previousScale = detector.getScaleFactor();
					// Videos never zoom, so scale keeps the value set in onScaleBegin.
					if (!media.isVideo()) {
						// amplify the pinch by 1.5 and keep the zoom between 1x and 3x
						scale = lastScale + ((detector.getScaleFactor() - 1) * 1.5f);
						// Example: lastScale 1 and factor 1.4 give 1 + 0.4 * 1.5 = 1.6; factor 0.5
						// gives 0.25, which is raised to 1.
						if (scale < 1) {
							scale = 1;
						}
						if (scale > 3) {
							scale = 3;
						}
						binding.iconPanel.thumbnailImage.zoomTo(scale, detector.getFocusX(), detector.getFocusY());
					}
				}
			}
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			DebugLog.log("detector debug");
			// Each pinch starts from the committed zoom and the detector's first factor, and
			// panning stays blocked until the next ACTION_UP.
			scale = lastScale;
			previousScale = detector.getScaleFactor();
			panEnabled = false;
			if (binding != null) {
				binding.rowThree.setVisibility(View.GONE);
			}
			if (listener != null) {
				listener.onGestureStart();
			}
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			DebugLog.log("detector debug scale=" + scale);

			lastScale = scale;
			if (listener != null) {
				// Back at 1x the interaction ends unless the image is rotated, and the nav row is
				// restored; still zoomed, the listener registers itself so the host can later call
				// onZoomReset.
				if (lastScale <= 1) {
					if (!rotated) {
						listener.onInteractionEnd();
					}
					listener.removeZoomListener(this);
					updateNavVisibility();
				} else {
					listener.addZoomListener(this);
				}
			}
		}
	}
	
	/**
	 * Besides the swipe-down drag at 1x, this is the only place that forwards touch events to both
	 * detectors.
	 */
	private class SwipeDismissTouchListener implements View.OnTouchListener, DragCallback {

		private boolean dragging = false;
		private boolean verticalDrag = false;
		private boolean dismissPending = false;
		/**
		 * Raw screen coordinates of the ACTION_DOWN that began the current drag.
		 */
		private final PointF startPoint = new PointF();
		/**
		 * Nothing in this class writes this point except by handing it to onDragStart, so it stays
		 * at 0,0 unless the listener fills it.
		 */
		private final Point viewSize = new Point();

		@Override
		public void onDragCancel() {
			// Restores the identity transform: full alpha, unit scale and no translation.
			if (listener != null) {
				listener.onDragTransform(1.0f, 1.0f, 1.0f, 0f, 0f);
			}
			if (binding != null) {
				binding.rowThree.setAlpha(1f);
			}
		}

		/**
		 * Clears the drag flags before asking the host to dismiss, passing itself so the host can
		 * undo the transform; otherwise it snaps back.
		 */
		public void onDragRelease() {
			DebugLog.log("doBack=" + dismissPending);
			
			if (!rotated && listener != null) {
				listener.onInteractionEnd();
			}
			
			verticalDrag = false;
			dragging = false;
			if (dismissPending && listener != null) {
				listener.requestDismiss(this);
			} else {
				onDragCancel();
			}
			dismissPending = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			if (binding == null) {
				return true;
			}

			// While rowOne is visible neither detector sees events; both gesture setup methods
			// hide rowOne.
			boolean barMode = binding.rowOne.getVisibility() != View.GONE;
			// The detectors stay null until a thumbnail is shown, so before that there is no zoom
			// or pan.
			boolean panNotEnabled = scaleDetector == null || gestureDetector == null;

			if (!barMode && !panNotEnabled && !verticalDrag) {
				scaleDetector.onTouchEvent(event);
				gestureDetector.onTouchEvent(event);
				// The ACTION_UP after a pinch re-enables panning and the single-finger drag.
				if (event.getAction() == MotionEvent.ACTION_UP && !panEnabled) {
					panEnabled = true;
				}
			}

			// A cancelled event stream during a drag ends the drag without dismissing.
			if (!rotated && panEnabled && dragging && event.getAction() == MotionEvent.ACTION_CANCEL) {
				dismissPending = false;
				onDragRelease();
				return true;
			}

			// The drag runs only unrotated, at 1x, with panning enabled and exactly one pointer
			// down.
			if (!rotated && panEnabled && binding.iconPanel.thumbnailImage.getScale() <= 1 && event.getPointerCount() == 1) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						dragging = false;
						
						startPoint.x = event.getRawX();
						startPoint.y = event.getRawY();
						if (listener != null) {
							listener.onDragStart(viewSize);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float dx = event.getRawX() - startPoint.x;
						float dy = event.getRawY() - startPoint.y;

						if (!verticalDrag) {
							// Once a mostly vertical, downward move is seen, vertical mode stays
							// on until release, and the detectors receive no events meanwhile.
							verticalDrag = Math.abs(dx) < Math.abs(dy) && dy > 0;
						}
						if (verticalDrag && dy > 0) {
						
							if (listener != null) {
								listener.onGestureStart();
							}
						
							// Example: dy 64 gives alpha 0.5 and scale about 0.925; past dy 128
							// alpha goes negative, so it is clamped to 0 and release will dismiss.
							// Scale hits its 0.85 floor at about the same dy.
							float alpha = 1 - dy / 128f;
							dismissPending = alpha < 0;
							if (dismissPending) {
								alpha = 0f;
							}
							float scale = 1 - dy / 853f;
							if (scale < 0.85f) scale = 0.85f;
							DebugLog.log("alpha=" + alpha + " scale=" + scale);

							// Adds half the width and height lost to scaling to the finger offset;
							// a 1000-wide view at scale 0.9 shifts by 50 on x.
							float tx = viewSize.x * (1f - scale) / 2;
							float ty = viewSize.y * (1f - scale) / 2;
							
							if (listener != null) {
								listener.onDragTransform(alpha, scale, scale, dx + tx, dy + ty);
							}
							binding.rowThree.setAlpha(alpha);
							dragging = true;
						} else {
							// Moving back up or sideways clears a pending dismiss but keeps the
							// drag going.
							dismissPending = false;
						}
						break;
					case MotionEvent.ACTION_UP:

						// Before the detectors exist, a tap-up inside the arrow icon without a
						// drag still reaches onTap.
						if (!barMode && panNotEnabled && !dragging) {
							Rect bounds = new Rect();
							binding.arrowIcon.getGlobalVisibleRect(bounds);
							if (bounds.contains((int)event.getRawX(), (int)event.getRawY()) && listener != null) {
								listener.onTap();
							}
						}
						
						onDragRelease();
						break;
				}
			}
			return true;
		}
	}

	/**
	 * Non-null only between onCreateView and onDestroyView; every handler checks it because
	 * callbacks can arrive after the view is gone.
	 */
	ToolbarPanelBinding binding = null;
	private boolean landscape;
	/**
	 * True while the image is turned 90 degrees; it blocks the drag and suppresses
	 * onInteractionEnd at the end of a drag or pinch.
	 */
	private boolean rotated = false;
	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	private float scale = 1f;
	private float previousScale = 1f;
	private float lastScale = 1f;
	/**
	 * False from the start of a pinch until the next ACTION_UP or a zoom reset.
	 */
	private boolean panEnabled = true;
	/**
	 * -1 marks an instance built by the no-argument constructor.
	 */
	public final int position;
	private final CloudAlbumMedia media;
	private final MediaDetailListener listener;
	private final ThumbnailLoader loader;
	private final cache.ThumbnailCache cacheManager;
	
	/**
	 * Sizes are tried in order against the thumbnail cache, LARGE first.
	 */
	private static final MediaExifOrientatedDownloadRequest.ThumbSize[] thumbSizes = new MediaExifOrientatedDownloadRequest.ThumbSize[] {
			MediaExifOrientatedDownloadRequest.ThumbSize.LARGE,
			MediaExifOrientatedDownloadRequest.ThumbSize.MEDIUM,  
			
	};
	
	/**
	 * The framework uses this constructor when it recreates a fragment; with every field empty,
	 * onCreateView then shows only the bare layout.
	 */
	public MediaDetailFragment() {
		this.position = -1;
		this.media = null;
		this.listener = null;
		this.loader = null;
		this.cacheManager = null;
	}
	
	public MediaDetailFragment(int position, CloudAlbumMedia media, MediaDetailListener listener, ThumbnailLoader loader, cache.ThumbnailCache cacheManager) {
		this.position = position;
		this.media = media;
		this.listener = listener;
		this.loader = loader;
		this.cacheManager = cacheManager;
	}

	private void setupImageGestures() {
		if (media == null || binding == null) {
			return;
		}
		DebugLog.log("position=" + position + " isVideo=" + media.isVideo());
		binding.rowOne.setVisibility(View.GONE);

		scaleDetector = new ScaleGestureDetector(requireContext(), new PinchZoomListener());
		gestureDetector = new GestureDetector(requireContext(), new PanTapGestureListener());
	}

	/**
	 * Also used for still images: the play-icon placement and the arrow are applied only for
	 * videos.
	 */
	private void setupVideoGestures() {
		if (media == null || binding == null) {
			return;
		} 
		
		DebugLog.log("position=" + position + " isVideo=" + media.isVideo());
		binding.rowOne.setVisibility(View.GONE);

		if (media.isVideo()) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_END, R.id.iconPanel);
			p.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iconPanel);
			binding.iconPanel.thumbnailImage.setVideoIconMargin(p);
			binding.arrowIcon.setVisibility(View.VISIBLE);
		}

		scaleDetector = new ScaleGestureDetector(requireContext(), new PinchZoomListener());
		gestureDetector = new GestureDetector(requireContext(), new PanTapGestureListener());
	}

	private void loadMedia() {
		if (media == null || binding == null || StringUtils.isEmpty(media.getMediaId())) {
			return;
		}

		// Stays null when no size is cached or none decodes.
		MediaExifOrientatedDownloadRequest.ThumbSize usedSize = null;

		// Show the first thumbnail size that is available and decodes.
		for (MediaExifOrientatedDownloadRequest.ThumbSize sizeToTry : thumbSizes) {
			byte[] data = ThumbnailCache.getInstance(requireContext()).getThumbnail(media.getMediaId(), sizeToTry.getParam(), true);
			if (data != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null && getActivity() != null) {
					// The bitmap's aspect decides landscape, which controls whether the rotate row
					// can appear.
					landscape = bitmap.getWidth() > bitmap.getHeight();
					binding.iconPanel.thumbnailImage.applyBitmapHolderState(new RotatableBitmap(bitmap, 0), true);
					DebugLog.log("position=" + position + " media id=" + media.getMediaId() + " size=" + sizeToTry);
					usedSize = sizeToTry;
					break;
				}
			}
		}

		// A cached LARGE thumbnail is final, so the gestures are set up and the loader is not
		// consulted; setMedia below is skipped on this path. A MEDIUM one is only shown while the
		// loader is awaited.
		if (MediaExifOrientatedDownloadRequest.ThumbSize.LARGE.equals(usedSize)) {
			setupVideoGestures();
			return;
		}

		if (loader != null) {
			// Wait for the loader to deliver the thumbnail of this media.
			loader.addListener(media, new ThumbnailLoader.Callback() {
				@Override
				public void onLoaded(BrowseItem item, Bitmap bitmap, Object extra) {
					CloudAlbumMedia loaded = (CloudAlbumMedia) item;
					// Ignores results for other media and results that arrive after the fragment
					// is detached.
					if (!media.isSameMediaAs(loaded) || getActivity() == null || !loaded.equals(media)) {
						return;
					}
					// One-shot: the callback unregisters itself on the first matching result.
					loader.removeListener(media);
					DebugLog.log("position=" + position + " media id=" + loaded.getMediaId() + " bitmap=" + bitmap + " extra=" + extra);
					if (bitmap != null) {
						setupVideoGestures();
					} else if (extra instanceof ThumbnailLoader.ApiError) {
						ThumbnailLoader.ApiError err = (ThumbnailLoader.ApiError) extra;
						// This one error code still enables gestures through the image path
						// instead of being reported; other API errors go to onError with their
						// code and message.
						if ("01002".equals(err.code)) {
							setupImageGestures();
						} else if (listener != null) {
							listener.onError(err.code, err.message);
						}
					} else {
						// A missing bitmap without an API error is reported with a null code and
						// message.
						DebugLog.logError(new Throwable(), "Load error");
						if (listener != null) {
							listener.onError(null, null);
						}
					}
				}

				@Override
				public void onRawLoaded(BrowseItem item, byte[] data, Object extra, int offset, int length) {
				}

				@Override
				public boolean isWanted(Object extra) {
					return (extra instanceof CloudAlbumMedia) && ((CloudAlbumMedia) extra).isSameMediaAs(media);
				}
			});
		}

		binding.iconPanel.getRoot().setMedia(media);
	}

	/**
	 * Acts only on small screens; elsewhere rowThree is left as it is.
	 */
	private void updateNavVisibility() {
		FragmentActivity a = getActivity();
		if (a != null && binding != null && StorageUtils.isSmallScreen(a) && media != null) {
			binding.rowThree.setVisibility(!media.isVideo() && (listener == null || listener.isBarVisible()) && landscape ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Unlike the rotate toggle, this also sets the bar state to hidden as it ends the interaction.
	 */
	public void resetRotation() {
		if (binding == null) {
			return;
		}
		binding.iconPanel.thumbnailImage.resetRotation();
		rotated = false;
		binding.hintText.setText(R.string.media_detail_rotate_hint);
		binding.badgeIcon.setVisibility(View.VISIBLE);
		binding.statusIcon.setVisibility(View.GONE);
		if (listener != null) {
			listener.onInteractionEnd();
			listener.setBarVisible(false);
		}
		updateNavVisibility();
	}

	public void setupRotateClick() {
		FragmentActivity a = getActivity();
		if (a == null || binding == null || !StorageUtils.isSmallScreen(a) || media == null) {
			return;
		}
		// The rotate row becomes clickable only on small screens with media present.
		binding.rowThree.setOnClickListener(this::onRotateClick);
		updateNavVisibility();
	}

	private void onRotateClick(View view) {
		if (binding == null) {
			return;
		}
		// Un-rotating ends the interaction at the host and rotating starts one, so the two host
		// calls stay paired.
		if (rotated) {
			binding.iconPanel.thumbnailImage.resetRotation();
			rotated = false;
			binding.hintText.setText(R.string.media_detail_rotate_hint);
			binding.badgeIcon.setVisibility(View.VISIBLE);
			binding.statusIcon.setVisibility(View.GONE);
			if (listener != null) {
				listener.onInteractionEnd();
			}
		} else {
			binding.iconPanel.thumbnailImage.setImageBitmapRotation(90);
			rotated = true;
			binding.hintText.setText(R.string.media_detail_rotate_hint_alt);
			binding.badgeIcon.setVisibility(View.GONE);
			binding.statusIcon.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onGestureStart();
			}
		}
	
	}

	private void onVisibilityClick(View view) {
		if (listener == null || binding == null) {
			return;
		}
		boolean v = listener.isBarVisible();
		listener.setBarVisible(v);
		// Unlike the tap handler, this check ignores screen size and zoom level.
		binding.rowThree.setVisibility(v || media == null || media.isVideo() || !landscape ? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = ToolbarPanelBinding.inflate(inflater, container, false);
		setToolbarHolder(new BaseScreenFragment.ToolbarHolder(null, null));
		// Instances recreated without arguments show the bare layout with no listeners or loading.
		if (position < 0) {
			return binding.getRoot();
		}
		CloudAlbumMediaDetailThumbnailView view = binding.iconPanel.getRoot();
		// The view is wired before loadMedia, because loadMedia hands it the media.
		view.setDBController(ThumbnailCache.getInstance(requireContext()));
		view.setLoader(loader);
		view.setCacheManager(cacheManager);
		// The touch listener is attached before the detectors exist and relies on its own null
		// check until then.
		binding.iconPanel.thumbnailImage.setOnTouchListener(new SwipeDismissTouchListener());
		loadMedia();
		setupRotateClick();
		binding.rowOne.setOnClickListener(this::onVisibilityClick);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the loader callback so it cannot run against a fragment whose binding is gone.
		if (loader != null && media != null) {
			loader.removeListener(media);
		}
		binding = null;
	}
	
	@Override
	public void onResult(int requestCode, ResultListener.ResultCode resultCode, Bundle data) {
		
	}
	
	@Override
	protected String getTitleText() {
		return null;
	}
}
