/*
 * Binds the search bar section of the main screen under a root LinearLayout: three texts and two
 * buttons, looked up by id in a fixed order. bind returns a binding only when all five were found.
 * Otherwise the break leaves id on the first missing view, and its resource name is thrown in a
 * NullPointerException.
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
 * Binds the search bar section of the main screen.
 */
public final class SearchBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView deleteNoticeText;

    @NonNull
    public final TextView remainingText;

    @NonNull
    public final Button joinButton;

    @NonNull
    public final Button detailButton;

    private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull TextView deleteNoticeText, @NonNull TextView remainingText, @NonNull Button joinButton, @NonNull Button detailButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.deleteNoticeText = deleteNoticeText;
        this.remainingText = remainingText;
        this.joinButton = joinButton;
        this.detailButton = detailButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Trace: when the title and delete notice are found but remainingText is not, id is
        // R.id.remainingText at the break. The two button lookups never run, and only
        // remainingText is named.
        missingId: {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.deleteNoticeText;
            TextView deleteNoticeText = ViewBindings.findChildViewById(rootView, id);
            if (deleteNoticeText == null) {
                break missingId;
            }

            id = R.id.remainingText;
            TextView remainingText = ViewBindings.findChildViewById(rootView, id);
            if (remainingText == null) {
                break missingId;
            }

            id = R.id.joinButton;
            Button joinButton = ViewBindings.findChildViewById(rootView, id);
            if (joinButton == null) {
                break missingId;
            }

            id = R.id.detailButton;
            Button detailButton = ViewBindings.findChildViewById(rootView, id);
            if (detailButton == null) {
                break missingId;
            }

            // Every lookup succeeded by this point; the root must still be a LinearLayout, or the
            // cast throws ClassCastException.
            return new SearchBarBinding((LinearLayout) rootView, titleText, deleteNoticeText, remainingText, joinButton, detailButton);
        }
        // The resource name is looked up only on this path, so a successful bind never resolves
        // names.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
