/*
 * Gives typed access to the views of the list_screen2 layout. bind checks eight required children
 * in order, wrapping progress_view_2 with ProgressIndicatorBinding and toolbar_2 with
 * ToolbarBinding, and throws naming the first id not found. The private constructor stores those,
 * then makes six more lookups of its own, including a second ToolbarBinding for toolbarLayout, so
 * an instance holds two toolbar bindings. Both inflate overloads go through bind.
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
import com.lanretix.android.welsavio.R;
import android.widget.Button;
import android.widget.Button;

public final class ListScreenBinding2 {
    public final ScrollView scrollView;
    public final ToolbarBinding bannerSection;
    public final LinearLayout leftLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout rightLayout;
    public final ProgressIndicatorBinding progressSection;
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    public final CVPBFontTextView subtitleText;

    /**
     * Built in the constructor from the toolbarLayout id; it is separate from bannerSection, which
     * comes from toolbar_2.
     */
    public final ToolbarBinding toolbarLayout;

    public final LinearLayout contentLayout;

    public final LinearLayout deleteLayout;

    public final LinearLayout completeLayout;

    public final Button deleteButton;

    public final Button backButton;

    /**
     * Parameter order differs from field order. Several parameters share a type, so a swapped
     * argument still compiles; pass views by position exactly as bind does.
     */
    private ListScreenBinding2(RelativeLayout root, LinearLayout leftLayout, LinearLayout bottomLayout,
            ProgressIndicatorBinding progressSection, CVPBFontTextView subtitleText,
            ToolbarBinding bannerSection, ScrollView scrollView, CVPBFontTextView titleText,
            LinearLayout rightLayout) {
        rootView = root;
        this.leftLayout = leftLayout;
        this.bottomLayout = bottomLayout;
        this.progressSection = progressSection;
        this.subtitleText = subtitleText;
        this.bannerSection = bannerSection;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.rightLayout = rightLayout;
        // These six are looked up here with camel-case ids after bind has handled the required
        // views, and each field stores whatever its lookup returns.
        this.toolbarLayout = ToolbarBinding.bind(ViewBindings.findChildViewById(root, R.id.toolbarLayout));
        this.contentLayout = ViewBindings.findChildViewById(root, R.id.contentLayout);
        this.deleteLayout = ViewBindings.findChildViewById(root, R.id.deleteLayout);
        this.completeLayout = ViewBindings.findChildViewById(root, R.id.completeLayout);
        this.deleteButton = ViewBindings.findChildViewById(root, R.id.deleteButton);
        this.backButton = ViewBindings.findChildViewById(root, R.id.backButton);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload: no parent and no attachment, so the inflated root gets no
     * parent-derived layout parameters.
     */
    public static ListScreenBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters during inflation; the root is added to it manually
     * when attachToParent is true, which needs a non-null parent.
     */
    public static ListScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_screen2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids and names differ: rightLayout is footer_layout_2 and bottomLayout is action_layout.
     * Example: if every lookup through left_layout succeeds but footer_layout_2 is missing, id is
     * footer_layout_2 when the chain ends, so the message names it.
     */
    public static ListScreenBinding2 bind(View rootView) {
        int id = R.id.title_text_3;
        CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_3);
        if (titleText != null) {
            id = R.id.subtitle_text_5;
            CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.subtitle_text_5);
            if (subtitleText != null) {
                id = R.id.left_layout;
                LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, R.id.left_layout);
                if (leftLayout != null) {
                    id = R.id.footer_layout_2;
                    LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                    if (rightLayout != null) {
                        id = R.id.action_layout;
                        LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.action_layout);
                        if (bottomLayout != null) {
                            id = R.id.progress_view_2;
                            View progressView = ViewBindings.findChildViewById(rootView, R.id.progress_view_2);
                            if (progressView != null) {
                                // Wrapped immediately after it is found, so
                                // ProgressIndicatorBinding.bind, which throws if progress_bar is
                                // absent inside this view, runs before scroll_view is checked.
                                ProgressIndicatorBinding progressSection = ProgressIndicatorBinding.bind(progressView);
                                id = R.id.scroll_view;
                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                if (scrollView != null) {
                                    id = R.id.toolbar_2;
                                    View bannerView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                    if (bannerView != null) {
                                        ToolbarBinding bannerSection = ToolbarBinding.bind(bannerView);
                                        // The cast requires a RelativeLayout root; a different
                                        // root type throws ClassCastException here.
                                        return new ListScreenBinding2((RelativeLayout) rootView, leftLayout, bottomLayout, progressSection, subtitleText, bannerSection, scrollView, titleText, rightLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a null lookup; id names the first required view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
