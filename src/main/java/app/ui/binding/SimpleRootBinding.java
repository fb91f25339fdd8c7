/*
 * Wraps the root of the top_section_onwed_bycontrol layout without resolving any children, so the
 * binding holds only that root. bind throws a NullPointerException with message rootView for a
 * null view and otherwise accepts any view type, since no cast is done.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;

public final class SimpleRootBinding {
    @NonNull
    private final View rootView;

    private SimpleRootBinding(@NonNull View view) {
        this.rootView = view;
    }

    @NonNull
    public static SimpleRootBinding bind(@NonNull View view) {
        if (view != null) {
            return new SimpleRootBinding(view);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static SimpleRootBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached, then added to viewGroup only when attachToParent is true; in that
        // case viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.top_section_onwed_bycontrol, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public View getRootView() {
        // Returns exactly the view handed to bind.
        return this.rootView;
    }
}
