package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds one included footer button: the root view only.
 */
public final class FooterButtonBinding {
    @NonNull
    private final LinearLayout rootView;

    private FooterButtonBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterButtonBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FooterButtonBinding((LinearLayout) rootView);
    }
}
