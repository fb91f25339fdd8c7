/*
 * Detail-size thumbnail for a CloudAlbumMedia, with downloading and display inherited from
 * ThumbnailDownloadView. Its only job is to bind the layout and hand the holder a single image
 * view.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.MediaDetailThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;

public class CloudAlbumMediaDetailThumbnailView extends ThumbnailDownloadView<CloudAlbumMedia> {
    public CloudAlbumMediaDetailThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHolder() {
        MediaDetailThumbnailBinding binding = MediaDetailThumbnailBinding.bind(this);
        // Only the first slot is set, so the holder has no badge, progress, label, title,
        // selection or overlay view here.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.thumbnailImage, null, null, null, null, null, null, null);
        setHolder(holder);
    }

    public CloudAlbumMediaDetailThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
