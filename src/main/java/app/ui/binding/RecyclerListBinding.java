/*
 * Typed view access for the recycler_list layout: a RecyclerView, a footer LinearLayout, and two
 * included sections wrapped by ProgressIndicatorBinding and ToolbarBinding. bind checks the four
 * children in order and throws at the first absent id. The two inflate overloads differ only in
 * whether a parent is supplied. The root must be a RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RecyclerListBinding {
    public final RecyclerView recyclerView;
    public final LinearLayout footerLayout;
    public final ProgressIndicatorBinding progressSection;
    private final RelativeLayout rootView;
    public final ToolbarBinding bannerSection;

    private RecyclerListBinding(RelativeLayout root, RecyclerView recyclerView, LinearLayout footerLayout,
            ProgressIndicatorBinding progressSection, ToolbarBinding bannerSection) {
        rootView = root;
        this.recyclerView = recyclerView;
        this.footerLayout = footerLayout;
        this.progressSection = progressSection;
        this.bannerSection = bannerSection;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * No parent and no attachment; equivalent to the three-argument form with null and false.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order is recycler_view_2, footer_layout_2, progress_view_2, toolbar_2. The progress section
     * is bound before toolbar_2 is looked up, so a missing progress_bar inside it is reported
     * first, even if toolbar_2 is also missing.
     */
    public static RecyclerListBinding bind(View rootView) {
        int id = R.id.recycler_view_2;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view_2);
        if (recyclerView != null) {
            id = R.id.footer_layout_2;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (footerLayout != null) {
                id = R.id.progress_view_2;
                View progressView = ViewBindings.findChildViewById(rootView, R.id.progress_view_2);
                if (progressView != null) {
                    ProgressIndicatorBinding progressSection = ProgressIndicatorBinding.bind(progressView);
                    id = R.id.toolbar_2;
                    View bannerView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                    if (bannerView != null) {
                        ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                        // The cast requires a RelativeLayout root; any other root type fails with
                        // ClassCastException.
                        return new RecyclerListBinding((RelativeLayout) rootView, recyclerView, footerLayout, progressSection, bannerSection);
                    }
                }
            }
        }
        // id holds the first required id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
