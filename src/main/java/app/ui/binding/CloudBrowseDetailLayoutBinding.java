/*
 * Binds a CloudBrowseDetailView root and its nested content binding. bind finds the content child
 * by ID as a plain View, then hands it to CloudBrowseDetailContentBinding.bind, which checks the
 * inner title, date and size views.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CloudBrowseDetailView;

/**
 * Binds the cloud browse detail view with its content part.
 */
public final class CloudBrowseDetailLayoutBinding {
    @NonNull
    private final CloudBrowseDetailView rootView;

    @NonNull
    public final CloudBrowseDetailContentBinding content;

    private CloudBrowseDetailLayoutBinding(@NonNull CloudBrowseDetailView rootView, @NonNull CloudBrowseDetailContentBinding content) {
        this.rootView = rootView;
        this.content = content;
    }

    @NonNull
    public CloudBrowseDetailView getRoot() {
        return rootView;
    }

    @NonNull
    public static CloudBrowseDetailLayoutBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.content;
            // Looked up as a plain View because its children are bound by the nested binding, not
            // here.
            View contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }
            // Throws on its own if a nested view is missing, naming that inner ID rather than
            // content. It also casts the content view to LinearLayout.
            CloudBrowseDetailContentBinding content = CloudBrowseDetailContentBinding.bind(contentView);

            // rootView must be a CloudBrowseDetailView, or this cast throws ClassCastException.
            return new CloudBrowseDetailLayoutBinding((CloudBrowseDetailView) rootView, content);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
