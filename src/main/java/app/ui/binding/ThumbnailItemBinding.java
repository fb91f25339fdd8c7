/*
 * Binds an existing thumbnail cell with two images and a title. Only bind is offered, so callers
 * inflate the view themselves. bind checks thumbnail_checked_image, thumbnail_front_image and
 * thumbnail_title in that order and throws, naming the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class ThumbnailItemBinding {
    private final RelativeLayout root;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final CVPBFontTextView text;

    private ThumbnailItemBinding(RelativeLayout root, ImageView firstImage, ImageView secondImage, CVPBFontTextView text) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.text = text;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static ThumbnailItemBinding bind(View root) {
        // The same shape as the image item binding but with thumbnail_ ids, so bind throws on a
        // view whose children lack these ids. root must be a RelativeLayout for the cast on
        // return.
        int id = R.id.thumbnail_checked_image;
        ImageView firstImage = ViewBindings.findChildViewById(root, R.id.thumbnail_checked_image);
        if (firstImage != null) {
            id = R.id.thumbnail_front_image;
            ImageView secondImage = ViewBindings.findChildViewById(root, R.id.thumbnail_front_image);
            if (secondImage != null) {
                id = R.id.thumbnail_title;
                CVPBFontTextView text = ViewBindings.findChildViewById(root, R.id.thumbnail_title);
                if (text != null) {
                    return new ThumbnailItemBinding((RelativeLayout)root, firstImage, secondImage, text);
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
