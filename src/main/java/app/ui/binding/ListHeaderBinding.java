/*
 * Binds an included list header and its tutorial area under a root LinearLayout. bind looks up six
 * child views in a fixed order: title, header, subtitle, tutorial image, tutorial text and next
 * button. It builds the binding only when every one is found, and otherwise throws a
 * NullPointerException naming the first absent id. getRoot and getRootLayout both return the same
 * stored root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;

/**
 * Binds an included list header with a tutorial part.
 */
public final class ListHeaderBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The view with this id must be an ImageView; assigning findChildViewById's generic result
     * casts it, so any other type makes bind throw ClassCastException.
     */
    @NonNull
    public final ImageView titleText;

    /**
     * The view with this id must be a TextView, for the same reason: the assignment in bind casts
     * it.
     */
    @NonNull
    public final TextView headerLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ImageView tutorialImage;

    @NonNull
    public final TextView tutorialText;

    @NonNull
    public final Button nextButton;

    private ListHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView titleText, @NonNull TextView headerLayout, @NonNull TextView subtitleText, @NonNull ImageView tutorialImage, @NonNull TextView tutorialText, @NonNull Button nextButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.tutorialImage = tutorialImage;
        this.tutorialText = tutorialText;
        this.nextButton = nextButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Returns the same object as getRoot, so either accessor gives the identical root.
     */
    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @NonNull
    public static ListHeaderBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // The order decides only which id gets reported. If both the subtitle and the next button
        // are missing, the break fires while id is R.id.subtitleText, so only the subtitle is
        // named.
        missingId: {
            id = R.id.titleText;
            ImageView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.headerLayout;
            TextView headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tutorialImage;
            ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
            if (tutorialImage == null) {
                break missingId;
            }

            id = R.id.tutorialText;
            TextView tutorialText = ViewBindings.findChildViewById(rootView, id);
            if (tutorialText == null) {
                break missingId;
            }

            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            // Every local is non-null here, which matches the @NonNull fields the constructor
            // fills.
            return new ListHeaderBinding((LinearLayout) rootView, titleText, headerLayout, subtitleText, tutorialImage, tutorialText, nextButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
