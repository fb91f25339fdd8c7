package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CloudAlbumThumbnailView;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for a layout whose root is a CloudAlbumThumbnailView. All six child views are required.
 */
public final class CloudAlbumThumbnailBinding2 {
    @NonNull public final RelativeLayout contentLayout;
    @NonNull public final CVPBFontTextView titleView;
    @NonNull public final ImageView iconView;
    @NonNull public final ImageView badgeView;
    @NonNull public final CVPBFontTextView labelView;
    @NonNull public final ProgressBar progressBar;
    @NonNull private final CloudAlbumThumbnailView root;

    private CloudAlbumThumbnailBinding2(@NonNull CloudAlbumThumbnailView root, @NonNull RelativeLayout contentLayout,
                                       @NonNull CVPBFontTextView titleView, @NonNull ImageView iconView, @NonNull ImageView badgeView,
                                       @NonNull CVPBFontTextView labelView, @NonNull ProgressBar progressBar) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.titleView = titleView;
        this.iconView = iconView;
        this.badgeView = badgeView;
        this.labelView = labelView;
        this.progressBar = progressBar;
    }

    @NonNull
    public static CloudAlbumThumbnailBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131493137, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static CloudAlbumThumbnailBinding2 bind(@NonNull View rootView) {
        int id;
        // Each step assigns id before its lookup, so a null result breaks out with the id of the
        // first missing view. Reordering the steps changes only which missing view gets reported.
        missingId: {
            id = 2131296497;
            RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131296497);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131296548;
            CVPBFontTextView titleView = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296548);
            if (titleView == null) {
                break missingId;
            }

            id = 2131296745;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, 2131296745);
            if (iconView == null) {
                break missingId;
            }

            id = 2131296750;
            ImageView badgeView = (ImageView) ViewBindings.findChildViewById(rootView, 2131296750);
            if (badgeView == null) {
                break missingId;
            }

            id = 2131297088;
            CVPBFontTextView labelView = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297088);
            if (labelView == null) {
                break missingId;
            }

            // SettingsDetailBinding treats this same id as an included layout. Here it must be a
            // ProgressBar, or the cast throws.
            id = 2131297173;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131297173);
            if (progressBar == null) {
                break missingId;
            }

            // rootView must itself be a CloudAlbumThumbnailView. Any other type fails with
            // ClassCastException rather than the missing-view exception.
            return new CloudAlbumThumbnailBinding2((CloudAlbumThumbnailView) rootView, contentLayout, titleView,
                    iconView, badgeView, labelView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public CloudAlbumThumbnailView getRoot() {
        return root;
    }
}
