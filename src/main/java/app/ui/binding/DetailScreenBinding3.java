/*
 * Holds typed references to the views of the detail_screen3 layout so callers reach them without
 * repeated lookups. inflate creates the layout and hands its root to bind. bind looks up eleven
 * required children by id in a fixed order and, at the first one not found, throws with that id's
 * resource name. Only when every lookup succeeds does bind build the object, so each view field is
 * set from a found view. The toolbar_2 child is wrapped by ToolbarBinding.bind into a nested
 * binding rather than stored as a raw view.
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

public final class DetailScreenBinding3 {
    public final LinearLayout actionLayout;
    public final MaxWidthLayout contentLayout;
    public final LinearLayout headerLayout;
    public final RelativeLayout footerLayout;
    public final LinearLayout bodyLayout;
    public final LinearLayout listLayout;
    public final ScrollView scrollView;
    public final CVPBFontTextView subtitleText;
    public final CVPBFontTextView priceText;
    /**
     * Private root, exposed only through getRoot; it is the same view that was passed to bind,
     * cast to RelativeLayout.
     */
    private final RelativeLayout rootView;
    public final CVPBFontTextView titleText;
    public final ToolbarBinding statusBar;

    /**
     * Private, so instances come only from bind, which passes each argument only after its lookup
     * returned a view.
     */
    private DetailScreenBinding3(RelativeLayout root, LinearLayout actionLayout,
            CVPBFontTextView priceText, CVPBFontTextView subtitleText, CVPBFontTextView titleText,
            LinearLayout listLayout, ScrollView scrollView, LinearLayout bodyLayout,
            RelativeLayout footerLayout, ToolbarBinding statusBar, LinearLayout headerLayout,
            MaxWidthLayout contentLayout) {
        rootView = root;
        this.actionLayout = actionLayout;
        this.priceText = priceText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.listLayout = listLayout;
        this.scrollView = scrollView;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.statusBar = statusBar;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so parent only supplies layout parameters, then adds the
     * root to parent by hand when attachToParent is true; either way the children are resolved by
     * bind. When attachToParent is true, parent must be non-null.
     */
    public static DetailScreenBinding3 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.detail_screen3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each nested check sets id before its lookup, so when the chain breaks id still holds the id
     * that was not found. Field names do not match the ids: actionLayout is the view with id
     * header_layout, headerLayout is section_2, footerLayout is content_layout_6, listLayout is
     * linear_layout2, bodyLayout is footer_layout_2, subtitleText is status_text_2 and
     * contentLayout is bottom_layout_3.
     */
    public static DetailScreenBinding3 bind(View rootView) {
        int id = R.id.header_layout;
        LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
        if (actionLayout != null) {
            id = R.id.price_text;
            CVPBFontTextView priceText = ViewBindings.findChildViewById(rootView, R.id.price_text);
            if (priceText != null) {
                id = R.id.section_2;
                LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.section_2);
                if (headerLayout != null) {
                    id = R.id.content_layout_6;
                    RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_6);
                    if (footerLayout != null) {
                        id = R.id.linear_layout2;
                        LinearLayout listLayout = ViewBindings.findChildViewById(rootView, R.id.linear_layout2);
                        if (listLayout != null) {
                            id = R.id.footer_layout_2;
                            LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                            if (bodyLayout != null) {
                                id = R.id.scroll_view;
                                ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                if (scrollView != null) {
                                    id = R.id.title_text_19;
                                    CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, R.id.title_text_19);
                                    if (titleText != null) {
                                        id = R.id.status_text_2;
                                        CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, R.id.status_text_2);
                                        if (subtitleText != null) {
                                            id = R.id.toolbar_2;
                                            View statusView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
                                            if (statusView != null) {
                                                // The nested binding is built as soon as toolbar_2
                                                // is found, before bottom_layout_3 is looked up.
                                                ToolbarBinding statusBar = ToolbarBinding.bind(statusView);
                                                id = R.id.bottom_layout_3;
                                                MaxWidthLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_3);
                                                if (contentLayout != null) {
                                                    // The cast requires the layout's root to be a
                                                    // RelativeLayout; any other root type fails here
                                                    // with ClassCastException rather than with the
                                                    // missing-view message.
                                                    return new DetailScreenBinding3((RelativeLayout) rootView, actionLayout, priceText, subtitleText, titleText, listLayout, scrollView, bodyLayout, footerLayout, statusBar, headerLayout, contentLayout);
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
        // Reached only when a lookup returned null. getResourceName turns the integer id into its
        // package:type/entry form, so a missing price_text is reported as the package name
        // followed by :id/price_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
