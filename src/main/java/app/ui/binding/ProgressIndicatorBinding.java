/*
 * Wraps the progress_indicator layout, whose RelativeLayout root must contain one ProgressBar with
 * id progress_bar. inflate builds the layout, and bind resolves that single child, throwing with
 * its resource name when it is absent. Other bindings reuse bind on an included view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ProgressIndicatorBinding {
    public final ProgressBar progressBar;
    private final RelativeLayout rootView;

    private ProgressIndicatorBinding(RelativeLayout root, ProgressBar progressBar) {
        rootView = root;
        this.progressBar = progressBar;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ProgressIndicatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With only one required child there is no running id variable; the failure path names
     * progress_bar directly.
     */
    public static ProgressIndicatorBinding bind(View rootView) {
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        if (progressBar != null) {
            return new ProgressIndicatorBinding((RelativeLayout) rootView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(R.id.progress_bar);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
