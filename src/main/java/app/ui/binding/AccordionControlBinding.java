/*
 * Looks up the fixed child views of an accordion control layout once and holds them in final
 * fields for direct access. bind checks each id in turn, stops at the first missing one and throws
 * with that id's resource name. The root is cast to AccordionControlView, so any other root type
 * fails with a ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.AccordionControlView;

/**
 * Binds an accordion control: its header, open and close icons and title.
 */
public final class AccordionControlBinding {
    @NonNull
    private final AccordionControlView rootView;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final ImageView openIcon;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TextView title;

    private AccordionControlBinding(@NonNull AccordionControlView rootView, @NonNull LinearLayout header, @NonNull ImageView openIcon, @NonNull ImageView closeIcon, @NonNull TextView title) {
        this.rootView = rootView;
        this.header = header;
        this.openIcon = openIcon;
        this.closeIcon = closeIcon;
        this.title = title;
    }

    @NonNull
    public AccordionControlView getRoot() {
        return rootView;
    }

    @NonNull
    public AccordionControlView getRootLayout() {
        // Returns the same object as getRoot.
        return rootView;
    }

    @NonNull
    public static AccordionControlBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each lookup sets id before searching, so after a break id still names the view that was
        // not found. For example, a layout with no title breaks at the last check with id set to
        // R.id.title.
        missingId: {
            id = R.id.header;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.openIcon;
            ImageView openIcon = ViewBindings.findChildViewById(rootView, id);
            if (openIcon == null) {
                break missingId;
            }

            id = R.id.closeIcon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new AccordionControlBinding((AccordionControlView) rootView, header, openIcon, closeIcon, title);
        }
        // Reached only through a break, since the block's last statement returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
