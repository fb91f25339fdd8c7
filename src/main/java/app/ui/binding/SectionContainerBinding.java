package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Wraps a LinearLayout root that holds one plain view and an included StatusTextsBinding.
 */
public final class SectionContainerBinding {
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
        View root = inflater.inflate(2131493117, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SectionContainerBinding bind(View rootView) {
        int id = 2131296383;
        // Typed as View, so any widget type under this id is accepted without a cast.
        View contentView = ViewBindings.findChildViewById(rootView, 2131296383);
        if (contentView != null) {
            id = 2131297564;
            View statusView = ViewBindings.findChildViewById(rootView, 2131297564);
            if (statusView != null) {
                // StatusTextsBinding.bind requires all seven texts inside the included view and
                // throws its own NullPointerException otherwise.
                StatusTextsBinding statusSection = StatusTextsBinding.bind(statusView);
                return new SectionContainerBinding((LinearLayout) rootView, contentView, statusSection);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
