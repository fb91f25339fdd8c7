package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;
import android.widget.Button;
import android.widget.Button;
import android.widget.Button;

/**
 * Typed references for the main_screen layout. Several fields are nested bindings built over
 * included sub-layouts rather than raw views. header and footer are both FooterBarBinding, taken
 * from different IDs.
 */
public final class MainScreenBinding {

    /**
     * Field names do not follow the layout IDs. main_area becomes emptyState, side becomes
     * navigation, list_area becomes progress and detail stays detail. tab_button, menu_button and
     * select_button become firstButton, secondButton and thirdButton.
     */
    public final FooterBarBinding footer;

    public final FooterBarBinding header;

    public final ToolbarBinding detail;

    public final DualPanelBinding navigation;

    public final RecyclerScrollBinding progress;

    public final FrameLayout overlay;

    public final LinearLayout panel;

    public final LabelItemBinding emptyState;

    public final RelativeLayout container;

    public final ImageButton firstButton;

    public final View shadow;

    public final ImageButton secondButton;

    public final ImageButton thirdButton;

    private final RelativeLayout root;

    public final SingleButtonFooterBinding tabs;

    public final View separator;

    public final SwipeRefreshLayout refreshLayout;

    public final ViewPager2 pager;

    /**
     * The only call site passes the same view as the first two arguments, so root and container
     * always refer to one RelativeLayout.
     */
    public final ToolbarBinding toolbarLayout;

    public final RecyclerScrollBinding list;

    public final SwipeRefreshLayout swipeRefresh;

    public final EmptyMessageBinding emptyView;

    public final View detailOverlay;

    public final AlbumBarBinding albumBar;

    public final Button selectButton;

    public final Button normalButton;

    public final Button captureButton;

    public final FooterBarBinding listFooter;

    public final View albumFooterDivider;

    public final SingleButtonFooterBinding albumFooter;

    public final FooterBarBinding detailFooter;

    private MainScreenBinding(RelativeLayout relativeLayout, RelativeLayout relativeLayout2, FooterBarBinding footerBarBinding, View view, View view2, FooterBarBinding footerBarBinding2, SingleButtonFooterBinding singleButtonFooterBinding, LinearLayout linearLayout, LabelItemBinding labelItemBinding, SwipeRefreshLayout swipeRefreshLayout, DualPanelBinding dualPanelBinding, RecyclerScrollBinding recyclerScrollBinding, FrameLayout frameLayout, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, ToolbarBinding toolbarBinding, ViewPager2 viewPager2) {
        this.root = relativeLayout;
        this.container = relativeLayout2;
        this.header = footerBarBinding;
        this.separator = view;
        this.shadow = view2;
        this.footer = footerBarBinding2;
        this.tabs = singleButtonFooterBinding;
        this.panel = linearLayout;
        this.emptyState = labelItemBinding;
        this.refreshLayout = swipeRefreshLayout;
        this.navigation = dualPanelBinding;
        this.progress = recyclerScrollBinding;
        this.overlay = frameLayout;
        this.firstButton = imageButton;
        this.secondButton = imageButton2;
        this.thirdButton = imageButton3;
        this.detail = toolbarBinding;
        this.pager = viewPager2;
        this.toolbarLayout = ToolbarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.toolbarLayout));
        this.list = RecyclerScrollBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.list));
        this.swipeRefresh = ViewBindings.findChildViewById(relativeLayout, R.id.swipeRefresh);
        this.emptyView = EmptyMessageBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.emptyView));
        this.detailOverlay = ViewBindings.findChildViewById(relativeLayout, R.id.detailOverlay);
        this.albumBar = AlbumBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.albumBar));
        this.selectButton = ViewBindings.findChildViewById(relativeLayout, R.id.selectButton);
        this.normalButton = ViewBindings.findChildViewById(relativeLayout, R.id.normalButton);
        this.captureButton = ViewBindings.findChildViewById(relativeLayout, R.id.captureButton);
        this.listFooter = FooterBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.listFooter));
        this.albumFooterDivider = ViewBindings.findChildViewById(relativeLayout, R.id.albumFooterDivider);
        this.albumFooter = SingleButtonFooterBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.albumFooter));
        this.detailFooter = FooterBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.detailFooter));
    }

    /**
     * Checks the required IDs in declaration order and stops at the first null result. The nested
     * bindings for header, footer, tabs_footer, main_area, side, list_area and detail are each
     * built as soon as their host view is found. Each of them therefore runs before the remaining
     * IDs are checked.
     */
    public static MainScreenBinding bind(View view) {
        // The cast runs before any lookup, so a root of another type fails with ClassCastException
        // before any ID is checked.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // i must be reassigned ahead of every lookup. If lookups are reordered without moving
        // these assignments, the message reports the wrong ID.
        int i = R.id.header;
        View findView3 = ViewBindings.findChildViewById(view, R.id.header);
        if (findView3 != null) {
            FooterBarBinding bind = FooterBarBinding.bind(findView3);
            i = R.id.header_separator;
            View findView4 = ViewBindings.findChildViewById(view, R.id.header_separator);
            if (findView4 != null) {
                i = R.id.shadow_view;
                View findView5 = ViewBindings.findChildViewById(view, R.id.shadow_view);
                if (findView5 != null) {
                    i = R.id.footer;
                    View findView6 = ViewBindings.findChildViewById(view, R.id.footer);
                    if (findView6 != null) {
                        FooterBarBinding bind2 = FooterBarBinding.bind(findView6);
                        i = R.id.tabs_footer;
                        View findView7 = ViewBindings.findChildViewById(view, R.id.tabs_footer);
                        if (findView7 != null) {
                            SingleButtonFooterBinding bind3 = SingleButtonFooterBinding.bind(findView7);
                            i = R.id.panel;
                            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.panel);
                            if (linearLayout != null) {
                                i = R.id.main_area;
                                View findView8 = ViewBindings.findChildViewById(view, R.id.main_area);
                                if (findView8 != null) {
                                    LabelItemBinding bind4 = LabelItemBinding.bind(findView8);
                                    i = R.id.refresh_layout;
                                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, R.id.refresh_layout);
                                    if (swipeRefreshLayout != null) {
                                        i = R.id.side;
                                        View findView9 = ViewBindings.findChildViewById(view, R.id.side);
                                        if (findView9 != null) {
                                            DualPanelBinding bind5 = DualPanelBinding.bind(findView9);
                                            i = R.id.list_area;
                                            View findView10 = ViewBindings.findChildViewById(view, R.id.list_area);
                                            if (findView10 != null) {
                                                RecyclerScrollBinding bind6 = RecyclerScrollBinding.bind(findView10);
                                                i = R.id.overlay;
                                                FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.overlay);
                                                if (frameLayout != null) {
                                                    i = R.id.tab_button;
                                                    ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.tab_button);
                                                    if (imageButton != null) {
                                                        i = R.id.menu_button;
                                                        ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, R.id.menu_button);
                                                        if (imageButton2 != null) {
                                                            i = R.id.select_button;
                                                            ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(view, R.id.select_button);
                                                            if (imageButton3 != null) {
                                                                i = R.id.detail;
                                                                View findView11 = ViewBindings.findChildViewById(view, R.id.detail);
                                                                if (findView11 != null) {
                                                                    ToolbarBinding bind7 = ToolbarBinding.bind(findView11);
                                                                    i = R.id.pager;
                                                                    ViewPager2 viewPager2 = (ViewPager2) ViewBindings.findChildViewById(view, R.id.pager);
                                                                    if (viewPager2 != null) {
                                                                        // relativeLayout is passed twice, once as root and
                                                                        // once as container. Several arguments share a type,
                                                                        // such as the three ImageButtons and the two
                                                                        // FooterBarBindings. Swapping them still compiles.
                                                                        return new MainScreenBinding(relativeLayout, relativeLayout, bind, findView4, findView5, bind2, bind3, linearLayout, bind4, swipeRefreshLayout, bind5, bind6, frameLayout, imageButton, imageButton2, imageButton3, bind7, viewPager2);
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
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:type/entry name of the first missing ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflated detached so the parent only provides layout params. When z is true the view is
     * attached before bind runs, so a bind failure leaves it attached.
     */
    public static MainScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.main_screen, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
