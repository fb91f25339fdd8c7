/*
 * Shows one unnecessary-media item full screen and returns its arguments to the list that opened
 * it. openDetail puts the item and its selection state in the arguments and sets the caller as
 * target fragment. onCreate reads them and creates a large-size cloud thumbnail loader;
 * onCreateView inflates the binding, sets up the toolbar and back key, then starts the load. A
 * loaded photo gets pinch-zoom and pan handlers that share the scale fields, a video gets a video
 * icon, and a failure shows a not-found image or goes to a retry check. The toolbar's right button
 * logs an analytics event and returns the arguments as an OK result, and closing waits until the
 * fragment is resumed.
 */
package app.unnecessary;

import app.ui.binding.ImageItemBinding2;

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
import com.lanretix.android.welsavio.activities.datamove.AbstractCloudMediaFragment;
import com.lanretix.android.welsavio.activities.datamove.ResultListener;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.unnecessary.data.OutOfFocusMedia;
import com.lanretix.android.welsavio.activities.unnecessary.data.ShortMovie;
import com.lanretix.android.welsavio.activities.unnecessary.data.SimilarMedia;
import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryMediaBase;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;
import com.lanretix.android.welsavio.services.IProcessServiceCallback;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;
import com.lanretix.android.welsavio.views.RotatableBitmap;

public class UnnecessaryMediaDetailFragment extends AbstractCloudMediaFragment {
	/**
	 * Non-null only between onCreateView and onDestroyView; thumbnail callbacks and gesture
	 * listeners check it before touching views.
	 */
	ImageItemBinding2 binding= null;
	private UnnecessaryMediaBase media = null;
	/**
	 * Taken from the arguments in onCreate and not toggled in this class; it picks the toolbar
	 * label and the analytics label.
	 */
	private boolean selected = false;
	private boolean pendingFinish = false;
	private ThumbnailLoader thumbnailLoader = null;
	/**
	 * Set by goBack when it runs while resumed; onCreateView then inflates nothing.
	 */
	private boolean finished = false;
	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Current photo zoom level, clamped by onScale.
	 */
	private float scale = 1.0f;
	/**
	 * Last factor seen from the scale detector; onScale zooms only when the factor has changed.
	 */
	private float lastScaleFactor = 1.0f;
	/**
	 * Zoom level at the start of a pinch; onScaleEnd saves the final scale here so the next pinch
	 * continues from it.
	 */
	private float scaleStart = 1.0f;
	/**
	 * Cleared while a pinch is in progress and restored on ACTION_UP, so a scroll during a pinch
	 * does not pan.
	 */
	private boolean canPan = true;

	/*=========================================================
	  private Methods
	 =========================================================*/
	private void showSelectionDialog() {
		// Each media kind gets its own event name, and the label depends on the current selected
		// flag. The screen then returns getArguments() as an OK result and closes.
		final String eventType;
		// In every branch a true selected flag gives one label and false gives the other.
		if(media instanceof OutOfFocusMedia) {
			eventType = "【Click】手ブレデータ＿データ詳細";
			final String selectionStatus;
			if (selected) {
				selectionStatus = "【未選択】";
			} else {
				selectionStatus = "【選択】";
			}
			AnalyticsTracker.trackEvent(eventType,  selectionStatus, null);
		} else if(media instanceof SimilarMedia) {
			eventType = "【Click】類似データ＿データ詳細";
			final String selectionStatus;
			if (selected) {
				selectionStatus = "【未選択】";
			} else {
				selectionStatus = "【選択】";
			}
			AnalyticsTracker.trackEvent(eventType,  selectionStatus, null);
		} else if(media instanceof ShortMovie) {
			eventType = "【Click】短い動画＿データ詳細";
			final String selectionStatus;
			if (selected) {
				selectionStatus = "【未選択】";
			} else {
				selectionStatus = "【選択】";
			}
			AnalyticsTracker.trackEvent(eventType,  selectionStatus, null);
		} else {
			eventType = "【Click】お預かりデータ詳細＿選択状態";
			final String selectionStatus;
			if (selected) {
				selectionStatus = "【未選択】";
			} else {
				selectionStatus = "【選択】";
			}
			AnalyticsTracker.trackEvent(eventType,  selectionStatus, null);
		}
		// The result bundle is the original arguments, so the receiver gets back the same
		// key_media and key_is_selected values it passed to openDetail.
		setResult(ResultListener.ResultCode.RESULT_OK, getArguments());
		closeScreen();
	}

	private boolean closeScreen() {
		goBack();
		return true;
	}

	private void setupDetailToolbar() {
		final DataDefenderToolbar toolbar = getToolbar();
		if(toolbar == null) {
			return;
		}
		toolbar.setTitle(R.string.unnecessary_media_detail_title);
		toolbar.setRefreshButtonVisible(false);

		final DataDefenderToolbar.ToolbarButton right = DataDefenderToolbar.ToolbarButton.RIGHT_TEXT;
		// The label follows the incoming selection: the release text when selected, the select-all
		// text otherwise.
		toolbar.setButtonText(right, selected ? R.string.select_all_release : R.string.select_all);
		toolbar.setButtonVisible(right, true);
		toolbar.setOnToolbarListener(action -> onToolbarAction(action));
	}

	private void onToolbarAction(final DataDefenderToolbar.ToolbarButton action) {
		if (action == DataDefenderToolbar.ToolbarButton.BACK) {
			closeScreen();
		} else if (action == DataDefenderToolbar.ToolbarButton.RIGHT_TEXT) {
			showSelectionDialog();
		}
	}

	private boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		// Only ACTION_DOWN of the back key is consumed; while isViewVisible() is true the key is
		// swallowed without closing, otherwise closeScreen runs and returns true.
		return keyCode == KeyEvent.KEYCODE_BACK && (isViewVisible() || closeScreen());
	}

	private void finishActivityTransition() {
		final androidx.fragment.app.FragmentActivity activity = getActivity();
		if(activity != null) {
			// Finishes the activity after its reverse activity transition, if any, has run.
			androidx.core.app.ActivityCompat.finishAfterTransition(activity);
		}
	}

	/**
	 * Builds the fragment with the media, the selection flag and extra_key_for_result, makes
	 * requester the target for requestCode, and asks requester to place it in root_layout with
	 * message 4.
	 */
	public static void openDetail(final UnnecessaryMediaBase media, boolean selected, AccountRequestFragment requester, int requestCode) {
		Logger.debug("media:" + media);

		final Fragment fragment = new UnnecessaryMediaDetailFragment();
		final Bundle args = new Bundle();
		args.putParcelable("key_media", media);
		args.putBoolean("key_is_selected", selected);
		args.putBoolean("extra_key_for_result", true);
		fragment.setArguments(args);
		fragment.setTargetFragment(requester, requestCode);

		requester.sendFragmentMessage(4, R.id.root_layout, fragment);
	}

	private void loadThumbnail() {
		// isWanted filters deliveries to data for this media and handleLoaded checks the item
		// again, so results for another item are ignored.
		thumbnailLoader.load(media, new ThumbnailLoader.Callback() {

			@Override
			public void onLoaded(BrowseItem mediaId, Bitmap bitmap, Object extra) {
				handleLoaded((UnnecessaryMediaBase)mediaId, bitmap, extra);
			}

			@Override
			public boolean isWanted(Object data) {
				return data instanceof CloudMediaThumbnailLoader.MediaInterface && ((CloudMediaThumbnailLoader.MediaInterface)data).isSameMediaAs(media);
			}

			@Override
			public void onRawLoaded(BrowseItem mediaId, byte[] rawData, Object extra, int degrees, int resId) {
				handleRawLoaded((UnnecessaryMediaBase)mediaId, rawData, extra, degrees, resId);
			}

			public void handleLoaded(UnnecessaryMediaBase mediaId, Bitmap bitmap, Object extra) {
				Logger.debug("mMedia.getStringObject():" + media.getMediaId() + ",mediaId:" + mediaId + ", bitmap:" + bitmap + ", extra:" + extra);

				// Also drops results that arrive after onDestroyView, when binding is null.
				if (mediaId == null || binding == null || !media.isSameMediaAs(mediaId)) {
					return;
				}

				if (bitmap != null) {
					// On success the placeholder is hidden and the bitmap is shown with zero
					// rotation.
					binding.imageView2.setVisibility(View.GONE);
					binding.touchableImageView.applyBitmapHolderState(new RotatableBitmap(bitmap, 0), true);
					// Videos get a video icon aligned to the image's bottom-end corner and no
					// gesture handling, so they cannot be zoomed.
					if (media.isVideo()) {
						final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.addRule(RelativeLayout.ALIGN_END, R.id.touchableImageView);
						lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.touchableImageView);
						binding.touchableImageView.setVideoIconMargin(lp);
						binding.imageView.setVisibility(View.VISIBLE);
						binding.imageView.setLayoutParams(lp);
					} else {
						if(getContext() == null) {
							return;
						}
						// Both detectors see every touch on the image, and returning true consumes
						// all of them.
						scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
						gestureDetector = new GestureDetector(getContext(), new ScrollListener());
						binding.touchableImageView.setOnTouchListener((view, motionEvent) -> {
							view.performClick();
							scaleDetector.onTouchEvent(motionEvent);
							gestureDetector.onTouchEvent(motionEvent);
							// Re-enables panning when the finger lifts after a pinch cleared it.
							if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
								if(!canPan) {
									canPan = true;
								}
							}
							return true;
						});
					}
				} else {
					if (extra instanceof ThumbnailLoader.ApiError) {
						final ThumbnailLoader.ApiError e = (ThumbnailLoader.ApiError) extra;
						// Only API error 01002 swaps in a not-found image; other API errors leave
						// the placeholder as it is.
						if (StringUtils.isEqual("01002", e.code, false)) {
							if (media.isVideo()) {
								binding.imageView2.setImageResource(R.drawable.unnecessary_video_not_found);
							} else {
								binding.imageView2.setImageResource(R.drawable.unnecessary_image_not_found);
							}
						}
					} else {
						// A failure without an API error goes to isRetryable with request code
						// 101.
						isRetryable(null, 101);
					}
				}
				// Reached after both success and failure handling; only the two early returns
				// above skip it.
				dismissSafely();
			}

			// Raw data is ignored; only decoded bitmaps are displayed.
			public void handleRawLoaded(UnnecessaryMediaBase mediaId, byte[] rawData, Object extra, int degrees, int resId) {
			}
		});
	}

	private void loadMedia() {
		if (binding == null) {
			return;
		}

		// showViewSafely runs before the media check, and the empty-media path calls dismissSafely
		// at once, so no load starts for an item without a media ID.
		showViewSafely();

		if (media == null || StringUtils.isEmpty(media.getMediaId())) {
			dismissSafely();
			return;
		}

		loadThumbnail();
	}

	@Override
	protected long getStorageStoreLength() {
		// Zero when no media was passed in.
		return (media == null ? 0 : media.getSize());
	}

	@Override
	protected void goBack() {
		// If isResumed() is false the close is deferred, and onResume retries it while pendingFinish is set.
		if (!isResumed()) {
			pendingFinish = true;
			return;
		}

		pendingFinish = false;
		finished = true;
		// finished is already set here, so a missing fragment manager still leaves the fragment
		// marked finished without popping anything.
		final FragmentManager fm = getFragmentManagerSafely();
		if(fm == null) {
			return;
		}
		fm.popBackStack();
		// After popping this detail off the back stack, the hosting activity itself is finished on
		// the UI thread.
		runOnUiThreadSafely(() -> finishActivityTransition());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() == null) {
			return;
		}

		final Bundle args = getArguments();
		if(args != null) {
			// A missing key yields null here, and loadMedia then dismisses without loading.
			media = args.getParcelable("key_media");
			selected = args.getBoolean("key_is_selected");
		} else {
			Logger.debug("media is null! remove fragment");
			// Without arguments media stays null and goBack runs, but the loader is still created
			// below.
			goBack();
		}

		// Requests the large thumbnail size for the full-screen view.
		thumbnailLoader = new CloudMediaThumbnailLoader(UnnecessaryMediaDetailFragment.this, MediaExifOrientatedDownloadRequest.ThumbSize.LARGE);
		bindRestoreService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Once goBack has marked the fragment finished, no view is inflated.
		if (finished) {
			return null;
		}

		binding = ImageItemBinding2.inflate(inflater,  container,  false);
		setToolbarHolder(new BaseScreenFragment.ToolbarHolder(binding.actionsBinding.getRoot(), binding.linearLayout));
		final View view = binding.getRoot();

		// Focus is requested so the key listener receives the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener((v, keyCode, event) -> onKey(v, keyCode, event));

		// Toolbar setup and the media load need the binding, so they run after inflation.
		setupDetailToolbar();
		loadMedia();

		return view;
	}

	@Override
	public void onDestroyView() {
		// Pending thumbnail loads are cancelled before the binding is cleared; callbacks that
		// still arrive see a null binding and return.
		releaseRestoreService();
		if (thumbnailLoader != null) {
			thumbnailLoader.cancelAll();
		}

		super.onDestroyView(); //Up Call
		binding = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingFinish) {
			goBack();
		}
	}

	@Override
	protected IProcessServiceCallback.Stub createRestoreStatus() {
		return null;
	}

	@Override
	public void onResult(int type, ResultListener.ResultCode resultCode, Bundle extras) {

	}

	@Override
	protected void onRestoreReady() {

	}

	/*=========================================================
	  Overrides
	 =========================================================*/
	@Override
	protected String getTitleText() {
		return "お預かりデータ詳細＿選択状態";
	}

	@Override
	protected boolean dispatchTask(String name, int id, Object args) {
		return super.dispatchTask(name, id, args);
	}

	/*=========================================================
	  Inner Classes
	 =========================================================*/
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Logger.debug("beforeScale = " + lastScaleFactor + " scale = " + scaleStart + " scaleFactor = " + detector.getScaleFactor());
			if (binding == null) {
				return super.onScale(detector);
			}
			// Blocks panning for the whole pinch; the touch listener restores it on ACTION_UP.
			canPan = false;
			//変わった（のを検知した）時
			if (lastScaleFactor != detector.getScaleFactor()) {
				lastScaleFactor = detector.getScaleFactor();
				if (!media.isVideo()) {
					//写真のときのみ処理
					//ズームの設定 下限は1.0・上限は3.0に
					final float tmpScale = scaleStart + ((detector.getScaleFactor() - 1.0f) * 1.5f);
					scale = tmpScale;
					if (scale < 1.0f) {
						scale = 1.0f;
					}
					if (scale > 3.0f) {
						scale = 3.0f;
					}
					binding.touchableImageView.zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				}
			}
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Logger.debugTagged("detector debug", "onScaleBegin()");
			// scale starts from scaleStart. If no onScale call
			// changes it, onScaleEnd stores this value.
			scale = scaleStart;
			lastScaleFactor = detector.getScaleFactor();
			canPan = false;
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			Logger.debugTagged("detector debug", "onScaleEnd()");
			// Saves the clamped level the pinch reached; for example, after ending at 1.6, a later
			// factor of 1.2 gives 1.6 + 0.2 × 1.5 = 1.9.
			scaleStart = scale;
		}
	}

	private class ScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (binding == null) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			//拡大中でピンチ操作中でないときのみパンする
			if (canPan && binding.touchableImageView.getScale() > 1.0f) {
				// onScroll reports distance as previous minus current position, so the values are
				// negated to make the image follow the finger.
				binding.touchableImageView.panBy(-distanceX, -distanceY);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
}
