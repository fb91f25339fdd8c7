/*
 * Builds a typed handle on the easy_setup_footer layout, either by inflating it or by binding an
 * existing RelativeLayout root. inflate hands the new view to bind, which looks up every child by
 * id. Six views are required; a top layout, an extra layout and a progress-indicator include may
 * be absent and are then stored as null. A nested ProgressIndicatorBinding is built only when its
 * include view is present. Any required child that is missing stops bind with a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.easysettingwizard.view.FooterLayout;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class EasySetupFooterBinding {

    private final RelativeLayout rootView;

    public final LinearLayout topLayout;

    public final LinearLayout bottomLayout;

    public final FooterLayout footer;

    public final FrameLayout frame;

    public final ImageView firstIcon;

    public final ImageView secondIcon;

    public final LinearLayout extraLayout;

    public final ProgressIndicatorBinding footerItem;

    public final TextView statusText;

    private EasySetupFooterBinding(RelativeLayout rootView, LinearLayout topLayout,
                                   LinearLayout bottomLayout, FooterLayout footer,
                                   FrameLayout frame, ImageView firstIcon,
                                   ImageView secondIcon, LinearLayout extraLayout,
                                   ProgressIndicatorBinding footerItem, TextView statusText) {
        this.rootView = rootView;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.footer = footer;
        this.frame = frame;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.extraLayout = extraLayout;
        this.footerItem = footerItem;
        this.statusText = statusText;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Convenience form with no parent: the root gets no layout parameters from a parent and is
     * never attached.
     */
    public static EasySetupFooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EasySetupFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout's own root, not the
        // parent, and that root is what bind must receive. The parent still supplies layout
        // parameters. When attachToParent is true, parent must be non-null because addView is
        // called on it.
        View view = inflater.inflate(R.layout.easy_setup_footer, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static EasySetupFooterBinding bind(View rootView) {
        // Optional view, may be null.
        LinearLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout);
        // No labelled block is needed here: id is set before each required lookup and every
        // success path returns. Falling out of the ifs therefore leaves id on the view that was
        // missing; for example, a null frame leaves R.id.frame.
        int id = R.id.bottom_layout;
        LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
        if (bottomLayout != null) {
            id = R.id.footer_3;
            FooterLayout footer = ViewBindings.findChildViewById(rootView, R.id.footer_3);
            if (footer != null) {
                id = R.id.frame;
                FrameLayout frame = ViewBindings.findChildViewById(rootView, R.id.frame);
                if (frame != null) {
                    id = R.id.first_icon;
                    ImageView firstIcon = ViewBindings.findChildViewById(rootView, R.id.first_icon);
                    if (firstIcon != null) {
                        id = R.id.second_icon;
                        ImageView secondIcon = ViewBindings.findChildViewById(rootView, R.id.second_icon);
                        if (secondIcon != null) {
                            // Optional views, may be null.
                            LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
                            View footerItem = ViewBindings.findChildViewById(rootView, R.id.progress_view_2);
                            // The nested binding is created only when the include view exists, so
                            // a missing include leaves footerItem null instead of stopping bind.
                            ProgressIndicatorBinding footerItemBinding = footerItem == null
                                    ? null
                                    : ProgressIndicatorBinding.bind(footerItem);
                            id = R.id.status_text_3;
                            TextView statusText = ViewBindings.findChildViewById(rootView, R.id.status_text_3);
                            if (statusText != null) {
                                return new EasySetupFooterBinding((RelativeLayout) rootView, topLayout, bottomLayout,
                                        footer, frame, firstIcon, secondIcon, extraLayout, footerItemBinding,
                                        statusText);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
