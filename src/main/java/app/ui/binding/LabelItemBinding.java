/*
 * Wraps a LinearLayout whose one required child is the text_view_3 text view. There is no inflate
 * method, so callers must pass in a view they inflated themselves.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class LabelItemBinding {
    @NonNull public final TextView textView;
    @NonNull private final LinearLayout root;

    private LabelItemBinding(@NonNull LinearLayout root, @NonNull TextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @NonNull
    public static LabelItemBinding bind(@NonNull View rootView) {
        // With only one required view there is no labeled block. A null lookup throws at once,
        // naming text_view_3.
        TextView textView = ViewBindings.findChildViewById(rootView, R.id.text_view_3);
        if (textView == null) {
            String missingId = rootView.getResources().getResourceName(R.id.text_view_3);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root is cast only after the text view is found; a root that is not a LinearLayout
        // throws ClassCastException.
        return new LabelItemBinding((LinearLayout) rootView, textView);
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
