/*
 * Draws a draggable fast-scroll handle, with an optional section-title annotation, beside a
 * RecyclerView. setRecyclerView registers a scroll listener and keeps the adapter; setViews must
 * follow it, because it keeps the annotation only when that adapter implements
 * SectionTitleProvider. List scrolling moves the handle in proportion to the first visible item,
 * and dragging the handle maps its y back to an index and scrolls there. A one-second Timer hides
 * the handle once scrolling stops.
 */
package com.lanretix.android.welsavio.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.commons.Logger;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RecyclerFastScroller extends LinearLayout {
	/**
	 * Implemented by the adapter to give annotation text per position; an empty title hides the
	 * annotation.
	 */
	public interface SectionTitleProvider {
		String getSectionTitle(int position);
	}

	/**
	 * While isScrollLocked returns true, touch events are swallowed, scroll state changes are
	 * ignored and no hide is scheduled or completed.
	 */
	public interface ScrollStateListener {
		void onDragStart();

		void onIdle();

		boolean isScrollLocked();
	}

	private int viewHeight;
	/**
	 * Last resource applied to the handle, so unchanged images are not reloaded.
	 */
	private int currentHandleImage = 0;
	private int middleHandleImage = 0;
	private int topHandleImage = 0;
	private int bottomHandleImage = 0;
	private TextView annotation;
	private ImageView handle;
	/** アニメーション中の項目 */
	private ObjectAnimator fadeAnimator = null;
	/**
	 * Pending one-shot hide; replaced by each scheduleHide and nulled when cancelled or fired.
	 */
	private Timer hideTimer;
	private boolean initialized = false;
	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	/** スクロール状態の変化を通知するためのリスナー */
	private ScrollStateListener scrollStateListener = null;

	public RecyclerFastScroller(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerFastScroller(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	/**
	 * Limits x to 0..max: clamp(900, -20) is 0 and clamp(900, 950) is 900; a negative max is
	 * returned as is.
	 */
	private int clamp(final int max, final int x) {
		return Math.min(Math.max(0, x), max);
	}

	private void fadeOutAnnotation() {
		if (null != annotation && View.VISIBLE == annotation.getVisibility()) {
			fadeView(annotation, false, () -> hideAnnotationView());
		}
	}

	private void hideAnnotationView() {
		annotation.setVisibility(View.INVISIBLE);
	}

	private void showAnnotationView() {
		annotation.setVisibility(View.VISIBLE);
	}

	/**
	 * スクロールを実行する。 RecyclerViewのlayoutManagerはGridLayoutManager,およびLinearLayoutManagerに限定。
	 */
	private void scrollToPosition() {
		if (recyclerView != null) {
			final int pos = getPos();
			final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
			// GridLayoutManager is a subclass of LinearLayoutManager; any other manager is only
			// logged.
			if (manager instanceof GridLayoutManager) {
				((GridLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
			} else if (manager instanceof LinearLayoutManager) {
				((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
			} else {
				Logger.logThrowable(new Throwable(), "Unknown layout manager=" + manager);
			}
			if (annotation != null) {
				// annotation is non-null only when setViews saw a SectionTitleProvider adapter, so
				// this cast holds.
				final SectionTitleProvider provider = (SectionTitleProvider)adapter;
				final String text = provider.getSectionTitle(pos);
				if (StringUtils.isNotEmpty(text)) {
					annotation.setText(text);
					annotation.setVisibility(View.VISIBLE);
				} else {
					annotation.setVisibility(View.GONE);
				}
			}
			setHandleImage(pos);
		}
	}

	/**
	 * 選択項目に対応するアノテーション文字列を表示
	 * @param pos 選択項目のインデックス
	 */
	private void showAnnotationAt(final int pos) {
		if (annotation == null) {
			return;
		}
		final String text = ((SectionTitleProvider)adapter).getSectionTitle(pos);
		if (StringUtils.isNotEmpty(text)) {
			annotation.setText(text);
			annotation.setVisibility(View.VISIBLE);
			fadeView(annotation, true, () -> showAnnotationView());
		}
		setHandleImage(pos);
	}

	/**
	 * スクロール位置とアニメーションハンドルアイコン、アノテーション文字列を同期させる 状態変更の検知はscrollListenerが担当
	 *
	 * @param y 同期させたい位置
	 */
	private void setAnnotationAndHandlePosition(final float y) {
		// Centres each view on y, then clamps it inside this view: with viewHeight 1000 and a 100
		// px handle, y 30 gives 0 and y 980 gives 900.
		final int handleHeight = handle.getHeight();
		// ハンドルアイコンを移動
		handle.setY(clamp(viewHeight - handleHeight, (int)(y - handleHeight / 2)));
		if (annotation != null) {
			// アノテーション文字列を移動
			final int annotationHeight = annotation.getHeight();
			annotation.setY(clamp(viewHeight - annotationHeight, (int)(y - annotationHeight / 2)));
		}
	}

	private void setHandleImage(final int sectionIndex) {
		final int newHandleImage;
		// The first check wins, so an empty or one-item adapter gets the top image, and index 0
		// never reads the adapter.
		if (sectionIndex <= 0) {
			newHandleImage = topHandleImage;
		} else if (sectionIndex >= adapter.getItemCount() - 1) {
			newHandleImage = bottomHandleImage;
		} else {
			newHandleImage = middleHandleImage;
		}
		if (newHandleImage != 0 && currentHandleImage != newHandleImage) {
			handle.setImageResource(newHandleImage);
			currentHandleImage = newHandleImage;
		}
	}

	/**
	 * ハンドルをフェードアウト(フェードインでもいいけど)する 終了したらonEndを実行する nullが入っててもいけるはず
	 *
	 * @param view アニメーショーン実行するビュー
	 * @param onEnd アニメーション完了時に実行するRunnable
	 * @param toVisible trueならフェードイン
	 */
	private void fadeView(final View view, final boolean toVisible, final Runnable onEnd) {
		// All fades share one animator, so starting one cancels any other, and the cancelled fade
		// still runs its onEnd.
		if (view == null) {
			return;
		}
		if (fadeAnimator != null) {
			// The old listener nulls fadeAnimator during cancel, so cancelling must precede
			// storing the new animator.
			fadeAnimator.cancel();
		}
		fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", toVisible ? 0f : 1f, toVisible ? 1f : 0f).setDuration(0);
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(final Animator animation) {
				super.onAnimationCancel(animation);
				onEnd.run();
				fadeAnimator = null;
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				super.onAnimationEnd(animation);
				onEnd.run();
				fadeAnimator = null;
			}
		});
		fadeAnimator.start();
	}

	/**
	 * スクロール停止時に発動。
	 */
	private void scheduleHide() {
		if (null != scrollStateListener && scrollStateListener.isScrollLocked()) {
			return;
		}
		cancelHideTimer();
		// Its thread runs the task once after 1000 ms, then ends through timer.cancel.
		final Timer timer = new Timer();
		hideTimer = timer;
		hideTimer.schedule(new TimerTask() {
			// Runs on the UI thread after the fade-out; restoring alpha 1 makes the next VISIBLE
			// show the handle opaque.
			private void hideHandle() {
				if (scrollStateListener != null) {
					if (scrollStateListener.isScrollLocked()) {
						return;
					}
					scrollStateListener.onIdle();
				}
				if (null == handle) {
					return;
				}
				handle.setVisibility(GONE);
				handle.setAlpha(1f);
			}

			private void fadeHandleOut() {
				fadeView(handle, false, () -> hideHandle());
			}

			@Override
			public void run() {
				timer.cancel();
				if (scrollStateListener != null) {
					if (scrollStateListener.isScrollLocked()) {
						return;
					}
				}
				// run executes on the Timer thread, so hideTimer is cleared on the UI thread, and
				// only if no newer schedule replaced it.
				post(() -> {
					if (hideTimer == timer) {
						hideTimer = null;
					}
				});
				if (annotation != null && annotation.getVisibility() == VISIBLE) {
					return;
				}
				getHandler().post(() -> fadeHandleOut());
			}
		}, 1000);
	}

	/**
	 * スクロール時に呼ばれる
	 */
	private void syncHandleWithScroll() {
		if (handle == null || recyclerView == null) {
			return;
		}
		// A selected handle is being dragged, and its position then comes from the touch.
		if (handle.isSelected()) {
			// 選択状態なら何もしない
			return;
		}
		int pos = 0;
		final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			pos = ((GridLayoutManager)manager).findFirstVisibleItemPosition();
		} else if (manager instanceof LinearLayoutManager) {
			pos = ((LinearLayoutManager)manager).findFirstVisibleItemPosition();
		} else {
			Logger.logThrowable(new Throwable(), "Unknown layout manager=" + manager);
			return;
		}
		updateHandleForPosition(pos);
	}

	private void cancelHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	private void updateHandleForPosition(final int pos) {
		// Index to y: viewHeight 1000, 50 items and pos 10 give 200, on which the handle is
		// centred.
		final float posToY = (float)viewHeight / adapter.getItemCount() * pos;
		setAnnotationAndHandlePosition(posToY);
		setHandleImage(pos);
	}

	protected int getPos() {
		// recyclerView and adapter are set and cleared together, so this also guards adapter; an
		// empty adapter yields 0.
		if (recyclerView == null) {
			return 0;
		}
		// Inverse mapping over the height minus the handle. With height 1000, handle 100, 50 items
		// and y 450, the result is 25. A handle at the bottom gives the last index.
		return Math.min((int)(handle.getY() / ((float)(viewHeight - handle.getHeight()) / adapter.getItemCount())),
			Math.max(0, adapter.getItemCount() - 1));
	}

	protected void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;

		setOrientation(HORIZONTAL);
		setClipChildren(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After reattaching, setRecyclerView must be called again.
		cancelHideTimer();
		if (recyclerView != null) {
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView = null;
			adapter = null;
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldWidth, final int oldHeight) {
		super.onSizeChanged(w, h, oldWidth, oldHeight);
		viewHeight = h;
		// viewHeight feeds both mappings, so the handle is placed again for the new height.
		syncHandleWithScroll();
	}

	/**
	 * タッチイベントの転送先
	 * if content, move content
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (null != scrollStateListener && scrollStateListener.isScrollLocked()) {
			return true;
		}
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (handle.getVisibility() == VISIBLE) {
				// ハンドルが可視の時だけクリックチェックする
				if (y >= handle.getY() && y <= handle.getY() + handle.getHeight() && x >= handle.getX() - ViewCompat.getPaddingStart(handle)) {
					if (scrollStateListener != null) {
						scrollStateListener.onDragStart();
					}
					final int pos = getPos();
					showAnnotationAt(pos);
					// Selecting the handle makes syncHandleWithScroll ignore the scrolls this drag
					// causes.
					handle.setSelected(true);
					cancelHideTimer();
					setAnnotationAndHandlePosition(y);
					scrollToPosition();
					performClick();
					return true;
				}
			}
			// Not consuming ACTION_DOWN means the rest of this gesture is not delivered here.
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			handle.setSelected(false);
			fadeOutAnnotation();
			scheduleHide();
			performClick();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The handle moves first, so getPos reads the new y when picking the item.
			setAnnotationAndHandlePosition(y);
			scrollToPosition();
			performClick();
			return true;
		default:
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * スクロールにハンドルが追従する時に呼ばれる
	 */
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
			syncHandleWithScroll();
		}

		@Override
		public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// スクロールロック
			if (scrollStateListener != null && scrollStateListener.isScrollLocked()) {
				return;
			}
			switch (newState) {
			// Only a user drag of the list shows the handle; settling is ignored.
			case RecyclerView.SCROLL_STATE_DRAGGING:
				handle.setVisibility(VISIBLE);
				if (scrollStateListener != null) {
					scrollStateListener.onDragStart();
				}
				cancelHideTimer();
				break;
			case RecyclerView.SCROLL_STATE_IDLE:
				scheduleHide();
				break;
			default:
			}
		}
	};

	public void setViews(final TextView annotation, final ImageView contentHandle, final int middleHandleImage,
	                     final int topHandleImage, final int bottomHandleImage) {
		// The passed annotation is always hidden, but kept only for a SectionTitleProvider
		// adapter; before setRecyclerView there is no adapter, so none is kept.
		this.annotation = null;
		if (annotation != null) {
			annotation.setVisibility(INVISIBLE);
		}
		if (adapter instanceof SectionTitleProvider) {
			this.annotation = annotation;
		}
		handle = contentHandle;
		handle.setVisibility(GONE);
		// Resetting the cache makes setHandleImage(0) apply the new top image without reading the
		// adapter.
		this.currentHandleImage = 0;
		this.middleHandleImage = middleHandleImage;
		this.topHandleImage = topHandleImage;
		this.bottomHandleImage = bottomHandleImage;
		setHandleImage(0);
	}

	public void setRecyclerView(final RecyclerView recyclerView) {
		if (this.recyclerView == recyclerView) {
			return;
		}
		final RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// The call is logged and any earlier RecyclerView stays attached.
		if (adapter == null) {
			Logger.logError(new Throwable("adapter null"));
			return;
		}
		if (this.recyclerView != null) {
			this.recyclerView.removeOnScrollListener(scrollListener);
		}
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(scrollListener);
		// The adapter is read only here, and the same RecyclerView returns early, so a later
		// setAdapter on it is not followed.
		this.adapter = adapter;
	}

	public void setScrollStateListener(final ScrollStateListener listener) {
		// null removes the listener and with it any lock.
		scrollStateListener = listener;
	}
}
