/*
 * Gives typed access to the nine child views of a cloud browse thumbnail cell whose root is a
 * CloudBrowseThumbnailView. The inflate methods build the cloud_browse_thumbnail layout and pass
 * the result to bind. bind finds each child by ID in declaration order, from topPanel to
 * bottomPanel. If any child is missing, bind throws a NullPointerException with that ID's resource
 * name, so a layout that drops or renames a view fails at bind time rather than on first use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.CloudBrowseThumbnailView;

/**
 * Binds one cloud browse thumbnail cell.
 */
public final class CloudBrowseThumbnailBinding {
    @NonNull
    private final CloudBrowseThumbnailView rootView;

    @NonNull
    public final LinearLayout topPanel;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView videoBadge;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * The generic lookup is assigned to this CheckableImageView type, so a view of another class
     * under this ID throws ClassCastException inside bind.
     */
    @NonNull
    public final CheckableImageView selectionCheck;

    /**
     * Bound as a plain View, like middleDivider, so any view class is accepted under this ID.
     */
    @NonNull
    public final View overlayView;

    @NonNull
    public final View middleDivider;

    @NonNull
    public final CheckBox selectBox;

    @NonNull
    public final LinearLayout bottomPanel;

    private CloudBrowseThumbnailBinding(@NonNull CloudBrowseThumbnailView rootView, @NonNull LinearLayout topPanel, @NonNull ImageView thumbnailImage, @NonNull ImageView videoBadge, @NonNull ProgressBar progressBar, @NonNull CheckableImageView selectionCheck, @NonNull View overlayView, @NonNull View middleDivider, @NonNull CheckBox selectBox, @NonNull LinearLayout bottomPanel) {
        this.rootView = rootView;
        this.topPanel = topPanel;
        this.thumbnailImage = thumbnailImage;
        this.videoBadge = videoBadge;
        this.progressBar = progressBar;
        this.selectionCheck = selectionCheck;
        this.overlayView = overlayView;
        this.middleDivider = middleDivider;
        this.selectBox = selectBox;
        this.bottomPanel = bottomPanel;
    }

    @NonNull
    public CloudBrowseThumbnailView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so the inflater ignores the layout's root
     * layout_ attributes.
     */
    @NonNull
    public static CloudBrowseThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, since it is dereferenced to add the
     * view.
     */
    @NonNull
    public static CloudBrowseThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the inflated layout's root, not parent, is
        // returned. parent is still passed so that its layout params apply to the root.
        View root = inflater.inflate(R.layout.cloud_browse_thumbnail, parent, false);
        // Attaching is done here by hand after inflation, which keeps root as the view handed to
        // bind.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks topPanel, thumbnailImage, videoBadge, progressBar, selectionCheck, overlayView,
     * middleDivider, selectBox and bottomPanel in that order, and the first null ends the search.
     * For example, if only selectBox is absent, seven lookups succeed and the error names
     * selectBox.
     */
    @NonNull
    public static CloudBrowseThumbnailBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.topPanel;
            LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
            if (topPanel == null) {
                break missingId;
            }

            id = R.id.thumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = R.id.videoBadge;
            ImageView videoBadge = ViewBindings.findChildViewById(rootView, id);
            if (videoBadge == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.selectionCheck;
            CheckableImageView selectionCheck = ViewBindings.findChildViewById(rootView, id);
            if (selectionCheck == null) {
                break missingId;
            }

            id = R.id.overlayView;
            View overlayView = ViewBindings.findChildViewById(rootView, id);
            if (overlayView == null) {
                break missingId;
            }

            id = R.id.middleDivider;
            View middleDivider = ViewBindings.findChildViewById(rootView, id);
            if (middleDivider == null) {
                break missingId;
            }

            id = R.id.selectBox;
            CheckBox selectBox = ViewBindings.findChildViewById(rootView, id);
            if (selectBox == null) {
                break missingId;
            }

            id = R.id.bottomPanel;
            LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }

            // rootView must be a CloudBrowseThumbnailView, or this cast throws ClassCastException
            // after all nine lookups succeed.
            return new CloudBrowseThumbnailBinding((CloudBrowseThumbnailView) rootView, topPanel, thumbnailImage, videoBadge, progressBar, selectionCheck, overlayView, middleDivider, selectBox, bottomPanel);
        }
        // At this point id holds the ID of the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
