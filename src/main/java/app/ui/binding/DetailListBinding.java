/*
 * Binds the detail_list layout, a LinearLayout root with three LinearLayout children and four
 * nested sub-layouts. Each sub-layout is wrapped by passing its found child view to that binding's
 * own bind method. Lookups run in a fixed order, and the first absent ID is reported in a
 * NullPointerException. inflate creates the layout, adds it to a parent when asked, and then binds
 * it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class DetailListBinding {
    public final LinearLayout contentLayout;
    public final LinearLayout detailLayout;
    /**
     * Wraps the child with ID R.id.toolbar_2, which is the last lookup in bind.
     */
    public final ToolbarBinding footer;
    public final LinearLayout footerLayout;
    public final LatestResultBinding itemDetail;
    public final ProgressIndicatorBinding itemHeader;
    public final CloudStoreHistoryBinding itemStatus;
    /**
     * The view passed to bind, cast to LinearLayout and returned by getRoot.
     */
    private final LinearLayout rootView;

    private DetailListBinding(LinearLayout rootView, LinearLayout contentLayout, LinearLayout detailLayout, CloudStoreHistoryBinding itemStatus, LatestResultBinding itemDetail, LinearLayout footerLayout, ProgressIndicatorBinding itemHeader, ToolbarBinding footer) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.detailLayout = detailLayout;
        this.itemStatus = itemStatus;
        this.itemDetail = itemDetail;
        this.footerLayout = footerLayout;
        this.itemHeader = itemHeader;
        this.footer = footer;
    }

    /**
     * Nested bindings are built as soon as their child is found, before the remaining lookups run.
     * Any exception raised by CloudStoreHistoryBinding.bind, LatestResultBinding.bind or
     * ProgressIndicatorBinding.bind therefore leaves this method ahead of later missing-ID checks.
     */
    public static DetailListBinding bind(View view) {
        // id tracks the ID under lookup so the exception names the first missing child.
        int id = R.id.content_layout_5;
        View contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout != null) {
            id = R.id.detail_layout;
            View detailLayout = ViewBindings.findChildViewById(view, id);
            if (detailLayout != null) {
                id = R.id.view_2;
                View itemStatusView = ViewBindings.findChildViewById(view, id);
                if (itemStatusView != null) {
                    // Bound right after R.id.view_2 is found, not after every lookup has
                    // succeeded.
                    CloudStoreHistoryBinding itemStatus = CloudStoreHistoryBinding.bind(itemStatusView);
                    id = R.id.view_3;
                    View itemDetailView = ViewBindings.findChildViewById(view, id);
                    if (itemDetailView != null) {
                        LatestResultBinding itemDetail = LatestResultBinding.bind(itemDetailView);
                        id = R.id.footer_layout_2;
                        View footerLayout = ViewBindings.findChildViewById(view, id);
                        if (footerLayout != null) {
                            id = R.id.progress_view_2;
                            View itemHeaderView = ViewBindings.findChildViewById(view, id);
                            if (itemHeaderView != null) {
                                ProgressIndicatorBinding itemHeader = ProgressIndicatorBinding.bind(itemHeaderView);
                                id = R.id.toolbar_2;
                                View footerView = ViewBindings.findChildViewById(view, id);
                                if (footerView != null) {
                                    // Constructor order differs from lookup order: itemStatus
                                    // comes from R.id.view_2, itemDetail from R.id.view_3 and
                                    // itemHeader from R.id.progress_view_2.
                                    return new DetailListBinding((LinearLayout) view, (LinearLayout) contentLayout, (LinearLayout) detailLayout, itemStatus, itemDetail, (LinearLayout) footerLayout, itemHeader, ToolbarBinding.bind(footerView));
                                }
                            }
                        }
                    }
                }
            }
        }
        // id is the first ID whose lookup returned null, so the message names exactly one missing
        // child, even when several are absent.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * viewGroup may be null only when attachToParent is false; with attachToParent true it must be non-null, because the
     * root is attached by addView after inflation.
     */
    public static DetailListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets the inflater take layout parameters from
        // the parent without attaching the view; attaching is done by hand below.
        View root = layoutInflater.inflate(R.layout.detail_list, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // addView runs before bind, so if bind throws, the inflated root stays added to viewGroup.
        viewGroup.addView(root);
        return bind(root);
    }

    /**
     * Returns the LinearLayout given to bind, which is the root of detail_list after inflate.
     */
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
