/*
 * Binds one footer button row: a LinearLayout root with an icon and a label. Only bind is
 * provided, so the caller supplies a view that is already inflated. bind checks icon, then label,
 * and throws a NullPointerException with the first missing ID's name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds one footer button: an icon and a label.
 */
public final class FooterButtonBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    private FooterButtonBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * If both children are absent, the error names icon, since it is checked first and the search
     * stops there.
     */
    @NonNull
    public static FooterButtonBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or the cast throws ClassCastException.
            return new FooterButtonBinding((LinearLayout) rootView, icon, label);
        }
        // id holds the failed ID, which getResourceName expands for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
