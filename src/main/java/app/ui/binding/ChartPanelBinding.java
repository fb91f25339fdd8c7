/*
 * Binds an already inflated chart panel layout, exposing a nested InformationBinding plus a login
 * button and a logo image. bind finds each child by id in order, and the first lookup's view is
 * passed to InformationBinding.bind, so the panel's binding holds the nested one. A missing child
 * throws naming its id, and the root is cast to LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the chart panel of the main screen: login information, a login button and a logo.
 */
public final class ChartPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A nested binding rather than a view, built from the child found under
     * R.id.loginInformationBinding.
     */
    @NonNull
    public final InformationBinding loginInformationBinding;

    @NonNull
    public final Button loginButton;

    @NonNull
    public final ImageView logoImage;

    private ChartPanelBinding(@NonNull LinearLayout rootView, @NonNull InformationBinding loginInformationBinding, @NonNull Button loginButton, @NonNull ImageView logoImage) {
        this.rootView = rootView;
        this.loginInformationBinding = loginInformationBinding;
        this.loginButton = loginButton;
        this.logoImage = logoImage;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChartPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.loginInformationBinding;
            View loginInformationBindingView = ViewBindings.findChildViewById(rootView, id);
            if (loginInformationBindingView == null) {
                break missingId;
            }
            // Any exception thrown by InformationBinding.bind passes straight out of this method;
            // the labelled block only handles lookups that return null.
            InformationBinding loginInformationBinding = InformationBinding.bind(loginInformationBindingView);

            id = R.id.loginButton;
            Button loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            // Reached only after the nested binding succeeded, so a missing logo is reported only
            // when the earlier children are all present.
            id = R.id.logoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            return new ChartPanelBinding((LinearLayout) rootView, loginInformationBinding, loginButton, logoImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
