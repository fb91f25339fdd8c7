/*
 * Maps the usage part of a status bar onto typed fields for its two size texts and a button. Only
 * bind is offered. StatusBarBinding.bind calls it on its usageBinding child, so an error here
 * surfaces while binding the status bar.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the usage part of the status bar: used and maximum sizes and a preview button.
 */
public final class UsageBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView usedText;

    @NonNull
    public final TextView maxText;

    @NonNull
    public final Button previewButton;

    private UsageBinding(@NonNull LinearLayout rootView, @NonNull TextView usedText, @NonNull TextView maxText, @NonNull Button previewButton) {
        this.rootView = rootView;
        this.usedText = usedText;
        this.maxText = maxText;
        this.previewButton = previewButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UsageBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // With usedText and maxText present but previewButton absent, id holds the previewButton
        // id at the break and the exception names it.
        missingId: {
            id = R.id.usedText;
            TextView usedText = ViewBindings.findChildViewById(rootView, id);
            if (usedText == null) {
                break missingId;
            }

            id = R.id.maxText;
            TextView maxText = ViewBindings.findChildViewById(rootView, id);
            if (maxText == null) {
                break missingId;
            }

            id = R.id.previewButton;
            Button previewButton = ViewBindings.findChildViewById(rootView, id);
            if (previewButton == null) {
                break missingId;
            }

            // The view passed in must be a LinearLayout, so the usageBinding child in the status
            // bar has to be one.
            return new UsageBinding((LinearLayout) rootView, usedText, maxText, previewButton);
        }
        // Converts the failed id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
