package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds one included thumbnail row: the root view only.
 */
public final class AllTypeThumbnailBinding {
    @NonNull
    private final LinearLayout rootView;

    private AllTypeThumbnailBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AllTypeThumbnailBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new AllTypeThumbnailBinding((LinearLayout) rootView);
    }
}
