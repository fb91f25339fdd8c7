/*
 * Provides a checkable thumbnail cell whose child views are gathered into a holder once inflation
 * finishes. onFinishInflate calls initHolder, which binds ThumbnailDownloadItemBinding and fills
 * the icon, video marker, progress bar and checkbox slots. The cloud marker, name, count and
 * overlay slots are left null. The setters and Checkable methods forward to the holder's view and
 * do nothing when the holder or that view is null, so calls before inflation or on missing views
 * are silent no-ops. Subclasses may install a different holder through setHolder.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ThumbnailDownloadItemBinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;

/**
 * 名前等の情報を含んだサムネイル用の共通レイアウトを表します。
 */
public abstract class ThumbnailView extends RelativeLayout implements Checkable {

    /**
     * Selects which marker view setKindVisibility toggles.
     */
    public enum ThumbnailKind {
        VIDEO,
        CLOUD,
    }

    /**
     * Plain container of the cell's child views; any field may be null, and each setter checks its
     * own field.
     */
    static class ThumbnailViewHolder {
        final ImageView image;
        final ImageView videoImage;
        final ImageView cloudImage;
        final ProgressBar progressBar;
        final TextView nameView;
        final View overlayView;
        final TextView countView;
        final CheckableImageView checkableImage;

        ThumbnailViewHolder(final ImageView image,
                                   final ImageView videoImage,
                                   final ImageView cloudImage,
                                   final ProgressBar progressBar,
                                   final TextView nameView,
                                   final TextView countView,
                                   final CheckableImageView checkableImage,
                                   final View overlayView) {
            this.image = image;
            this.videoImage = videoImage;
            this.cloudImage = cloudImage;
            this.progressBar = progressBar;
            this.nameView = nameView;
            this.countView = countView;
            this.checkableImage = checkableImage;
            this.overlayView = overlayView;
        }

    }

    /**
     * Contract between a thumbnail view and its background task: decodeBitmap is called off the UI
     * thread, onLoadCompleted and onLoadReset on it after the task ends.
     */
    interface ThumbnailLoadCallback {

        Bitmap decodeBitmap(Object media);

        void onLoadCompleted(Object media, Bitmap bitmap);

        void onLoadReset();
    }

    private ThumbnailViewHolder holder;

    public ThumbnailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * VIDEO maps to videoImage and CLOUD to cloudImage; without a holder, or for CLOUD with the
     * holder built by initHolder, the result is null and setKindVisibility does nothing.
     */
    private View getKindView(ThumbnailKind kind) {
        View view = null;
        if(holder != null) {
            switch(kind) {
                case VIDEO:
                    view = holder.videoImage;
                    break;
                case CLOUD:
                    view = holder.cloudImage;
                    break;
            }
        }
        return view;
    }

    protected void setHolder(final ThumbnailViewHolder holder) {
        this.holder = holder;
    }

    public ImageView getImage() {
        return holder == null ? null : holder.image;
    }

    protected void initHolder() {
        ThumbnailDownloadItemBinding binding = ThumbnailDownloadItemBinding.bind(this);
        // The binding's thumbnail view fills the video marker slot; the nulls mean setName,
        // setCount, the overlay in setEnabled and the CLOUD kind have no effect with this holder.
        setHolder(new ThumbnailViewHolder(binding.icon,
                binding.thumbnail, null,
                binding.progress, null, null,
                binding.checkBox, null));
    }

    @Override
    public boolean isChecked() {
        // Reports unchecked, rather than failing, when there is no holder or checkbox view.
        return holder != null && holder.checkableImage != null && holder.checkableImage.isChecked();
    }

    public void setKindVisibility(ThumbnailKind kind, int visibility) {
        View view = getKindView(kind);
        if(view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated so the binding can find them; until then holder is
        // null and the getters return null or false.
        initHolder();
    }

    @Override
    public void setChecked(final boolean checked) {
        if (holder != null && holder.checkableImage != null) {
            holder.checkableImage.setChecked(checked);
        }
    }

    public void setCount(final int count) {
        if (holder != null && holder.countView != null) {
            // The count is converted to a string and formatted into the view_count_label resource.
            holder.countView.setText(getResources().getString(R.string.view_count_label, String.valueOf(count)));
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if (holder != null && holder.overlayView != null) {
            // The overlay covers the cell while disabled and is hidden while enabled.
            holder.overlayView.setVisibility(enabled ? GONE : VISIBLE);
        }
    }

    public void setImage(final Bitmap image) {
        if (holder != null && holder.image != null) {
            // A TouchableImageView receives the bitmap wrapped in a RotatableBitmap through its
            // own state method; other image views get it directly.
            if (holder.image instanceof TouchableImageView) {
                ((TouchableImageView) holder.image).applyBitmapHolderState(new RotatableBitmap(image,0), true);
            } else {
                holder.image.setImageBitmap(image);
            }
        }
    }

    public void setImageResource(final int resId) {
        if (holder != null && holder.image != null) {
            if (holder.image instanceof TouchableImageView) {
                ((TouchableImageView) holder.image).setFitCenterImage(BitmapFactory.decodeResource(getResources(), resId));
            } else {
                holder.image.setImageResource(resId);
            }
        }
    }

    public void setName(final String name) {
        if (holder != null && holder.nameView != null) {
            holder.nameView.setText(name);
        }
    }

    public void setProgressVisibility(final int visibility) {
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void toggle() {
        if (holder != null && holder.checkableImage != null) {
            holder.checkableImage.toggle();
        }
    }
}
