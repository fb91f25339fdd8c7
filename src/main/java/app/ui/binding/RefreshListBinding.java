/*
 * Gives typed access to the refresh_list layout: a container, a SwipeRefreshLayout, a title text
 * and four included subtrees. inflate builds the tree detached, optionally adds it to parent, and
 * calls bind. bind checks six IDs in order and throws, naming the first one missing. A seventh
 * reference, listInclude, is resolved inside the constructor instead of in bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanretix.android.welsavio.views.MaxWidthLayout;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RefreshListBinding {
    private final RelativeLayout rootView;

    /**
     * Bound to body_layout.
     */
    public final MaxWidthLayout listContainer;

    public final SwipeRefreshLayout refreshLayout;

    public final RecyclerViewBinding headerInclude;

    /**
     * Bound to text_view_3, read as a plain TextView.
     */
    public final TextView titleText;

    public final ToolbarBinding toolbarInclude;

    /**
     * SplitPanelBinding for footer_9.
     */
    public final SplitPanelBinding footerInclude;

    /**
     * The only field not passed in by bind; the constructor fills it itself.
     */
    public final RecyclerViewBinding2 listInclude;

    private RefreshListBinding(RelativeLayout rootView,
            MaxWidthLayout listContainer, SwipeRefreshLayout refreshLayout,
            RecyclerViewBinding headerInclude, TextView titleText,
            ToolbarBinding toolbarInclude, SplitPanelBinding footerInclude) {
        this.rootView = rootView;
        this.listContainer = listContainer;
        this.refreshLayout = refreshLayout;
        this.headerInclude = headerInclude;
        this.titleText = titleText;
        this.toolbarInclude = toolbarInclude;
        this.footerInclude = footerInclude;
        // This lookup sits outside the missing-ID checks in bind. When R.id.listInclude is absent,
        // the null goes straight to RecyclerViewBinding2.bind, and no Missing required view
        // message is produced here.
        this.listInclude = RecyclerViewBinding2.bind(ViewBindings.findChildViewById(rootView, R.id.listInclude));
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflating unattached returns the layout's own RelativeLayout root for bind to cast. addView
     * then attaches it only when asked, which needs a non-null parent.
     */
    public static RefreshListBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RefreshListBinding bind(View rootView) {
        // id always holds the view being looked up, so the failure message can name it.
        int id;
        missingId: {
            id = R.id.body_layout;
            MaxWidthLayout listContainer = ViewBindings.findChildViewById(rootView, R.id.body_layout);
            if (listContainer == null) {
                break missingId;
            }

            id = R.id.refresh_layout_2;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, R.id.refresh_layout_2);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.header_4;
            View header = ViewBindings.findChildViewById(rootView, R.id.header_4);
            if (header == null) {
                break missingId;
            }
            // The header binding is built right after header_4 is found and before text_view_3 is
            // looked up, so its own checks run first.
            RecyclerViewBinding headerInclude = RecyclerViewBinding.bind(header);

            id = R.id.text_view_3;
            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.text_view_3);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding toolbarInclude = ToolbarBinding.bind(toolbar);

            id = R.id.footer_9;
            View footer = ViewBindings.findChildViewById(rootView, R.id.footer_9);
            if (footer == null) {
                break missingId;
            }
            SplitPanelBinding footerInclude = SplitPanelBinding.bind(footer);

            // Supplies six of the seven references; the cast fails with ClassCastException for a
            // root of another type.
            return new RefreshListBinding(
                    (RelativeLayout) rootView,
                    listContainer,
                    refreshLayout,
                    headerInclude,
                    titleText,
                    toolbarInclude,
                    footerInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
