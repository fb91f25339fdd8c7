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
    public final ToolbarBinding footer;
    public final LinearLayout footerLayout;
    public final LatestResultBinding itemDetail;
    public final ProgressIndicatorBinding itemHeader;
    public final CloudStoreHistoryBinding itemStatus;
    private final LinearLayout rootView;

    private DetailListBinding(LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, CloudStoreHistoryBinding cloudStoreHistoryBinding, LatestResultBinding latestResultBinding, LinearLayout linearLayout4, ProgressIndicatorBinding progressIndicatorBinding, ToolbarBinding toolbarBinding) {
        this.rootView = linearLayout;
        this.contentLayout = linearLayout2;
        this.detailLayout = linearLayout3;
        this.itemStatus = cloudStoreHistoryBinding;
        this.itemDetail = latestResultBinding;
        this.footerLayout = linearLayout4;
        this.itemHeader = progressIndicatorBinding;
        this.footer = toolbarBinding;
    }

    /**
     * Each nested binding is built as soon as its view is found, before the remaining IDs are
     * checked, so any exception from a nested bind comes ahead of later missing-ID errors.
     */
    public static DetailListBinding bind(View view) {
        // i tracks the ID under lookup so the exception names the first missing child.
        int i = R.id.content_layout_5;
        View findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            i = R.id.detail_layout;
            View findViewById2 = ViewBindings.findChildViewById(view, i);
            if (findViewById2 != null) {
                i = R.id.view_2;
                View findViewById3 = ViewBindings.findChildViewById(view, i);
                if (findViewById3 != null) {
                    CloudStoreHistoryBinding bind = CloudStoreHistoryBinding.bind(findViewById3);
                    i = R.id.view_3;
                    View findViewById4 = ViewBindings.findChildViewById(view, i);
                    if (findViewById4 != null) {
                        LatestResultBinding bind2 = LatestResultBinding.bind(findViewById4);
                        i = R.id.footer_layout_2;
                        View findViewById5 = ViewBindings.findChildViewById(view, i);
                        if (findViewById5 != null) {
                            i = R.id.progress_view_2;
                            View findViewById6 = ViewBindings.findChildViewById(view, i);
                            if (findViewById6 != null) {
                                ProgressIndicatorBinding bind3 = ProgressIndicatorBinding.bind(findViewById6);
                                i = R.id.toolbar_2;
                                View findViewById7 = ViewBindings.findChildViewById(view, i);
                                if (findViewById7 != null) {
                                    // Constructor order differs from lookup order: itemStatus
                                    // comes from R.id.view_2, itemDetail from R.id.view_3 and
                                    // itemHeader from 2131297173.
                                    return new DetailListBinding((LinearLayout) view, (LinearLayout) findViewById, (LinearLayout) findViewById2, bind, bind2, (LinearLayout) findViewById5, bind3, ToolbarBinding.bind(findViewById7));
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * viewGroup may be null only when z is false; with z true it must be non-null, because the
     * root is attached by addView after inflation.
     */
    public static DetailListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.detail_list, viewGroup, false);
        if (!z) {
            return bind(inflate);
        }
        viewGroup.addView(inflate);
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
