/*
 * Inflates the wifi_idpw_restore layout and finds its five required child views, exposing them as
 * final fields so callers skip repeated lookups. Both inflate overloads end in bind, which checks
 * each id in turn and throws a NullPointerException naming the first view it cannot find. The
 * toolbar child is wrapped by ToolbarBinding.bind, so its own views arrive bound as well. The
 * inflated root must be a LinearLayout, because bind casts it to one.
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
 * Binds the Wi-Fi ID/password restore screen.
 */
public final class WifiIdPwRestoreBinding {
    /**
     * Kept private and handed out only through getRoot, which returns the same view each time.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ToolbarBinding toolbarLayout;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final Button nextButton;

    @NonNull
    public final Button backButton;

    /**
     * Private, so bind is the only way to create an instance, and it does so only after every view
     * has been found.
     */
    private WifiIdPwRestoreBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding toolbarLayout, @NonNull LinearLayout contentLayout, @NonNull TextView descriptionText, @NonNull Button nextButton, @NonNull Button backButton) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.contentLayout = contentLayout;
        this.descriptionText = descriptionText;
        this.nextButton = nextButton;
        this.backButton = backButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WifiIdPwRestoreBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, leaving the caller to add the returned root to
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WifiIdPwRestoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view afterwards, so bind always
        // receives the layout's own root. When attachToParent is true, parent must not be null, or
        // addView throws.
        View root = inflater.inflate(R.layout.wifi_idpw_restore, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WifiIdPwRestoreBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each failed lookup breaks out of this block to the throw below, with id still holding
        // the id of the view that was missing.
        missingId: {
            id = R.id.toolbarLayout;
            View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayoutView == null) {
                break missingId;
            }
            // The toolbar view is bound through its own binding class rather than stored as a
            // plain view.
            ToolbarBinding toolbarLayout = ToolbarBinding.bind(toolbarLayoutView);

            id = R.id.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.descriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.backButton;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded. A root that is not a LinearLayout
            // fails here with a ClassCastException.
            return new WifiIdPwRestoreBinding((LinearLayout) rootView, toolbarLayout, contentLayout, descriptionText, nextButton, backButton);
        }
        // getResourceName gives the full resource name, such as "package:id/nextButton", which
        // makes the error point at the layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
