/*
 * Binds a LinearLayout root to one required title text view and an optional plain TextView. bind
 * and inflate fail with a NullPointerException naming the title's id when that view is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;

public final class TitleTextBinding {

    private final LinearLayout rootView;

    public final CVPBFontTextView titleText;

    public final TextView text;

    private TitleTextBinding(LinearLayout rootView, CVPBFontTextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        // Looked up without a check, so text is null when the root has no child with that id.
        this.text = ViewBindings.findChildViewById(rootView, R.id.text);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static TitleTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                           boolean attachToParent) {
        // Inflated unattached so bind receives the layout root rather than parent; addView follows
        // only when attachToParent is true.
        View view = inflater.inflate(R.layout.title_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static TitleTextBinding bind(View rootView) {
        CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_16);
        if (titleText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.title_text_16);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new TitleTextBinding((LinearLayout) rootView, titleText);
    }
}
