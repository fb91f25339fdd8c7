/*
 * Binds an existing scrolling view with title, body and footer text views. bind checks the three
 * in that order and builds the holder only when all are present. The root is kept in a private
 * field with no accessor, so callers reach only the three text views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

public final class ScrollTextBinding {
    private final ScrollView root;
    public final TextView titleText;
    public final TextView bodyText;
    public final TextView footerText;

    private ScrollTextBinding(ScrollView root, TextView titleText, TextView bodyText, TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.bodyText = bodyText;
        this.footerText = footerText;
    }

    public static ScrollTextBinding bind(View root) {
        // id follows the current lookup so the throw names the first missing view. The root must
        // be a ScrollView, or the cast in the return fails.
        int id = R.id.title_text_view;
        TextView titleText = ViewBindings.findChildViewById(root, R.id.title_text_view);
        if (titleText != null) {
            id = R.id.body_text_view;
            TextView bodyText = ViewBindings.findChildViewById(root, R.id.body_text_view);
            if (bodyText != null) {
                id = R.id.footer_text_view;
                TextView footerText = ViewBindings.findChildViewById(root, R.id.footer_text_view);
                if (footerText != null) {
                    return new ScrollTextBinding((ScrollView)root, titleText, bodyText, footerText);
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
