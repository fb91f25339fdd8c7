/*
 * Binds an existing CloudStoreHistoryResultView to the LinearLayout with ID history_layout inside
 * it. bind is the only way to create an instance. A missing child throws NullPointerException with
 * the ID's resource name, and a root of another type throws ClassCastException at the cast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CloudStoreHistoryResultView;
import com.lanretix.android.welsavio.R;

public final class CloudStoreHistoryBinding {
    @NonNull
    private final CloudStoreHistoryResultView root;
    @NonNull
    public final LinearLayout historyLayout;

    private CloudStoreHistoryBinding(@NonNull CloudStoreHistoryResultView root,
            @NonNull LinearLayout historyLayout) {
        this.root = root;
        this.historyLayout = historyLayout;
    }

    /**
     * Returns the same view that was passed to bind, typed as the custom result view.
     */
    @NonNull
    public CloudStoreHistoryResultView getRoot() {
        return root;
    }

    @NonNull
    public static CloudStoreHistoryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.history_layout;
            LinearLayout historyLayout = ViewBindings.findChildViewById(rootView, id);
            if (historyLayout != null) {
                return new CloudStoreHistoryBinding((CloudStoreHistoryResultView) rootView, historyLayout);
            }
            break missingId;
        }
        // Reached only when history_layout was not found under rootView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
