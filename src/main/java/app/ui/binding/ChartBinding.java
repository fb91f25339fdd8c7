/*
 * Holds only the root of the chart layout; bind throws on null and otherwise casts the view to
 * LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the chart section of the main screen: the root view only.
 */
public final class ChartBinding {
    @NonNull
    private final LinearLayout rootView;

    private ChartBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChartBinding bind(@NonNull View rootView) {
        // The explicit check names rootView in the exception even though the parameter is marked
        // @NonNull.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ChartBinding((LinearLayout) rootView);
    }
}
