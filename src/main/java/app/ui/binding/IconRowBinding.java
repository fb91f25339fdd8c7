/*
 * Holds the four required views of the icon_row layout, a container, an image and two text views,
 * under a LinearLayout root. inflate builds the layout and delegates to bind, which looks each
 * child up by id, throws a NullPointerException naming the first absent id, and returns a holder
 * whose fields never change.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class IconRowBinding {
    private final LinearLayout root;
    public final LinearLayout container;
    public final ImageView icon;
    public final CVPBFontTextView title;
    public final CVPBFontTextView subtitle;

    private IconRowBinding(LinearLayout root,
                           LinearLayout container,
                           ImageView icon,
                           CVPBFontTextView title,
                           CVPBFontTextView subtitle) {
        this.root = root;
        this.container = container;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static IconRowBinding inflate(LayoutInflater inflater,
                                         ViewGroup parent,
                                         boolean attachToParent) {
        // attachToRoot is false so the returned view is the row itself, never the parent;
        // attaching manually afterwards still hands bind the row. attachToParent true with a null
        // parent throws at addView.
        View view = inflater.inflate(R.layout.icon_row, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The lookups rely on generic type inference from the assigned variable type, so a found view
     * of another class fails with ClassCastException at the assignment rather than a null check.
     */
    public static IconRowBinding bind(View rootView) {
        int id;

        id = R.id.container_2;
        LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        // A missing container stops binding here, so the icon and text ids are not checked; the
        // message ends in id/container_2.
        if (container == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.icon_image;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.label_text;
        CVPBFontTextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.subtitle_2;
        CVPBFontTextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The root is cast last; if the row layout's top element is not a LinearLayout this throws
        // ClassCastException even though every child was found.
        return new IconRowBinding((LinearLayout) rootView, container, icon, title, subtitle);
    }
}
