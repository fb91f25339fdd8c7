/*
 * Binds a list item whose root is a custom StoreTargetItemView to typed fields for its texts, icon
 * and layouts. inflate builds the item from its layout resource and hands the root to bind. bind
 * resolves nine children in a fixed order and constructs the binding only if all are found;
 * otherwise it throws an exception naming the first missing ID. getRoot returns the root cast to
 * the custom view type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CVPBFontTextViewImpl;
import com.lanretix.android.welsavio.views.StoreTargetItemView;

import androidx.viewbinding.ViewBindings;

public final class StoreTargetItemBinding {
    private final StoreTargetItemView rootView;
    /**
     * Resolved from R.id.titleText with the font text implementation type; nameText and detailText
     * below are plain TextViews.
     */
    public final CVPBFontTextViewImpl titleText;
    public final CVPBFontTextView subtitleText;
    public final ImageView iconImage;
    public final LinearLayout contentLayout;
    public final RelativeLayout headerLayout;
    public final TextView nameText;
    public final CVPBFontTextView priceText;
    public final CVPBFontTextView statusText;
    public final TextView detailText;

    private StoreTargetItemBinding(StoreTargetItemView rootView, CVPBFontTextViewImpl titleText, CVPBFontTextView subtitleText, ImageView iconImage, LinearLayout contentLayout, RelativeLayout headerLayout, TextView nameText, CVPBFontTextView priceText, CVPBFontTextView statusText, TextView detailText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.nameText = nameText;
        this.priceText = priceText;
        this.statusText = statusText;
        this.detailText = detailText;
    }

    /**
     * There are no explicit casts: the generic return of findChildViewById is assigned straight to
     * each typed local, so a mismatched view type surfaces as ClassCastException at that
     * assignment. Example: if R.id.nameText is missing, viewId holds R.id.nameText, and priceText,
     * statusText and detailText are never looked up.
     */
    public static StoreTargetItemBinding bind(View view) {
        CVPBFontTextViewImpl titleText;
        CVPBFontTextView subtitleText;
        ImageView iconImage;
        LinearLayout contentLayout;
        RelativeLayout headerLayout;
        TextView nameText;
        CVPBFontTextView priceText;
        CVPBFontTextView statusText;
        TextView detailText;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.titleText;
        titleText = ViewBindings.findChildViewById(view, R.id.titleText);
        if (titleText != null) {
            viewId = R.id.subtitleText;
            subtitleText = ViewBindings.findChildViewById(view, R.id.subtitleText);
            if (subtitleText != null) {
                viewId = R.id.iconImage;
                iconImage = ViewBindings.findChildViewById(view, R.id.iconImage);
                if (iconImage != null) {
                    viewId = R.id.contentLayout;
                    contentLayout = ViewBindings.findChildViewById(view, R.id.contentLayout);
                    if (contentLayout != null) {
                        viewId = R.id.headerLayout;
                        headerLayout = ViewBindings.findChildViewById(view,
                                               R.id.headerLayout);
                        if (headerLayout != null) {
                            viewId = R.id.nameText;
                            nameText = ViewBindings.findChildViewById(view, R.id.nameText);
                            if (nameText != null) {
                                viewId = R.id.priceText;
                                priceText = ViewBindings.findChildViewById(view, R.id.priceText);
                                if (priceText != null) {
                                    viewId = R.id.statusText;
                                    statusText = ViewBindings.findChildViewById(view, R.id.statusText);
                                    if (statusText != null) {
                                        viewId = R.id.detailText;
                                        detailText = ViewBindings.findChildViewById(view, R.id.detailText);
                                        if (detailText != null) {
                                            // The root cast happens last, after all nine children
                                            // are found; a root of another type throws
                                            // ClassCastException here.
                                            return new StoreTargetItemBinding((StoreTargetItemView) view, titleText, subtitleText, iconImage, contentLayout, headerLayout, nameText, priceText, statusText, detailText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Entered only from a failed lookup; the ID's full resource name is appended to the
        // message.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates detached so the result is the item root, then attaches it to viewGroup on request;
     * viewGroup must be non-null in that case.
     */
    public static StoreTargetItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View root = layoutInflater.inflate(R.layout.cs_tab_storetarget_item_layout, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public StoreTargetItemView getRoot() {
        return rootView;
    }
}
