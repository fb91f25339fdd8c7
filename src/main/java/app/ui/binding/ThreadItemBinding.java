/*
 * Binds the chat_thread_item layout, one row with a check box and three texts. inflate creates the
 * row and passes it to bind. bind can also be used on an existing row; it finds the four children
 * in order and returns a binding only when all are present, otherwise it throws naming the first
 * missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds one chat thread row: a check box, title, size and time.
 */
public final class ThreadItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView timeText;

    private ThreadItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox, @NonNull TextView titleText, @NonNull TextView sizeText, @NonNull TextView timeText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.titleText = titleText;
        this.sizeText = sizeText;
        this.timeText = timeText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThreadItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the inflater cannot build layout params for the root, and the row is
        // returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThreadItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the row, not parent, is returned and handed to bind. parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.chat_thread_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThreadItemBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // If checkBox is found but titleText is not, the break leaves id at the titleText id.
        // sizeText and timeText are then skipped, and the message names titleText.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.sizeText;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            id = R.id.timeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // Requires the row root to be a LinearLayout.
            return new ThreadItemBinding((LinearLayout) rootView, checkBox, titleText, sizeText, timeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
