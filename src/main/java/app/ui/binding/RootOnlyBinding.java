/*
 * Wraps the root of the root_only layout without looking up any children. bind only rejects a null
 * root, and inflate creates the layout, optionally adds it to parent, then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.lanretix.android.welsavio.R;

public final class RootOnlyBinding {
    private final View rootView;

    private RootOnlyBinding(View rootView) {
        this.rootView = rootView;
    }

    public static RootOnlyBinding bind(View rootView) {
        // This is the only validation, because there are no child IDs to check.
        if (rootView == null) { throw new NullPointerException("rootView"); }
        return new RootOnlyBinding(rootView);
    }

    /**
     * A null parent is allowed only with attachToParent false, since otherwise addView is called
     * on it.
     */
    public static RootOnlyBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.root_only, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public View getRoot() {
        return rootView;
    }
}
