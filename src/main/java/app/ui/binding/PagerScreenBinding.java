/*
 * Gives typed access to the pager_screen layout, which combines a header row, two footer variants,
 * side containers, a content frame, a toolbar and a ViewPager2. inflate builds the tree detached,
 * optionally adds it to parent, and calls bind. bind checks ten IDs in a fixed order and wraps
 * each of the four included views through its own binding class as soon as it is found. It throws,
 * naming the first ID that is missing. rootView and wrapperLayout both end up referring to the
 * same root object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class PagerScreenBinding {
    private final RelativeLayout rootView;

    /**
     * Bound to header_layout, the first ID that bind checks.
     */
    public final LinearLayout navLayout;

    /**
     * Not a child lookup: it holds the root view itself, the same object as rootView.
     */
    public final RelativeLayout wrapperLayout;

    /**
     * FooterBarBinding for footer_2, which in turn requires icon_view and three footer button
     * views under it.
     */
    public final FooterBarBinding footerInclude;

    public final View separatorView;

    /**
     * Built by SingleButtonFooterBinding.bind from single_footer, which requires a label_text_2
     * child and a CVPBFooterSingleBtnView root.
     */
    public final SingleButtonFooterBinding singleFooterInclude;

    public final LinearLayout leftContainer;

    /**
     * Bound to footer_layout_2.
     */
    public final LinearLayout rightContainer;

    public final RecyclerViewBinding headerInclude;

    public final FrameLayout contentFrame;

    public final ToolbarBinding toolbarInclude;

    public final ViewPager2 pager;

    private PagerScreenBinding(RelativeLayout rootView, LinearLayout navLayout,
            RelativeLayout wrapperLayout, FooterBarBinding footerInclude,
            View separatorView, SingleButtonFooterBinding singleFooterInclude,
            LinearLayout leftContainer, LinearLayout rightContainer,
            RecyclerViewBinding headerInclude, FrameLayout contentFrame,
            ToolbarBinding toolbarInclude, ViewPager2 pager) {
        this.rootView = rootView;
        this.navLayout = navLayout;
        this.wrapperLayout = wrapperLayout;
        this.footerInclude = footerInclude;
        this.separatorView = separatorView;
        this.singleFooterInclude = singleFooterInclude;
        this.leftContainer = leftContainer;
        this.rightContainer = rightContainer;
        this.headerInclude = headerInclude;
        this.contentFrame = contentFrame;
        this.toolbarInclude = toolbarInclude;
        this.pager = pager;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * attachToRoot false keeps the returned view as the layout's own root, with parent used only
     * for layout parameters. parent must be non-null if attachToParent is true.
     */
    public static PagerScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pager_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PagerScreenBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.header_layout;
            LinearLayout navLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
            if (navLayout == null) {
                break missingId;
            }

            // The root is cast here, before the remaining lookups. A root that is not a
            // RelativeLayout therefore throws ClassCastException as soon as header_layout is
            // found, even if later IDs are missing.
            RelativeLayout wrapperLayout = (RelativeLayout) rootView;

            id = R.id.footer_2;
            View footer = ViewBindings.findChildViewById(rootView, R.id.footer_2);
            if (footer == null) {
                break missingId;
            }
            // FooterBarBinding.bind runs its own ID checks on the children of footer_2 and its own
            // CVPBFooterView cast. A missing footer child is therefore reported from here, before
            // separator_view is checked.
            FooterBarBinding footerInclude = FooterBarBinding.bind(footer);

            id = R.id.separator_view;
            View separatorView = ViewBindings.findChildViewById(rootView, R.id.separator_view);
            if (separatorView == null) {
                break missingId;
            }

            id = R.id.single_footer;
            View singleFooter = ViewBindings.findChildViewById(rootView, R.id.single_footer);
            if (singleFooter == null) {
                break missingId;
            }
            // SingleButtonFooterBinding.bind likewise requires label_text_2 inside single_footer
            // and casts single_footer to CVPBFooterSingleBtnView.
            SingleButtonFooterBinding singleFooterInclude = SingleButtonFooterBinding.bind(singleFooter);

            id = R.id.left_container;
            LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, R.id.left_container);
            if (leftContainer == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (rightContainer == null) {
                break missingId;
            }

            id = R.id.header_4;
            View header = ViewBindings.findChildViewById(rootView, R.id.header_4);
            if (header == null) {
                break missingId;
            }
            RecyclerViewBinding headerInclude = RecyclerViewBinding.bind(header);

            id = R.id.content_frame_3;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame_3);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding toolbarInclude = ToolbarBinding.bind(toolbar);

            id = R.id.pager_2;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, R.id.pager_2);
            if (pager == null) {
                break missingId;
            }

            // wrapperLayout is passed twice, once as the private root and once as the public
            // field, so getRoot and wrapperLayout return the same view.
            return new PagerScreenBinding(
                    wrapperLayout,
                    navLayout,
                    wrapperLayout,
                    footerInclude,
                    separatorView,
                    singleFooterInclude,
                    leftContainer,
                    rightContainer,
                    headerInclude,
                    contentFrame,
                    toolbarInclude,
                    pager);
        }
        // For example, if every view up to content_frame_3 is found but toolbar_2 is not, id was
        // last set to toolbar_2 and the message names it. The toolbar binding and the pager lookup
        // never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
