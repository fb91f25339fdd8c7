/*
 * Wraps the relative_layout root without looking up any children. The same RelativeLayout is
 * exposed as the public layout field and returned by getRoot. inflate creates the layout,
 * optionally attaches it, and binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.lanretix.android.welsavio.R;

public final class RelativeRootBinding {
    public final RelativeLayout layout;
    private final RelativeLayout rootView;

    private RelativeRootBinding(RelativeLayout rootView, RelativeLayout layout) {
        this.rootView = rootView;
        this.layout = layout;
    }

    /**
     * The only check is for null. A non-null view that is not a RelativeLayout fails the cast with
     * ClassCastException.
     */
    public static RelativeRootBinding bind(View view) {
        if (view != null) {
            // The root view is also exposed as layout
            return new RelativeRootBinding((RelativeLayout) view, (RelativeLayout) view);
        }
        // The message names the parameter rather than a resource ID, because no child lookup takes
        // place.
        throw new NullPointerException("rootView");
    }

    public static RelativeRootBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RelativeRootBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the RelativeLayout root itself, which bind
        // needs for its cast.
        View root = layoutInflater.inflate(R.layout.relative_root, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // Attaching before bind is harmless here, since bind only fails on null or on a wrong root
        // type.
        viewGroup.addView(root);
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
