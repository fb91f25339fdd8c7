/*
 * Maps a status-bar view that the caller already has onto typed fields for its texts, its buttons
 * and a nested usage binding. Only bind is offered, so the view comes from an enclosing layout
 * rather than being inflated here. bind looks the children up in a fixed order, hands the usage
 * child to UsageBinding.bind, and stops at the first missing id.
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
 * Binds the status bar section of the main screen, with its usage part.
 */
public final class StatusBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView deleteDateText;

    @NonNull
    public final TextView overQuotaText;

    @NonNull
    public final TextView smartPassNoticeText;

    /**
     * Built from the usageBinding child by UsageBinding.bind, which checks that child's own views.
     */
    @NonNull
    public final UsageBinding usageBinding;

    @NonNull
    public final Button memberJoinButton;

    @NonNull
    public final Button overQuotaDetailButton;

    private StatusBarBinding(@NonNull LinearLayout rootView, @NonNull TextView deleteDateText, @NonNull TextView overQuotaText, @NonNull TextView smartPassNoticeText, @NonNull UsageBinding usageBinding, @NonNull Button memberJoinButton, @NonNull Button overQuotaDetailButton) {
        this.rootView = rootView;
        this.deleteDateText = deleteDateText;
        this.overQuotaText = overQuotaText;
        this.smartPassNoticeText = smartPassNoticeText;
        this.usageBinding = usageBinding;
        this.memberJoinButton = memberJoinButton;
        this.overQuotaDetailButton = overQuotaDetailButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StatusBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each step sets id before its lookup. Whichever child is missing first, say overQuotaText
        // after deleteDateText was found, is the one the exception names after the break.
        missingId: {
            id = R.id.deleteDateText;
            TextView deleteDateText = ViewBindings.findChildViewById(rootView, id);
            if (deleteDateText == null) {
                break missingId;
            }

            id = R.id.overQuotaText;
            TextView overQuotaText = ViewBindings.findChildViewById(rootView, id);
            if (overQuotaText == null) {
                break missingId;
            }

            id = R.id.smartPassNoticeText;
            TextView smartPassNoticeText = ViewBindings.findChildViewById(rootView, id);
            if (smartPassNoticeText == null) {
                break missingId;
            }

            id = R.id.usageBinding;
            // Fetched as a plain View and passed on; the cast in UsageBinding.bind then requires
            // it to be a LinearLayout.
            View usageBindingView = ViewBindings.findChildViewById(rootView, id);
            if (usageBindingView == null) {
                break missingId;
            }
            // If the usage view lacks one of its own children, UsageBinding.bind throws from there
            // and names that inner id, before the last two buttons here are looked up.
            UsageBinding usageBinding = UsageBinding.bind(usageBindingView);

            id = R.id.memberJoinButton;
            Button memberJoinButton = ViewBindings.findChildViewById(rootView, id);
            if (memberJoinButton == null) {
                break missingId;
            }

            id = R.id.overQuotaDetailButton;
            Button overQuotaDetailButton = ViewBindings.findChildViewById(rootView, id);
            if (overQuotaDetailButton == null) {
                break missingId;
            }

            return new StatusBarBinding((LinearLayout) rootView, deleteDateText, overQuotaText, smartPassNoticeText, usageBinding, memberJoinButton, overQuotaDetailButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
