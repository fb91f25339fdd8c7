/*
 * Uses ThumbnailDownloadView for CloudTrashMedia items and supplies only the view holder built
 * from its own layout.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudTrashThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.datamove.data.CloudTrashMedia;

public class CloudTrashThumbnailView extends ThumbnailDownloadView<CloudTrashMedia> {

    public CloudTrashThumbnailView(Context context, AttributeSet sttrs) {
        super(context, sttrs);
    }

    public CloudTrashThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initHolder() {
        // Holder slots that this layout has no view for are passed as null.
        CloudTrashThumbnailBinding binding = CloudTrashThumbnailBinding.bind(this);

        ThumbnailView.ThumbnailViewHolder holder = new ThumbnailView.ThumbnailViewHolder(binding.preview, binding.thumbnail, null, binding.progress, null, null, binding.checkBox, binding.bottomDivider);
        setHolder(holder);
    }
}
