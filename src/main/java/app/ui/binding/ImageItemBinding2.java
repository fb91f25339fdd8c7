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

/**
 * Binding for an image item layout with a RelativeLayout root and a nested ToolbarBinding.
 */
public final class ImageItemBinding2 {
    @NonNull public final ImageView imageView;
    @NonNull public final TouchableImageView touchableImageView;
    @NonNull public final ImageView imageView2;
    @NonNull public final LinearLayout linearLayout;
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
        View root = inflater.inflate(2131493005, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static ImageItemBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            // CloudAlbumThumbnailBinding2 also reads this id, as iconView.
            id = 2131296745;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, 2131296745);
            if (imageView == null) {
                break missingId;
            }

            // CloudAlbumThumbnailBinding2 reads this id as a plain ImageView. Here it must be a
            // TouchableImageView, or the cast throws ClassCastException instead of the
            // missing-view exception.
            id = 2131296750;
            TouchableImageView touchableImageView = (TouchableImageView) ViewBindings.findChildViewById(rootView, 2131296750);
            if (touchableImageView == null) {
                break missingId;
            }

            id = 2131296782;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, 2131296782);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131296951;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
            if (linearLayout == null) {
                break missingId;
            }

            // The same id is bound as a nested ToolbarBinding in several other bindings.
            id = 2131297509;
            View actionsBinding = ViewBindings.findChildViewById(rootView, 2131297509);
            if (actionsBinding == null) {
                break missingId;
            }
            ToolbarBinding binding_actionsBinding = ToolbarBinding.bind(actionsBinding);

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
