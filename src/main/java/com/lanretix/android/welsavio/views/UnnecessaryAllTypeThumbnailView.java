/*
 * Binds a thumbnail cell for UnnecessaryMediaBase items that shows only an image: initHolder binds
 * the inflated layout and hands ThumbnailDownloadView a holder whose first argument is
 * thumbnailImage.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.AllTypeThumbnailBinding;

import android.content.Context;
import android.util.AttributeSet;

import com.lanretix.android.welsavio.activities.unnecessary.data.UnnecessaryMediaBase;

public class UnnecessaryAllTypeThumbnailView extends ThumbnailDownloadView<UnnecessaryMediaBase> {
    public UnnecessaryAllTypeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnnecessaryAllTypeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initHolder() {
        AllTypeThumbnailBinding binding = AllTypeThumbnailBinding.bind(this);
        // The seven nulls take the places that UnnecessaryThumbnailView fills with its check mark,
        // video icon, selection frame and duration label.
        setHolder(new ThumbnailView.ThumbnailViewHolder(
                binding.thumbnailImage,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        ));
    }
}
