/*
 * Inflates or binds a message dialog layout whose root LinearLayout holds a message text, a value
 * row with its own text, and positive, negative and option buttons. Both inflate overloads end in
 * bind. bind looks the six views up in that order and returns a binding only if all are present;
 * otherwise the first missing id is named in a NullPointerException. bind has no optional lookups,
 * so all six must be in the layout.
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
 * Binds a message dialog with an optional value and up to three buttons.
 */
public final class MessageDialogBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView messageText;

    /**
     * The container around valueText; the two are bound as separate fields, so the row and its
     * text can be reached independently.
     */
    @NonNull
    public final LinearLayout valueLayout;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final Button optionButton;

    private MessageDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull LinearLayout valueLayout, @NonNull TextView valueText, @NonNull Button positiveButton, @NonNull Button negativeButton, @NonNull Button optionButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.valueLayout = valueLayout;
        this.valueText = valueText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.optionButton = optionButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MessageDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; addView attaches the view when asked, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.message_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MessageDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // If positiveButton is the first absent view, the three earlier lookups succeed, id
        // becomes R.id.positiveButton, and the break skips the negative and option lookups. The
        // message then names positiveButton's resource name.
        missingId: {
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.valueLayout;
            LinearLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
            if (valueLayout == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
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

            id = R.id.optionButton;
            Button optionButton = ViewBindings.findChildViewById(rootView, id);
            if (optionButton == null) {
                break missingId;
            }

            return new MessageDialogBinding((LinearLayout) rootView, messageText, valueLayout, valueText, positiveButton, negativeButton, optionButton);
        }
        // The message is the fixed prefix joined by concat with the resource name; only the view
        // that stopped the lookups is ever reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
