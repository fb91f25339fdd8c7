/*
 * Binds an already inflated action bar layout, with no inflate method, and exposes the message
 * text and the two buttons. bind fetches the children by id in the order message, agree, disagree
 * and throws a NullPointerException naming the first one missing. The root is cast to
 * LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the action bar section of the web page: a message and agree and disagree buttons.
 */
public final class ActionBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final Button agreeButton;

    @NonNull
    public final Button disagreeButton;

    private ActionBarBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText, @NonNull Button agreeButton, @NonNull Button disagreeButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.agreeButton = agreeButton;
        this.disagreeButton = disagreeButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A break from this labelled block skips the return and falls through to the error below,
        // with id still set to the failed lookup.
        missingId: {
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

            id = R.id.disagreeButton;
            Button disagreeButton = ViewBindings.findChildViewById(rootView, id);
            if (disagreeButton == null) {
                break missingId;
            }

            return new ActionBarBinding((LinearLayout) rootView, messageText, agreeButton, disagreeButton);
        }
        // getResourceName turns the numeric id into its full resource name so the error message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
