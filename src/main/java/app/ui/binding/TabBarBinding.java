/*
 * Maps a tab-bar view from an enclosing layout onto typed fields for its size texts, progress bar,
 * notice views, icon and a placeholder. Only bind exists, so the caller supplies the view. bind
 * checks all eight children in a fixed order and returns the binding only if every one is found;
 * otherwise it throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds the tab bar section of the main screen: the storage usage and a notice.
 */
public final class TabBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView usedSizeText;

    @NonNull
    public final TextView maxSizeText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout noticeLayout;

    @NonNull
    public final TextView noticeText;

    @NonNull
    public final ImageView smartPassIcon;

    /**
     * Typed only as View, so any view class under this id is accepted.
     */
    @NonNull
    public final View placeholderView;

    private TabBarBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText, @NonNull TextView usedSizeText, @NonNull TextView maxSizeText, @NonNull ProgressBar progressBar, @NonNull LinearLayout noticeLayout, @NonNull TextView noticeText, @NonNull ImageView smartPassIcon, @NonNull View placeholderView) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.usedSizeText = usedSizeText;
        this.maxSizeText = maxSizeText;
        this.progressBar = progressBar;
        this.noticeLayout = noticeLayout;
        this.noticeText = noticeText;
        this.smartPassIcon = smartPassIcon;
        this.placeholderView = placeholderView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Lookups run in field order. For example, with the first five present and noticeText
        // absent, id is the noticeText id at the break, and smartPassIcon and placeholderView are
        // never searched.
        missingId: {
            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.usedSizeText;
            TextView usedSizeText = ViewBindings.findChildViewById(rootView, id);
            if (usedSizeText == null) {
                break missingId;
            }

            id = R.id.maxSizeText;
            TextView maxSizeText = ViewBindings.findChildViewById(rootView, id);
            if (maxSizeText == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.noticeLayout;
            // noticeLayout and noticeText are each fetched from the root; nothing here checks that
            // the text sits inside the layout.
            LinearLayout noticeLayout = ViewBindings.findChildViewById(rootView, id);
            if (noticeLayout == null) {
                break missingId;
            }

            id = R.id.noticeText;
            TextView noticeText = ViewBindings.findChildViewById(rootView, id);
            if (noticeText == null) {
                break missingId;
            }

            id = R.id.smartPassIcon;
            ImageView smartPassIcon = ViewBindings.findChildViewById(rootView, id);
            if (smartPassIcon == null) {
                break missingId;
            }

            id = R.id.placeholderView;
            View placeholderView = ViewBindings.findChildViewById(rootView, id);
            if (placeholderView == null) {
                break missingId;
            }

            // The root must be a LinearLayout; the cast throws otherwise.
            return new TabBarBinding((LinearLayout) rootView, labelText, usedSizeText, maxSizeText, progressBar, noticeLayout, noticeText, smartPassIcon, placeholderView);
        }
        // Builds the message from the resource name of whichever id failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
