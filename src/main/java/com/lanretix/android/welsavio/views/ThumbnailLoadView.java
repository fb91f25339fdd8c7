/*
 * Shows a placeholder for the current media item, then decodes its thumbnail on AsyncTask's serial
 * executor and reports each step to an optional LoadCycleListener. Setting new media through
 * setMedia, or through updateMedia with force, cancels any running task and pending retry. refresh
 * then draws the placeholder, calls onBeforeLoad and calls startLoad. The loadTask field is the
 * state shared between the view and its task callbacks, guarded by the view's monitor in
 * startLoad, cancelLoading and the task callbacks. A task the executor rejects stays in loadTask
 * and is retried one second later through the main-thread handler, again after each further
 * rejection.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.util.concurrent.RejectedExecutionException;

/**
 * サムネイルのロード処理を実装したView
 */
public abstract class ThumbnailLoadView<T extends BrowseItem> extends ThumbnailView implements
        ThumbnailLoader.Callback, ThumbnailView.ThumbnailLoadCallback {

    /**
     * Compared by identity in setMedia and updateMedia; isWanted uses isSameItem instead.
     */
    protected BrowseItem media;
    /**
     * True when the media implements CloudMediaThumbnailLoader.MediaInterface; recomputed on every
     * media change, so null media gives false.
     */
    private boolean isCloud;
    protected ThumbnailLoader loader;

    private boolean isThumbnailSet = false;
    private ThumbnailLoadTask loadTask = null;
    /**
     * Bound to the main looper so the delayed retryLoad runs on the UI thread; cancelLoading
     * removes everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected LoadCycleListener loadCycleListener;

    /**
     * Optional observer of the load cycle; every notification in this class is skipped while no
     * listener is set.
     */
    public interface LoadCycleListener {
        void onLoadStarting();

        void onLoadFinished();

        void onPlaceholderShown();

        void onLoadReset();

        void onThumbnailUpdated(boolean isSet, boolean isDownload);
    }

    public ThumbnailLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateMedia(T newMedia, boolean force) {
        // Without force, passing the object already held does nothing; with force the same object
        // is cancelled and loaded again.
        if (!force && media == newMedia) {
            DebugLog.debug("setMedia already same object. mMedia:" + media + ", media:" + newMedia);
            return;
        }
        // Cancelling before the swap keeps a task started for the old item from delivering its
        // result after the new placeholder is shown.
        cancelLoading();

        media = newMedia;
        isCloud = media instanceof CloudMediaThumbnailLoader.MediaInterface;
        refresh();
    }

    public void cancelLoading() {
        synchronized (this) {
            if (handler != null) {
                // A null token removes all callbacks and messages, including a pending retryLoad,
                // so a rejected task is not restarted for the old media.
                handler.removeCallbacksAndMessages(null);
            }
            if (loadTask != null) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute; because
                // loadTask is nulled here first, that callback finds a different or no task and
                // leaves loadTask alone.
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }


    @Override
    public boolean isWanted(Object obj) {
        // Uses isSameItem rather than identity, so an equal item held in a different object still
        // counts as current.
        return obj instanceof BrowseItem && ((BrowseItem) obj).isSameItem(media);
    }

    /**
     * Calls the listener's onLoadReset, not this view's, so loadTask is untouched.
     */
    protected void applyThumbnail(Bitmap bitmap, boolean isSet) {
        setImageBitmap(bitmap);
        setIsSetThumbnail(isSet);
        if (null != loadCycleListener) {
            loadCycleListener.onLoadReset();
        }
    }


    protected abstract Bitmap loadBitmap(T browseItem);

    /**
     * Decodes the thumbnail of the media the task was started with; runs off the UI thread.
     */
    public abstract Bitmap loadThumbnail(T media);

    @Override
    public Bitmap decodeBitmap(Object media) {
        // The task always passes the media it was created with, which is a T.
        return loadThumbnail((T) media);
    }

    /**
     * True once the load this view started has been cancelled or has ended.
     */
    protected synchronized boolean isLoadStopped() {
        return loadTask == null;
    }

    @Override
    public void onLoadCompleted(Object obj, Bitmap bitmap) {
        // Reached from onPostExecute on the UI thread with the media the task was built with.
        notifyLoadFinished((T) obj, bitmap);
    }

    @Override
    public void onLoadReset() {
        // The task calls this while holding the view's monitor, the same lock startLoad and
        // isLoadStopped use.
        loadTask = null;
    }

    /**
     * サムネイル取得結果をリスナーへ通知する
     *
     * @param browseItem  ロードを要求したメディア
     * @param resultObj   ロードの結果生成されたbitmap
     * @param searchCause ロード結果の付加情報
     */
    @Override
    public void onLoaded(BrowseItem browseItem, Bitmap resultObj, Object searchCause) {
        if (loadCycleListener != null) {
            // First argument is true when the reported item is not the same item as the current
            // media; second is true only when no bitmap came back and the cause is an ApiError
            // whose code StringUtils.matchesCode matches against 01002.
            loadCycleListener.onThumbnailUpdated(!browseItem.isSameItem(media),
                    resultObj == null && searchCause instanceof ThumbnailLoader.ApiError && StringUtils.matchesCode("01002",
                            ((ThumbnailLoader.ApiError) searchCause).code, false));
        }
    }

    public boolean isThumbnailSet() {
        return isThumbnailSet;
    }

    /**
     * クラウドへのロードかどうかを表す
     *
     * @return クラウドのメディアの場合true
     */
    public boolean isCloudMedia() {
        return isCloud;
    }

    /**
     * リソース画像をセットします。
     */
    protected abstract void setImageResourceId(int resourceId);

    /**
     * bitmapを設定します。
     */
    protected abstract void setImageBitmap(Bitmap bitmap);

    public void onBeforeLoad() {
        // prepareThumbnail runs first so per-media loader setup is done before the listener hears
        // onLoadStarting and before startLoad creates a task.
        prepareThumbnail();
        if (null != loadCycleListener) {
            loadCycleListener.onLoadStarting();
        }
    }

    /*
     * メディアごとの各loader初期化処理は必ずonBeforeLoadでコールしてください
     */
    public abstract boolean prepareThumbnail();

    public void notifyLoadFinished(T browseItem, Bitmap bitmap) {
        if (null != loadCycleListener) {
            loadCycleListener.onLoadFinished();
        }
    }

    protected void setIsSetThumbnail(boolean isSet) {
        isThumbnailSet = isSet;
    }

    public void setLoadCycleListener(LoadCycleListener loadCycleListener) {
        this.loadCycleListener = loadCycleListener;
    }

    public void setLoader(ThumbnailLoader loader) {
        this.loader = loader;
    }

    /**
     * 同じオブジェクトならreloadしない
     */
    public void setMedia(T media) {
        if (this.media == media) {
            DebugLog.debug("setMedia already same object. mMedia:" + this.media + ", media:" + media);
        } else {
            cancelLoading();

            this.media = media;
            isCloud = media instanceof CloudMediaThumbnailLoader.MediaInterface;
            refresh();
        }
    }

    public T getMedia() {
        return (T) media;
    }

    public void refresh() {
        // The placeholder is drawn even for null media, clearing the previous item's image; with
        // null media no load starts.
        showPlaceholder();
        if (this.media == null) {
            return;
        }
        onBeforeLoad();

        startLoad(false);
    }

    public abstract boolean canLoad();

    public void startLoad(boolean isRetry) {
        // When canLoad is false nothing is queued and no retry is posted, so only a later refresh
        // can start the load.
        if (!canLoad()) {
            return;
        }
        synchronized (this) {
            // 初回は実行中のタスクがない場合、再試行は拒否されたタスクが残っている場合のみ実行する
            if (isRetry == (loadTask == null)) {
                return;
            }
            // The task keeps this view as its callback and captures media now, so later media
            // changes do not alter what it decodes.
            loadTask = new ThumbnailLoadTask(this, media);
            try {
                loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                DebugLog.debug("UpdateAsyncTask executed mMedia:" + media);
            } catch (RejectedExecutionException e) {
                DebugLog.debug("UpdateAsyncTask rejected. retry:mMedia:" + media);
                handler.postDelayed(this::retryLoad, 1000);
            } catch (Throwable t) {
                // Other failures are only logged; no retry is scheduled and loadTask still holds
                // the task.
                DebugLog.logException(t);
            }
        }
    }

    /**
     * isRetry true makes startLoad proceed only while the rejected task is still in loadTask.
     */
    private void retryLoad() {
        startLoad(true);
    }

    public void showPlaceholder() {
        // Passing false marks the view as having no real thumbnail, so isThumbnailSet turns false.
        setPlaceholderResource(R.drawable.shape_rect_gray, false);
        if (null != loadCycleListener) {
            loadCycleListener.onPlaceholderShown();
        }
    }

    public void setPlaceholderResource(int placeholderRes, boolean setFlag) {
        setImageResourceId(placeholderRes);
        setIsSetThumbnail(setFlag);
        if (null != loadCycleListener) {
            loadCycleListener.onLoadReset();
        }
    }

    /**
     * Reaches the view only through the callback it is given, which startLoad always passes as the
     * view itself; that is why onCancelled can cast it to ThumbnailLoadView.
     */
    private static class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final Object currentMedia;
        private final Object requestedMedia;
        private final ThumbnailView.ThumbnailLoadCallback callback;

        ThumbnailLoadTask(final ThumbnailView.ThumbnailLoadCallback callback, final Object media) {
            this.callback = callback;
            currentMedia = media;
            requestedMedia = media;
        }

        @Override
        protected Bitmap doInBackground(Void... v) {
            if (requestedMedia != currentMedia) {
                DebugLog.debug("doInBackground Media is Changed. request:" + requestedMedia + ", current:" + currentMedia);
                return null;
            }

            // Runs on the executor thread; decoding is delegated to the view's decodeBitmap.
            return callback.decodeBitmap(requestedMedia);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            DebugLog.debug("onPostExecute bitmap:" + bitmap);
            if (requestedMedia != currentMedia) {
                DebugLog.debug("onPostExecute Media is Changed. request:" + requestedMedia + ", current:" + currentMedia);
                return;
            }

            // AsyncTask calls onPostExecute only for tasks that were not cancelled, so this task
            // is still the recorded one and clearing loadTask ends its own load.
            callback.onLoadCompleted(requestedMedia, bitmap);
            synchronized (callback) {
                callback.onLoadReset();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            synchronized (callback) {
                // Only the task still recorded in loadTask clears it; a task cancelled by
                // cancelLoading finds a different value and leaves any newer task in place.
                if (((ThumbnailLoadView<?>) callback).loadTask == this) {
                    callback.onLoadReset();
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Same rule for the cancellation callback that also receives the background result.
            super.onCancelled(bitmap);

            synchronized (callback) {
                if (((ThumbnailLoadView<?>) callback).loadTask == this) {
                    callback.onLoadReset();
                }
            }
        }
    }
}
