package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.views.AccordionControlView;

/**
 * Binds an included accordion control: the root view only.
 */
public final class AccordionControlBinding {
    @NonNull
    private final AccordionControlView rootView;

    private AccordionControlBinding(@NonNull AccordionControlView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public AccordionControlView getRoot() {
        return rootView;
    }

    @NonNull
    public AccordionControlView getRootLayout() {
        return rootView;
    }

    @NonNull
    public static AccordionControlBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new AccordionControlBinding((AccordionControlView) rootView);
    }
}
