/*
 * Shows the title, taken date and formatted size of one CloudBrowseMedia. refresh runs from both
 * onFinishInflate and setCloudMedia, so whichever comes last fills the text, and media set before
 * inflation is still shown once the binding exists.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.CloudBrowseDetailLayoutBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.activities.datamove.data.CloudBrowseMedia;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.R;

public class CloudBrowseDetailView extends RelativeLayout {
    private CloudBrowseMedia media = null;
    CloudBrowseDetailLayoutBinding binding = null;

    public CloudBrowseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until both a media item and the binding are present.
     */
    private void refresh() {
        if (this.media == null || binding == null) {
            return;
        }

        binding.content.title.setText(media.getTitle());
        binding.content.date.setText(media.getTakenDateString());
        // The byte size is formatted by StringUtils.formatSize and then inserted into the size
        // string resource.
        binding.content.size.setText(getResources().getString(R.string.cloud_browse_detail_view_size, StringUtils.formatSize(media.getSize())));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        binding = CloudBrowseDetailLayoutBinding.bind(this);
        refresh();
    }

    public void setCloudMedia(CloudBrowseMedia item) {
        this.media = item;
        refresh();
    }

    public CloudBrowseDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
