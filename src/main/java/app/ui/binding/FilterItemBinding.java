/*
 * Wraps the filter_item layout, whose root is a RelativeLayout, in typed references to an
 * ImageFilterView, a content RelativeLayout, an icon and a title. inflate creates the view, may
 * attach it to a parent, and then hands it to bind. bind checks the four children in order. It
 * builds the instance once all four are present and otherwise throws a NullPointerException naming
 * the missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class FilterItemBinding {

    /**
     * Bound from filter_image. Because the declared type is ImageFilterView, a plain ImageView
     * under that ID fails the cast in bind.
     */
    public final ImageFilterView filterImage;

    public final RelativeLayout content;

    public final ImageView icon;

    private final RelativeLayout root;

    public final CVPBFontTextView title;

    /**
     * Private. bind calls it only after all four children have been found.
     */
    private FilterItemBinding(RelativeLayout root, ImageFilterView filterImage, RelativeLayout content, ImageView icon, CVPBFontTextView title) {
        this.root = root;
        this.filterImage = filterImage;
        this.content = content;
        this.icon = icon;
        this.title = title;
    }

    public static FilterItemBinding bind(View view) {
        // id is set before each lookup, so the exception names the first ID that is missing.
        int id = R.id.filter_image;
        ImageFilterView filterImage = ViewBindings.findChildViewById(view, R.id.filter_image);
        if (filterImage != null) {
            id = R.id.item_content;
            RelativeLayout content = ViewBindings.findChildViewById(view, R.id.item_content);
            if (content != null) {
                id = R.id.item_icon;
                ImageView icon = ViewBindings.findChildViewById(view, R.id.item_icon);
                if (icon != null) {
                    id = R.id.item_title;
                    CVPBFontTextView title = ViewBindings.findChildViewById(view, R.id.item_title);
                    if (title != null) {
                        // The root is cast to RelativeLayout only after every child lookup has
                        // succeeded.
                        return new FilterItemBinding((RelativeLayout) view, filterImage, content, icon, title);
                    }
                }
            }
        }
        // Uses the resource name of the last ID assigned to id, which is the lookup that returned
        // null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * The view is inflated detached, so viewGroup only supplies layout params. When attachToParent is true the
     * view is added before binding, so viewGroup must then be non-null.
     */
    public static FilterItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.filter_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // If attachToParent was true, bind runs after the view is already in viewGroup, so a bind
        // failure leaves it attached.
        return bind(root);
    }

    /**
     * Returns the view that bind received, as cast in bind.
     */
    public RelativeLayout getRoot() {
        return this.root;
    }
}
