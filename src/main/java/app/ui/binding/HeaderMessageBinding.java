package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Binds an existing view only; there is no inflate method here. The caller supplies a root that
 * must be a LinearLayout, or the final cast throws ClassCastException.
 */
public final class HeaderMessageBinding {
    @NonNull
    public final InformationBinding headerSection;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final CVPBFontTextView messageText;

    @NonNull
    private final LinearLayout rootLayout;

    private HeaderMessageBinding(@NonNull LinearLayout linearLayout, @NonNull InformationBinding informationBinding, @NonNull CVPBFontTextView cVPBFontTextView, @NonNull ImageButton imageButton) {
        this.rootLayout = linearLayout;
        this.headerSection = informationBinding;
        this.messageText = cVPBFontTextView;
        this.closeButton = imageButton;
    }

    /**
     * Each ID has its own local, and `id` is set to whichever lookup failed so the exception names
     * it. A missing headerSection leaves `id` at its first value, which is already correct.
     */
    @NonNull
    public static HeaderMessageBinding bind(@NonNull View view) {
        int id = R.id.headerSection;
        View findView = ViewBindings.findChildViewById(view, id);
        if (findView != null) {
            InformationBinding bind = InformationBinding.bind(findView);
            int messageTextId = R.id.messageText;
            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, messageTextId);
            if (cVPBFontTextView != null) {
                int closeButtonId = R.id.closeButton;
                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, closeButtonId);
                if (imageButton != null) {
                    return new HeaderMessageBinding((LinearLayout) view, bind, cVPBFontTextView, imageButton);
                }
                // Reached only when messageText was found but closeButton was not.
                id = closeButtonId;
            } else {
                id = messageTextId;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return this.rootLayout;
    }
}
