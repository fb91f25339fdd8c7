package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBindings;

/**
 * Binds a RelativeLayout root holding two images, a content layout and a toolbar include. All four
 * are required.
 */
public final class ImagePairBinding {
    private final RelativeLayout rootView;

    public final ImageView firstImage;

    public final ImageView secondImage;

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
     * Inflates without attaching, then adds to parent only when asked. Parent must be non-null if
     * attachToParent is true.
     */
    public static ImagePairBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492975, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Stops at the first null lookup and puts that id's resource name in the message.
     * getResourceName itself throws Resources.NotFoundException if the id is unknown to rootView's
     * resources.
     */
    public static ImagePairBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = 2131296745;
            ImageView firstImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131296745);
            if (firstImage == null) {
                break missingId;
            }

            id = 2131296750;
            ImageView secondImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131296750);
            if (secondImage == null) {
                break missingId;
            }

            id = 2131296951;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131297509;
            View header = ViewBindings.findChildViewById(rootView, 2131297509);
            if (header == null) {
                break missingId;
            }
            // Runs only after both images and the content layout were found.
            ToolbarBinding headerInclude = ToolbarBinding.bind(header);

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
