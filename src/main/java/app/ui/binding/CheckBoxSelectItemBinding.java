/*
 * Holds typed references to the views of a check-box select item whose root is a
 * SimpleCheckBoxSelectItemView. The static bind method looks up six child views by ID in a fixed
 * order and stops at the first one that is missing. It then either builds the binding or throws
 * with the missing ID's resource name. Callers reach the widgets through the public final fields
 * and the root through either getter.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;

/**
 * Binds a check-box select item: its row, check box, icon, title and text button.
 */
public final class CheckBoxSelectItemBinding {
    /**
     * The root passed to bind, kept private and exposed only through the two getters.
     */
    @NonNull
    private final SimpleCheckBoxSelectItemView rootView;

    /**
     * Found by ID under the root view; not to be confused with the rootView field returned by
     * getRoot.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout textButton;

    @NonNull
    public final TextView textButtonTitle;

    private CheckBoxSelectItemBinding(@NonNull SimpleCheckBoxSelectItemView rootView, @NonNull RelativeLayout root, @NonNull CheckBox checkBox, @NonNull ImageView icon, @NonNull TextView title, @NonNull LinearLayout textButton, @NonNull TextView textButtonTitle) {
        this.rootView = rootView;
        this.root = root;
        this.checkBox = checkBox;
        this.icon = icon;
        this.title = title;
        this.textButton = textButton;
        this.textButtonTitle = textButtonTitle;
    }

    @NonNull
    public SimpleCheckBoxSelectItemView getRoot() {
        return rootView;
    }

    /**
     * Returns the same object as getRoot, so either getter can be used.
     */
    @NonNull
    public SimpleCheckBoxSelectItemView getRootLayout() {
        return rootView;
    }

    /**
     * rootView must be a SimpleCheckBoxSelectItemView and must contain all six IDs. If two IDs are
     * missing, say icon and title, the error names icon, because lookups run in field order and
     * stop at the first null.
     */
    @NonNull
    public static CheckBoxSelectItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.root;
            RelativeLayout root = ViewBindings.findChildViewById(rootView, id);
            if (root == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.textButton;
            LinearLayout textButton = ViewBindings.findChildViewById(rootView, id);
            if (textButton == null) {
                break missingId;
            }

            id = R.id.textButtonTitle;
            TextView textButtonTitle = ViewBindings.findChildViewById(rootView, id);
            if (textButtonTitle == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null. The cast comes after the lookups,
            // so a missing ID is reported before a wrong root type would raise ClassCastException.
            return new CheckBoxSelectItemBinding((SimpleCheckBoxSelectItemView) rootView, root, checkBox, icon, title, textButton, textButtonTitle);
        }
        // id still holds the ID whose lookup failed, and getResourceName turns it into the
        // resource's full name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
