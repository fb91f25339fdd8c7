/*
 * Wraps an inflated latest-result dashboard item so callers reach its child views through typed
 * fields instead of repeated ID lookups. inflate builds the view tree from its layout resource and
 * hands the root to bind. bind resolves each required child in a fixed order and creates the
 * instance through the private constructor only when all of them are present. A missing child ends
 * binding with an exception that names the first absent ID. The root item view is kept twice: as
 * the private root returned by getRoot and as the public itemView field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CVPBFontTextViewImpl;
import com.lanretix.android.welsavio.views.CloudStoreLatestResultItemView;

import androidx.viewbinding.ViewBindings;

public final class CloudStoreLatestResultItemBinding {
    /**
     * Same object as itemView; both come from the single cast of the bound view.
     */
    private final CloudStoreLatestResultItemView rootView;
    public final View separatorView;
    /**
     * Bound from R.id.resultTitleText, while valueText is bound from R.id.titleText and labelText
     * from R.id.subtitleText, so field names and layout IDs do not pair up directly when the
     * layout changes.
     */
    public final CVPBFontTextView titleText;
    public final CVPBFontTextViewImpl valueText;
    public final CVPBFontTextView labelText;
    public final ImageView iconImage;
    public final LinearLayout leftLayout;
    public final CloudStoreLatestResultItemView itemView;
    /**
     * headerLayout comes from R.id.resultHeaderLayout and extraLayout from R.id.headerLayout;
     * leadText and trailText come from R.id.priceText and R.id.statusText.
     */
    public final RelativeLayout headerLayout;
    public final LinearLayout bottomLayout;
    public final LinearLayout extraLayout;
    public final CVPBFontTextView leadText;
    public final CVPBFontTextView trailText;

    private CloudStoreLatestResultItemBinding(CloudStoreLatestResultItemView rootView, View separatorView, CVPBFontTextView titleText, CVPBFontTextViewImpl valueText, CVPBFontTextView labelText, ImageView iconImage, LinearLayout leftLayout, CloudStoreLatestResultItemView itemView, RelativeLayout headerLayout, LinearLayout bottomLayout, LinearLayout extraLayout, CVPBFontTextView leadText, CVPBFontTextView trailText) {
        this.rootView = rootView;
        this.separatorView = separatorView;
        this.titleText = titleText;
        this.valueText = valueText;
        this.labelText = labelText;
        this.iconImage = iconImage;
        this.leftLayout = leftLayout;
        this.itemView = itemView;
        this.headerLayout = headerLayout;
        this.bottomLayout = bottomLayout;
        this.extraLayout = extraLayout;
        this.leadText = leadText;
        this.trailText = trailText;
    }

    /**
     * Each lookup assigns the generic result of findChildViewById straight to a typed local, and
     * viewId is updated first so that it still names the lookup that returned null. Example: if
     * separatorView and resultTitleText are found but titleText is not, control falls out of the
     * nesting with viewId equal to R.id.titleText, and the exception reports that name; later IDs
     * are never examined.
     */
    public static CloudStoreLatestResultItemBinding bind(View view) {
        View separatorView;
        CVPBFontTextView titleText;
        CVPBFontTextViewImpl valueText;
        CVPBFontTextView labelText;
        ImageView iconImage;
        LinearLayout leftLayout;
        CloudStoreLatestResultItemView itemView;
        RelativeLayout headerLayout;
        LinearLayout bottomLayout;
        LinearLayout extraLayout;
        CVPBFontTextView leadText;
        CVPBFontTextView trailText;
        // ID of the view being looked up; reported if it is missing
        int viewId = R.id.separatorView;
        separatorView = ViewBindings.findChildViewById(view, R.id.separatorView);
        if (separatorView != null) {
            viewId = R.id.resultTitleText;
            titleText = ViewBindings.findChildViewById(view, R.id.resultTitleText);
            if (titleText != null) {
                viewId = R.id.titleText;
                valueText = ViewBindings.findChildViewById(view, R.id.titleText);
                if (valueText != null) {
                    viewId = R.id.subtitleText;
                    labelText = ViewBindings.findChildViewById(view, R.id.subtitleText);
                    if (labelText != null) {
                        viewId = R.id.iconImage;
                        iconImage = ViewBindings.findChildViewById(view, R.id.iconImage);
                        if (iconImage != null) {
                            viewId = R.id.leftLayout;
                            leftLayout = ViewBindings.findChildViewById(view, R.id.leftLayout);
                            if (leftLayout != null) {
                                // The root itself is cast here, after six child lookups have
                                // succeeded. A root of another type therefore fails with
                                // ClassCastException only once those children exist, not with the
                                // missing-ID message.
                                itemView = (CloudStoreLatestResultItemView) view;
                                viewId = R.id.resultHeaderLayout;
                                headerLayout = ViewBindings.findChildViewById(view, R.id.resultHeaderLayout);
                                if (headerLayout != null) {
                                    viewId = R.id.bottomLayout;
                                    bottomLayout = ViewBindings.findChildViewById(view, R.id.bottomLayout);
                                    if (bottomLayout != null) {
                                        viewId = R.id.headerLayout;
                                        extraLayout = ViewBindings.findChildViewById(view, R.id.headerLayout);
                                        if (extraLayout != null) {
                                            viewId = R.id.priceText;
                                            leadText = ViewBindings.findChildViewById(view, R.id.priceText);
                                            if (leadText != null) {
                                                viewId = R.id.statusText;
                                                trailText = ViewBindings.findChildViewById(view, R.id.statusText);
                                                if (trailText != null) {
                                                    // itemView is passed twice, filling both the private
                                                    // root and the public field.
                                                    return new CloudStoreLatestResultItemBinding(itemView, separatorView, titleText, valueText, labelText, iconImage, leftLayout, itemView, headerLayout, bottomLayout, extraLayout, leadText, trailText);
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
        // Reached only when a lookup returned null; getResourceName turns the stored ID into its
        // full resource name for the message.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * attachToRoot is applied by hand. Inflating with false makes the returned view the layout
     * root rather than the parent, which bind needs for its cast, while viewGroup still supplies
     * layout parameters. viewGroup must be non-null when attachToRoot is true, because addView is
     * called on it.
     */
    public static CloudStoreLatestResultItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        View root = layoutInflater.inflate(R.layout.cs_tab_latestresult_dashboard_item_layout, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public CloudStoreLatestResultItemView getRoot() {
        return rootView;
    }
}
