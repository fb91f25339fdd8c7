/*
 * Wraps an InformationLayout root and its one required child, content_layout_4. There is no
 * inflate, so a caller passes an existing view to bind. bind throws, naming content_layout_4, if
 * that child is missing, and otherwise casts the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.InformationLayout;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class InformationBinding {
    private final InformationLayout rootView;

    public final LinearLayout contentLayout;

    private InformationBinding(InformationLayout rootView,
            LinearLayout contentLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
    }

    public InformationLayout getRoot() {
        return rootView;
    }

    public static InformationBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.content_layout_4;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_4);
            if (contentLayout == null) {
                break missingId;
            }

            // A root that is not an InformationLayout fails on this cast with ClassCastException,
            // but only after the child check has passed.
            return new InformationBinding((InformationLayout) rootView, contentLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
