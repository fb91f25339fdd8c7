/*
 * Holds the title, date and size text views of the detail content under a LinearLayout root. bind
 * looks the three up by ID in that order and throws a NullPointerException naming the first one
 * missing. CloudBrowseDetailLayoutBinding calls this bind on its content child to build a nested
 * binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the content part of the cloud browse detail: title, date and size.
 */
public final class CloudBrowseDetailContentBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView size;

    private CloudBrowseDetailContentBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView date, @NonNull TextView size) {
        this.rootView = rootView;
        this.title = title;
        this.date = date;
        this.size = size;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be a LinearLayout holding title, date and size. If title and size are both
     * absent, the message names title, the first one checked.
     */
    @NonNull
    public static CloudBrowseDetailContentBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.size;
            TextView size = ViewBindings.findChildViewById(rootView, id);
            if (size == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException after all
            // three lookups succeed.
            return new CloudBrowseDetailContentBinding((LinearLayout) rootView, title, date, size);
        }
        // Only reached by breaking out of the labelled block, when id is the ID that was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
