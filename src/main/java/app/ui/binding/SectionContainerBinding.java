/*
 * Binds the section_container layout, whose LinearLayout root holds a plain content view and a
 * header view wrapped by StatusTextsBinding. bind requires both, in that order, and throws naming
 * the first absent id. The header's seven text views are then checked by StatusTextsBinding.bind,
 * which throws on its own if one is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SectionContainerBinding {
    /**
     * Kept as a plain View, so callers must cast it to use anything beyond View.
     */
    public final View contentView;
    private final LinearLayout rootView;
    public final StatusTextsBinding statusSection;

    private SectionContainerBinding(LinearLayout root, View contentView,
            StatusTextsBinding statusSection) {
        rootView = root;
        this.contentView = contentView;
        this.statusSection = statusSection;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SectionContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.section_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * content_view is checked before header_view, so when both are missing the message names
     * content_view.
     */
    public static SectionContainerBinding bind(View rootView) {
        int id = R.id.content_view;
        View contentView = ViewBindings.findChildViewById(rootView, R.id.content_view);
        if (contentView != null) {
            // The view with id header_view is stored as statusSection, not as a raw view.
            id = R.id.header_view;
            View statusView = ViewBindings.findChildViewById(rootView, R.id.header_view);
            if (statusView != null) {
                StatusTextsBinding statusSection = StatusTextsBinding.bind(statusView);
                // The cast requires the root to be a LinearLayout.
                return new SectionContainerBinding((LinearLayout) rootView, contentView, statusSection);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
