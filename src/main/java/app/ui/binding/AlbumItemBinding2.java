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

/**
 * Binding whose root is a CloudAlbumCoverView. bind casts the given view to that class, so it only
 * fits a layout with that root type.
 */
public final class AlbumItemBinding2 {

    public final CVPBFontTextView caption;

    public final ImageView cover;

    private final CloudAlbumCoverView root;

    public final View divider;

    public final RelativeLayout details;

    public final View shade;

    public final CVPBFontTextView title;

    private AlbumItemBinding2(CloudAlbumCoverView cloudAlbumCoverView, CVPBFontTextView cVPBFontTextView, ImageView imageView, RelativeLayout relativeLayout, View view, View view2, CVPBFontTextView cVPBFontTextView2) {
        this.root = cloudAlbumCoverView;
        this.title = cVPBFontTextView;
        this.cover = imageView;
        this.details = relativeLayout;
        this.divider = view;
        this.shade = view2;
        this.caption = cVPBFontTextView2;
    }

    /**
     * Checks album_title, cover_image, main_area, divider, shade and album_caption in that order.
     * i names the first one missing. details is taken from main_area. divider and shade are kept
     * as plain View, so any view type satisfies them.
     */
    public static AlbumItemBinding2 bind(View view) {
        int i = R.id.album_title;
        CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.album_title);
        if (cVPBFontTextView != null) {
            i = R.id.cover_image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.cover_image);
            if (imageView != null) {
                i = R.id.main_area;
                RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.main_area);
                if (relativeLayout != null) {
                    i = R.id.divider;
                    View findView = ViewBindings.findChildViewById(view, R.id.divider);
                    if (findView != null) {
                        i = R.id.shade;
                        View findView2 = ViewBindings.findChildViewById(view, R.id.shade);
                        if (findView2 != null) {
                            i = R.id.album_caption;
                            CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.album_caption);
                            if (cVPBFontTextView2 != null) {
                                // title and caption are both CVPBFontTextView, and divider and
                                // shade are both View. Swapping either pair still compiles.
                                return new AlbumItemBinding2((CloudAlbumCoverView) view, cVPBFontTextView, imageView, relativeLayout, findView, findView2, cVPBFontTextView2);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * When z is true, viewGroup must be non-null.
     */
    public static AlbumItemBinding2 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.album_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public CloudAlbumCoverView getRoot() {
        return this.root;
    }
}
