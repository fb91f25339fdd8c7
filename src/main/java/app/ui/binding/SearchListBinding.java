/*
 * Typed access to the search_list layout: a SearchView, a RecyclerView with a
 * RecyclerFastScroller, a SwipeRefreshLayout and several layout containers. bind checks ten
 * required children in order, wraps the action view with PairRowBinding and toolbar_2 with
 * ToolbarBinding, and throws naming the first id it cannot find. The root RelativeLayout is stored
 * both as the private root and as the public bottomLayout, so both refer to one view. listLayout
 * is looked up separately in the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.RecyclerFastScroller;
import com.lanretix.android.welsavio.R;

public final class SearchListBinding {
    public final LinearLayout topLayout;
    public final RelativeLayout middleLayout;
    public final SearchView searchView;
    public final LinearLayout emptyLayout;
    public final SwipeRefreshLayout refreshLayout;
    public final LinearLayout footerLayout;
    public final PairRowBinding toolbarSection;
    public final RecyclerView recyclerView;
    public final RelativeLayout bottomLayout;
    public final RecyclerFastScroller fastScroller;
    private final RelativeLayout rootView;
    public final ToolbarBinding bannerSection;

    /**
     * Set in the constructor from the listLayout id rather than through the checks in bind.
     */
    public final LinearLayout listLayout;

    /**
     * root and bottomLayout receive the same object from bind.
     */
    private SearchListBinding(RelativeLayout root, LinearLayout topLayout, RelativeLayout middleLayout,
            SearchView searchView, LinearLayout emptyLayout, SwipeRefreshLayout refreshLayout,
            LinearLayout footerLayout, PairRowBinding toolbarSection, RecyclerView recyclerView,
            RelativeLayout bottomLayout, RecyclerFastScroller fastScroller, ToolbarBinding bannerSection) {
        rootView = root;
        this.topLayout = topLayout;
        this.middleLayout = middleLayout;
        this.searchView = searchView;
        this.emptyLayout = emptyLayout;
        this.refreshLayout = refreshLayout;
        this.footerLayout = footerLayout;
        this.toolbarSection = toolbarSection;
        this.recyclerView = recyclerView;
        this.bottomLayout = bottomLayout;
        this.fastScroller = fastScroller;
        this.bannerSection = bannerSection;
        this.listLayout = ViewBindings.findChildViewById(root, R.id.listLayout);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, the inflated root is added to parent, which must then be
     * non-null.
     */
    public static SearchListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The RecyclerView is the view with id header_layout_2, and the included section is the view
     * with id action. Example: if search_view and header_layout_2 are found but fast_scroller is
     * not, id holds fast_scroller when the chain breaks.
     */
    public static SearchListBinding bind(View rootView) {
        int id = R.id.search_view;
        SearchView searchView = ViewBindings.findChildViewById(rootView, R.id.search_view);
        if (searchView != null) {
            id = R.id.header_layout_2;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.header_layout_2);
            if (recyclerView != null) {
                id = R.id.fast_scroller;
                RecyclerFastScroller fastScroller = ViewBindings.findChildViewById(rootView, R.id.fast_scroller);
                if (fastScroller != null) {
                    id = R.id.action;
                    View toolbarView = ViewBindings.findChildViewById(rootView, R.id.action);
                    if (toolbarView != null) {
                        // PairRowBinding.bind runs as soon as the action view is found, before
                        // top_layout_4 is checked.
                        PairRowBinding toolbarSection = PairRowBinding.bind(toolbarView);
                        id = R.id.top_layout_4;
                        LinearLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout_4);
                        if (topLayout != null) {
                            id = R.id.middle_layout;
                            RelativeLayout middleLayout = ViewBindings.findChildViewById(rootView, R.id.middle_layout);
                            if (middleLayout != null) {
                                // The root view itself also serves as the bottom layout.
                                RelativeLayout bottomLayout = (RelativeLayout) rootView;
                                // No id is set for the root cast above, because a
                                // non-RelativeLayout root throws ClassCastException instead of
                                // reaching the missing-view message.
                                id = R.id.empty_layout;
                                LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, R.id.empty_layout);
                                if (emptyLayout != null) {
                                    id = R.id.refresh_layout_2;
                                    SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refresh_layout_2);
                                    if (refreshLayout != null) {
                                        id = R.id.footer_layout_3;
                                        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_3);
                                        if (footerLayout != null) {
                                            id = R.id.toolbar_2;
                                            View bannerView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                            if (bannerView != null) {
                                                ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                                                // bottomLayout is passed twice, once as root and
                                                // once as the bottomLayout field.
                                                return new SearchListBinding(bottomLayout, topLayout, middleLayout, searchView, emptyLayout, refreshLayout, footerLayout, toolbarSection, recyclerView, bottomLayout, fastScroller, bannerSection);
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
        // Reached only after a null lookup; the resource name of id identifies the first missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
