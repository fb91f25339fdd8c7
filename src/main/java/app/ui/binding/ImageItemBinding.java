/*
 * Binds an already inflated item view that has two images and a title. There is no inflate method
 * here, so callers create the view themselves and pass it to bind. bind checks checked_image,
 * front_image and image_title in that order and throws, naming the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class ImageItemBinding {
    private final RelativeLayout root;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final CVPBFontTextView text;

    private ImageItemBinding(RelativeLayout root, ImageView firstImage, ImageView secondImage, CVPBFontTextView text) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.text = text;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public static ImageItemBinding bind(View root) {
        // id follows the lookup in progress so the throw can name the missing view. root must be a
        // RelativeLayout, or the cast in the return fails.
        int id = R.id.checked_image;
        ImageView firstImage = ViewBindings.findChildViewById(root, R.id.checked_image);
        if (firstImage != null) {
            id = R.id.front_image;
            ImageView secondImage = ViewBindings.findChildViewById(root, R.id.front_image);
            if (secondImage != null) {
                id = R.id.image_title;
                CVPBFontTextView text = ViewBindings.findChildViewById(root, R.id.image_title);
                if (text != null) {
                    return new ImageItemBinding((RelativeLayout)root, firstImage, secondImage, text);
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
