/*
 * Binds the info_content layout, whose root is a RelativeLayout, to typed fields: an icon, four
 * text views, a list layout and three nested sections handled by SettingsFormBinding,
 * ProgressIndicatorBinding and ToolbarBinding. inflate inflates detached, adds the root to the
 * parent if asked, then calls bind. bind resolves the children in a fixed order and keeps the
 * current id so the thrown message names the first one missing. Each nested binding is created as
 * soon as its container view is found, before later children are checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance.
 */
public final class InfoCardBinding2 {
    /**
     * Found under the bottomLayout id.
     */
    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final ProgressIndicatorBinding statusSection;

    @NonNull
    public final TextView fourthText;

    @NonNull
    public final ToolbarBinding footerSection;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final SettingsFormBinding actionSection;

    @NonNull
    public final TextView secondText;

    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Found under the infoIconImage id.
     */
    @NonNull
    public final ImageView iconImage;

    private InfoCardBinding2(@NonNull RelativeLayout rootLayout, @NonNull ImageView iconImage, @NonNull SettingsFormBinding actionSection, @NonNull LinearLayout listLayout, @NonNull ProgressIndicatorBinding statusSection, @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull TextView fourthText, @NonNull ToolbarBinding footerSection) {
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.actionSection = actionSection;
        this.listLayout = listLayout;
        this.statusSection = statusSection;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.footerSection = footerSection;
    }

    @NonNull
    public static InfoCardBinding2 bind(@NonNull View view) {
        View actionSectionView;
        View footerSectionView;
        int id = R.id.infoIconImage;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, id);
        // Assigning `id` inside the condition keeps the report correct when actionSection is
        // absent even though iconImage was found.
        if (iconImage != null && (actionSectionView = ViewBindings.findChildViewById(view, (id = R.id.actionSection))) != null) {
            // Built right after its container is found, so any exception from
            // SettingsFormBinding.bind propagates from here before bottomLayout is even looked up.
            SettingsFormBinding actionSection = SettingsFormBinding.bind(actionSectionView);
            id = R.id.bottomLayout;
            LinearLayout listLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (listLayout != null) {
                id = R.id.statusSection;
                View statusSectionView = ViewBindings.findChildViewById(view, id);
                if (statusSectionView != null) {
                    // The progress section is bound before any of the four text views is checked.
                    ProgressIndicatorBinding statusSection = ProgressIndicatorBinding.bind(statusSectionView);
                    id = R.id.firstText;
                    TextView firstText = (TextView) ViewBindings.findChildViewById(view, id);
                    if (firstText != null) {
                        id = R.id.secondText;
                        TextView secondText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (secondText != null) {
                            id = R.id.thirdText;
                            TextView thirdText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (thirdText != null) {
                                id = R.id.fourthText;
                                TextView fourthText = (TextView) ViewBindings.findChildViewById(view, id);
                                // The same in-condition assignment is used here: if fourthText
                                // exists but footerSection does not, `id` has already moved on to
                                // footerSection when the throw runs.
                                if (fourthText != null && (footerSectionView = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                    // The root cast requires info_content's root to be a
                                    // RelativeLayout.
                                    return new InfoCardBinding2((RelativeLayout) view, iconImage, actionSection, listLayout, statusSection, firstText, secondText, thirdText, fourthText, ToolbarBinding.bind(footerSectionView));
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if firstText is missing, each earlier step set id in turn, ending at
        // R.id.firstText, and getResourceName turns that into the name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static InfoCardBinding2 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached, so bind receives the layout's root and not viewGroup.
        View root = layoutInflater.inflate(R.layout.info_content, viewGroup, false);
        // When attachToParent is true, viewGroup must be non-null.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    @NonNull
    public static InfoCardBinding2 inflateDefault(@NonNull LayoutInflater layoutInflater) {
        // A shortcut for a root with no parent and no layout params from one.
        return inflate(layoutInflater, null, false);
    }
}
