/*
 * Wraps the label_row2 layout, a LinearLayout root holding a divider view and a CVPBFontTextView
 * label. inflate builds the tree and calls bind. bind requires both children and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class LabelRowBinding2 {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final View dividerView;
    @NonNull
    public final CVPBFontTextView labelText;

    private LabelRowBinding2(@NonNull LinearLayout root, @NonNull View dividerView,
            @NonNull CVPBFontTextView labelText) {
        this.root = root;
        this.dividerView = dividerView;
        this.labelText = labelText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LabelRowBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated root, not the parent, is bound; a non-null parent
        // is needed when attachToParent is true.
        View root = inflater.inflate(R.layout.label_row2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LabelRowBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.divider_view;
            // dividerView is typed only as View, so any view type with ID divider_view satisfies
            // the lookup.
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView != null) {
                id = R.id.title_text_20;
                CVPBFontTextView labelText = ViewBindings.findChildViewById(rootView, id);
                if (labelText != null) {
                    // Both lookups must succeed. If divider_view exists but title_text_20 does
                    // not, id has already moved on to title_text_20, and that is the name in the
                    // message.
                    return new LabelRowBinding2((LinearLayout) rootView, dividerView, labelText);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
