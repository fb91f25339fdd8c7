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
 * Binding for the info_content layout. iconImage is bound from infoIconImage and listLayout from
 * bottomLayout. The settings, progress and toolbar parts are exposed as nested bindings.
 */
public final class InfoCardBinding2 {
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

    @NonNull
    public final ImageView iconImage;

    private InfoCardBinding2(@NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView, @NonNull SettingsFormBinding settingsFormBinding, @NonNull LinearLayout linearLayout, @NonNull ProgressIndicatorBinding progressIndicatorBinding, @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4, @NonNull ToolbarBinding toolbarBinding) {
        this.rootLayout = relativeLayout;
        this.iconImage = imageView;
        this.actionSection = settingsFormBinding;
        this.listLayout = linearLayout;
        this.statusSection = progressIndicatorBinding;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.fourthText = textView4;
        this.footerSection = toolbarBinding;
    }

    /**
     * Looks up the children in a fixed order and stops at the first one missing. `id` is assigned
     * before every lookup, including inside the two compound conditions, so the exception names
     * that view. The root must be a RelativeLayout.
     */
    @NonNull
    public static InfoCardBinding2 bind(@NonNull View view) {
        View view2;
        View view3;
        int id = R.id.infoIconImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        // Assigning `id` inside the condition keeps the report correct when actionSection is
        // absent even though imageView was found.
        if (imageView != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.actionSection))) != null) {
            SettingsFormBinding bind = SettingsFormBinding.bind(view2);
            id = R.id.bottomLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayout != null) {
                id = R.id.statusSection;
                View findView = ViewBindings.findChildViewById(view, id);
                if (findView != null) {
                    ProgressIndicatorBinding bind2 = ProgressIndicatorBinding.bind(findView);
                    id = R.id.firstText;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = R.id.secondText;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = R.id.thirdText;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView3 != null) {
                                id = R.id.fourthText;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView4 != null && (view3 = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                    // footerSection is bound inline, only after all four text
                                    // views have been found.
                                    return new InfoCardBinding2((RelativeLayout) view, imageView, bind, linearLayout, bind2, textView, textView2, textView3, textView4, ToolbarBinding.bind(view3));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failure path ends here, naming the last assigned `id`.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static InfoCardBinding2 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.info_content, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return this.rootLayout;
    }

    /**
     * Inflates unattached with no parent, so the root gets default layout parameters from
     * whichever container later adds it.
     */
    @NonNull
    public static InfoCardBinding2 inflateDefault(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
