/*
 * Binds the frame_container layout, a LinearLayout root holding a FrameLayout and a toolbar
 * sub-layout that is wrapped by ToolbarBinding. bind checks both children in order and names the
 * first missing one in a NullPointerException. The inflate overloads create the layout and, when
 * asked, attach it before binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class FrameContainerBinding {
    public final FrameLayout frameLayout;
    public final ToolbarBinding footer;
    private final LinearLayout rootView;

    private FrameContainerBinding(LinearLayout rootView, FrameLayout frameLayout, ToolbarBinding footer) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.footer = footer;
    }

    /**
     * Only two lookups are made: R.id.frame_layout first, then R.id.toolbar_2.
     */
    public static FrameContainerBinding bind(View view) {
        int id = R.id.frame_layout;
        View frameLayout = ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            id = R.id.toolbar_2;
            View footerView = ViewBindings.findChildViewById(view, id);
            if (footerView != null) {
                // ToolbarBinding.bind is called only after both children have been found.
                return new FrameContainerBinding((LinearLayout) view, (FrameLayout) frameLayout, ToolbarBinding.bind(footerView));
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Inflates with no parent, so no layout parameters are derived from a container and nothing is
     * attached.
     */
    public static FrameContainerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true, viewGroup must be non-null. The root is attached before bind runs, so a bind
     * failure leaves it added to viewGroup.
     */
    public static FrameContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false here; attachment happens only through the explicit addView
        // below.
        View root = layoutInflater.inflate(R.layout.frame_container, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        viewGroup.addView(root);
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
