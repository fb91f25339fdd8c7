/*
 * Holds typed references to an included information header whose root is a CautionableEditText,
 * with its child views found by id below that root. bind looks up the icon, title, message and
 * agree button in that order, and calls the private constructor only when all four were found. The
 * first missing id stops the lookups and is reported by resource name, so a partly filled binding
 * is never returned.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CautionableEditText;

/**
 * Binds an included information header: an icon, a title, a message and an agree button.
 */
public final class HeaderInfoBinding {
    @NonNull
    private final CautionableEditText rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final EditText titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button agreeButton;

    private HeaderInfoBinding(@NonNull CautionableEditText rootView, @NonNull ImageView iconImage, @NonNull EditText titleText, @NonNull TextView messageText, @NonNull Button agreeButton) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.messageText = messageText;
        this.agreeButton = agreeButton;
    }

    @NonNull
    public CautionableEditText getRoot() {
        return rootView;
    }

    /**
     * Each step writes the next id before searching, so when a break leaves the block, id holds
     * exactly the view that came back null. For example, if the title is absent, id is
     * R.id.titleText and the message ends with that id's resource name.
     */
    @NonNull
    public static HeaderInfoBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            EditText titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.agreeButton;
            Button agreeButton = ViewBindings.findChildViewById(rootView, id);
            if (agreeButton == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed; the root cast comes last, so a missing
            // child is reported before a wrong root type would be.
            return new HeaderInfoBinding((CautionableEditText) rootView, iconImage, titleText, messageText, agreeButton);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message,
        // and runs only on this failure path.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
