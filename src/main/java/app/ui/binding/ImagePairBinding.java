/*
 * Gives typed access to the image_pair layout: two images, a linear layout and the included
 * toolbar. inflate creates the tree unattached, optionally adds it to parent, and then calls bind.
 * bind looks up right_image, thumbnail, footer_layout_2 and toolbar_2 in that order and throws,
 * naming the first ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ImagePairBinding {
    private final RelativeLayout rootView;

    /**
     * Bound to the view with ID right_image; secondImage is bound to thumbnail.
     */
    public final ImageView firstImage;

    public final ImageView secondImage;

    /**
     * Bound to footer_layout_2, an ID that other bindings in this package also read for their own
     * containers.
     */
    public final LinearLayout contentLayout;

    public final ToolbarBinding headerInclude;

    private ImagePairBinding(RelativeLayout rootView, ImageView firstImage,
            ImageView secondImage, LinearLayout contentLayout,
            ToolbarBinding headerInclude) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.contentLayout = contentLayout;
        this.headerInclude = headerInclude;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating with attachToRoot false keeps root as the layout's own top view. parent must be
     * non-null when attachToParent is true, since addView is called on it.
     */
    public static ImagePairBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImagePairBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.right_image;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, R.id.right_image);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, R.id.thumbnail);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View header = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (header == null) {
                break missingId;
            }
            // The toolbar subtree is wrapped only after toolbar_2 is found; checks on its children
            // happen in ToolbarBinding.bind.
            ToolbarBinding headerInclude = ToolbarBinding.bind(header);

            // The cast to RelativeLayout runs only after every lookup succeeds; a root of any
            // other type throws ClassCastException here.
            return new ImagePairBinding(
                    (RelativeLayout) rootView,
                    firstImage,
                    secondImage,
                    contentLayout,
                    headerInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
