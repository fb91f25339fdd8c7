package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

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
     * With a null parent, the root's layout_ attributes get no layout params until it is attached.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Calling with attachToParent true and a null parent fails at addView.
     */
    public static RecyclerListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131492897, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The required order is recyclerView, footerLayout, the progress include, then the banner
     * include. The first one absent is named in the exception.
     */
    public static RecyclerListBinding bind(View rootView) {
        int id = 2131296495;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131296495);
        if (recyclerView != null) {
            id = 2131296951;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131296951);
            if (footerLayout != null) {
                id = 2131297173;
                View progressView = ViewBindings.findChildViewById(rootView, 2131297173);
                if (progressView != null) {
                    // ProgressIndicatorBinding.bind throws for a missing bar before the banner is
                    // looked up.
                    ProgressIndicatorBinding progressSection = ProgressIndicatorBinding.bind(progressView);
                    id = 2131297509;
                    View bannerView = ViewBindings.findChildViewById(rootView, 2131297509);
                    if (bannerView != null) {
                        ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                        return new RecyclerListBinding((RelativeLayout) rootView, recyclerView, footerLayout, progressSection, bannerSection);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
