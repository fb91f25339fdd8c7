/*
 * Wraps a card header's inner layout and binds no children; bind rejects a null view and casts it
 * to LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binds the inner part of a card header: the root view only.
 */
public final class CardInnerBinding {
    @NonNull
    private final LinearLayout rootView;

    private CardInnerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CardInnerBinding bind(@NonNull View rootView) {
        // Null gives a NullPointerException with the message rootView; a view that is not a
        // LinearLayout gives a ClassCastException at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new CardInnerBinding((LinearLayout) rootView);
    }
}
