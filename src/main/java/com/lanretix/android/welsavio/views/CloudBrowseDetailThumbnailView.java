/*
 * Preview image for a CloudBrowseMedia on the detail screen, loaded by the inherited
 * ThumbnailDownloadView logic. initHolder gives the holder just the preview image view.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudBrowseDetailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;

public class CloudBrowseDetailThumbnailView extends ThumbnailDownloadView<CloudBrowseMedia> {
    public CloudBrowseDetailThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHolder() {
        CloudBrowseDetailBinding binding = CloudBrowseDetailBinding.bind(this);
        // Every slot except the first is null, so no badge, progress or text is shown.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(binding.previewImage, null, null, null,null,null,null,null);
        setHolder(holder);
    }

    public CloudBrowseDetailThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
