/*
 * Binds a card view whose root is a RelativeLayout to its image and four CVPBFontTextView
 * children. The class only binds: callers pass an already inflated view to bind. bind checks five
 * IDs and either returns the binding or throws a NullPointerException naming the first missing
 * one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class InfoCardBinding {

    public final CVPBFontTextView caption;

    public final ImageView image;

    /**
     * Private and exposed through getRoot. It holds the view passed to bind.
     */
    private final RelativeLayout root;

    public final CVPBFontTextView subtitle;

    public final CVPBFontTextView title;

    public final CVPBFontTextView value;

    /**
     * Private. bind calls it after every child has been found, so no argument is null.
     */
    private InfoCardBinding(RelativeLayout root, ImageView image, CVPBFontTextView title, CVPBFontTextView subtitle, CVPBFontTextView caption, CVPBFontTextView value) {
        this.root = root;
        this.image = image;
        this.title = title;
        this.subtitle = subtitle;
        this.caption = caption;
        this.value = value;
    }

    /**
     * Checks image, title, subtitle, caption and value in that order. id names the first one
     * missing. All four text children must be CVPBFontTextView or the casts throw.
     */
    public static InfoCardBinding bind(View view) {
        int id = R.id.image;
        // The generic lookup casts to ImageView at assignment, so a child of another class under
        // R.id.image throws ClassCastException here.
        ImageView image = ViewBindings.findChildViewById(view, R.id.image);
        if (image != null) {
            id = R.id.title;
            CVPBFontTextView title = ViewBindings.findChildViewById(view, R.id.title);
            if (title != null) {
                id = R.id.subtitle;
                CVPBFontTextView subtitle = ViewBindings.findChildViewById(view, R.id.subtitle);
                if (subtitle != null) {
                    id = R.id.caption;
                    CVPBFontTextView caption = ViewBindings.findChildViewById(view, R.id.caption);
                    if (caption != null) {
                        id = R.id.value;
                        CVPBFontTextView value = ViewBindings.findChildViewById(view, R.id.value);
                        if (value != null) {
                            // The root is cast to RelativeLayout only once all five children are
                            // present.
                            return new InfoCardBinding((RelativeLayout) view, image, title, subtitle, caption, value);
                        }
                    }
                }
            }
        }
        // id names the lookup that returned null, and getResourceName gives its readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
