/*
 * Typed access to the settings_screen layout. bind walks fifteen required children in a fixed
 * order and wraps three included views: progress_view with TitleTextBinding, empty_view_2 with
 * CheckBoxSelectItemBinding and toolbar_2 with ToolbarBinding. The first id not found ends the
 * walk and is reported by resource name; only a full pass constructs the object. Many of these ids
 * also appear in DetailScreenBinding3, where they are bound to differently named fields.
 */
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
import com.lanretix.android.welsavio.R;

public final class SettingsScreenBinding {
    public final LinearLayout headerLayout;
    public final ToolbarBinding bannerSection;
    /**
     * The MaxWidthLayout with id content_layout_6; contentLayout is the one with id
     * bottom_layout_3.
     */
    public final MaxWidthLayout wideContentLayout;
    public final LinearLayout footerLayout;
    /**
     * TitleTextBinding over the view with id progress_view.
     */
    public final TitleTextBinding progressSection;
    public final LinearLayout listLayout;
    /**
     * CheckBoxSelectItemBinding over the view with id empty_view_2.
     */
    public final CheckBoxSelectItemBinding emptySection;
    public final LinearLayout bodyLayout;
    public final MaxWidthLayout contentLayout;
    public final CVPBFontTextView captionText;
    public final ScrollView scrollView;
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    /**
     * leftText is left_text, centerText is title_text_19 and rightText is status_text_2.
     */
    public final CVPBFontTextView leftText;
    public final CVPBFontTextView centerText;
    public final CVPBFontTextView rightText;

    /**
     * Parameters run in a different order from both the fields and the lookups in bind. Many share
     * a type, so a swapped argument still compiles; match positions with the call in bind when
     * editing.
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

    /**
     * parent only provides layout parameters during inflation; when attachToParent is true, the
     * root is added to it afterwards, so it must be non-null.
     */
    public static SettingsScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids and names differ: bodyLayout is section_2, footerLayout is linear_layout2 and listLayout
     * is footer_layout_2. Example: if header_layout and title_text_8 are found but section_2 is
     * not, id is section_2 at the throw and none of the twelve later lookups run.
     */
    public static SettingsScreenBinding bind(View rootView) {
        int id = R.id.header_layout;
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
        if (headerLayout != null) {
            id = R.id.title_text_8;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_8);
            if (titleText != null) {
                id = R.id.section_2;
                LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, R.id.section_2);
                if (bodyLayout != null) {
                    id = R.id.content_layout_6;
                    MaxWidthLayout wideContentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_6);
                    if (wideContentLayout != null) {
                        id = R.id.linear_layout2;
                        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.linear_layout2);
                        if (footerLayout != null) {
                            id = R.id.progress_view;
                            View progressView = ViewBindings.findChildViewById(rootView, R.id.progress_view);
                            if (progressView != null) {
                                // TitleTextBinding.bind runs as soon as progress_view is found,
                                // before footer_layout_2 is looked up.
                                TitleTextBinding progressSection = TitleTextBinding.bind(progressView);
                                id = R.id.footer_layout_2;
                                LinearLayout listLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                                if (listLayout != null) {
                                    id = R.id.empty_view_2;
                                    View emptyView = ViewBindings.findChildViewById(rootView, R.id.empty_view_2);
                                    if (emptyView != null) {
                                        // Likewise bound immediately, before caption_text_2 is
                                        // checked.
                                        CheckBoxSelectItemBinding emptySection = CheckBoxSelectItemBinding.bind(emptyView);
                                        id = R.id.caption_text_2;
                                        CVPBFontTextView captionText = ViewBindings.findChildViewById(rootView, R.id.caption_text_2);
                                        if (captionText != null) {
                                            id = R.id.scroll_view;
                                            ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                            if (scrollView != null) {
                                                id = R.id.left_text;
                                                CVPBFontTextView leftText = ViewBindings.findChildViewById(rootView, R.id.left_text);
                                                if (leftText != null) {
                                                    id = R.id.title_text_19;
                                                    CVPBFontTextView centerText = ViewBindings.findChildViewById(rootView, R.id.title_text_19);
                                                    if (centerText != null) {
                                                        id = R.id.status_text_2;
                                                        CVPBFontTextView rightText = ViewBindings.findChildViewById(rootView, R.id.status_text_2);
                                                        if (rightText != null) {
                                                            id = R.id.toolbar_2;
                                                            View bannerView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                                            if (bannerView != null) {
                                                                // The toolbar section is bound before the last
                                                                // required lookup, bottom_layout_3.
                                                                ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                                                                id = R.id.bottom_layout_3;
                                                                MaxWidthLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                                if (contentLayout != null) {
                                                                    // The cast requires a RelativeLayout root; any other
                                                                    // root type throws ClassCastException here.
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
        // id is the first required id whose lookup returned null, turned into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
