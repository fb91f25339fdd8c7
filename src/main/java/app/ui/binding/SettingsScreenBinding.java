package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

/**
 * Holds sixteen required views, and a missing one aborts bind. Three of them are included layouts
 * bound through their own bind methods.
 */
public final class SettingsScreenBinding {
    public final LinearLayout headerLayout;
    public final ToolbarBinding bannerSection;
    public final MaxWidthLayout wideContentLayout;
    public final LinearLayout footerLayout;
    public final TitleTextBinding progressSection;
    public final LinearLayout listLayout;
    public final CheckBoxSelectItemBinding emptySection;
    public final LinearLayout bodyLayout;
    public final MaxWidthLayout contentLayout;
    public final CVPBFontTextView captionText;
    public final ScrollView scrollView;
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    public final CVPBFontTextView leftText;
    public final CVPBFontTextView centerText;
    public final CVPBFontTextView rightText;

    /**
     * Constructor order is unrelated to lookup order in bind. The four text views and four
     * LinearLayouts are each interchangeable to the compiler, so a misplaced argument binds
     * silently.
     */
    private SettingsScreenBinding(RelativeLayout root, CheckBoxSelectItemBinding emptySection,
            TitleTextBinding progressSection, ScrollView scrollView, CVPBFontTextView captionText,
            ToolbarBinding bannerSection, CVPBFontTextView titleText, MaxWidthLayout contentLayout,
            LinearLayout listLayout, LinearLayout headerLayout, CVPBFontTextView leftText,
            CVPBFontTextView rightText, CVPBFontTextView centerText, LinearLayout footerLayout,
            LinearLayout bodyLayout, MaxWidthLayout wideContentLayout) {
        rootView = root;
        this.emptySection = emptySection;
        this.progressSection = progressSection;
        this.scrollView = scrollView;
        this.captionText = captionText;
        this.bannerSection = bannerSection;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.headerLayout = headerLayout;
        this.leftText = leftText;
        this.rightText = rightText;
        this.centerText = centerText;
        this.footerLayout = footerLayout;
        this.bodyLayout = bodyLayout;
        this.wideContentLayout = wideContentLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static SettingsScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and added only when attachToParent is true, which requires
        // a non-null parent.
        View root = inflater.inflate(2131492984, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order written. Ids shared with other bindings map to different names
     * here; for example, the one bound as headerLayout is actionLayout in DetailScreenBinding3.
     */
    public static SettingsScreenBinding bind(View rootView) {
        int id = 2131296413;
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131296413);
        if (headerLayout != null) {
            id = 2131296449;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, 2131296449);
            if (titleText != null) {
                id = 2131296887;
                LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, 2131296887);
                if (bodyLayout != null) {
                    id = 2131296898;
                    // This id is typed as MaxWidthLayout here but as RelativeLayout in
                    // DetailScreenBinding3. The implicit cast from the generic lookup fails if
                    // this layout holds another type.
                    MaxWidthLayout wideContentLayout = ViewBindings.findChildViewById(rootView, 2131296898);
                    if (wideContentLayout != null) {
                        id = 2131296900;
                        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131296900);
                        if (footerLayout != null) {
                            id = 2131296926;
                            View progressView = ViewBindings.findChildViewById(rootView, 2131296926);
                            if (progressView != null) {
                                // TitleTextBinding.bind runs here, so its own failures surface
                                // before listLayout is looked up.
                                TitleTextBinding progressSection = TitleTextBinding.bind(progressView);
                                id = 2131296951;
                                LinearLayout listLayout = ViewBindings.findChildViewById(rootView, 2131296951);
                                if (listLayout != null) {
                                    id = 2131296968;
                                    View emptyView = ViewBindings.findChildViewById(rootView, 2131296968);
                                    if (emptyView != null) {
                                        // Likewise, CheckBoxSelectItemBinding.bind runs before
                                        // captionText is checked.
                                        CheckBoxSelectItemBinding emptySection = CheckBoxSelectItemBinding.bind(emptyView);
                                        id = 2131297048;
                                        CVPBFontTextView captionText = ViewBindings.findChildViewById(rootView, 2131297048);
                                        if (captionText != null) {
                                            id = 2131297220;
                                            ScrollView scrollView = ViewBindings.findChildViewById(rootView, 2131297220);
                                            if (scrollView != null) {
                                                id = 2131297239;
                                                CVPBFontTextView leftText = ViewBindings.findChildViewById(rootView, 2131297239);
                                                if (leftText != null) {
                                                    id = 2131297364;
                                                    CVPBFontTextView centerText = ViewBindings.findChildViewById(rootView, 2131297364);
                                                    if (centerText != null) {
                                                        id = 2131297369;
                                                        CVPBFontTextView rightText = ViewBindings.findChildViewById(rootView, 2131297369);
                                                        if (rightText != null) {
                                                            id = 2131297509;
                                                            View bannerView = ViewBindings.findChildViewById(rootView, 2131297509);
                                                            if (bannerView != null) {
                                                                ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                                                                id = 2131297520;
                                                                MaxWidthLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131297520);
                                                                if (contentLayout != null) {
                                                                    // The root cast comes last. A root that is not a
                                                                    // RelativeLayout passes every lookup and then fails
                                                                    // with ClassCastException.
                                                                    return new SettingsScreenBinding((RelativeLayout) rootView, emptySection, progressSection, scrollView, captionText, bannerSection, titleText, contentLayout, listLayout, headerLayout, leftText, rightText, centerText, footerLayout, bodyLayout, wideContentLayout);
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
        // Reached only when a lookup returned null, and id then holds that lookup's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
