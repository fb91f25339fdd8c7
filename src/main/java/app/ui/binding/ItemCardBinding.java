/*
 * Binds the item_card layout, a FrameLayout root holding a Button, two ImageView children, three
 * TextView children and a RelativeLayout. The root is passed to the constructor twice: once as the
 * private rootView and once as the public frameLayout, so both refer to the same view. bind names
 * the first missing child in a NullPointerException. inflate creates the layout and optionally
 * attaches it before binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ItemCardBinding {
    public final Button button;
    /**
     * The same view as rootView; bind passes the root cast for both.
     */
    public final FrameLayout frameLayout;
    public final ImageView imageView1;
    public final ImageView imageView2;
    public final RelativeLayout relativeLayout;
    /**
     * Set to the same FrameLayout as frameLayout.
     */
    private final FrameLayout rootView;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;

    private ItemCardBinding(FrameLayout rootView, Button button, ImageView imageView1, ImageView imageView2, FrameLayout frameLayout, TextView textView1, TextView textView2, TextView textView3, RelativeLayout relativeLayout) {
        this.rootView = rootView;
        this.button = button;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.frameLayout = frameLayout;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.relativeLayout = relativeLayout;
    }

    /**
     * The root is cast to FrameLayout after the first three lookups, not at the end. If the root
     * is not a FrameLayout but R.id.button, R.id.image_view1_2 and R.id.image_view2_3 are present,
     * ClassCastException is thrown before R.id.text_view1_2 is searched for. If one of the first
     * three is absent, the NullPointerException comes first.
     */
    public static ItemCardBinding bind(View view) {
        // id holds the ID under lookup, so the thrown message reports the first missing child.
        int id = R.id.button;
        View button = ViewBindings.findChildViewById(view, id);
        if (button != null) {
            id = R.id.image_view1_2;
            View imageView1 = ViewBindings.findChildViewById(view, id);
            if (imageView1 != null) {
                id = R.id.image_view2_3;
                View imageView2 = ViewBindings.findChildViewById(view, id);
                if (imageView2 != null) {
                    // The root view is also exposed as frameLayout
                    FrameLayout frameLayout = (FrameLayout) view;
                    id = R.id.text_view1_2;
                    View textView1 = ViewBindings.findChildViewById(view, id);
                    if (textView1 != null) {
                        id = R.id.text_view2_4;
                        View textView2 = ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = R.id.text_view3_2;
                            View textView3 = ViewBindings.findChildViewById(view, id);
                            if (textView3 != null) {
                                id = R.id.relative_layout;
                                View relativeLayout = ViewBindings.findChildViewById(view, id);
                                if (relativeLayout != null) {
                                    // frameLayout is passed as the root and again as the
                                    // frameLayout field.
                                    return new ItemCardBinding(frameLayout, (Button) button, (ImageView) imageView1, (ImageView) imageView2, frameLayout, (TextView) textView1, (TextView) textView2, (TextView) textView3, (RelativeLayout) relativeLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Names the first ID whose lookup returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Same attach rule as the other bindings: viewGroup must be non-null when attachToParent is true, and the
     * root is added before bind runs.
     */
    public static ItemCardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false returns the inflated FrameLayout itself, which bind then casts.
        View root = layoutInflater.inflate(R.layout.item_card, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // The root is attached here, before bind, so it stays in viewGroup if bind throws.
        viewGroup.addView(root);
        return bind(root);
    }
}
