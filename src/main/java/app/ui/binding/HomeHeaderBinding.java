/*
 * Wraps the main_home layout: a LinearLayout root holding four images, three RelativeLayout rows,
 * a title text and two nested bindings. bind walks ten child IDs in a fixed nested order and
 * returns an instance once all of them are found. The first missing ID is reported in a
 * NullPointerException. The home_header child is handed to FooterBarBinding and the home_footer
 * child to CloudBrowseDetailBinding, so those classes govern what must exist inside them. inflate
 * inflates the layout detached, may attach it, and then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class HomeHeaderBinding {

    public final ImageView imageFour;

    public final ImageView imageOne;

    public final ImageView imageThree;

    public final ImageView imageTwo;

    private final LinearLayout root;

    public final RelativeLayout rowOne;

    public final RelativeLayout rowThree;

    public final RelativeLayout rowTwo;

    /**
     * Built from the home_footer child by CloudBrowseDetailBinding.bind.
     */
    public final CloudBrowseDetailBinding footer;

    /**
     * Built from the home_header child by FooterBarBinding.bind.
     */
    public final FooterBarBinding header;

    public final CVPBFontTextView title;

    /**
     * Parameter order differs from field order: header is second and footer is seventh. Any new
     * call must match these positions rather than the field layout.
     */
    private HomeHeaderBinding(LinearLayout root, FooterBarBinding header, ImageView imageOne, ImageView imageTwo, ImageView imageThree, ImageView imageFour, CloudBrowseDetailBinding footer, RelativeLayout rowOne, RelativeLayout rowTwo, RelativeLayout rowThree, CVPBFontTextView title) {
        this.root = root;
        this.header = header;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.footer = footer;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.title = title;
    }

    /**
     * Checks IDs in order and stops at the first null result, with id naming that ID. The header
     * binding is built right after home_header is found, and the footer binding right after
     * home_footer. Each runs before the later IDs are checked.
     */
    public static HomeHeaderBinding bind(View view) {
        // Reassigned before each lookup, so when a lookup returns null, id names that lookup for
        // the exception.
        int id = R.id.home_header;
        View headerView = ViewBindings.findChildViewById(view, R.id.home_header);
        if (headerView != null) {
            // If FooterBarBinding.bind throws, none of this layout's later children are checked,
            // and its exception replaces the missing-ID message.
            FooterBarBinding header = FooterBarBinding.bind(headerView);
            id = R.id.image_one;
            ImageView imageOne = ViewBindings.findChildViewById(view, R.id.image_one);
            if (imageOne != null) {
                id = R.id.image_two;
                ImageView imageTwo = ViewBindings.findChildViewById(view, R.id.image_two);
                if (imageTwo != null) {
                    id = R.id.image_three;
                    ImageView imageThree = ViewBindings.findChildViewById(view, R.id.image_three);
                    if (imageThree != null) {
                        id = R.id.image_four;
                        ImageView imageFour = ViewBindings.findChildViewById(view, R.id.image_four);
                        if (imageFour != null) {
                            id = R.id.home_footer;
                            View footerView = ViewBindings.findChildViewById(view, R.id.home_footer);
                            if (footerView != null) {
                                // As with header, an exception here stops the checks of row_one,
                                // row_two, row_three and home_title.
                                CloudBrowseDetailBinding footer = CloudBrowseDetailBinding.bind(footerView);
                                id = R.id.row_one;
                                RelativeLayout rowOne = ViewBindings.findChildViewById(view, R.id.row_one);
                                if (rowOne != null) {
                                    id = R.id.row_two;
                                    RelativeLayout rowTwo = ViewBindings.findChildViewById(view, R.id.row_two);
                                    if (rowTwo != null) {
                                        id = R.id.row_three;
                                        RelativeLayout rowThree = ViewBindings.findChildViewById(view, R.id.row_three);
                                        if (rowThree != null) {
                                            id = R.id.home_title;
                                            CVPBFontTextView title = ViewBindings.findChildViewById(view, R.id.home_title);
                                            if (title != null) {
                                                // The root is cast to LinearLayout only after all
                                                // ten children are found. A root of another type
                                                // then throws ClassCastException.
                                                return new HomeHeaderBinding((LinearLayout) view, header, imageOne, imageTwo, imageThree, imageFour, footer, rowOne, rowTwo, rowThree, title);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any of the ten lookups returns null. getResourceName turns id into a
        // readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * When attachToParent is true, viewGroup must be non-null, and the view is attached before bind runs.
     */
    public static HomeHeaderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false uses viewGroup only for layout params. The addView
        // below performs any attachment.
        View root = layoutInflater.inflate(R.layout.main_home, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root that bind received, as a LinearLayout.
     */
    public LinearLayout getRoot() {
        return this.root;
    }
}
