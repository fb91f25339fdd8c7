/*
 * Thumbnail for a CloudAlbum that inherits loading from ThumbnailDownloadView. initHolder supplies
 * badge, icon, progress bar, label and title views from CloudAlbumThumbnailBinding2.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudAlbumThumbnailBinding2;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbum;

public class CloudAlbumThumbnailView extends ThumbnailDownloadView<CloudAlbum> {
    public CloudAlbumThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHolder() {
        CloudAlbumThumbnailBinding2 binding = CloudAlbumThumbnailBinding2.bind(this);
        // The third, selection and overlay slots are null, so this view has no selection check or
        // overlay.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.badgeView, binding.iconView,null, binding.progressBar,binding.labelView,binding.titleView,null,null);
        setHolder(holder);
    }

    public CloudAlbumThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
