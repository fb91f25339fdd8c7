/*
 * Binds the max_width_scroll layout, whose root is a LinearLayout, to typed fields. inflate
 * creates the tree and hands its root to bind. bind checks eleven required children and one
 * included toolbar, which it wraps in a ToolbarBinding, in a fixed order. It throws a
 * NullPointerException naming the first ID that comes back null, and getRoot exposes the cast root
 * for placement.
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

public final class MaxWidthScrollBinding {
    private final LinearLayout rootView;

    public final LinearLayout actions;

    public final MaxWidthLayout bottomLayout;

    public final MaxWidthLayout contentLayout;

    public final View divider;

    public final LinearLayout footer;

    /**
     * Read from R.id.header_layout, the first ID checked, so a root missing every child fails
     * naming that ID.
     */
    public final LinearLayout header;

    public final ImageView icon;

    /**
     * Holds the ToolbarBinding made from the R.id.toolbar_2 view rather than the view itself.
     */
    public final ToolbarBinding includedLayout;

    /**
     * Looked up as R.id.title_text_19 despite the field's name.
     */
    public final CVPBFontTextView emptyText;

    public final ScrollView scrollView;

    public final CVPBFontTextView subtitleText;

    /**
     * Comes from R.id.title_text_10, and subtitleText from R.id.subtitle_text_4.
     */
    public final CVPBFontTextView titleText;

    private MaxWidthScrollBinding(LinearLayout rootView, LinearLayout header,
            CVPBFontTextView titleText, CVPBFontTextView subtitleText, ImageView icon,
            LinearLayout actions, MaxWidthLayout contentLayout, LinearLayout footer, View divider,
            ScrollView scrollView, CVPBFontTextView emptyText, ToolbarBinding includedLayout,
            MaxWidthLayout bottomLayout) {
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
     * Each nested check sets id before looking up, so a fall-through leaves id at the missing
     * view. For example, if everything through title_text_19 resolves but toolbar_2 is absent,
     * ToolbarBinding.bind is never called and the message names id/toolbar_2.
     */
    public static MaxWidthScrollBinding bind(View rootView) {
        int id;
        id = R.id.header_layout;
        LinearLayout header = ViewBindings.findChildViewById(rootView, R.id.header_layout);
        if (header != null) {
            id = R.id.title_text_10;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_10);
            if (titleText != null) {
                id = R.id.subtitle_text_4;
                CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text_4);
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
                                                    // The child binding is built before bottom_layout_3
                                                    // is checked and is lost if that lookup fails.
                                                    ToolbarBinding binding_includedLayout = ToolbarBinding.bind(includedLayout);
                                                    id = R.id.bottom_layout_3;
                                                    MaxWidthLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                    if (bottomLayout != null) {
                                                        // The cast to LinearLayout runs only after all
                                                        // twelve lookups succeed.
                                                        return new MaxWidthScrollBinding((LinearLayout) rootView, header, titleText, subtitleText, icon, actions, contentLayout, footer, divider, scrollView, emptyText, binding_includedLayout, bottomLayout);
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
     * parent is passed to inflate only so the root gets matching layout params; attachment is done
     * by the explicit addView, which needs a non-null parent when attachToParent is true.
     */
    public static MaxWidthScrollBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.max_width_scroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root that bind cast and stored.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
