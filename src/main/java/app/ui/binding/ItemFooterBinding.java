/*
 * Wraps the root LinearLayout of an included item footer; with no children to look up, bind only
 * rejects null and casts.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds an included item footer: the root view only.
 */
public final class ItemFooterBinding {
    @NonNull
    private final LinearLayout rootView;

    private ItemFooterBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFooterBinding bind(@NonNull View rootView) {
        // Without this check a null would pass the cast, and the binding would hold null despite
        // its non-null contract.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemFooterBinding((LinearLayout) rootView);
    }
}
