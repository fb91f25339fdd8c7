/*
 * Binds the image_row layout, a LinearLayout root holding three ImageView children, three
 * RelativeLayout children and a toolbar sub-layout wrapped by ToolbarBinding. bind searches for
 * the seven children in a fixed order and reports the first absent one in a NullPointerException.
 * The inflate overloads create the layout, attach it to a parent when asked, and then bind it.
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

public final class ImageRowBinding {
    private final LinearLayout rootView;
    /**
     * Wraps the child R.id.toolbar_2, which is looked up last and bound only after the other six
     * children are found.
     */
    public final ToolbarBinding footer;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    /**
     * layout1 through layout3 come from R.id.layout1 through R.id.layout3, in that order.
     */
    public final RelativeLayout layout1;
    public final RelativeLayout layout2;
    public final RelativeLayout layout3;

    private ImageRowBinding(LinearLayout rootView, ImageView imageView1, ImageView imageView2, ImageView imageView3, RelativeLayout layout1, RelativeLayout layout2, RelativeLayout layout3, ToolbarBinding footer) {
        this.rootView = rootView;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.layout3 = layout3;
        this.footer = footer;
    }

    /**
     * The image views are searched first and the layouts after them. A root missing both
     * R.id.image_view2 and R.id.layout1 is therefore reported as missing R.id.image_view2.
     */
    public static ImageRowBinding bind(View view) {
        // id is reassigned before each lookup, so when one returns null the exception names that
        // first missing child; lookup order decides which ID is reported.
        int id = R.id.image_view1;
        View imageView1 = ViewBindings.findChildViewById(view, id);
        if (imageView1 != null) {
            id = R.id.image_view2;
            View imageView2 = ViewBindings.findChildViewById(view, id);
            if (imageView2 != null) {
                id = R.id.image_view3;
                View imageView3 = ViewBindings.findChildViewById(view, id);
                if (imageView3 != null) {
                    id = R.id.layout1;
                    View layout1 = ViewBindings.findChildViewById(view, id);
                    if (layout1 != null) {
                        id = R.id.layout2;
                        View layout2 = ViewBindings.findChildViewById(view, id);
                        if (layout2 != null) {
                            id = R.id.layout3;
                            View layout3 = ViewBindings.findChildViewById(view, id);
                            if (layout3 != null) {
                                id = R.id.toolbar_2;
                                View footerView = ViewBindings.findChildViewById(view, id);
                                if (footerView != null) {
                                    // The casts and ToolbarBinding.bind run only once every lookup
                                    // has returned a view.
                                    return new ImageRowBinding((LinearLayout) view, (ImageView) imageView1, (ImageView) imageView2, (ImageView) imageView3, (RelativeLayout) layout1, (RelativeLayout) layout2, (RelativeLayout) layout3, ToolbarBinding.bind(footerView));
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the first ID that was not found; its resource name completes the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Passes a null parent and false, so the root has no layout parameters from a container and is
     * not attached.
     */
    public static ImageRowBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and attaches by hand only when attachToParent is true; viewGroup must
     * then be non-null. The root is added before bind runs, so a bind failure leaves it inside
     * viewGroup.
     */
    public static ImageRowBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so that the inflater can build layout parameters; attachToRoot
        // stays false.
        View root = layoutInflater.inflate(R.layout.image_row, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        viewGroup.addView(root);
        return bind(root);
    }

    /**
     * Returns the LinearLayout root that bind received.
     */
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
