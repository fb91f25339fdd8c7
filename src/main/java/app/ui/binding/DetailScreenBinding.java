/*
 * Wraps the detail_screen layout, which has a RelativeLayout root, in typed references to nine
 * child views and two nested bindings. bind checks eleven child IDs in a fixed nested order and
 * updates id before each lookup, so the NullPointerException it throws names the first missing
 * one. The list_area child goes to RecyclerViewBinding.bind as soon as it is found. The detail
 * child goes to ToolbarBinding.bind inside the constructor call. inflate creates the layout
 * detached, may add it to a parent, and then binds it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

public final class DetailScreenBinding {

    /**
     * Built from the list_area child during bind, before overlay, badge and detail are checked.
     */
    public final RecyclerViewBinding actionBar;

    public final LinearLayout actions;

    public final TextView badge;

    public final LinearLayout body;

    /**
     * Looked up under R.id.content_box. The generic lookup casts the child to MaxWidthLayout at
     * assignment.
     */
    public final MaxWidthLayout contentBox;

    /**
     * Built by ToolbarBinding.bind from the detail child, as the last argument of the constructor
     * call.
     */
    public final ToolbarBinding detail;

    /**
     * Looked up under R.id.main_area, so any layout change to the main_area child affects this
     * field.
     */
    public final MaxWidthLayout footerBox;

    public final RelativeLayout headerRow;

    public final FrameLayout overlay;

    private final RelativeLayout root;

    public final CVPBFontTextView subtitleText;

    public final CVPBFontTextView titleText;

    /**
     * Private. bind is its only caller here, and it passes a checked, non-null value for every
     * argument.
     */
    private DetailScreenBinding(RelativeLayout root, LinearLayout body, CVPBFontTextView titleText, CVPBFontTextView subtitleText, MaxWidthLayout contentBox, RelativeLayout headerRow, MaxWidthLayout footerBox, LinearLayout actions, RecyclerViewBinding actionBar, FrameLayout overlay, TextView badge, ToolbarBinding detail) {
        this.root = root;
        this.body = body;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentBox = contentBox;
        this.headerRow = headerRow;
        this.footerBox = footerBox;
        this.actions = actions;
        this.actionBar = actionBar;
        this.overlay = overlay;
        this.badge = badge;
        this.detail = detail;
    }

    public static DetailScreenBinding bind(View view) {
        // Holds the ID currently being looked up. After a null result it still names that ID for
        // the exception message.
        int id;
        id = R.id.body;
        // findChildViewById is generic, so its result is cast to the declared type here. A child
        // of the wrong class throws ClassCastException at this point instead of producing null.
        LinearLayout body = ViewBindings.findChildViewById(view, R.id.body);
        if (body != null) {
            id = R.id.title_text;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(view, R.id.title_text);
            if (titleText != null) {
                id = R.id.subtitle_text;
                CVPBFontTextView subtitleText = ViewBindings.findChildViewById(view, R.id.subtitle_text);
                if (subtitleText != null) {
                    id = R.id.content_box;
                    MaxWidthLayout contentBox = ViewBindings.findChildViewById(view, R.id.content_box);
                    if (contentBox != null) {
                        id = R.id.header_row;
                        RelativeLayout headerRow = ViewBindings.findChildViewById(view, R.id.header_row);
                        if (headerRow != null) {
                            id = R.id.main_area;
                            MaxWidthLayout footerBox = ViewBindings.findChildViewById(view, R.id.main_area);
                            if (footerBox != null) {
                                id = R.id.actions;
                                LinearLayout actions = ViewBindings.findChildViewById(view, R.id.actions);
                                if (actions != null) {
                                    id = R.id.list_area;
                                    View actionBarView = ViewBindings.findChildViewById(view, R.id.list_area);
                                    if (actionBarView != null) {
                                        // RecyclerViewBinding.bind runs before the remaining
                                        // checks, so any exception it throws surfaces before
                                        // overlay is looked up.
                                        RecyclerViewBinding actionBar = RecyclerViewBinding.bind(actionBarView);
                                        id = R.id.overlay;
                                        FrameLayout overlay = ViewBindings.findChildViewById(view, R.id.overlay);
                                        if (overlay != null) {
                                            id = R.id.badge;
                                            TextView badge = ViewBindings.findChildViewById(view, R.id.badge);
                                            if (badge != null) {
                                                id = R.id.detail;
                                                View detailView = ViewBindings.findChildViewById(view, R.id.detail);
                                                if (detailView != null) {
                                                    // The root is cast to RelativeLayout only here,
                                                    // after all eleven children have been found.
                                                    return new DetailScreenBinding((RelativeLayout) view, body, titleText, subtitleText, contentBox, headerRow, footerBox, actions, actionBar, overlay, badge, ToolbarBinding.bind(detailView));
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
        // Reached when any of the eleven lookups returns null. The message carries the resource
        // name for the ID held in id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * When attachToParent is true, viewGroup must be non-null.
     */
    public static DetailScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false uses viewGroup only for layout params. Whether the
        // view is attached is left to the addView call below.
        View root = layoutInflater.inflate(R.layout.detail_screen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // bind runs after any addView, so a missing child throws while the view is already
        // attached.
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
