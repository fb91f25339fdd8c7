/*
 * Binds the unnecessary_thumbnail layout, a cell rooted at an UnnecessaryThumbnailView, to the
 * image, frame, check and selection views inside it. inflate creates the cell and calls bind. bind
 * can also be used on an existing cell; it looks up all eight children in order and returns a
 * binding only if every one is found, otherwise it throws naming the first that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.UnnecessaryThumbnailView;

/**
 * Binds one thumbnail cell of the unnecessary media list.
 */
public final class UnnecessaryThumbnailBinding {
    @NonNull
    private final UnnecessaryThumbnailView rootView;

    @NonNull
    public final FrameLayout thumbnailFrame;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView checkMark;

    @NonNull
    public final ProgressBar videoIcon;

    /**
     * Uses the CheckableImageView type, so the view under selectionFrame must be that class.
     */
    @NonNull
    public final CheckableImageView selectionFrame;

    /**
     * durationLabel and selectArea are typed only as View, so any view class is accepted for them.
     */
    @NonNull
    public final View durationLabel;

    @NonNull
    public final View selectArea;

    @NonNull
    public final CheckBox checkBox;

    private UnnecessaryThumbnailBinding(@NonNull UnnecessaryThumbnailView rootView, @NonNull FrameLayout thumbnailFrame, @NonNull ImageView thumbnailImage, @NonNull ImageView checkMark, @NonNull ProgressBar videoIcon, @NonNull CheckableImageView selectionFrame, @NonNull View durationLabel, @NonNull View selectArea, @NonNull CheckBox checkBox) {
        this.rootView = rootView;
        this.thumbnailFrame = thumbnailFrame;
        this.thumbnailImage = thumbnailImage;
        this.checkMark = checkMark;
        this.videoIcon = videoIcon;
        this.selectionFrame = selectionFrame;
        this.durationLabel = durationLabel;
        this.selectArea = selectArea;
        this.checkBox = checkBox;
    }

    @NonNull
    public UnnecessaryThumbnailView getRoot() {
        return rootView;
    }

    @NonNull
    public static UnnecessaryThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UnnecessaryThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the cell itself is returned for bind. It is added to
        // parent afterwards only on request, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.unnecessary_thumbnail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UnnecessaryThumbnailBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Lookups follow field order. For example, if the first four children exist and
        // selectionFrame is absent, id holds the selectionFrame id at the break and the last three
        // lookups never run.
        missingId: {
            id = R.id.thumbnailFrame;
            FrameLayout thumbnailFrame = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailFrame == null) {
                break missingId;
            }

            id = R.id.thumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.checkMark;
            ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
            if (checkMark == null) {
                break missingId;
            }

            id = R.id.videoIcon;
            ProgressBar videoIcon = ViewBindings.findChildViewById(rootView, id);
            if (videoIcon == null) {
                break missingId;
            }

            id = R.id.selectionFrame;
            // Found through the generic lookup, so a view under this id that is not a
            // CheckableImageView fails at this assignment with ClassCastException.
            CheckableImageView selectionFrame = ViewBindings.findChildViewById(rootView, id);
            if (selectionFrame == null) {
                break missingId;
            }

            id = R.id.durationLabel;
            View durationLabel = ViewBindings.findChildViewById(rootView, id);
            if (durationLabel == null) {
                break missingId;
            }

            id = R.id.selectArea;
            View selectArea = ViewBindings.findChildViewById(rootView, id);
            if (selectArea == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            // The root must be an UnnecessaryThumbnailView; any other root class fails this cast.
            return new UnnecessaryThumbnailBinding((UnnecessaryThumbnailView) rootView, thumbnailFrame, thumbnailImage, checkMark, videoIcon, selectionFrame, durationLabel, selectArea, checkBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Reports the missing child as a NullPointerException carrying its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
