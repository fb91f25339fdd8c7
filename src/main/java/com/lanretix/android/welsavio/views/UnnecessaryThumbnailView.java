/*
 * Binds a thumbnail cell for UnnecessaryMediaBase items: initHolder binds the inflated layout and
 * passes its image, check mark, video icon, selection frame and duration label to
 * ThumbnailDownloadView through one ThumbnailViewHolder.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.UnnecessaryThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryMediaBase;

public class UnnecessaryThumbnailView extends ThumbnailDownloadView<UnnecessaryMediaBase> {
    public UnnecessaryThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UnnecessaryThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initHolder() {
        UnnecessaryThumbnailBinding binding = UnnecessaryThumbnailBinding.bind(this);

        // Arguments are positional; the three nulls leave the third, fifth and sixth places empty,
        // while the image-only cell fills just the first.
        setHolder(new ThumbnailView.ThumbnailViewHolder(
                binding.thumbnailImage,
                binding.checkMark,
                null,
                binding.videoIcon,
                null,
                null,
                binding.selectionFrame,
                binding.durationLabel
        ));
    }
}
