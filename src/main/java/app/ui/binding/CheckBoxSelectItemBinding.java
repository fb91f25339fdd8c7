package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;

/**
 * Binds an included check-box select item: the root view only.
 */
public final class CheckBoxSelectItemBinding {
    @NonNull
    private final SimpleCheckBoxSelectItemView rootView;

    private CheckBoxSelectItemBinding(@NonNull SimpleCheckBoxSelectItemView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public SimpleCheckBoxSelectItemView getRoot() {
        return rootView;
    }

    @NonNull
    public SimpleCheckBoxSelectItemView getRootLayout() {
        return rootView;
    }

    @NonNull
    public static CheckBoxSelectItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new CheckBoxSelectItemBinding((SimpleCheckBoxSelectItemView) rootView);
    }
}
