/*
 * Provides typed fields for the dialog_title_message layout: a title text, a message text, and
 * positive and negative buttons under a LinearLayout root. Both inflate overloads end in bind,
 * which looks the four views up by ID in that order. bind throws a NullPointerException naming the
 * first missing ID. The one-argument inflate is the same as passing a null parent and no
 * attachment.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds a dialog with a title, a message and two buttons.
 */
public final class DialogTitleMessageBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    private DialogTitleMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull TextView messageText, @NonNull Button positiveButton, @NonNull Button negativeButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.messageText = messageText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTitleMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflater ignores the layout's root layout_ attributes, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, because it receives the inflated root
     * through addView.
     */
    @NonNull
    public static DialogTitleMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so inflate returns the layout's own root, which bind needs.
        // parent, if given, still supplies layout params.
        View root = inflater.inflate(R.layout.dialog_title_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout containing titleText, messageText, positiveButton and
     * negativeButton. For example, a layout missing both buttons fails with an error naming
     * positiveButton, the earlier of the two checks.
     */
    @NonNull
    public static DialogTitleMessageBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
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

            id = R.id.positiveButton;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.negativeButton;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            // The cast to LinearLayout runs only after all four lookups succeed, and throws
            // ClassCastException for any other root type.
            return new DialogTitleMessageBinding((LinearLayout) rootView, titleText, messageText, positiveButton, negativeButton);
        }
        // id is whichever lookup broke out of the labelled block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
