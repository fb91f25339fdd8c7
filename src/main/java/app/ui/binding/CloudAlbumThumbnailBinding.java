/*
 * Wraps the cloud_album_thumbnail layout, whose root is a CloudAlbumMediaThumbnailView. It exposes
 * a container, two images, a progress bar and a CheckableImageView as typed fields. inflate builds
 * the tree and hands the root to bind. bind looks up the five children in order and throws a
 * NullPointerException naming the first ID it cannot find. Only the three-argument inflate exists,
 * so callers always choose whether to attach to a parent.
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
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.CloudAlbumMediaThumbnailView;
import com.lanretix.android.welsavio.R;

public final class CloudAlbumThumbnailBinding {
    @NonNull
    private final CloudAlbumMediaThumbnailView root;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final ImageView thumbnailImage;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final CheckableImageView selectionCheck;

    private CloudAlbumThumbnailBinding(@NonNull CloudAlbumMediaThumbnailView root,
            @NonNull RelativeLayout container, @NonNull ImageView thumbnailImage,
            @NonNull ImageView badgeImage, @NonNull ProgressBar progressBar,
            @NonNull CheckableImageView selectionCheck) {
        this.root = root;
        this.container = container;
        this.thumbnailImage = thumbnailImage;
        this.badgeImage = badgeImage;
        this.progressBar = progressBar;
        this.selectionCheck = selectionCheck;
    }

    @NonNull
    public CloudAlbumMediaThumbnailView getRoot() {
        return root;
    }

    @NonNull
    public static CloudAlbumThumbnailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so that the inflated root, not the parent, is what gets
        // bound; attaching is done by addView instead.
        View root = inflater.inflate(R.layout.cloud_album_thumbnail, parent, false);
        // parent must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CloudAlbumThumbnailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.container_3;
            RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container != null) {
                // The fields follow this pairing: thumbnailImage is the view with ID right_image,
                // and badgeImage is the view with ID thumbnail.
                id = R.id.right_image;
                ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
                if (thumbnailImage != null) {
                    id = R.id.thumbnail;
                    ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
                    if (badgeImage != null) {
                        id = R.id.progress_view_2;
                        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                        if (progressBar != null) {
                            id = R.id.check_box_3;
                            CheckableImageView selectionCheck = ViewBindings.findChildViewById(rootView, id);
                            if (selectionCheck != null) {
                                // The cast requires the root to be a CloudAlbumMediaThumbnailView.
                                // Any other root type throws ClassCastException, and only after
                                // all five children were found.
                                return new CloudAlbumThumbnailBinding((CloudAlbumMediaThumbnailView) rootView,
                                        container, thumbnailImage, badgeImage, progressBar, selectionCheck);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // id still holds the failed lookup; for example, a missing progress bar reports the
        // resource name of progress_view_2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
