/*
 * Inflates or binds the backup list header row, a LinearLayout holding a header text and a link
 * text. inflate creates the row from its layout and hands it to bind, which finds both texts by
 * id. bind throws a NullPointerException naming the first text that is absent.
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
 * Binds the header row of the backup list: a header text and a link.
 */
public final class HeaderRowBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView header;

    @NonNull
    public final TextView link;

    private HeaderRowBinding(@NonNull LinearLayout rootView, @NonNull TextView header, @NonNull TextView link) {
        this.rootView = rootView;
        this.header = header;
        this.link = link;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params for that parent without
        // attaching the view. Attaching is then done by addView only when asked, so
        // attachToParent=true needs a non-null parent.
        View root = inflater.inflate(R.layout.backup_list_header_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HeaderRowBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // The labelled block ends either in the return or, through a break, at the error lines
        // after it, where id still holds the last id tried.
        missingId: {
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.link;
            TextView link = ViewBindings.findChildViewById(rootView, id);
            if (link == null) {
                break missingId;
            }

            // The row root must be a LinearLayout; any other root type throws ClassCastException
            // here.
            return new HeaderRowBinding((LinearLayout) rootView, header, link);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
