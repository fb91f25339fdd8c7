/*
 * Binds the scroll_section layout, whose root is a RelativeLayout, to twenty-two required
 * children: text views, linear and relative layouts, a section bar, a scroll view, a width-limited
 * container, and four nested sections built by AccordionControlBinding, CheckBoxSelectItemBinding,
 * CheckBoxItemBinding and ToolbarBinding. inflate inflates detached and hands the root to bind.
 * bind walks the children in a fixed order, and each step depends on the previous one having
 * succeeded. The thrown message names whichever id was being looked up when a search first came
 * back null.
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
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import com.lanretix.android.welsavio.views.SectionBarView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, through the private constructor; all view fields are final and
 * never looked up again.
 */
public final class SectionScrollBinding {
    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * A nested binding created by CheckBoxSelectItemBinding.bind on the child with id
     * chartSection.
     */
    @NonNull
    public final CheckBoxSelectItemBinding chartSection;

    /**
     * The last child bind looks for; if it alone is missing, the message names contentContainer.
     */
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

    /**
     * A nested binding created by CheckBoxItemBinding.bind on the child with id infoSection.
     */
    @NonNull
    public final CheckBoxItemBinding infoSection;

    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final RelativeLayout middleLayout;

    @NonNull
    public final CVPBFontTextView noteText;

    /**
     * The view passed to bind, cast to RelativeLayout and exposed through getRootLayout.
     */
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

    /**
     * A nested binding created by AccordionControlBinding.bind on the child with id topSection.
     */
    @NonNull
    public final AccordionControlBinding topSection;

    @NonNull
    public final CVPBFontTextView totalText;

    @NonNull
    public final CVPBFontTextView valueText;

    /**
     * The parameters follow bind's lookup order rather than the field declaration order. labelText
     * and amountText are included even though their fields are declared after getRootLayout.
     */
    private SectionScrollBinding(@NonNull RelativeLayout rootLayout, @NonNull LinearLayout headerLayout, @NonNull CVPBFontTextView titleText, @NonNull CVPBFontTextView subtitleText, @NonNull CVPBFontTextView valueText, @NonNull CVPBFontTextView labelText, @NonNull CVPBFontTextView footerText, @NonNull LinearLayout firstSection, @NonNull LinearLayout secondSection, @NonNull SectionBarView sectionBar, @NonNull AccordionControlBinding topSection, @NonNull RelativeLayout middleLayout, @NonNull LinearLayout listLayout, @NonNull LinearLayout bottomLayout, @NonNull CheckBoxSelectItemBinding chartSection, @NonNull CheckBoxItemBinding infoSection, @NonNull ScrollView scrollView, @NonNull CVPBFontTextView hintText, @NonNull CVPBFontTextView noteText, @NonNull CVPBFontTextView amountText, @NonNull CVPBFontTextView totalText, @NonNull ToolbarBinding footerSection, @NonNull MaxWidthLayout contentContainer) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.footerText = footerText;
        this.firstSection = firstSection;
        this.secondSection = secondSection;
        this.sectionBar = sectionBar;
        this.topSection = topSection;
        this.middleLayout = middleLayout;
        this.listLayout = listLayout;
        this.bottomLayout = bottomLayout;
        this.chartSection = chartSection;
        this.infoSection = infoSection;
        this.scrollView = scrollView;
        this.hintText = hintText;
        this.noteText = noteText;
        this.amountText = amountText;
        this.totalText = totalText;
        this.footerSection = footerSection;
        this.contentContainer = contentContainer;
    }

    @NonNull
    public static SectionScrollBinding bind(@NonNull View view) {
        View topSectionView;
        View chartSectionView;
        // `id` is updated before every search, including those inside conditions, so at the throw
        // it holds the id of the first lookup that returned null.
        int id = R.id.headerLayout;
        LinearLayout headerLayout = ViewBindings.findChildViewById(view, id);
        if (headerLayout != null) {
            id = R.id.titleText;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = R.id.subtitleText;
                CVPBFontTextView subtitleText = ViewBindings.findChildViewById(view, id);
                if (subtitleText != null) {
                    id = R.id.valueText;
                    CVPBFontTextView valueText = ViewBindings.findChildViewById(view, id);
                    if (valueText != null) {
                        // Its field is declared near the end of the class but is still assigned in
                        // the constructor.
                        id = R.id.labelText;
                        CVPBFontTextView labelText = ViewBindings.findChildViewById(view, id);
                        if (labelText != null) {
                            id = R.id.footerText;
                            CVPBFontTextView footerText = ViewBindings.findChildViewById(view, id);
                            if (footerText != null) {
                                id = R.id.firstSection;
                                LinearLayout firstSection = ViewBindings.findChildViewById(view, id);
                                if (firstSection != null) {
                                    id = R.id.secondSection;
                                    LinearLayout secondSection = ViewBindings.findChildViewById(view, id);
                                    if (secondSection != null) {
                                        id = R.id.sectionBar;
                                        SectionBarView sectionBar = ViewBindings.findChildViewById(view, id);
                                        // The in-condition assignment moves id to topSection only
                                        // after sectionBar is found, so each of the two failures
                                        // is reported under its own id.
                                        if (sectionBar != null && (topSectionView = ViewBindings.findChildViewById(view, (id = R.id.topSection))) != null) {
                                            // Built as soon as topSection is found, so an
                                            // exception from AccordionControlBinding.bind
                                            // propagates before middleLayout is looked up.
                                            AccordionControlBinding topSection = AccordionControlBinding.bind(topSectionView);
                                            id = R.id.middleLayout;
                                            RelativeLayout middleLayout = ViewBindings.findChildViewById(view, id);
                                            if (middleLayout != null) {
                                                id = R.id.listLayout;
                                                LinearLayout listLayout = ViewBindings.findChildViewById(view, id);
                                                if (listLayout != null) {
                                                    id = R.id.bottomLayout;
                                                    LinearLayout bottomLayout = ViewBindings.findChildViewById(view, id);
                                                    // Same pattern as above: bottomLayout is checked
                                                    // first, then chartSection, each reported under its
                                                    // own id if absent.
                                                    if (bottomLayout != null && (chartSectionView = ViewBindings.findChildViewById(view, (id = R.id.chartSection))) != null) {
                                                        CheckBoxSelectItemBinding chartSection = CheckBoxSelectItemBinding.bind(chartSectionView);
                                                        id = R.id.infoSection;
                                                        // A plain View local, because the nested binding,
                                                        // not the view, is what the class keeps.
                                                        View sectionView = ViewBindings.findChildViewById(view, id);
                                                        if (sectionView != null) {
                                                            // The infoSection binding is built from
                                                            // sectionView's first value before that variable is
                                                            // reused.
                                                            CheckBoxItemBinding infoSection = CheckBoxItemBinding.bind(sectionView);
                                                            id = R.id.scrollView;
                                                            ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                                                            if (scrollView != null) {
                                                                id = R.id.hintText;
                                                                CVPBFontTextView hintText = ViewBindings.findChildViewById(view, id);
                                                                if (hintText != null) {
                                                                    id = R.id.noteText;
                                                                    CVPBFontTextView noteText = ViewBindings.findChildViewById(view, id);
                                                                    if (noteText != null) {
                                                                        // Its field, like labelText's, is declared at the
                                                                        // end of the class.
                                                                        id = R.id.amountText;
                                                                        CVPBFontTextView amountText = ViewBindings.findChildViewById(view, id);
                                                                        if (amountText != null) {
                                                                            id = R.id.totalText;
                                                                            CVPBFontTextView totalText = ViewBindings.findChildViewById(view, id);
                                                                            // sectionView is reused here for footerSection. Its
                                                                            // first value has already been consumed by
                                                                            // CheckBoxItemBinding.bind, so nothing still depends
                                                                            // on it.
                                                                            if (totalText != null && (sectionView = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                                                                // The footer binding is created before
                                                                                // contentContainer is checked, so a failure inside
                                                                                // ToolbarBinding.bind comes first.
                                                                                ToolbarBinding footerSection = ToolbarBinding.bind(sectionView);
                                                                                id = R.id.contentContainer;
                                                                                MaxWidthLayout contentContainer = ViewBindings.findChildViewById(view, id);
                                                                                if (contentContainer != null) {
                                                                                    // The root cast requires scroll_section's root to be
                                                                                    // a RelativeLayout; the 22 children follow it in the
                                                                                    // same order they were found.
                                                                                    return new SectionScrollBinding((RelativeLayout) view, headerLayout, titleText, subtitleText, valueText, labelText, footerText, firstSection, secondSection, sectionBar, topSection, middleLayout, listLayout, bottomLayout, chartSection, infoSection, scrollView, hintText, noteText, amountText, totalText, footerSection, contentContainer);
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
        // For example, with noteText missing but everything before it present, the last assignment
        // was id = R.id.noteText, so the message names noteText and none of the later children are
        // searched.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static SectionScrollBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so the layout's root is what bind gets; when attachToParent is true,
        // viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.scroll_section, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    /**
     * Java allows fields after the methods; this one is still final and set in the constructor
     * from the labelText lookup.
     */
    @NonNull
    public final CVPBFontTextView labelText;

    /**
     * Set from the amountText lookup, the nineteenth child bind searches for.
     */
    @NonNull
    public final CVPBFontTextView amountText;
}
