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
 * Same shape as MaxWidthScrollBinding, but with its own layout and its own title and subtitle IDs.
 * The root must be a LinearLayout. Once bind returns, every public field is non-null.
 */
public final class MaxWidthFormBinding {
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
     * Parameter order differs from field declaration order. Several neighbouring parameters share
     * a type (three LinearLayouts, two MaxWidthLayouts, two text views), so swapping two arguments
     * in the call below compiles silently and binds the wrong view.
     */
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
     * Each lookup updates id before it runs. On the first null the chain falls through with that
     * ID, and the thrown message names it. Later views are never checked, so only one missing view
     * is reported per failure.
     */
    public static MaxWidthFormBinding bind(View rootView) {
        int id;
        id = 2131296413;
        LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296413);
        if (header != null) {
            id = 2131296446;
            CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296446);
            if (titleText != null) {
                id = 2131296448;
                CVPBFontTextView subtitleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296448);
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
                                                    // bottomLayout is only looked up after the toolbar
                                                    // binding succeeds, so a broken toolbar fails before
                                                    // a missing bottomLayout can be reported.
                                                    id = 2131297520;
                                                    MaxWidthLayout bottomLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131297520);
                                                    if (bottomLayout != null) {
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
        // An ID not in the app's resources would make getResourceName throw
        // Resources.NotFoundException in place of this message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MaxWidthFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the layout's own root is returned, then attaches manually.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(2131492993, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
