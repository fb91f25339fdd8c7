/*
 * Binds the settings_item layout, which has a RelativeLayout root. bind checks eight required
 * lookups in order: header, title, max-width layout, icon, subtitle, description, footer and
 * toolbar_2. It throws a NullPointerException naming the first one that is missing. The
 * constructor then does three more lookups (toolbar, messageText and requestButton) that nothing
 * checks. The root itself also serves as the content layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;
import android.widget.Button;

public final class SettingsItemBinding {
    @NonNull public final LinearLayout headerLayout;
    @NonNull public final CVPBFontTextView titleView;
    @NonNull public final MaxWidthLayout maxWidthLayout;
    @NonNull public final ImageView iconView;
    @NonNull public final CVPBFontTextView subtitleView;
    @NonNull public final CVPBFontTextView descriptionView;
    /**
     * bind passes the root view itself here, so this field and getRoot() return the same object.
     */
    @NonNull public final RelativeLayout contentLayout;
    @NonNull public final RelativeLayout footerLayout;
    /**
     * Wraps the toolbar_2 view. The separate toolbar field below is bound from a different id.
     */
    @NonNull public final ToolbarBinding actionsBinding;
    @NonNull private final RelativeLayout root;

    /**
     * Bound in the constructor from the toolbar id, not from toolbar_2. bind does not check that
     * this view exists.
     */
    public final ToolbarBinding toolbar;

    /**
     * Null when the layout has no messageText id: findChildViewById returns null and nothing
     * checks the result.
     */
    public final TextView messageText;

    /**
     * Null when the layout has no requestButton id, like messageText, since nothing checks the
     * lookup.
     */
    public final Button requestButton;

    private SettingsItemBinding(@NonNull RelativeLayout root, @NonNull LinearLayout headerLayout, @NonNull CVPBFontTextView titleView,
                                @NonNull MaxWidthLayout maxWidthLayout, @NonNull ImageView iconView, @NonNull CVPBFontTextView subtitleView,
                                @NonNull CVPBFontTextView descriptionView, @NonNull RelativeLayout contentLayout,
                                @NonNull RelativeLayout footerLayout, @NonNull ToolbarBinding actionsBinding) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.titleView = titleView;
        this.maxWidthLayout = maxWidthLayout;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
        this.descriptionView = descriptionView;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.actionsBinding = actionsBinding;
        // These three lookups run after the required fields are set and lie outside bind's
        // missing-id check, so bind can succeed even when these views are absent.
        this.toolbar = ToolbarBinding.bind(ViewBindings.findChildViewById(root, R.id.toolbar));
        this.messageText = ViewBindings.findChildViewById(root, R.id.messageText);
        this.requestButton = ViewBindings.findChildViewById(root, R.id.requestButton);
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so parent supplies only layout params. addView runs only when
        // attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(R.layout.settings_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static SettingsItemBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so a break reports the first missing view. If icon_view_3
        // is absent, the message names icon_view_3, and subtitle_view and the later ids are never
        // searched.
        missingId: {
            id = R.id.header_layout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.header_layout);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.title_text_13;
            CVPBFontTextView titleView = ViewBindings.findChildViewById(rootView, R.id.title_text_13);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.max_width_layout;
            MaxWidthLayout maxWidthLayout = ViewBindings.findChildViewById(rootView, R.id.max_width_layout);
            if (maxWidthLayout == null) {
                break missingId;
            }

            id = R.id.icon_view_3;
            ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view_3);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.subtitle_view;
            CVPBFontTextView subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitle_view);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.description_view;
            CVPBFontTextView descriptionView = ViewBindings.findChildViewById(rootView, R.id.description_view);
            if (descriptionView == null) {
                break missingId;
            }

            // No lookup and no id step here: the root is cast and reused, so it can never be
            // reported missing. A root that is not a RelativeLayout throws ClassCastException.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = R.id.footer_layout_4;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_4);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View actionsView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (actionsView == null) {
                break missingId;
            }
            // Wrapping happens only after the null check, so ToolbarBinding.bind always receives a
            // found view.
            ToolbarBinding actionsBinding = ToolbarBinding.bind(actionsView);

            // contentLayout fills both the root argument and the contentLayout argument, which
            // makes the two fields the same object.
            return new SettingsItemBinding(contentLayout, headerLayout, titleView, maxWidthLayout,
                    iconView, subtitleView, descriptionView, contentLayout, footerLayout,
                    actionsBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
