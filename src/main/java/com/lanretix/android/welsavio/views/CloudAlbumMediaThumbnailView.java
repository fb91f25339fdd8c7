/*
 * Grid thumbnail for a CloudAlbumMedia that inherits loading from ThumbnailDownloadView.
 * initHolder binds the layout and passes the image, badge, progress bar and selection check to the
 * holder.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudAlbumThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudAlbumMedia;

public class CloudAlbumMediaThumbnailView extends ThumbnailDownloadView<CloudAlbumMedia> {
    public CloudAlbumMediaThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initHolder() {
        CloudAlbumThumbnailBinding binding = CloudAlbumThumbnailBinding.bind(this);
        // badgeImage fills the first slot and thumbnailImage the second; the third, label, title
        // and overlay slots stay null.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.badgeImage,binding.thumbnailImage,null, binding.progressBar,null,null,binding.selectionCheck,null);
        setHolder(holder);
    }

    public CloudAlbumMediaThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
