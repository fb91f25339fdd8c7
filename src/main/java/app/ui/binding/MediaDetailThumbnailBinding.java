/*
 * Wraps a CloudAlbumMediaDetailThumbnailView root and its single required TouchableImageView
 * child, found as R.id.thumbnail; bind throws a NullPointerException naming that ID when the child
 * is absent.
 */
package app.ui.binding;

import android.view.View;

import com.lanretix.android.welsavio.views.CloudAlbumMediaDetailThumbnailView;
import com.lanretix.android.welsavio.views.TouchableImageView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MediaDetailThumbnailBinding {
    private final CloudAlbumMediaDetailThumbnailView rootView;

    public final TouchableImageView thumbnailImage;

    private MediaDetailThumbnailBinding(CloudAlbumMediaDetailThumbnailView rootView,
            TouchableImageView thumbnailImage) {
        this.rootView = rootView;
        this.thumbnailImage = thumbnailImage;
    }

    /**
     * Returns as soon as the lookup succeeds; id is assigned only on the failure path, where it
     * can only be R.id.thumbnail because that is the sole lookup.
     */
    public static MediaDetailThumbnailBinding bind(View rootView) {
        int id;
        TouchableImageView thumbnailImage = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
        if (thumbnailImage != null) {
            // The root must be a CloudAlbumMediaDetailThumbnailView, or this cast throws
            // ClassCastException.
            return new MediaDetailThumbnailBinding((CloudAlbumMediaDetailThumbnailView) rootView, thumbnailImage);
        }
        id = R.id.thumbnail;
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public CloudAlbumMediaDetailThumbnailView getRoot() {
        return rootView;
    }
}
