/*
 * Gives typed access to the views of the cloud_album_thumbnail2 layout, whose root is a
 * CloudAlbumThumbnailView. inflate creates the tree and passes it to bind. bind looks up six
 * required children in a fixed order and only then calls the private constructor. If any lookup
 * returns null, bind stops at that view and throws a NullPointerException carrying its resource
 * name. A caller therefore gets a binding with all six views filled, or an exception, never a
 * partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CloudAlbumThumbnailView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CloudAlbumThumbnailBinding2 {
    @NonNull public final RelativeLayout contentLayout;
    @NonNull public final CVPBFontTextView titleView;
    /**
     * Comes from the right_image id.
     */
    @NonNull public final ImageView iconView;
    /**
     * Comes from the thumbnail id, and bind casts it to ImageView.
     */
    @NonNull public final ImageView badgeView;
    @NonNull public final CVPBFontTextView labelView;
    @NonNull public final ProgressBar progressBar;
    @NonNull private final CloudAlbumThumbnailView root;

    private CloudAlbumThumbnailBinding2(@NonNull CloudAlbumThumbnailView root, @NonNull RelativeLayout contentLayout,
                                       @NonNull CVPBFontTextView titleView, @NonNull ImageView iconView, @NonNull ImageView badgeView,
                                       @NonNull CVPBFontTextView labelView, @NonNull ProgressBar progressBar) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.iconView = iconView;
        this.badgeView = badgeView;
        this.labelView = labelView;
        this.progressBar = progressBar;
    }

    @NonNull
    public static CloudAlbumThumbnailBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached so parent only supplies layout params. It is added to
        // parent only when attachToParent is true, and then parent must not be null.
        View root = inflater.inflate(R.layout.cloud_album_thumbnail2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static CloudAlbumThumbnailBinding2 bind(@NonNull View rootView) {
        int id;
        // id is updated before each search, so when a break leaves the block it still holds the id
        // of the first missing view. For example, if content_layout_2, title_view and right_image
        // are found but thumbnail is not, id is R.id.thumbnail, and label_view_2 and
        // progress_view_2 are never searched.
        missingId: {
            id = R.id.content_layout_2;
            RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.content_layout_2);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.title_view;
            CVPBFontTextView titleView = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.title_view);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.right_image;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.right_image);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView badgeView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.thumbnail);
            if (badgeView == null) {
                break missingId;
            }

            id = R.id.label_view_2;
            CVPBFontTextView labelView = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label_view_2);
            if (labelView == null) {
                break missingId;
            }

            id = R.id.progress_view_2;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress_view_2);
            if (progressBar == null) {
                break missingId;
            }

            // rootView is cast only after all six lookups succeed. A root that is not a
            // CloudAlbumThumbnailView throws ClassCastException here rather than the missing-id
            // error.
            return new CloudAlbumThumbnailBinding2((CloudAlbumThumbnailView) rootView, contentLayout, titleView,
                    iconView, badgeView, labelView, progressBar);
        }
        // getResources().getResourceName gives the id in package:type/entry form, such as a
        // package followed by :id/progress_view_2, so the message shows a readable name instead of
        // an int.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public CloudAlbumThumbnailView getRoot() {
        return root;
    }
}
