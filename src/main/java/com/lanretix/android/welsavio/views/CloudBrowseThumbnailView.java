/*
 * Grid thumbnail for a CloudBrowseMedia, with loading inherited from ThumbnailDownloadView.
 * initHolder passes the image, video badge, progress bar, selection check and overlay from
 * CloudBrowseThumbnailBinding.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudBrowseThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;

public class CloudBrowseThumbnailView extends ThumbnailDownloadView<CloudBrowseMedia> {
    public CloudBrowseThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHolder() {
        CloudBrowseThumbnailBinding binding = CloudBrowseThumbnailBinding.bind(this);
        // The third, label and title slots are null, so this view shows no text.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.thumbnailImage,binding.videoBadge,null,binding.progressBar,null,null,binding.selectionCheck,binding.overlayView);
        setHolder(holder);
    }

    public CloudBrowseThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
