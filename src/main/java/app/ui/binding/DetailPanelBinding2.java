/*
 * Gives typed access to the views of a bottom panel layout, including two nested bindings for
 * included sub-layouts. inflate creates the panel from its layout resource and passes the root to
 * bind. bind resolves every required child in a fixed order and, for the header and footer
 * containers, delegates to the nested binding classes as soon as each container is found. The
 * private constructor runs only when all lookups succeed; otherwise an exception names the first
 * missing ID. getRoot returns the bound view cast to RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class DetailPanelBinding2 {
    private final RelativeLayout rootLayout;
    public final CVPBFontTextView titleText;
    /**
     * Built by HeaderInfoBinding.bind from the view with R.id.headerInfoBinding, so that
     * sub-layout's children are resolved during this class's bind.
     */
    public final HeaderInfoBinding headerBinding;
    public final CVPBFontTextView subtitleText;
    public final ImageView iconImage;
    public final CVPBFontTextView valueText;
    public final LinearLayout leftLayout;
    public final LinearLayout centerLayout;
    public final LinearLayout rightLayout;
    public final LinearLayout bottomLayout;
    public final FrameLayout frameLayout;
    public final LinearLayout footerLayout;
    public final CVPBFontTextView actionText;
    /**
     * Built by ToolbarBinding.bind from the view with R.id.footerBinding, which is the last lookup
     * in bind.
     */
    public final ToolbarBinding footerBinding;

    private DetailPanelBinding2(RelativeLayout rootLayout, CVPBFontTextView titleText, HeaderInfoBinding headerBinding, CVPBFontTextView subtitleText, ImageView iconImage, CVPBFontTextView valueText, LinearLayout leftLayout, LinearLayout centerLayout, LinearLayout rightLayout, LinearLayout bottomLayout, FrameLayout frameLayout, LinearLayout footerLayout, CVPBFontTextView actionText, ToolbarBinding footerBinding) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.headerBinding = headerBinding;
        this.subtitleText = subtitleText;
        this.iconImage = iconImage;
        this.valueText = valueText;
        this.leftLayout = leftLayout;
        this.centerLayout = centerLayout;
        this.rightLayout = rightLayout;
        this.bottomLayout = bottomLayout;
        this.frameLayout = frameLayout;
        this.footerLayout = footerLayout;
        this.actionText = actionText;
        this.footerBinding = footerBinding;
    }

    /**
     * Each lookup is guarded by a null check, and explicit casts narrow the found view to the
     * field type. A child of another type therefore fails with ClassCastException rather than the
     * missing-ID message. Example: if every view up to R.id.contentContainer is present but
     * R.id.footerLayout is absent, viewId is R.id.footerLayout when the chain ends, and that name
     * goes into the exception.
     */
    public static DetailPanelBinding2 bind(View view) {
        CVPBFontTextView titleText;
        View headerView;
        HeaderInfoBinding headerBinding;
        CVPBFontTextView subtitleText;
        ImageView iconImage;
        CVPBFontTextView valueText;
        LinearLayout leftLayout;
        LinearLayout centerLayout;
        LinearLayout rightLayout;
        LinearLayout bottomLayout;
        FrameLayout frameLayout;
        LinearLayout footerLayout;
        CVPBFontTextView actionText;
        View footerView;
        ToolbarBinding footerBinding;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.panelTitleText;
        titleText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.panelTitleText);
        if (titleText != null) {
            viewId = R.id.headerInfoBinding;
            headerView = ViewBindings.findChildViewById(view, R.id.headerInfoBinding);
            if (headerView != null) {
                // The nested bind runs before the remaining outer lookups, so a failure inside it
                // surfaces first, even if later outer children are also missing.
                headerBinding = HeaderInfoBinding.bind(headerView);
                viewId = R.id.panelSubtitleText;
                subtitleText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.panelSubtitleText);
                if (subtitleText != null) {
                    viewId = R.id.panelIconImage;
                    iconImage = (ImageView) ViewBindings.findChildViewById(view, R.id.panelIconImage);
                    if (iconImage != null) {
                        viewId = R.id.panelValueText;
                        valueText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.panelValueText);
                        if (valueText != null) {
                            viewId = R.id.panelLeftLayout;
                            leftLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.panelLeftLayout);
                            if (leftLayout != null) {
                                viewId = R.id.centerLayout;
                                centerLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.centerLayout);
                                if (centerLayout != null) {
                                    viewId = R.id.rightLayout;
                                    rightLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.rightLayout);
                                    if (rightLayout != null) {
                                        viewId = R.id.panelBottomLayout;
                                        bottomLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.panelBottomLayout);
                                        if (bottomLayout != null) {
                                            viewId = R.id.contentContainer;
                                            // Here R.id.contentContainer must be a FrameLayout;
                                            // WebPageBinding reads the same ID as a LinearLayout
                                            // from its own layout.
                                            frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.contentContainer);
                                            if (frameLayout != null) {
                                                viewId = R.id.footerLayout;
                                                footerLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.footerLayout);
                                                if (footerLayout != null) {
                                                    viewId = R.id.actionText;
                                                    actionText = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.actionText);
                                                    if (actionText != null) {
                                                        viewId = R.id.footerBinding;
                                                        footerView = ViewBindings.findChildViewById(view, R.id.footerBinding);
                                                        if (footerView != null) {
                                                            footerBinding = ToolbarBinding.bind(footerView);
                                                            // The root is cast only after every child lookup has
                                                            // passed.
                                                            return new DetailPanelBinding2((RelativeLayout) view, titleText, headerBinding, subtitleText, iconImage, valueText, leftLayout, centerLayout, rightLayout, bottomLayout, frameLayout, footerLayout, actionText, footerBinding);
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
        // Reached only after a null lookup. viewId still holds that lookup's ID, and
        // getResourceName expands it into the full resource name shown in the message.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Convenience form with no parent: passing null and false means the panel gets no parent
     * layout parameters and addView is never called.
     */
    public static DetailPanelBinding2 inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the returned view is the panel root that bind casts,
     * then attaches it manually when requested. viewGroup must be non-null in that case, because
     * addView is called on it.
     */
    public static DetailPanelBinding2 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View v = layoutInflater.inflate(R.layout.mainscreen_bottompanel_latestresult, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(v);
        }
        return bind(v);
    }

    public RelativeLayout getRoot() {
        return rootLayout;
    }
}
