/*
 * Binds the toolbar_panel layout, a LinearLayout root whose required children are four images,
 * three rows, a text view and two nested bindings. inflate creates the tree and bind walks the ids
 * in a fixed order, converting the views under R.id.view and R.id.icon_panel_view through
 * FooterBarBinding.bind and MediaDetailThumbnailBinding.bind. The first absent child ends binding
 * with a NullPointerException naming its resource, so callers either receive a holder with every
 * field set or an exception. Fields are public, final and assigned once by the private
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ToolbarPanelBinding {
    private final LinearLayout root;
    /**
     * Nested binding created from the view found under R.id.view; its own children are reached
     * through this object.
     */
    public final FooterBarBinding badge;
    public final ImageView badgeIcon;
    public final ImageView statusIcon;
    public final ImageView arrowIcon;
    public final ImageView closeIcon;
    /**
     * Nested binding built from the view under R.id.icon_panel_view by
     * MediaDetailThumbnailBinding.bind.
     */
    public final MediaDetailThumbnailBinding iconPanel;
    public final RelativeLayout rowOne;
    public final RelativeLayout rowTwo;
    public final RelativeLayout rowThree;
    public final CVPBFontTextView hintText;

    private ToolbarPanelBinding(LinearLayout root,
                                FooterBarBinding badge,
                                ImageView badgeIcon,
                                ImageView statusIcon,
                                ImageView arrowIcon,
                                ImageView closeIcon,
                                MediaDetailThumbnailBinding iconPanel,
                                RelativeLayout rowOne,
                                RelativeLayout rowTwo,
                                RelativeLayout rowThree,
                                CVPBFontTextView hintText) {
        this.root = root;
        this.badge = badge;
        this.badgeIcon = badgeIcon;
        this.statusIcon = statusIcon;
        this.arrowIcon = arrowIcon;
        this.closeIcon = closeIcon;
        this.iconPanel = iconPanel;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.hintText = hintText;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ToolbarPanelBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent,
                                              boolean attachToParent) {
        // With attachToRoot false the returned view is this panel's LinearLayout root, which bind
        // casts; attaching afterwards by addView keeps that guarantee. attachToParent true with a
        // null parent throws at addView.
        View view = inflater.inflate(R.layout.toolbar_panel, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Resolves children in field order, so with both left_image and row_two_2 absent only
     * left_image is reported; each lookup searches below rootView, and the root itself is only
     * cast at the end.
     */
    public static ToolbarPanelBinding bind(View rootView) {
        int id;

        id = R.id.view;
        // The container is fetched as a plain View so its absence is reported with this id before
        // FooterBarBinding.bind inspects its contents.
        View badgeView = ViewBindings.findChildViewById(rootView, id);
        if (badgeView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        // Failures inside the nested bind concern that layout's own children and carry its ids,
        // not R.id.view.
        FooterBarBinding badge = FooterBarBinding.bind(badgeView);

        id = R.id.left_image;
        // Four ImageViews follow, so only their ids separate them; the target type comes from
        // generic inference and a view of another class throws ClassCastException here.
        ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
        if (badgeIcon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.center_image;
        ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
        if (statusIcon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.right_image;
        ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
        if (arrowIcon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.close_icon;
        ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
        if (closeIcon == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.icon_panel_view;
        View iconPanelView = ViewBindings.findChildViewById(rootView, id);
        // Same two-step check as the badge: the icon panel container must exist before
        // MediaDetailThumbnailBinding.bind resolves its inner views.
        if (iconPanelView == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        MediaDetailThumbnailBinding iconPanel = MediaDetailThumbnailBinding.bind(iconPanelView);

        id = R.id.row_one_3;
        RelativeLayout rowOne = ViewBindings.findChildViewById(rootView, id);
        if (rowOne == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_two_2;
        RelativeLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
        if (rowTwo == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_three_3;
        RelativeLayout rowThree = ViewBindings.findChildViewById(rootView, id);
        if (rowThree == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.title_text_15;
        // The text view under title_text_15 must be a CVPBFontTextView or subclass, or the
        // inferred cast fails.
        CVPBFontTextView hintText = ViewBindings.findChildViewById(rootView, id);
        if (hintText == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // The LinearLayout cast comes last, and arguments must follow the constructor order, since
        // same-typed neighbours such as the three rows or the four images would compile when
        // swapped yet bind the wrong views.
        return new ToolbarPanelBinding((LinearLayout) rootView, badge, badgeIcon, statusIcon, arrowIcon, closeIcon, iconPanel, rowOne, rowTwo, rowThree, hintText);
    }
}
