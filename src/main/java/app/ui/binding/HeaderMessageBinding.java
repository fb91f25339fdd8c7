/*
 * Wraps an already inflated view whose root is a LinearLayout. It resolves three required children
 * in order: a nested section handled by InformationBinding, a message text and a close button.
 * Only bind and getRootLayout are offered; this class never inflates a layout itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class HeaderMessageBinding {
    @NonNull
    public final InformationBinding headerSection;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final CVPBFontTextView messageText;

    @NonNull
    private final LinearLayout rootLayout;

    private HeaderMessageBinding(@NonNull LinearLayout rootLayout, @NonNull InformationBinding headerSection, @NonNull CVPBFontTextView messageText, @NonNull ImageButton closeButton) {
        this.rootLayout = rootLayout;
        this.headerSection = headerSection;
        this.messageText = messageText;
        this.closeButton = closeButton;
    }

    @NonNull
    public static HeaderMessageBinding bind(@NonNull View view) {
        // Here `id` is written back only on failure. The later ids live in their own locals and
        // are copied into `id` in the branch that fails, so the message names the child that is
        // actually missing.
        int id = R.id.headerSection;
        View headerSectionView = ViewBindings.findChildViewById(view, id);
        if (headerSectionView != null) {
            // The nested binding is created before messageText is checked, so an exception from
            // InformationBinding.bind comes ahead of any later missing-child report.
            InformationBinding headerSection = InformationBinding.bind(headerSectionView);
            int messageTextId = R.id.messageText;
            CVPBFontTextView messageText = ViewBindings.findChildViewById(view, messageTextId);
            if (messageText != null) {
                int closeButtonId = R.id.closeButton;
                ImageButton closeButton = ViewBindings.findChildViewById(view, closeButtonId);
                if (closeButton != null) {
                    // The root is cast to LinearLayout only after all three children have been
                    // found.
                    return new HeaderMessageBinding((LinearLayout) view, headerSection, messageText, closeButton);
                }
                // Reached when messageText was found but closeButton was not.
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
