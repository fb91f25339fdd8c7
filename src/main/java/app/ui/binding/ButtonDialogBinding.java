/*
 * Inflates the button_dialog layout or binds an existing one, exposing a RecyclerView, a message
 * view and positive and negative buttons. Both inflate overloads go through bind, which finds the
 * four children by id in order and throws with the resource name of the first missing one. The
 * root is cast to LinearLayout only after every child is found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds a dialog with a list, a message and two buttons.
 */
public final class ButtonDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    private ButtonDialogBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull TextView messageView, @NonNull Button positiveButton, @NonNull Button negativeButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.messageView = messageView;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the result is not added to any
        // view group.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach off whatever the flag says, so root is the layout itself; when the
        // flag is true, the parent, which must then be non-null, gets it through addView.
        View root = inflater.inflate(R.layout.button_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Lookups run recyclerView, messageView, positiveButton, negativeButton. If, say, the
        // message view is absent, the checks stop there and the error names R.id.messageView even
        // if a button is also missing.
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.messageView;
            TextView messageView = ViewBindings.findChildViewById(rootView, id);
            if (messageView == null) {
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

            return new ButtonDialogBinding((LinearLayout) rootView, recyclerView, messageView, positiveButton, negativeButton);
        }
        // Only a break reaches this point, so id always holds a lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
