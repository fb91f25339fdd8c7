/*
 * Gives typed access to the TouchableImageView inside an existing CloudBrowseDetailThumbnailView.
 * There is no inflate, so the view must already exist and bind is the only entry point. A missing
 * image throws a NullPointerException naming the ID.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CloudBrowseDetailThumbnailView;
import com.lanretix.android.welsavio.views.TouchableImageView;
import com.lanretix.android.welsavio.R;

public final class CloudBrowseDetailBinding {
    @NonNull
    private final CloudBrowseDetailThumbnailView root;
    @NonNull
    public final TouchableImageView previewImage;

    private CloudBrowseDetailBinding(@NonNull CloudBrowseDetailThumbnailView root,
            @NonNull TouchableImageView previewImage) {
        this.root = root;
        this.previewImage = previewImage;
    }

    @NonNull
    public CloudBrowseDetailThumbnailView getRoot() {
        return root;
    }

    @NonNull
    public static CloudBrowseDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // R.id.thumbnail is the same ID that CloudAlbumThumbnailBinding reads as its badge
            // image. Each bind searches only within the rootView it is given.
            id = R.id.thumbnail;
            TouchableImageView previewImage = ViewBindings.findChildViewById(rootView, id);
            if (previewImage != null) {
                // The cast requires the root to be a CloudBrowseDetailThumbnailView; otherwise it
                // throws ClassCastException.
                return new CloudBrowseDetailBinding((CloudBrowseDetailThumbnailView) rootView, previewImage);
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
