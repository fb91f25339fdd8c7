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

/**
 * Binding for the scroll_form layout. Field and ID names differ: topContainer comes from
 * headerLayout, secondLayout from bottomLayout, scrollView from formScrollView, bottomContainer
 * from contentContainer.
 */
public final class ScrollFormBinding2 {
    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final MaxWidthLayout bottomContainer;

    @NonNull
    public final ProgressIndicatorBinding statusSection;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final MaxWidthLayout topContainer;

    @NonNull
    public final ToolbarBinding footerSection;

    @NonNull
    private final RelativeLayout rootLayout;

    private ScrollFormBinding2(@NonNull RelativeLayout relativeLayout, @NonNull MaxWidthLayout maxWidthLayout, @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull ProgressIndicatorBinding progressIndicatorBinding, @NonNull ScrollView scrollView, @NonNull ToolbarBinding toolbarBinding, @NonNull MaxWidthLayout maxWidthLayout2) {
        this.rootLayout = relativeLayout;
        this.topContainer = maxWidthLayout;
        this.firstLayout = linearLayout;
        this.secondLayout = linearLayout2;
        this.statusSection = progressIndicatorBinding;
        this.scrollView = scrollView;
        this.footerSection = toolbarBinding;
        this.bottomContainer = maxWidthLayout2;
    }

    /**
     * Same first-missing-wins chain as the other bindings. `id` is updated before every lookup,
     * including those inside conditions, so the exception names the missing view. The root must be
     * a RelativeLayout.
     */
    @NonNull
    public static ScrollFormBinding2 bind(@NonNull View view) {
        View view2;
        View view3;
        int id = R.id.headerLayout;
        MaxWidthLayout maxWidthLayout = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
        if (maxWidthLayout != null) {
            id = R.id.firstLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayout != null) {
                id = R.id.bottomLayout;
                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                if (linearLayout2 != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.statusSection))) != null) {
                    ProgressIndicatorBinding bind = ProgressIndicatorBinding.bind(view2);
                    id = R.id.formScrollView;
                    ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                    if (scrollView != null && (view3 = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                        ToolbarBinding bind2 = ToolbarBinding.bind(view3);
                        id = R.id.contentContainer;
                        MaxWidthLayout maxWidthLayout2 = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
                        if (maxWidthLayout2 != null) {
                            // Arguments follow constructor order: the headerLayout view goes to
                            // topContainer and the contentContainer view to bottomContainer.
                            return new ScrollFormBinding2((RelativeLayout) view, maxWidthLayout, linearLayout, linearLayout2, bind, scrollView, bind2, maxWidthLayout2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ScrollFormBinding2 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is used only for layout parameters; the view is added by hand below.
        // attachToParent true with a null parent throws NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.scroll_form, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }
}
