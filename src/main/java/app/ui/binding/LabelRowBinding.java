/*
 * Wraps the label_item layout, a LinearLayout root with one CVPBFontTextView under R.id.label.
 * inflate inflates it detached, may attach it, and then binds it. bind throws a
 * NullPointerException naming label if that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class LabelRowBinding {

    public final CVPBFontTextView label;

    private final LinearLayout root;

    private LabelRowBinding(LinearLayout root, CVPBFontTextView label) {
        this.root = root;
        this.label = label;
    }

    public static LabelRowBinding bind(View view) {
        // With only one required child there is no id variable, so the message below uses
        // R.id.label directly.
        CVPBFontTextView label = ViewBindings.findChildViewById(view, R.id.label);
        if (label != null) {
            // The root cast happens only after label is found. A root that is not a LinearLayout
            // then throws ClassCastException.
            return new LabelRowBinding((LinearLayout) view, label);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.label)));
    }

    /**
     * When attachToParent is true, viewGroup must be non-null, and the view is attached before bind runs.
     */
    public static LabelRowBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // With attachToRoot false, viewGroup supplies only layout params, and the addView below
        // performs any attachment.
        View root = layoutInflater.inflate(R.layout.label_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
