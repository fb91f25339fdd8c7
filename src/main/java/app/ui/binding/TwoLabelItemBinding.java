/*
 * Wraps the two_label_item layout, a LinearLayout root holding two CVPBFontTextView labels. The
 * root is exposed both as root and as content, which are the same object. bind requires both
 * labels and throws a NullPointerException naming the first ID it cannot find.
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

public final class TwoLabelItemBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final CVPBFontTextView labelOne;
    @NonNull
    public final CVPBFontTextView labelTwo;

    private TwoLabelItemBinding(@NonNull LinearLayout root, @NonNull LinearLayout content,
            @NonNull CVPBFontTextView labelOne, @NonNull CVPBFontTextView labelTwo) {
        this.root = root;
        this.content = content;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TwoLabelItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the inflated root; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.two_label_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoLabelItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // content is rootView itself, not a child lookup. Because this cast comes first, a
            // root that is not a LinearLayout throws ClassCastException before any label is
            // searched for.
            LinearLayout content = (LinearLayout) rootView;
            id = R.id.label_one_3;
            CVPBFontTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne != null) {
                // The second label's field is labelTwo, but its ID is label_14. If label_one_3 is
                // present and label_14 is absent, the message names label_14.
                id = R.id.label_14;
                CVPBFontTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                if (labelTwo != null) {
                    return new TwoLabelItemBinding((LinearLayout) rootView, content, labelOne, labelTwo);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
