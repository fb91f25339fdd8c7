/*
 * Wraps the root LinearLayout of the main screen's navigation section without looking up any
 * children; bind rejects null, casts and stores the view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the navigation section of the main screen: the root view only.
 */
public final class NavBinding {
    @NonNull
    private final LinearLayout rootView;

    private NavBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NavBinding bind(@NonNull View rootView) {
        // A null would otherwise pass the cast unnoticed, so it is rejected here with the message
        // rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new NavBinding((LinearLayout) rootView);
    }
}
