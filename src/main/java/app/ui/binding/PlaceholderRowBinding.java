/*
 * Inflates or wraps the error list's placeholder row, whose root is a FrameLayout with no bound
 * children. inflate creates the row, adds it to the parent only when asked, and passes it to bind.
 * bind only rejects null and casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;

/**
 * Binds the placeholder row that ends the error list: the root view only.
 */
public final class PlaceholderRowBinding {
    @NonNull
    private final FrameLayout rootView;

    private PlaceholderRowBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlaceholderRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated against parent without attaching, for its layout params; attachToParent=true
        // requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.error_list_placeholder_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlaceholderRowBinding bind(@NonNull View rootView) {
        // Stops a null root before the cast, which would otherwise let it through and leave the
        // binding holding null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new PlaceholderRowBinding((FrameLayout) rootView);
    }
}
