/*
 * Ties the simple_dialog layout to typed references for its root and its two buttons. inflate
 * creates the layout and passes it to bind; bind can also be called on an existing view, finds
 * each child by id, and builds the binding only when all of them are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds a simple dialog with two buttons.
 */
public final class SimpleDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    private SimpleDialogBinding(@NonNull LinearLayout rootView, @NonNull Button positiveButton, @NonNull Button negativeButton) {
        this.rootView = rootView;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the new root rather than parent. The attach
        // is done by hand below, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.simple_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A failed lookup breaks out to the throw. For example, if positiveButton is found but
        // negativeButton is not, id holds the negativeButton id at the break, and the message
        // names that view.
        missingId: {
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

            // The bound view must itself be a LinearLayout or this cast throws.
            return new SimpleDialogBinding((LinearLayout) rootView, positiveButton, negativeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
