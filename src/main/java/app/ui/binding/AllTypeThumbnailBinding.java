/*
 * Binds a layout whose root is an UnnecessaryAllTypeThumbnailView and exposes its single image
 * child. bind looks up that one id and throws, naming it, if it is absent; otherwise it casts the
 * root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.UnnecessaryAllTypeThumbnailView;

/**
 * Binds one thumbnail row: its image.
 */
public final class AllTypeThumbnailBinding {
    @NonNull
    private final UnnecessaryAllTypeThumbnailView rootView;

    @NonNull
    public final ImageView thumbnailImage;

    private AllTypeThumbnailBinding(@NonNull UnnecessaryAllTypeThumbnailView rootView, @NonNull ImageView thumbnailImage) {
        this.rootView = rootView;
        this.thumbnailImage = thumbnailImage;
    }

    @NonNull
    public UnnecessaryAllTypeThumbnailView getRoot() {
        return rootView;
    }

    @NonNull
    public static AllTypeThumbnailBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // With one lookup, reaching the error below always means the thumbnail image was not found
        // under rootView.
        missingId: {
            id = R.id.thumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            // The root cast happens last, so a missing image is reported before a wrong root type.
            return new AllTypeThumbnailBinding((UnnecessaryAllTypeThumbnailView) rootView, thumbnailImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
