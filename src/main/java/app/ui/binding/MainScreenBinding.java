/*
 * Wraps the main_screen layout, whose root is a RelativeLayout, in typed references to child views
 * and to nested bindings for sub-layouts. bind requires sixteen child IDs, checks them one at a
 * time in a fixed nested order, and builds each nested binding as soon as its host child is found.
 * The constructor then does a second set of lookups for thirteen more fields that bind does not
 * check for null. inflate creates the view detached, may attach it to a parent, and then binds it.
 */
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

public final class MainScreenBinding {

    /**
     * Built from the footer child by FooterBarBinding.bind.
     */
    public final FooterBarBinding footer;

    /**
     * Built from the header child by FooterBarBinding.bind.
     */
    public final FooterBarBinding header;

    /**
     * Built from the detail child by ToolbarBinding.bind.
     */
    public final ToolbarBinding detail;

    /**
     * Built from the side child by DualPanelBinding.bind.
     */
    public final DualPanelBinding navigation;

    /**
     * Built from the list_area child by RecyclerScrollBinding.bind.
     */
    public final RecyclerScrollBinding progress;

    public final FrameLayout overlay;

    public final LinearLayout panel;

    /**
     * Built from the main_area child by LabelItemBinding.bind.
     */
    public final LabelItemBinding emptyState;

    /**
     * Same object as root, because bind passes the cast root for both constructor parameters.
     */
    public final RelativeLayout container;

    /**
     * Taken from R.id.tab_button.
     */
    public final ImageButton firstButton;

    public final View shadow;

    /**
     * Taken from R.id.menu_button.
     */
    public final ImageButton secondButton;

    /**
     * Taken from R.id.select_button as an ImageButton. This is a different ID from the one used
     * for selectButton.
     */
    public final ImageButton thirdButton;

    private final RelativeLayout root;

    /**
     * Built from the tabs_footer child by SingleButtonFooterBinding.bind.
     */
    public final SingleButtonFooterBinding tabs;

    public final View separator;

    public final SwipeRefreshLayout refreshLayout;

    public final ViewPager2 pager;

    /**
     * Set in the constructor rather than in bind, from the toolbarLayout child.
     */
    public final ToolbarBinding toolbarLayout;

    public final RecyclerScrollBinding list;

    /**
     * Set in the constructor without a null check, so it holds whatever the swipeRefresh lookup
     * returns.
     */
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

    /**
     * Receives the eighteen values bind has checked. The remaining thirteen fields are filled
     * below by looking up children of relativeLayout directly.
     */
    private MainScreenBinding(RelativeLayout relativeLayout, RelativeLayout container, FooterBarBinding header, View separator, View shadow, FooterBarBinding footer, SingleButtonFooterBinding tabs, LinearLayout panel, LabelItemBinding emptyState, SwipeRefreshLayout refreshLayout, DualPanelBinding navigation, RecyclerScrollBinding progress, FrameLayout overlay, ImageButton firstButton, ImageButton secondButton, ImageButton thirdButton, ToolbarBinding detail, ViewPager2 pager) {
        this.root = relativeLayout;
        this.container = container;
        this.header = header;
        this.separator = separator;
        this.shadow = shadow;
        this.footer = footer;
        this.tabs = tabs;
        this.panel = panel;
        this.emptyState = emptyState;
        this.refreshLayout = refreshLayout;
        this.navigation = navigation;
        this.progress = progress;
        this.overlay = overlay;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.detail = detail;
        this.pager = pager;
        // These lookups run only after all sixteen required children are found. Each result is
        // passed straight to its nested bind call, with no null check here.
        this.toolbarLayout = ToolbarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.toolbarLayout));
        this.list = RecyclerScrollBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.list));
        // The plain views in this group are stored as returned, so each is null when the layout
        // has no child with its ID. These are swipeRefresh, detailOverlay, the three Buttons and
        // albumFooterDivider.
        this.swipeRefresh = ViewBindings.findChildViewById(relativeLayout, R.id.swipeRefresh);
        this.emptyView = EmptyMessageBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.emptyView));
        this.detailOverlay = ViewBindings.findChildViewById(relativeLayout, R.id.detailOverlay);
        this.albumBar = AlbumBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.albumBar));
        // Uses R.id.selectButton and is a Button, so it is distinct from thirdButton, which bind
        // takes from R.id.select_button as an ImageButton.
        this.selectButton = ViewBindings.findChildViewById(relativeLayout, R.id.selectButton);
        this.normalButton = ViewBindings.findChildViewById(relativeLayout, R.id.normalButton);
        this.captureButton = ViewBindings.findChildViewById(relativeLayout, R.id.captureButton);
        this.listFooter = FooterBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.listFooter));
        this.albumFooterDivider = ViewBindings.findChildViewById(relativeLayout, R.id.albumFooterDivider);
        this.albumFooter = SingleButtonFooterBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.albumFooter));
        this.detailFooter = FooterBarBinding.bind(ViewBindings.findChildViewById(relativeLayout, R.id.detailFooter));
    }

    public static MainScreenBinding bind(View view) {
        // The cast runs before any lookup. A root that is not a RelativeLayout throws
        // ClassCastException even when children are also missing.
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // id must be reassigned ahead of every lookup. If lookups are reordered without moving
        // these assignments, the message reports the wrong ID.
        int id = R.id.header;
        View headerView = ViewBindings.findChildViewById(view, R.id.header);
        if (headerView != null) {
            // The nested binding is built before header_separator is checked. An exception from it
            // stops all later checks.
            FooterBarBinding header = FooterBarBinding.bind(headerView);
            id = R.id.header_separator;
            View separator = ViewBindings.findChildViewById(view, R.id.header_separator);
            if (separator != null) {
                id = R.id.shadow_view;
                View shadow = ViewBindings.findChildViewById(view, R.id.shadow_view);
                if (shadow != null) {
                    id = R.id.footer;
                    View footerView = ViewBindings.findChildViewById(view, R.id.footer);
                    if (footerView != null) {
                        FooterBarBinding footer = FooterBarBinding.bind(footerView);
                        id = R.id.tabs_footer;
                        View tabsView = ViewBindings.findChildViewById(view, R.id.tabs_footer);
                        if (tabsView != null) {
                            SingleButtonFooterBinding tabs = SingleButtonFooterBinding.bind(tabsView);
                            id = R.id.panel;
                            LinearLayout panel = ViewBindings.findChildViewById(view, R.id.panel);
                            if (panel != null) {
                                id = R.id.main_area;
                                // The main_area child becomes emptyState through
                                // LabelItemBinding.bind.
                                View emptyStateView = ViewBindings.findChildViewById(view, R.id.main_area);
                                if (emptyStateView != null) {
                                    LabelItemBinding emptyState = LabelItemBinding.bind(emptyStateView);
                                    id = R.id.refresh_layout;
                                    SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(view, R.id.refresh_layout);
                                    if (refreshLayout != null) {
                                        id = R.id.side;
                                        View navigationView = ViewBindings.findChildViewById(view, R.id.side);
                                        if (navigationView != null) {
                                            DualPanelBinding navigation = DualPanelBinding.bind(navigationView);
                                            id = R.id.list_area;
                                            // The list_area child becomes progress through
                                            // RecyclerScrollBinding.bind.
                                            View progressView = ViewBindings.findChildViewById(view, R.id.list_area);
                                            if (progressView != null) {
                                                RecyclerScrollBinding progress = RecyclerScrollBinding.bind(progressView);
                                                id = R.id.overlay;
                                                FrameLayout overlay = ViewBindings.findChildViewById(view, R.id.overlay);
                                                if (overlay != null) {
                                                    id = R.id.tab_button;
                                                    ImageButton firstButton = ViewBindings.findChildViewById(view, R.id.tab_button);
                                                    if (firstButton != null) {
                                                        id = R.id.menu_button;
                                                        ImageButton secondButton = ViewBindings.findChildViewById(view, R.id.menu_button);
                                                        if (secondButton != null) {
                                                            id = R.id.select_button;
                                                            ImageButton thirdButton = ViewBindings.findChildViewById(view, R.id.select_button);
                                                            if (thirdButton != null) {
                                                                id = R.id.detail;
                                                                View detailView = ViewBindings.findChildViewById(view, R.id.detail);
                                                                if (detailView != null) {
                                                                    ToolbarBinding detail = ToolbarBinding.bind(detailView);
                                                                    id = R.id.pager;
                                                                    ViewPager2 pager = ViewBindings.findChildViewById(view, R.id.pager);
                                                                    if (pager != null) {
                                                                        // relativeLayout is passed twice, once as root and
                                                                        // once as container.
                                                                        return new MainScreenBinding(relativeLayout, relativeLayout, header, separator, shadow, footer, tabs, panel, emptyState, refreshLayout, navigation, progress, overlay, firstButton, secondButton, thirdButton, detail, pager);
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
        // Reached when any of the sixteen required lookups returns null. The message names the ID
        // last stored in id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflated detached so the parent only provides layout params. When attachToParent is true the view is
     * attached before bind runs, so a bind failure leaves it attached.
     */
    public static MainScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.main_screen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same RelativeLayout that is stored in container.
     */
    public RelativeLayout getRoot() {
        return this.root;
    }
}
