/*
 * Wraps the root of the top_section layout without looking up any children, so the binding carries
 * only the root view. bind rejects a null view with a NullPointerException whose message is
 * rootView; otherwise it accepts any view type, since it performs no cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;

public final class RootViewBinding {
    @NonNull
    private final View rootView;

    private RootViewBinding(@NonNull View view) {
        this.rootView = view;
    }

    @NonNull
    public static RootViewBinding bind(@NonNull View view) {
        if (view != null) {
            return new RootViewBinding(view);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static RootViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached and added by hand only when asked; when attachToParent is true,
        // viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.top_section, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public View getRootView() {
        // Returns exactly the view given to bind, whether it came from inflate or from the caller.
        return this.rootView;
    }
}
