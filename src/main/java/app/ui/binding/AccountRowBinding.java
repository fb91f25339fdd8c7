/*
 * Inflates or binds the account row layout and exposes its row container, check box, title and
 * subtitle as final fields. Both inflate overloads end in bind, which fetches each child by id in
 * a fixed order and throws, naming the first one that is absent.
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
 * Binds one account row: a check box, a title and a subtitle.
 */
public final class AccountRowBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout row;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private AccountRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout row, @NonNull CheckBox checkBox, @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.row = row;
        this.checkBox = checkBox;
        this.title = title;
        this.subtitle = subtitle;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and attaching is done by hand below, so bind
        // receives the inflated root itself rather than the parent. A true attachToParent
        // therefore requires a non-null parent.
        View root = inflater.inflate(R.layout.account_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountRowBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            // The row container is a child looked up by id, distinct from the root LinearLayout
            // that the cast below produces.
            id = R.id.row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // rootView must be a LinearLayout; any other type fails the cast here, after all four
            // lookups have succeeded.
            return new AccountRowBinding((LinearLayout) rootView, row, checkBox, title, subtitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
