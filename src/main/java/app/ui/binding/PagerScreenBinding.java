package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBindings;

/**
 * Binds a pager screen: a nav row, two footers, a separator, two containers, two includes, a
 * content frame and a ViewPager2. Every view is required.
 */
public final class PagerScreenBinding {
    private final RelativeLayout rootView;

    public final LinearLayout navLayout;

    public final RelativeLayout wrapperLayout;

    public final FooterBarBinding footerInclude;

    public final View separatorView;

    public final SingleButtonFooterBinding singleFooterInclude;

    public final LinearLayout leftContainer;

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
     * Inflated unattached so layout params come from parent. It is added only when attachToParent
     * is true, and then parent must be non-null.
     */
    public static PagerScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492979, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups stop at the first null, and the message names that one id. Views of the wrong type
     * fail their casts with ClassCastException.
     */
    public static PagerScreenBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = 2131296413;
            LinearLayout navLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296413);
            if (navLayout == null) {
                break missingId;
            }

            // This is the root itself, not a lookup, so it takes no id and is never reported
            // missing. A root that is not a RelativeLayout fails this cast right after the first
            // lookup, before the other children are checked.
            RelativeLayout wrapperLayout = (RelativeLayout) rootView;

            id = 2131296602;
            View footer = ViewBindings.findChildViewById(rootView, 2131296602);
            if (footer == null) {
                break missingId;
            }
            // FooterBarBinding.bind runs its own four lookups here. A missing child there throws
            // with that child's id before separatorView is checked.
            FooterBarBinding footerInclude = FooterBarBinding.bind(footer);

            id = 2131296603;
            View separatorView = ViewBindings.findChildViewById(rootView, 2131296603);
            if (separatorView == null) {
                break missingId;
            }

            id = 2131296704;
            View singleFooter = ViewBindings.findChildViewById(rootView, 2131296704);
            if (singleFooter == null) {
                break missingId;
            }
            // SingleButtonFooterBinding.bind likewise reports a missing label before the remaining
            // lookups run.
            SingleButtonFooterBinding singleFooterInclude = SingleButtonFooterBinding.bind(singleFooter);

            id = 2131296904;
            LinearLayout leftContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296904);
            if (leftContainer == null) {
                break missingId;
            }

            id = 2131296951;
            LinearLayout rightContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
            if (rightContainer == null) {
                break missingId;
            }

            id = 2131296975;
            View header = ViewBindings.findChildViewById(rootView, 2131296975);
            if (header == null) {
                break missingId;
            }
            RecyclerViewBinding headerInclude = RecyclerViewBinding.bind(header);

            id = 2131296981;
            FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131296981);
            if (contentFrame == null) {
                break missingId;
            }

            id = 2131297509;
            View toolbar = ViewBindings.findChildViewById(rootView, 2131297509);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding toolbarInclude = ToolbarBinding.bind(toolbar);

            id = 2131297582;
            ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, 2131297582);
            if (pager == null) {
                break missingId;
            }

            // The root fills both the root and wrapperLayout slots, so getRoot() and wrapperLayout
            // return the same view.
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
