/*
 * Binds the scroll_form layout, whose root is a RelativeLayout, to two width-limited containers,
 * two linear layouts, a scroll view and two nested sections built by ProgressIndicatorBinding and
 * ToolbarBinding. inflate inflates detached and passes the root to bind. bind checks each child id
 * in a fixed order, keeps the current one in `id`, and throws naming the first child missing. No
 * inflate variant without a parent is offered.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

public final class ScrollFormBinding2 {
    @NonNull
    public final LinearLayout firstLayout;

    /**
     * Found under the bottomLayout id.
     */
    @NonNull
    public final LinearLayout secondLayout;

    /**
     * Found under the contentContainer id, the last child bind looks up.
     */
    @NonNull
    public final MaxWidthLayout bottomContainer;

    @NonNull
    public final ProgressIndicatorBinding statusSection;

    @NonNull
    public final ScrollView scrollView;

    /**
     * Found under the headerLayout id.
     */
    @NonNull
    public final MaxWidthLayout topContainer;

    @NonNull
    public final ToolbarBinding footerSection;

    @NonNull
    private final RelativeLayout rootLayout;

    private ScrollFormBinding2(@NonNull RelativeLayout rootLayout, @NonNull MaxWidthLayout topContainer, @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout, @NonNull ProgressIndicatorBinding statusSection, @NonNull ScrollView scrollView, @NonNull ToolbarBinding footerSection, @NonNull MaxWidthLayout bottomContainer) {
        this.rootLayout = rootLayout;
        this.topContainer = topContainer;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.statusSection = statusSection;
        this.scrollView = scrollView;
        this.footerSection = footerSection;
        this.bottomContainer = bottomContainer;
    }

    @NonNull
    public static ScrollFormBinding2 bind(@NonNull View view) {
        View statusSectionView;
        View footerSectionView;
        int id = R.id.headerLayout;
        // The lookup order differs from the field order. It is the order in which missing children
        // are discovered, so when several are missing, the message names the earliest one in this
        // sequence.
        MaxWidthLayout topContainer = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
        if (topContainer != null) {
            id = R.id.firstLayout;
            LinearLayout firstLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (firstLayout != null) {
                id = R.id.bottomLayout;
                LinearLayout secondLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                // Because id is assigned inside the condition, a missing statusSection is reported
                // as statusSection even though secondLayout was found.
                if (secondLayout != null && (statusSectionView = ViewBindings.findChildViewById(view, (id = R.id.statusSection))) != null) {
                    ProgressIndicatorBinding statusSection = ProgressIndicatorBinding.bind(statusSectionView);
                    id = R.id.formScrollView;
                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                    if (scrollView != null && (footerSectionView = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                        // The footer binding is created before contentContainer is checked, so a
                        // failure inside ToolbarBinding.bind comes first.
                        ToolbarBinding footerSection = ToolbarBinding.bind(footerSectionView);
                        id = R.id.contentContainer;
                        MaxWidthLayout bottomContainer = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
                        if (bottomContainer != null) {
                            // The root cast requires scroll_form's root to be a RelativeLayout.
                            return new ScrollFormBinding2((RelativeLayout) view, topContainer, firstLayout, secondLayout, statusSection, scrollView, footerSection, bottomContainer);
                        }
                    }
                }
            }
        }
        // For example, if formScrollView is missing, id was last set to R.id.formScrollView, and
        // the short-circuited condition never reaches the footerSection assignment, so the message
        // names formScrollView.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ScrollFormBinding2 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so bind receives the layout's root; when attachToParent is true,
        // viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.scroll_form, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }
}
