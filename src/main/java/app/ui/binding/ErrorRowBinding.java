/*
 * Binds the error_list_error_row layout, a LinearLayout root holding one message text view.
 * inflate creates the row and calls bind, which throws a NullPointerException naming the message
 * ID if it is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the error header row of the error list: a message.
 */
public final class ErrorRowBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView message;

    private ErrorRowBinding(@NonNull LinearLayout rootView, @NonNull TextView message) {
        this.rootView = rootView;
        this.message = message;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate overload. parent must be non-null when attachToParent is true,
     * since it is used to add the row.
     */
    @NonNull
    public static ErrorRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attachToRoot false keeps the row as the returned view, so bind receives the row
        // rather than parent.
        View root = inflater.inflate(R.layout.error_list_error_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The message lookup is the only check, so any failure here names the message ID.
     */
    @NonNull
    public static ErrorRowBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new ErrorRowBinding((LinearLayout) rootView, message);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
