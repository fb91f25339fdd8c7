/*
 * Gives callers the caption layout's root LinearLayout and its single required text view without
 * repeated lookups. inflate builds the layout, optionally attaches it, then calls bind, which
 * finds the child view, fails fast if it is absent, and returns a holder whose fields never
 * change.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CaptionBinding {
    private final LinearLayout root;
    public final CVPBFontTextView caption;

    private CaptionBinding(LinearLayout root,
                           CVPBFontTextView caption) {
        this.root = root;
        this.caption = caption;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static CaptionBinding inflate(LayoutInflater inflater,
                                         ViewGroup parent,
                                         boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout's own root rather than the
        // parent, which is what bind and the LinearLayout cast expect; a true flag with a null
        // parent fails at addView.
        View view = inflater.inflate(R.layout.caption, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static CaptionBinding bind(View rootView) {
        int id;

        id = R.id.caption_2;
        CVPBFontTextView caption = ViewBindings.findChildViewById(rootView, id);
        if (caption == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        return new CaptionBinding((LinearLayout) rootView, caption);
    }
}
