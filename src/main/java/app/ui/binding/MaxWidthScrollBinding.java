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

/**
 * Same shape as MaxWidthFormBinding, differing only in layout and in the title and subtitle IDs.
 * The root must be a LinearLayout. Once bind returns, every public field is non-null.
 */
public final class MaxWidthScrollBinding {
    private final LinearLayout rootView;

    public final LinearLayout actions;

    public final MaxWidthLayout bottomLayout;

    public final MaxWidthLayout contentLayout;

    public final View divider;

    public final LinearLayout footer;

    public final LinearLayout header;

    public final ImageView icon;

    public final ToolbarBinding includedLayout;

    public final CVPBFontTextView emptyText;

    public final ScrollView scrollView;

    public final CVPBFontTextView subtitleText;

    public final CVPBFontTextView titleText;

    /**
     * Parameter order differs from field declaration order. Neighbouring parameters of the same
     * type (LinearLayout, MaxWidthLayout, CVPBFontTextView) can be swapped in the call below
     * without a compile error, which would bind the wrong views.
     */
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
     * id is set before each lookup, so when the chain stops at a null the thrown message names
     * that view. Views after the first missing one are not checked.
     */
    public static MaxWidthScrollBinding bind(View rootView) {
        int id;
        id = 2131296413;
        LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296413);
        if (header != null) {
            id = 2131296453;
            CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296453);
            if (titleText != null) {
                id = 2131296455;
                CVPBFontTextView subtitleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296455);
                if (subtitleText != null) {
                    id = 2131296779;
                    ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296779);
                    if (icon != null) {
                        id = 2131296894;
                        LinearLayout actions = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296894);
                        if (actions != null) {
                            id = 2131296898;
                            MaxWidthLayout contentLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131296898);
                            if (contentLayout != null) {
                                id = 2131296942;
                                LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296942);
                                if (footer != null) {
                                    id = 2131296986;
                                    // divider is kept as a plain View, so no cast is made and any
                                    // view type with this ID is accepted.
                                    View divider = ViewBindings.findChildViewById(rootView, 2131296986);
                                    if (divider != null) {
                                        id = 2131297220;
                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, 2131297220);
                                        if (scrollView != null) {
                                            id = 2131297364;
                                            CVPBFontTextView emptyText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297364);
                                            if (emptyText != null) {
                                                id = 2131297509;
                                                View includedLayout = ViewBindings.findChildViewById(rootView, 2131297509);
                                                if (includedLayout != null) {
                                                    ToolbarBinding binding_includedLayout = ToolbarBinding.bind(includedLayout);
                                                    // bottomLayout is checked only after
                                                    // ToolbarBinding.bind succeeds, so a toolbar failure
                                                    // surfaces first.
                                                    id = 2131297520;
                                                    MaxWidthLayout bottomLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131297520);
                                                    if (bottomLayout != null) {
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
        // An ID unknown to the app's resources would make getResourceName throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MaxWidthScrollBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached so the layout's own root comes back, then attaches by hand.
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(2131492995, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
