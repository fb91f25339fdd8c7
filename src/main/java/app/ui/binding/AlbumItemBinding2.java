/*
 * Wraps the album_item layout, whose root is a CloudAlbumCoverView, in typed references to six of
 * its child views. inflate creates the layout without attaching it, may then add it to a parent,
 * and passes it to bind. bind looks up each child and builds an instance once all six are present.
 * If a child is absent, it throws a NullPointerException that names that child's resource ID
 * rather than returning a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CloudAlbumCoverView;

import androidx.viewbinding.ViewBindings;

public final class AlbumItemBinding2 {

    public final CVPBFontTextView caption;

    public final ImageView cover;

    /**
     * Private and exposed through getRoot. It is the same view that was passed to bind, cast to
     * CloudAlbumCoverView.
     */
    private final CloudAlbumCoverView root;

    public final View divider;

    public final RelativeLayout details;

    public final View shade;

    public final CVPBFontTextView title;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private AlbumItemBinding2(CloudAlbumCoverView root, CVPBFontTextView title, ImageView cover, RelativeLayout details, View divider, View shade, CVPBFontTextView caption) {
        this.root = root;
        this.title = title;
        this.cover = cover;
        this.details = details;
        this.divider = divider;
        this.shade = shade;
        this.caption = caption;
    }

    /**
     * Checks album_title, cover_image, main_area, divider, shade and album_caption in that order.
     * id names the first one missing. details is taken from main_area. divider and shade are kept
     * as plain View, so any view type satisfies them.
     */
    public static AlbumItemBinding2 bind(View view) {
        int id = R.id.album_title;
        CVPBFontTextView title = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.album_title);
        if (title != null) {
            id = R.id.cover_image;
            ImageView cover = (ImageView) ViewBindings.findChildViewById(view, R.id.cover_image);
            if (cover != null) {
                id = R.id.main_area;
                RelativeLayout details = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.main_area);
                if (details != null) {
                    id = R.id.divider;
                    View divider = ViewBindings.findChildViewById(view, R.id.divider);
                    if (divider != null) {
                        id = R.id.shade;
                        View shade = ViewBindings.findChildViewById(view, R.id.shade);
                        if (shade != null) {
                            id = R.id.album_caption;
                            CVPBFontTextView caption = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.album_caption);
                            if (caption != null) {
                                // The root cast runs last. A view that is not a
                                // CloudAlbumCoverView therefore fails with ClassCastException only
                                // after all six children are found.
                                return new AlbumItemBinding2((CloudAlbumCoverView) view, title, cover, details, divider, shade, caption);
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. getResourceName turns id into the resource's full
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * When attachToParent is true, viewGroup must be non-null.
     */
    public static AlbumItemBinding2 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets it supply layout params without adding
        // the view, so the addView call below alone decides whether the view is attached.
        View root = layoutInflater.inflate(R.layout.album_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any addView. A missing child therefore throws while the view is already
        // inside viewGroup.
        return bind(root);
    }

    public CloudAlbumCoverView getRoot() {
        return this.root;
    }
}
