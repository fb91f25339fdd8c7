/*
 * Wraps the main_screen3 layout, the largest tree in these bindings, with a RelativeLayout root.
 * inflate builds the tree and passes the root to bind, which checks eighteen child IDs in a fixed
 * order. Three of them are wrapped in nested bindings: TitleTextBinding for progress_view,
 * ToolbarBinding for toolbar_2 and ChartCardBinding for footer_binding. Each nested bind runs as
 * soon as its view is found, before the later lookups. The first missing child ends bind with a
 * NullPointerException naming its resource, and all references stay fixed after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class MainScreenBinding3 {
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final View emptyView;
    @NonNull
    public final ImageView logoImage;
    @NonNull
    public final RelativeLayout contentLayout;
    /**
     * Nested binding over the view with ID progress_view, so that view's children are reached
     * through TitleTextBinding's fields.
     */
    @NonNull
    public final TitleTextBinding placeholderBinding;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final LinearLayout rowOne;
    @NonNull
    public final LinearLayout rowTwo;
    @NonNull
    public final LinearLayout rowThree;
    @NonNull
    public final LinearLayout rowFour;
    @NonNull
    public final LinearLayout rowFive;
    @NonNull
    public final LinearLayout rowSix;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final CVPBFontTextView labelOne;
    @NonNull
    public final CVPBFontTextView labelTwo;
    @NonNull
    public final CVPBFontTextView labelThree;
    @NonNull
    public final CVPBFontTextView labelFour;
    /**
     * Nested binding over the view with ID toolbar_2, the same toolbar ID bound in
     * AccountDetailBinding, DetailPanelBinding and SummaryRowBinding.
     */
    @NonNull
    public final ToolbarBinding headerBinding;
    /**
     * Nested binding over the view with ID footer_binding, wrapped as a ChartCardBinding.
     */
    @NonNull
    public final ChartCardBinding footerBinding;

    /**
     * Private, so instances come only from bind with every argument already found.
     */
    private MainScreenBinding3(@NonNull RelativeLayout root, @NonNull View emptyView,
            @NonNull ImageView logoImage, @NonNull RelativeLayout contentLayout,
            @NonNull TitleTextBinding placeholderBinding, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree,
            @NonNull LinearLayout rowFour, @NonNull LinearLayout rowFive, @NonNull LinearLayout rowSix,
            @NonNull ScrollView scrollView, @NonNull CVPBFontTextView labelOne,
            @NonNull CVPBFontTextView labelTwo, @NonNull CVPBFontTextView labelThree,
            @NonNull CVPBFontTextView labelFour, @NonNull ToolbarBinding headerBinding,
            @NonNull ChartCardBinding footerBinding) {
        this.root = root;
        this.emptyView = emptyView;
        this.logoImage = logoImage;
        this.contentLayout = contentLayout;
        this.placeholderBinding = placeholderBinding;
        this.swipeRefresh = swipeRefresh;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.scrollView = scrollView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.headerBinding = headerBinding;
        this.footerBinding = footerBinding;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static MainScreenBinding3 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the inflated root itself is what bind receives. Layout
        // parameters still come from parent when one is given.
        View root = inflater.inflate(R.layout.main_screen3, parent, false);
        // parent must be non-null when attachToParent is true; with a null parent this call fails.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainScreenBinding3 bind(@NonNull View rootView) {
        // id tracks the lookup in progress so that the error path below can name the failed one.
        int id;
        missingId: {
            // Lookups are nested, so each runs only if every earlier one succeeded. If empty_view
            // is present but logo_image is missing, id is logo_image when the chain stops, and
            // none of the later sixteen lookups run.
            id = R.id.empty_view;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView != null) {
                id = R.id.logo_image;
                ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
                if (logoImage != null) {
                    id = R.id.content_layout_7;
                    RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = R.id.progress_view;
                        // The local named placeholderBinding is the raw view; the binding object
                        // built from it is binding_placeholder on the next line.
                        View placeholderBinding = ViewBindings.findChildViewById(rootView, id);
                        if (placeholderBinding != null) {
                            // The nested bind runs here, between lookups. If it throws, that
                            // exception escapes bind, and refresh_layout_2 and the later views are
                            // never looked up.
                            TitleTextBinding binding_placeholder = TitleTextBinding.bind(placeholderBinding);
                            id = R.id.refresh_layout_2;
                            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
                            if (swipeRefresh != null) {
                                id = R.id.row_one_4;
                                LinearLayout rowOne = ViewBindings.findChildViewById(rootView, id);
                                if (rowOne != null) {
                                    id = R.id.row_two_3;
                                    LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
                                    if (rowTwo != null) {
                                        id = R.id.row_three_2;
                                        LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
                                        if (rowThree != null) {
                                            id = R.id.row_four;
                                            LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
                                            if (rowFour != null) {
                                                id = R.id.row_five;
                                                LinearLayout rowFive = ViewBindings.findChildViewById(rootView, id);
                                                if (rowFive != null) {
                                                    id = R.id.row_six;
                                                    LinearLayout rowSix = ViewBindings.findChildViewById(rootView, id);
                                                    if (rowSix != null) {
                                                        id = R.id.scroll_view_2;
                                                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                                                        if (scrollView != null) {
                                                            id = R.id.label_one_2;
                                                            CVPBFontTextView labelOne = ViewBindings.findChildViewById(rootView, id);
                                                            if (labelOne != null) {
                                                                id = R.id.label_two_2;
                                                                CVPBFontTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                                                                if (labelTwo != null) {
                                                                    id = R.id.label_three_2;
                                                                    CVPBFontTextView labelThree = ViewBindings.findChildViewById(rootView, id);
                                                                    if (labelThree != null) {
                                                                        id = R.id.label_four;
                                                                        CVPBFontTextView labelFour = ViewBindings.findChildViewById(rootView, id);
                                                                        if (labelFour != null) {
                                                                            // The local named headerBinding holds the toolbar
                                                                            // view; the ToolbarBinding built from it is
                                                                            // binding_header.
                                                                            id = R.id.toolbar_2;
                                                                            View headerBinding = ViewBindings.findChildViewById(rootView, id);
                                                                            if (headerBinding != null) {
                                                                                ToolbarBinding binding_header = ToolbarBinding.bind(headerBinding);
                                                                                id = R.id.footer_binding;
                                                                                View footerBinding = ViewBindings.findChildViewById(rootView, id);
                                                                                if (footerBinding != null) {
                                                                                    // This is the last nested bind; its failure
                                                                                    // propagates out of this method instead of reaching
                                                                                    // the missing-ID message.
                                                                                    ChartCardBinding binding_footer = ChartCardBinding.bind(footerBinding);
                                                                                    // The cast requires the root element to be a
                                                                                    // RelativeLayout. The arguments follow the
                                                                                    // constructor's parameter order, with the nested
                                                                                    // binding objects, not the raw views, in the
                                                                                    // placeholder, header and footer positions.
                                                                                    return new MainScreenBinding3((RelativeLayout) rootView,
                                                                                            emptyView, logoImage, contentLayout, binding_placeholder, swipeRefresh,
                                                                                            rowOne, rowTwo, rowThree, rowFour,
                                                                                            rowFive, rowSix, scrollView, labelOne, labelTwo,
                                                                                            labelThree, labelFour, binding_header, binding_footer);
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
                }
            }
            // Reached only when some lookup returned null; leaves the labeled block for the error
            // path.
            break missingId;
        }
        // getResourceName gives the full package:type/entry name of the ID that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
