/*
 * Binds the image_item2 layout, a RelativeLayout root holding two plain image views, a touchable
 * image view, a footer LinearLayout and a nested toolbar section. inflate creates the tree and
 * passes it to bind. bind looks up each required child in order and wraps toolbar_2 in a
 * ToolbarBinding. It throws a NullPointerException with the resource name of the first view that
 * is missing, so a returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.TouchableImageView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ImageItemBinding2 {
    /**
     * Comes from the right_image id.
     */
    @NonNull public final ImageView imageView;
    /**
     * Comes from the thumbnail id. bind casts it to TouchableImageView, so that element in the
     * layout must be of that type or the cast throws.
     */
    @NonNull public final TouchableImageView touchableImageView;
    @NonNull public final ImageView imageView2;
    @NonNull public final LinearLayout linearLayout;
    /**
     * A nested binding over the toolbar_2 section, built only after that view is found.
     */
    @NonNull public final ToolbarBinding actionsBinding;
    @NonNull private final RelativeLayout root;

    private ImageItemBinding2(@NonNull RelativeLayout root, @NonNull ImageView imageView,
                             @NonNull TouchableImageView touchableImageView, @NonNull ImageView imageView2,
                             @NonNull LinearLayout linearLayout, @NonNull ToolbarBinding actionsBinding) {
        this.root = root;
        this.imageView = imageView;
        this.touchableImageView = touchableImageView;
        this.imageView2 = imageView2;
        this.linearLayout = linearLayout;
        this.actionsBinding = actionsBinding;
    }

    @NonNull
    public static ImageItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so parent only supplies layout params. addView runs only when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.image_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static ImageItemBinding2 bind(@NonNull View rootView) {
        int id;
        // Before each search, id is set to the id about to be looked up. A break leaves the block
        // with id naming the missing view. If footer_layout_2 is absent, the message names
        // footer_layout_2, and toolbar_2 is never searched.
        missingId: {
            id = R.id.right_image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.right_image);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            TouchableImageView touchableImageView = (TouchableImageView) ViewBindings.findChildViewById(rootView, R.id.thumbnail);
            if (touchableImageView == null) {
                break missingId;
            }

            id = R.id.image_view2_2;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image_view2_2);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            // This local holds the raw View, despite its name. The ToolbarBinding built from it is
            // binding_actionsBinding.
            View actionsBinding = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (actionsBinding == null) {
                break missingId;
            }
            ToolbarBinding binding_actionsBinding = ToolbarBinding.bind(actionsBinding);

            // The root is cast to RelativeLayout only after every lookup succeeds; any other root
            // type throws ClassCastException.
            return new ImageItemBinding2((RelativeLayout) rootView, imageView, touchableImageView, imageView2,
                    linearLayout, binding_actionsBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
