/*
 * Cover tile for a CloudAlbum, built on ThumbnailCacheView, that shows bitmaps from a
 * ThumbnailCache injected through setCloudAlbumMediaCacheManager. canLoad allows a load only when
 * that cache is set and lacks the current media. prepareThumbnail applies a cached bitmap, and
 * onLoaded shows each matching bitmap and stores it in the cache. loadBitmap here returns null, so
 * loadThumbnail never puts anything in the cache itself. initHolder wires the cover, caption and
 * title from AlbumItemBinding2.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.AlbumItemBinding2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.BrowseItem;
import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.ThumbnailLoader;

import cache.ThumbnailCache;
import com.lanretix.android.welsavio.R;

public class CloudAlbumCoverView extends ThumbnailCacheView<CloudAlbum> {
    AlbumItemBinding2 binding = null;

    public CloudAlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean prepareThumbnail() {
        if (mediaCacheManager != null) {
            Bitmap bitmap = mediaCacheManager.get(media);
            if (bitmap != null) {
                applyThumbnail(bitmap, true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMediaTypeReset() {
        super.onMediaTypeReset();
        if (media != null) {
            setName(getMedia().getTitle());
        }
    }

    @Override
    public Bitmap loadThumbnail(CloudAlbum album) {
        // A stopped load returns null before any work is done.
        if (isLoadStopped()) {
            return null;
        }

        final Bitmap bitmap = loadBitmap(album);
        if (mediaCacheManager != null && bitmap != null) {
            mediaCacheManager.put(media, bitmap);
        }
        return bitmap;
    }

    @Override
    public void notifyLoadFinished(CloudAlbum media, Bitmap bitmap) {
        // Ignores the passed bitmap and re-reads the cache, so something appears only if that
        // bitmap was stored there first.
        if (isLoadStopped() == false && bitmap != null) {
            prepareThumbnail();
        }
    }

    @Override
    protected Bitmap loadBitmap(CloudAlbum album) {
        return null;
    }

    @Override
    public void onRawLoaded(BrowseItem mediaCanScroll, byte[] data, Object requestId, int top, int height) {

    }

    @Override
    public void onLoaded(BrowseItem mediaCanScroll, Bitmap bitmap, Object message) {
        DebugLog.debug("onLoadEnd mMediaId:" + media + ",media:" + mediaCanScroll + ", bitmap:" + bitmap + ", extra:" + message);
        // Results can arrive for an item this recycled view no longer shows; only a matching item
        // updates the image and the cache.
        if (media.isSameItem(mediaCanScroll)) {
            if (bitmap != null) {
                applyThumbnail(bitmap, true);

                if (mediaCacheManager != null) {
                    mediaCacheManager.put(media, bitmap);
                }
            } else if (message instanceof ThumbnailLoader.ApiError && StringUtils.isEqual("01002", ((ThumbnailLoader.ApiError) message).code, false)) {
                setPlaceholderResource(getCreatingThumbnailRes(), false);
            }

        } else {
            DebugLog.debug("onLoadEnd media is not same. mMedia:" + media + ", media:" + mediaCanScroll);
        }
        // The superclass is notified in every case, including a mismatched item.
        super.onLoaded(mediaCanScroll, bitmap, message);
    }

    @Override
    protected void initHolder() {
        binding = AlbumItemBinding2.bind(this);
        // Only the cover, caption and title slots are filled; the remaining holder slots are null.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.cover, null, null, null, binding.caption, binding.title, null, null);
        setHolder(holder);
    }

    /**
     * Without an injected cache this is always false, so no load starts until
     * setCloudAlbumMediaCacheManager is called.
     */
    @Override
    public boolean canLoad() {
        return mediaCacheManager != null && !mediaCacheManager.contains(media);
    }

    ThumbnailCache mediaCacheManager;

    public void setCloudAlbumMediaCacheManager(ThumbnailCache mediaCacheManager) {
        this.mediaCacheManager = mediaCacheManager;
    }

    @Override
    public void setCount(int count) {
        if (binding != null) {
            // The count is turned into a string and inserted into the title format resource.
            binding.title.setText(getResources().getString(R.string.cloud_album_cover_view_title, String.valueOf(count)));
        }
    }

    @Override
    public void setImage(Bitmap srcBitmap) {
        if (binding != null) {
            binding.cover.setImageBitmap(srcBitmap);
        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public void setNoDataLayoutVisibility(boolean visible) {
        if (binding != null) {
            binding.details.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void showPlaceholder() {
        // Clears the name after the placeholder is shown, so a recycled tile does not keep the
        // previous album title.
        super.showPlaceholder();
        setName("");
    }

    public void setImage(int srcRes) {

        if (binding != null) {
            binding.cover.setImageResource(srcRes);
        }
    }

    public CloudAlbumCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
