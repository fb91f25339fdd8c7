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

    public static EasySetupFooterBinding inflate(LayoutInflater inflater) {
        // No parent, so the root is neither attached nor given layout params from one.
        return inflate(inflater, null, false);
    }

    public static EasySetupFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflated unattached so the returned view is the layout root. A true flag with a null
        // parent throws NullPointerException when attaching.
        View view = inflater.inflate(2131492905, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Required and optional lookups are mixed. Only required ones update id, so an absent optional
     * view never causes an exception and is never named in one.
     */
    public static EasySetupFooterBinding bind(View rootView) {
        // Optional view, may be null.
        LinearLayout topLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296402);
        // Set before the first required lookup, because each failing branch here falls straight
        // through to the throw with no labeled block.
        int id = 2131296404;
        LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296404);
        if (bottomLayout != null) {
            id = 2131296696;
            FooterLayout footer = (FooterLayout) ViewBindings.findChildViewById(rootView, 2131296696);
            if (footer != null) {
                id = 2131296814;
                FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131296814);
                if (frame != null) {
                    id = 2131296815;
                    ImageView firstIcon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296815);
                    if (firstIcon != null) {
                        id = 2131296816;
                        ImageView secondIcon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296816);
                        if (secondIcon != null) {
                            // Optional views, may be null.
                            LinearLayout extraLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296951);
                            View footerItem = ViewBindings.findChildViewById(rootView, 2131297173);
                            // The nested binding is built only when its view exists. Otherwise the
                            // field stays null and callers must check it.
                            ProgressIndicatorBinding footerItemBinding = footerItem == null
                                    ? null
                                    : ProgressIndicatorBinding.bind(footerItem);
                            id = 2131297503;
                            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, 2131297503);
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
        // Resolves the name for the message. An ID unknown to the resources throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
