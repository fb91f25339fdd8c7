/*
 * Binds a header section: a LinearLayout root with an icon image, a title text, a message text and
 * an agree button. Only bind is offered, so the header view must already exist. bind checks the
 * four IDs from iconImage to agreeButton and throws a NullPointerException naming the first one
 * missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the header section of the web page: an icon, a title, a message and an agree button.
 */
public final class HeaderBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button agreeButton;

    private HeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage, @NonNull TextView titleText, @NonNull TextView messageText, @NonNull Button agreeButton) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.messageText = messageText;
        this.agreeButton = agreeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With every view present except agreeButton, three lookups succeed and the message names
     * agreeButton.
     */
    @NonNull
    public static HeaderBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Assigned as a Button, so a view of another class under this ID throws
            // ClassCastException instead of a missing-ID error.
            id = R.id.agreeButton;
            Button agreeButton = ViewBindings.findChildViewById(rootView, id);
            if (agreeButton == null) {
                break missingId;
            }

            // rootView must be a LinearLayout. The cast comes after all lookups, so missing IDs
            // are reported first.
            return new HeaderBinding((LinearLayout) rootView, iconImage, titleText, messageText, agreeButton);
        }
        // getResourceName gives the full resource name for id, which the message then appends.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
