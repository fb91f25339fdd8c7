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
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import com.lanretix.android.welsavio.views.SectionBarView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of the scroll_section layout that are reached by ID. Included
 * layouts are exposed as their own binding objects, so their children are reached through them
 * rather than through fields here.
 */
public final class SectionScrollBinding {
    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final CheckBoxSelectItemBinding chartSection;

    @NonNull
    public final MaxWidthLayout contentContainer;

    @NonNull
    public final LinearLayout firstSection;

    @NonNull
    public final ToolbarBinding footerSection;

    @NonNull
    public final CVPBFontTextView footerText;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final CVPBFontTextView hintText;

    @NonNull
    public final CheckBoxItemBinding infoSection;

    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final RelativeLayout middleLayout;

    @NonNull
    public final CVPBFontTextView noteText;

    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final SectionBarView sectionBar;

    @NonNull
    public final LinearLayout secondSection;

    @NonNull
    public final CVPBFontTextView subtitleText;

    @NonNull
    public final CVPBFontTextView titleText;

    @NonNull
    public final AccordionControlBinding topSection;

    @NonNull
    public final CVPBFontTextView totalText;

    @NonNull
    public final CVPBFontTextView valueText;

    /**
     * Parameters follow the order bind() passes views in, not field declaration order. labelText
     * and amountText are declared at the end of the class but are assigned here like every other
     * field. Reordering parameters means updating the single construction call in bind().
     */
    private SectionScrollBinding(@NonNull RelativeLayout relativeLayout, @NonNull LinearLayout linearLayout, @NonNull CVPBFontTextView cVPBFontTextView, @NonNull CVPBFontTextView cVPBFontTextView2, @NonNull CVPBFontTextView cVPBFontTextView3, @NonNull CVPBFontTextView cVPBFontTextView4, @NonNull CVPBFontTextView cVPBFontTextView5, @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull SectionBarView sectionBarView, @NonNull AccordionControlBinding accordionControlBinding, @NonNull RelativeLayout relativeLayout2, @NonNull LinearLayout linearLayout4, @NonNull LinearLayout linearLayout5, @NonNull CheckBoxSelectItemBinding checkBoxSelectItemBinding, @NonNull CheckBoxItemBinding checkBoxItemBinding, @NonNull ScrollView scrollView, @NonNull CVPBFontTextView cVPBFontTextView6, @NonNull CVPBFontTextView cVPBFontTextView7, @NonNull CVPBFontTextView cVPBFontTextView8, @NonNull CVPBFontTextView cVPBFontTextView9, @NonNull ToolbarBinding toolbarBinding, @NonNull MaxWidthLayout maxWidthLayout) {
        this.rootLayout = relativeLayout;
        this.headerLayout = linearLayout;
        this.titleText = cVPBFontTextView;
        this.subtitleText = cVPBFontTextView2;
        this.valueText = cVPBFontTextView3;
        this.labelText = cVPBFontTextView4;
        this.footerText = cVPBFontTextView5;
        this.firstSection = linearLayout2;
        this.secondSection = linearLayout3;
        this.sectionBar = sectionBarView;
        this.topSection = accordionControlBinding;
        this.middleLayout = relativeLayout2;
        this.listLayout = linearLayout4;
        this.bottomLayout = linearLayout5;
        this.chartSection = checkBoxSelectItemBinding;
        this.infoSection = checkBoxItemBinding;
        this.scrollView = scrollView;
        this.hintText = cVPBFontTextView6;
        this.noteText = cVPBFontTextView7;
        this.amountText = cVPBFontTextView8;
        this.totalText = cVPBFontTextView9;
        this.footerSection = toolbarBinding;
        this.contentContainer = maxWidthLayout;
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one that is missing.
     * `id` is reassigned before every lookup, so when the chain falls through, the exception names
     * exactly the ID that was not found. The root itself must be a RelativeLayout, or the cast in
     * the final construction throws ClassCastException.
     */
    @NonNull
    public static SectionScrollBinding bind(@NonNull View view) {
        View findView;
        View findView2;
        int id = R.id.headerLayout;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.titleText;
            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
            if (cVPBFontTextView != null) {
                id = R.id.subtitleText;
                CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                if (cVPBFontTextView2 != null) {
                    id = R.id.valueText;
                    CVPBFontTextView cVPBFontTextView3 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                    if (cVPBFontTextView3 != null) {
                        id = R.id.labelText;
                        CVPBFontTextView cVPBFontTextView4 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                        if (cVPBFontTextView4 != null) {
                            id = R.id.footerText;
                            CVPBFontTextView cVPBFontTextView5 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                            if (cVPBFontTextView5 != null) {
                                id = R.id.firstSection;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (linearLayout2 != null) {
                                    id = R.id.secondSection;
                                    LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (linearLayout3 != null) {
                                        id = R.id.sectionBar;
                                        SectionBarView sectionBarView = (SectionBarView) ViewBindings.findChildViewById(view, id);
                                        // The ID is assigned inside the condition so a missing
                                        // topSection is still reported by name. The found view is
                                        // then handed to the included layout's own bind(), which
                                        // checks that layout's children.
                                        if (sectionBarView != null && (findView = ViewBindings.findChildViewById(view, (id = R.id.topSection))) != null) {
                                            AccordionControlBinding bind = AccordionControlBinding.bind(findView);
                                            id = R.id.middleLayout;
                                            RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                            if (relativeLayout != null) {
                                                id = R.id.listLayout;
                                                LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (linearLayout4 != null) {
                                                    id = R.id.bottomLayout;
                                                    LinearLayout linearLayout5 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                    // Same pattern as topSection. A missing bottomLayout
                                                    // short-circuits before chartSection is looked up,
                                                    // so `id` still names bottomLayout.
                                                    if (linearLayout5 != null && (findView2 = ViewBindings.findChildViewById(view, (id = R.id.chartSection))) != null) {
                                                        CheckBoxSelectItemBinding bind2 = CheckBoxSelectItemBinding.bind(findView2);
                                                        id = R.id.infoSection;
                                                        View findView3 = ViewBindings.findChildViewById(view, id);
                                                        if (findView3 != null) {
                                                            CheckBoxItemBinding bind3 = CheckBoxItemBinding.bind(findView3);
                                                            id = R.id.scrollView;
                                                            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(view, id);
                                                            if (scrollView != null) {
                                                                id = R.id.hintText;
                                                                CVPBFontTextView cVPBFontTextView6 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                                                                if (cVPBFontTextView6 != null) {
                                                                    id = R.id.noteText;
                                                                    CVPBFontTextView cVPBFontTextView7 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                                                                    if (cVPBFontTextView7 != null) {
                                                                        id = R.id.amountText;
                                                                        CVPBFontTextView cVPBFontTextView8 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                                                                        if (cVPBFontTextView8 != null) {
                                                                            id = R.id.totalText;
                                                                            CVPBFontTextView cVPBFontTextView9 = (CVPBFontTextView) ViewBindings.findChildViewById(view, id);
                                                                            // findView3 is reused here for footerSection. Its
                                                                            // first value has already been consumed by
                                                                            // CheckBoxItemBinding.bind, so nothing still depends
                                                                            // on it.
                                                                            if (cVPBFontTextView9 != null && (findView3 = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                                                                ToolbarBinding bind4 = ToolbarBinding.bind(findView3);
                                                                                id = R.id.contentContainer;
                                                                                MaxWidthLayout maxWidthLayout = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
                                                                                if (maxWidthLayout != null) {
                                                                                    // Reached only when every lookup above succeeded.
                                                                                    return new SectionScrollBinding((RelativeLayout) view, linearLayout, cVPBFontTextView, cVPBFontTextView2, cVPBFontTextView3, cVPBFontTextView4, cVPBFontTextView5, linearLayout2, linearLayout3, sectionBarView, bind, relativeLayout, linearLayout4, linearLayout5, bind2, bind3, scrollView, cVPBFontTextView6, cVPBFontTextView7, cVPBFontTextView8, cVPBFontTextView9, bind4, maxWidthLayout);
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
        }
        // Every failure path ends here. getResourceName turns the last assigned `id`, which is the
        // one that failed, into a readable resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, so the parent is used only to build the root's layout
     * parameters, then adds the view by hand when asked. With attachToParent true the parent must
     * be non-null, or addView throws NullPointerException.
     */
    @NonNull
    public static SectionScrollBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.scroll_section, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The view bind() was called with, i.e. the inflated layout root.
     */
    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @NonNull
    public final CVPBFontTextView labelText;

    @NonNull
    public final CVPBFontTextView amountText;
}
