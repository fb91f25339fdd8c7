/*
 * Binds an icon and a label inside a layout that is inflated straight into a parent, and keeps
 * that parent as the root. bind requires em_icon and then em_label, and throws a
 * NullPointerException naming the first ID that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

public final class EmptyItemBinding {

    public final AppCompatImageView icon;

    public final AppCompatTextView label;

    /**
     * Declared as View, not a layout type. bind stores the view it was given, which after inflate
     * is the parent ViewGroup.
     */
    private final View root;

    private EmptyItemBinding(View root, AppCompatImageView icon, AppCompatTextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    public static EmptyItemBinding bind(View view) {
        int id = R.id.em_icon;
        AppCompatImageView icon = ViewBindings.findChildViewById(view, R.id.em_icon);
        if (icon != null) {
            id = R.id.em_label;
            AppCompatTextView label = ViewBindings.findChildViewById(view, R.id.em_label);
            if (label != null) {
                return new EmptyItemBinding(view, icon, label);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static EmptyItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            // The two-argument inflate adds the layout's content to viewGroup. That is why the
            // next line binds viewGroup itself rather than a returned child.
            layoutInflater.inflate(R.layout.empty_item, viewGroup);
            return bind(viewGroup);
        }
        // A null parent is rejected, because there would be nothing to inflate into or to bind.
        throw new NullPointerException("parent");
    }
}
