/*
 * Binds the five_image layout, a LinearLayout root holding five ImageView children, and offers
 * inflate to create the layout and optionally attach it to a parent. bind looks up each child in
 * turn and reports the first absent one in a NullPointerException. inflate always binds the root
 * that it has just inflated.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

/**
 * Binds five image views with consecutive IDs R.id.image_view1_3 to R.id.image_view5, looked up in that order
 * and assigned to imageView1 through imageView5.
 */
public final class FiveImageBinding {
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final ImageView imageView4;
    public final ImageView imageView5;
    private final LinearLayout rootView;

    private FiveImageBinding(LinearLayout rootView, ImageView imageView1, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5) {
        this.rootView = rootView;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
    }

    /**
     * Each lookup is nested inside the previous one's null check. If R.id.image_view3_2 is
     * missing, for example, R.id.image_view4 and R.id.image_view5 are never searched for.
     */
    public static FiveImageBinding bind(View view) {
        int id = R.id.image_view1_3;
        View imageView1 = ViewBindings.findChildViewById(view, id);
        if (imageView1 != null) {
            id = R.id.image_view2_4;
            View imageView2 = ViewBindings.findChildViewById(view, id);
            if (imageView2 != null) {
                id = R.id.image_view3_2;
                View imageView3 = ViewBindings.findChildViewById(view, id);
                if (imageView3 != null) {
                    id = R.id.image_view4;
                    View imageView4 = ViewBindings.findChildViewById(view, id);
                    if (imageView4 != null) {
                        id = R.id.image_view5;
                        View imageView5 = ViewBindings.findChildViewById(view, id);
                        if (imageView5 != null) {
                            // The root must be a LinearLayout and each child an ImageView; a
                            // mismatch throws ClassCastException here, after all lookups have
                            // succeeded.
                            return new FiveImageBinding((LinearLayout) view, (ImageView) imageView1, (ImageView) imageView2, (ImageView) imageView3, (ImageView) imageView4, (ImageView) imageView5);
                        }
                    }
                }
            }
        }
        // id still holds the ID of the lookup that returned null, and its resource name is
        // appended to the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * viewGroup must be non-null when attachToParent is true, because it is then passed to addView.
     */
    public static FiveImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false even when attachToParent is true, so viewGroup only supplies
        // layout parameters at this step.
        View root = layoutInflater.inflate(R.layout.five_image, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // The root is attached before bind runs, so a failed bind leaves it inside viewGroup.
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
