/*
 * Gives typed access to each required child of the appstart_detail layout, so callers use fields
 * instead of repeated id lookups. inflate creates the layout and passes its root to bind. bind
 * looks up fifteen children by id in a fixed order and stops at the first one absent. Two of those
 * children, headerSection and footerSection, are wrapped in their own binding classes. The root
 * must be a LinearLayout, because bind casts it before building the instance, and it is reachable
 * only through getRootLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.MaxWidthLayout;
import com.lanretix.android.welsavio.views.SectionBarView;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance, and every field is final
 * and set exactly once there.
 */
public final class DetailHeaderBinding {
    @NonNull
    public final LinearLayout lowerLayout;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final RelativeLayout actionLayout;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final RelativeLayout statusLayout;

    @NonNull
    public final ImageView iconImage;

    /**
     * Found under the detailContainer id, not an id matching this field's name.
     */
    @NonNull
    public final MaxWidthLayout contentContainer;

    /**
     * Found under the firstSection id.
     */
    @NonNull
    public final LinearLayout detailLayout;

    /**
     * Found under the detailSectionBar id.
     */
    @NonNull
    public final SectionBarView sectionBar;

    @NonNull
    public final LinearLayout bodyLayout;

    /**
     * A nested binding built by HeaderSectionBinding.bind on the child with id
     * detailHeaderSection; that section's own views are reached through it.
     */
    @NonNull
    public final HeaderSectionBinding headerSection;

    @NonNull
    public final TextView titleText;

    /**
     * Built by ToolbarBinding.bind on the child with id footerSection.
     */
    @NonNull
    public final ToolbarBinding footerSection;

    /**
     * The same view that was handed to bind, cast to LinearLayout; it is kept private and exposed
     * through getRootLayout.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout upperLayout;

    /**
     * Called only from bind after every lookup has succeeded, so none of these arguments is null
     * here.
     */
    private DetailHeaderBinding(@NonNull LinearLayout rootLayout, @NonNull LinearLayout upperLayout, @NonNull LinearLayout lowerLayout, @NonNull Button primaryButton, @NonNull RelativeLayout actionLayout, @NonNull Button secondaryButton, @NonNull TextView summaryText, @NonNull RelativeLayout statusLayout, @NonNull ImageView iconImage, @NonNull MaxWidthLayout contentContainer, @NonNull LinearLayout detailLayout, @NonNull SectionBarView sectionBar, @NonNull LinearLayout bodyLayout, @NonNull HeaderSectionBinding headerSection, @NonNull TextView titleText, @NonNull ToolbarBinding footerSection) {
        this.rootLayout = rootLayout;
        this.upperLayout = upperLayout;
        this.lowerLayout = lowerLayout;
        this.primaryButton = primaryButton;
        this.actionLayout = actionLayout;
        this.secondaryButton = secondaryButton;
        this.summaryText = summaryText;
        this.statusLayout = statusLayout;
        this.iconImage = iconImage;
        this.contentContainer = contentContainer;
        this.detailLayout = detailLayout;
        this.sectionBar = sectionBar;
        this.bodyLayout = bodyLayout;
        this.headerSection = headerSection;
        this.titleText = titleText;
        this.footerSection = footerSection;
    }

    @NonNull
    public static DetailHeaderBinding bind(@NonNull View view) {
        View headerSectionView;
        View footerSectionView;
        // `id` always holds the id of the lookup in progress, so when a check fails the throw at
        // the end names exactly that child; each step sets it before searching.
        int id = R.id.upperLayout;
        LinearLayout upperLayout = ViewBindings.findChildViewById(view, id);
        if (upperLayout != null) {
            id = R.id.lowerLayout;
            LinearLayout lowerLayout = ViewBindings.findChildViewById(view, id);
            if (lowerLayout != null) {
                id = R.id.primaryButton;
                Button primaryButton = ViewBindings.findChildViewById(view, id);
                if (primaryButton != null) {
                    id = R.id.actionLayout;
                    RelativeLayout actionLayout = ViewBindings.findChildViewById(view, id);
                    if (actionLayout != null) {
                        id = R.id.secondaryButton;
                        Button secondaryButton = ViewBindings.findChildViewById(view, id);
                        if (secondaryButton != null) {
                            id = R.id.summaryText;
                            TextView summaryText = ViewBindings.findChildViewById(view, id);
                            if (summaryText != null) {
                                id = R.id.statusLayout;
                                RelativeLayout statusLayout = ViewBindings.findChildViewById(view, id);
                                if (statusLayout != null) {
                                    id = R.id.iconImage;
                                    ImageView iconImage = ViewBindings.findChildViewById(view, id);
                                    if (iconImage != null) {
                                        id = R.id.detailContainer;
                                        MaxWidthLayout contentContainer = ViewBindings.findChildViewById(view, id);
                                        if (contentContainer != null) {
                                            id = R.id.firstSection;
                                            LinearLayout detailLayout = ViewBindings.findChildViewById(view, id);
                                            if (detailLayout != null) {
                                                id = R.id.detailSectionBar;
                                                SectionBarView sectionBar = ViewBindings.findChildViewById(view, id);
                                                if (sectionBar != null) {
                                                    id = R.id.bodyLayout;
                                                    LinearLayout bodyLayout = ViewBindings.findChildViewById(view, id);
                                                    // The id is assigned inside the condition, so if
                                                    // bodyLayout exists but detailHeaderSection does
                                                    // not, the error still names detailHeaderSection
                                                    // rather than bodyLayout.
                                                    if (bodyLayout != null && (headerSectionView = ViewBindings.findChildViewById(view, (id = R.id.detailHeaderSection))) != null) {
                                                        // The nested binding is built before titleText is
                                                        // checked, so an exception from
                                                        // HeaderSectionBinding.bind surfaces ahead of any
                                                        // later missing child.
                                                        HeaderSectionBinding headerSection = HeaderSectionBinding.bind(headerSectionView);
                                                        id = R.id.detailTitleText;
                                                        TextView titleText = ViewBindings.findChildViewById(view, id);
                                                        if (titleText != null && (footerSectionView = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                                            // The root cast throws ClassCastException if the
                                                            // layout's root is not a LinearLayout, and the
                                                            // footer binding is created inline as the last
                                                            // argument.
                                                            return new DetailHeaderBinding((LinearLayout) view, upperLayout, lowerLayout, primaryButton, actionLayout, secondaryButton, summaryText, statusLayout, iconImage, contentContainer, detailLayout, sectionBar, bodyLayout, headerSection, titleText, ToolbarBinding.bind(footerSectionView));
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
        // Reached only when some lookup returned null. For example, if lowerLayout is absent, id
        // still equals R.id.lowerLayout, and getResourceName turns it into a name of the form
        // package:id/lowerLayout for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static DetailHeaderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attachToRoot false so that the returned View is the layout's own root
        // rather than the parent, which is the view bind must receive; the parent still supplies
        // layout params.
        View root = layoutInflater.inflate(R.layout.appstart_detail, viewGroup, false);
        // The root is added by hand so it stays the bound view; when attachToParent is true,
        // viewGroup must be non-null.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    @NonNull
    public static DetailHeaderBinding inflateDefault(@NonNull LayoutInflater layoutInflater) {
        // With no parent and no attaching, the root gets no parent-derived layout params and stays
        // detached until the caller adds it somewhere.
        return inflate(layoutInflater, null, false);
    }
}
