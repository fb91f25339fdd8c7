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
     * Parameter order must match the call in bind. The LinearLayouts and the RelativeLayouts are
     * each interchangeable to the compiler.
     */
    public final LinearLayout listLayout;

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

    public static SearchListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached; attachToParent true needs a non-null parent.
        View root = inflater.inflate(2131492985, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById searches only the descendants of the view it is given, never that view
     * itself. That is why the root is taken directly as bottomLayout below instead of being looked
     * up.
     */
    public static SearchListBinding bind(View rootView) {
        int id = 2131296384;
        SearchView searchView = ViewBindings.findChildViewById(rootView, 2131296384);
        if (searchView != null) {
            id = 2131296539;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131296539);
            if (recyclerView != null) {
                id = 2131296675;
                RecyclerFastScroller fastScroller = ViewBindings.findChildViewById(rootView, 2131296675);
                if (fastScroller != null) {
                    id = 2131296843;
                    View toolbarView = ViewBindings.findChildViewById(rootView, 2131296843);
                    if (toolbarView != null) {
                        // PairRowBinding.bind runs before topLayout is checked, so any failure it
                        // raises comes first.
                        PairRowBinding toolbarSection = PairRowBinding.bind(toolbarView);
                        id = 2131296918;
                        LinearLayout topLayout = ViewBindings.findChildViewById(rootView, 2131296918);
                        if (topLayout != null) {
                            id = 2131296934;
                            RelativeLayout middleLayout = ViewBindings.findChildViewById(rootView, 2131296934);
                            if (middleLayout != null) {
                                // The root view itself also serves as the bottom layout.
                                RelativeLayout bottomLayout = (RelativeLayout) rootView;
                                // The root was already cast before emptyLayout, refreshLayout,
                                // footerLayout and the banner are checked. A root that is not a
                                // RelativeLayout fails with ClassCastException even if a later
                                // view is also missing.
                                id = 2131296956;
                                LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, 2131296956);
                                if (emptyLayout != null) {
                                    id = 2131296963;
                                    SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, 2131296963);
                                    if (refreshLayout != null) {
                                        id = 2131297109;
                                        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131297109);
                                        if (footerLayout != null) {
                                            id = 2131297509;
                                            View bannerView = ViewBindings.findChildViewById(rootView, 2131297509);
                                            if (bannerView != null) {
                                                ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                                                // The root is passed twice, so getRoot() and
                                                // bottomLayout are always the same object.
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
