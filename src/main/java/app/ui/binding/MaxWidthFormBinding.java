/*
 * Binds the max_width_form layout, whose root is a LinearLayout, to typed fields. inflate builds
 * the view tree and passes its root to bind. bind checks eleven required children in a fixed
 * order, plus one included toolbar that it wraps with ToolbarBinding, and throws a
 * NullPointerException naming the first missing ID. getRoot returns the cast root so callers can
 * place the inflated tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MaxWidthFormBinding {
    private final LinearLayout rootView;

    public final LinearLayout actions;

    public final MaxWidthLayout bottomLayout;

    public final MaxWidthLayout contentLayout;

    public final View divider;

    public final LinearLayout footer;

    /**
     * Read from R.id.header_layout and checked first, so a root with none of these children fails
     * naming that ID.
     */
    public final LinearLayout header;

    public final ImageView icon;

    /**
     * Holds a child binding built from the view found as R.id.toolbar_2, not the view itself;
     * reach the toolbar's children through it.
     */
    public final ToolbarBinding includedLayout;

    /**
     * Looked up as R.id.title_text_19, not by an ID named for empty state.
     */
    public final CVPBFontTextView emptyText;

    public final ScrollView scrollView;

    public final CVPBFontTextView subtitleText;

    /**
     * Comes from R.id.title_text_6.
     */
    public final CVPBFontTextView titleText;

    private MaxWidthFormBinding(LinearLayout rootView, LinearLayout header, CVPBFontTextView titleText,
            CVPBFontTextView subtitleText, ImageView icon, LinearLayout actions,
            MaxWidthLayout contentLayout, LinearLayout footer, View divider, ScrollView scrollView,
            CVPBFontTextView emptyText, ToolbarBinding includedLayout, MaxWidthLayout bottomLayout) {
        this.rootView = rootView;
        this.header = header;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.icon = icon;
        this.actions = actions;
        this.contentLayout = contentLayout;
        this.footer = footer;
        this.divider = divider;
        this.scrollView = scrollView;
        this.emptyText = emptyText;
        this.includedLayout = includedLayout;
        this.bottomLayout = bottomLayout;
    }

    /**
     * id is updated before each lookup so the exception names the first one that is null. For
     * example, if header_layout through divider_6 are present and scroll_view is absent, the
     * message ends with id/scroll_view.
     */
    public static MaxWidthFormBinding bind(View rootView) {
        int id;
        id = R.id.header_layout;
        LinearLayout header = ViewBindings.findChildViewById(rootView, R.id.header_layout);
        if (header != null) {
            id = R.id.title_text_6;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_6);
            if (titleText != null) {
                id = R.id.subtitle_text_3;
                CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text_3);
                if (subtitleText != null) {
                    id = R.id.icon_26;
                    ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon_26);
                    if (icon != null) {
                        id = R.id.actions_2;
                        LinearLayout actions = ViewBindings.findChildViewById(rootView, R.id.actions_2);
                        if (actions != null) {
                            id = R.id.content_layout_6;
                            MaxWidthLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_6);
                            if (contentLayout != null) {
                                id = R.id.footer_4;
                                LinearLayout footer = ViewBindings.findChildViewById(rootView, R.id.footer_4);
                                if (footer != null) {
                                    id = R.id.divider_6;
                                    View divider = ViewBindings.findChildViewById(rootView, R.id.divider_6);
                                    if (divider != null) {
                                        id = R.id.scroll_view;
                                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                        if (scrollView != null) {
                                            id = R.id.title_text_19;
                                            CVPBFontTextView emptyText = ViewBindings.findChildViewById(rootView, R.id.title_text_19);
                                            if (emptyText != null) {
                                                id = R.id.toolbar_2;
                                                View includedLayout = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                                if (includedLayout != null) {
                                                    // The toolbar's child binding is built before
                                                    // bottom_layout_3 is checked, so if that last lookup
                                                    // fails the child binding is discarded.
                                                    ToolbarBinding binding_includedLayout = ToolbarBinding.bind(includedLayout);
                                                    id = R.id.bottom_layout_3;
                                                    MaxWidthLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                    if (bottomLayout != null) {
                                                        // The root is cast to LinearLayout only after every
                                                        // lookup succeeds; any other root type throws
                                                        // ClassCastException here.
                                                        return new MaxWidthFormBinding((LinearLayout) rootView, header, titleText, subtitleText, icon, actions, contentLayout, footer, divider, scrollView, emptyText, binding_includedLayout, bottomLayout);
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
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with attachToParent false so parent only supplies the root's layout params, then
     * adds the root by hand when asked; parent must be non-null in that case because addView is
     * called on it.
     */
    public static MaxWidthFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.max_width_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same root view that bind received, typed as LinearLayout.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
