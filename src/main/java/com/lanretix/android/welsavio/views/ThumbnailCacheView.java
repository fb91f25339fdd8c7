/*
 * Adds an optional in-memory ThumbnailCache in front of ThumbnailLoadView's loading.
 * prepareThumbnail serves the current media from the cache, and canLoad reports that no load is
 * needed once it is cached. Bitmaps from loadThumbnail and from the async onLoaded callback are
 * applied and stored, but only while they still belong to the item the view currently shows. A
 * null cacheManager turns off every cache read and write, and loading then proceeds without it.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;
import com.lanretix.android.welsavio.commons.CloudMediaThumbnailLoader;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;
import com.lanretix.android.welsavio.connection.talrino.media.MediaExifOrientatedDownloadRequest;

import cache.ThumbnailCache;

public abstract class ThumbnailCacheView<T extends BrowseItem> extends ThumbnailLoadView<T> {

	protected ThumbnailCache cacheManager = null;

	public ThumbnailCacheView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThumbnailCacheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns true only when a cached bitmap was found and applied; callers fall back to loading
	 * otherwise.
	 */
	@Override
	public boolean prepareThumbnail() {
		Bitmap bitmap = (cacheManager != null && media != null) ? cacheManager.get(media): null;
		if (bitmap != null) {
			applyThumbnail(bitmap, true);
			return true;
		} 

		return false;
	}

	@Override
    public Bitmap loadThumbnail(T media) {
        Bitmap bitmap = null;
        // Skips the load once a thumbnail is shown. The result is cached only if the requested
        // item still matches this.media, so a load that finishes after the view moved to another
        // item is not stored under the new item.
        if(!isThumbnailSet()) {
            bitmap = loadBitmap(media);
            if (bitmap != null && cacheManager != null && this.media != null && this.media.matchesItem(media)) {
                cacheManager.put(this.media, bitmap);
            }
        }

        return bitmap;
    }

	protected void onMediaTypeReset() {
	}

	@Override
	public void onLoaded(BrowseItem media, Bitmap bitmap, Object extra) {
		DebugLog.debug("onLoadEnd mMediaId:"+ this.media +",media:" + media + ", bitmap:" + bitmap + ", extra:" + extra);

		// Results for an item other than the current one are dropped here, but super.onLoaded
		// still runs for them.
		if(this.media != null && this.media.matchesItem(media)) {
			if (bitmap != null) {
				applyThumbnail(bitmap, true);
                if(cacheManager != null)
					cacheManager.put(this.media, bitmap);
			} else {
				if(extra instanceof ThumbnailLoader.ApiError) {
					// A null bitmap with an ApiError whose code equals this value shows the
					// "creating" placeholder; other failures leave the view unchanged here.
					if(StringUtils.isEqual("01002", ((ThumbnailLoader.ApiError) extra).code, false)) {
						setPlaceholderResource(getCreatingThumbnailRes(), false);
					}
				}
			}
			// For trash media the pre-load state is applied again after each load, which resets
			// the video marker and calls onMediaTypeReset.
			if(this.media instanceof CloudTrashMedia) {
                onBeforeLoad();
            }
		} 
		else {
			DebugLog.debug("onLoadEnd media is not same. mMedia:"+ this.media +", media:" + media);
		}

		super.onLoaded(media, bitmap, extra);
	}

	@Override
	public void onRawLoaded(BrowseItem media, byte[] data, Object extra, int width, int height) {
		// just for ThumbnailDownloadView strategy
	}

	/**
	 * Chooses among four drawables: the large set when the loader is a CloudMediaThumbnailLoader
	 * in LARGE size, otherwise the medium set, then video or image by the media. A video with a
	 * MEDIUM loader gives thumbnail_m_video_creating_64x64.
	 */
	public int getCreatingThumbnailRes() {
		return (loader instanceof CloudMediaThumbnailLoader && MediaExifOrientatedDownloadRequest.ThumbSize.LARGE.equals(((CloudMediaThumbnailLoader)loader).getThumbSize()))? 
				((media!= null && media.isVideo()) ?  R.drawable.thumbnail_l_video_creating_64x64 :R.drawable.thumbnail_l_image_creating_64x64) 
						: ((media!= null && media.isVideo()) ?  R.drawable.thumbnail_m_video_creating_64x64 :R.drawable.thumbnail_m_image_creating_64x64);
	}
	
	/**
	 * When no thumbnail is shown yet, a bitmap is applied, with the cached copy preferred over it.
	 * A null bitmap starts an async load with this view as callback, and only when the media is
	 * selectable.
	 */
	@Override
	public void notifyLoadFinished(T media, Bitmap bitmap) {
		if(!isThumbnailSet()) {
			if(bitmap != null) {
				boolean handled = prepareThumbnail();
				DebugLog.debug("doUpdateAsyncPostExecute " + handled + " " + media);
				if (!handled) {
					applyThumbnail(bitmap,true);
				}
			} else {
				if(media.isSelectable()) {
					DebugLog.debug("update startLoad media:" + media);
					if(this.media != null && loader != null) {
						loader.load(this.media, this);
					}
				} else {
					DebugLog.debug("update not available image. media:" + media);
				}
			}
		}
		super.notifyLoadFinished(media,bitmap);
	}

    /**
     * False once the current media is in the cache, which tells the caller to skip the load.
     */
    @Override
    public boolean canLoad() {
        return !(cacheManager != null && media != null && cacheManager.contains(media));
    }

    public void setCacheManager(ThumbnailCache cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * The placeholder is shown without the video or cloud markers.
	 */
	@Override
	public void showPlaceholder() {
		super.showPlaceholder();
		setKindVisibility(ThumbnailView.ThumbnailKind.VIDEO, GONE);	
		setKindVisibility(ThumbnailView.ThumbnailKind.CLOUD, GONE);
	}

	@Override
	public void onBeforeLoad() {
		super.onBeforeLoad();

		// The video marker appears only when the current media is a video.
		setKindVisibility(ThumbnailView.ThumbnailKind.VIDEO, (media != null && media.isVideo())? VISIBLE: GONE);

		onMediaTypeReset();
	}
	/**
	 * Sends resource and bitmap updates from the loading base into this view's own image setters.
	 */
	@Override
	protected void setImageResourceId(int resourceId) {
		this.setImageResource(resourceId);
	}

	@Override
	protected void setImageBitmap(Bitmap b) {
		setImage(b);
	}

}
