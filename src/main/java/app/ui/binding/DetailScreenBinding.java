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

/**
 * Typed references for detail_screen. footerBox comes from main_area and actionBar is a
 * RecyclerViewBinding over list_area, so field names differ from the layout IDs.
 */
public final class DetailScreenBinding {

    public final RecyclerViewBinding actionBar;

    public final LinearLayout actions;

    public final TextView badge;

    public final LinearLayout body;

    public final MaxWidthLayout contentBox;

    public final ToolbarBinding detail;

    public final MaxWidthLayout footerBox;

    public final RelativeLayout headerRow;

    public final FrameLayout overlay;

    private final RelativeLayout root;

    public final CVPBFontTextView subtitleText;

    public final CVPBFontTextView titleText;

    /**
     * Several arguments share a type: two CVPBFontTextViews, two MaxWidthLayouts and two
     * LinearLayouts. A positional swap among them compiles without error.
     */
    private DetailScreenBinding(RelativeLayout relativeLayout, LinearLayout linearLayout, CVPBFontTextView cVPBFontTextView, CVPBFontTextView cVPBFontTextView2, MaxWidthLayout maxWidthLayout, RelativeLayout relativeLayout2, MaxWidthLayout maxWidthLayout2, LinearLayout linearLayout2, RecyclerViewBinding recyclerViewBinding, FrameLayout frameLayout, TextView textView, ToolbarBinding toolbarBinding) {
        this.root = relativeLayout;
        this.body = linearLayout;
        this.titleText = cVPBFontTextView;
        this.subtitleText = cVPBFontTextView2;
        this.contentBox = maxWidthLayout;
        this.headerRow = relativeLayout2;
        this.footerBox = maxWidthLayout2;
        this.actions = linearLayout2;
        this.actionBar = recyclerViewBinding;
        this.overlay = frameLayout;
        this.badge = textView;
        this.detail = toolbarBinding;
    }

    /**
     * Checks IDs in order and stops at the first null result. RecyclerViewBinding.bind runs before
     * overlay, badge and detail are checked. ToolbarBinding.bind runs only after every lookup has
     * succeeded, as it is built inside the constructor call.
     */
    public static DetailScreenBinding bind(View view) {
        int i;
        i = R.id.body;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.body);
        if (linearLayout != null) {
            i = R.id.title_text;
            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.title_text);
            if (cVPBFontTextView != null) {
                i = R.id.subtitle_text;
                CVPBFontTextView cVPBFontTextView2 = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.subtitle_text);
                if (cVPBFontTextView2 != null) {
                    i = R.id.content_box;
                    MaxWidthLayout maxWidthLayout = (MaxWidthLayout) ViewBindings.findChildViewById(view, R.id.content_box);
                    if (maxWidthLayout != null) {
                        i = R.id.header_row;
                        RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.header_row);
                        if (relativeLayout != null) {
                            i = R.id.main_area;
                            // Other bindings cast main_area to other types. This cast only holds
                            // for a layout where that ID is a MaxWidthLayout.
                            MaxWidthLayout maxWidthLayout2 = (MaxWidthLayout) ViewBindings.findChildViewById(view, R.id.main_area);
                            if (maxWidthLayout2 != null) {
                                i = R.id.actions;
                                LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, R.id.actions);
                                if (linearLayout2 != null) {
                                    i = R.id.list_area;
                                    View findView3 = ViewBindings.findChildViewById(view, R.id.list_area);
                                    if (findView3 != null) {
                                        RecyclerViewBinding bind = RecyclerViewBinding.bind(findView3);
                                        i = R.id.overlay;
                                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.overlay);
                                        if (frameLayout != null) {
                                            i = R.id.badge;
                                            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.badge);
                                            if (textView != null) {
                                                i = R.id.detail;
                                                View findView4 = ViewBindings.findChildViewById(view, R.id.detail);
                                                if (findView4 != null) {
                                                    return new DetailScreenBinding((RelativeLayout) view, linearLayout, cVPBFontTextView, cVPBFontTextView2, maxWidthLayout, relativeLayout, maxWidthLayout2, linearLayout2, bind, frameLayout, textView, ToolbarBinding.bind(findView4));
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * When z is true, viewGroup must be non-null.
     */
    public static DetailScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.detail_screen, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRoot() {
        return this.root;
    }
}
