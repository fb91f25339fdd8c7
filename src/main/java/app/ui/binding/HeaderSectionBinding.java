/*
 * Wraps the root LinearLayout of an included header section without looking up any children; bind
 * checks for null and casts, and getRoot returns the stored view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds an included header section: the root view only.
 */
public final class HeaderSectionBinding {
    @NonNull
    private final LinearLayout rootView;

    private HeaderSectionBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderSectionBinding bind(@NonNull View rootView) {
        // Casting null would succeed silently, so this explicit check keeps a null root from ever
        // being wrapped.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new HeaderSectionBinding((LinearLayout) rootView);
    }
}
