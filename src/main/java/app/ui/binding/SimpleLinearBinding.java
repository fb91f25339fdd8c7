/*
 * Wraps the LinearLayout root of simple_linear, which exposes no child views. inflate creates it
 * unattached and adds it to parent when asked. bind only checks for null before casting.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.lanretix.android.welsavio.R;

public final class SimpleLinearBinding {
    private final LinearLayout rootView;

    private SimpleLinearBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SimpleLinearBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_linear, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SimpleLinearBinding bind(View rootView) {
        // An explicit check, because there are no child lookups here to produce the usual
        // missing-ID error.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A non-null root of another type fails here with ClassCastException.
        return new SimpleLinearBinding((LinearLayout) rootView);
    }
}
