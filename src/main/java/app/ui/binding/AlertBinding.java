/*
 * Wraps a layout root that has no bound children; bind only checks for null and casts the view to
 * LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the alert section of the main screen: the root view only.
 */
public final class AlertBinding {
    @NonNull
    private final LinearLayout rootView;

    private AlertBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlertBinding bind(@NonNull View rootView) {
        // A null root throws with the message rootView instead of failing at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new AlertBinding((LinearLayout) rootView);
    }
}
