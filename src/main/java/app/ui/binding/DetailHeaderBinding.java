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
 * Binding for the appstart_detail layout. Several fields take their view from an ID with a
 * different name: contentContainer from detailContainer, detailLayout from firstSection,
 * sectionBar from detailSectionBar, headerSection from detailHeaderSection, titleText from
 * detailTitleText.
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

    @NonNull
    public final MaxWidthLayout contentContainer;

    @NonNull
    public final LinearLayout detailLayout;

    @NonNull
    public final SectionBarView sectionBar;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final HeaderSectionBinding headerSection;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ToolbarBinding footerSection;

    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout upperLayout;

    /**
     * Argument positions must match bind(). The eleventh parameter becomes detailLayout and
     * receives the firstSection view; the thirteenth becomes bodyLayout and receives the
     * bodyLayout view.
     */
    private DetailHeaderBinding(@NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull Button button, @NonNull RelativeLayout relativeLayout, @NonNull Button button2, @NonNull TextView textView, @NonNull RelativeLayout relativeLayout2, @NonNull ImageView imageView, @NonNull MaxWidthLayout maxWidthLayout, @NonNull LinearLayout linearLayout4, @NonNull SectionBarView sectionBarView, @NonNull LinearLayout linearLayout5, @NonNull HeaderSectionBinding headerSectionBinding, @NonNull TextView textView2, @NonNull ToolbarBinding toolbarBinding) {
        this.rootLayout = linearLayout;
        this.upperLayout = linearLayout2;
        this.lowerLayout = linearLayout3;
        this.primaryButton = button;
        this.actionLayout = relativeLayout;
        this.secondaryButton = button2;
        this.summaryText = textView;
        this.statusLayout = relativeLayout2;
        this.iconImage = imageView;
        this.contentContainer = maxWidthLayout;
        this.detailLayout = linearLayout4;
        this.sectionBar = sectionBarView;
        this.bodyLayout = linearLayout5;
        this.headerSection = headerSectionBinding;
        this.titleText = textView2;
        this.footerSection = toolbarBinding;
    }

    /**
     * Looks up the children in a fixed order and throws on the first one missing. `id` always
     * holds the ID being looked up, including the two assigned inside conditions, so the exception
     * names the right view. The root must be a LinearLayout.
     */
    @NonNull
    public static DetailHeaderBinding bind(@NonNull View view) {
        View view2;
        View view3;
        int id = R.id.upperLayout;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.lowerLayout;
            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayout2 != null) {
                id = R.id.primaryButton;
                Button button = (Button) ViewBindings.findChildViewById(view, id);
                if (button != null) {
                    id = R.id.actionLayout;
                    RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                    if (relativeLayout != null) {
                        id = R.id.secondaryButton;
                        Button button2 = (Button) ViewBindings.findChildViewById(view, id);
                        if (button2 != null) {
                            id = R.id.summaryText;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView != null) {
                                id = R.id.statusLayout;
                                RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                if (relativeLayout2 != null) {
                                    id = R.id.iconImage;
                                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (imageView != null) {
                                        // Bound to the contentContainer field despite the ID name.
                                        id = R.id.detailContainer;
                                        MaxWidthLayout maxWidthLayout = (MaxWidthLayout) ViewBindings.findChildViewById(view, id);
                                        if (maxWidthLayout != null) {
                                            id = R.id.firstSection;
                                            LinearLayout linearLayout3 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                            if (linearLayout3 != null) {
                                                id = R.id.detailSectionBar;
                                                SectionBarView sectionBarView = (SectionBarView) ViewBindings.findChildViewById(view, id);
                                                if (sectionBarView != null) {
                                                    id = R.id.bodyLayout;
                                                    LinearLayout linearLayout4 = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                    if (linearLayout4 != null && (view2 = ViewBindings.findChildViewById(view, (id = R.id.detailHeaderSection))) != null) {
                                                        HeaderSectionBinding bind = HeaderSectionBinding.bind(view2);
                                                        id = R.id.detailTitleText;
                                                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                        // The footer's nested binding is created inline in
                                                        // the constructor call, only after both titleText
                                                        // and footerSection have been found.
                                                        if (textView2 != null && (view3 = ViewBindings.findChildViewById(view, (id = R.id.footerSection))) != null) {
                                                            return new DetailHeaderBinding((LinearLayout) view, linearLayout, linearLayout2, button, relativeLayout, button2, textView, relativeLayout2, imageView, maxWidthLayout, linearLayout3, sectionBarView, linearLayout4, bind, textView2, ToolbarBinding.bind(view3));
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
        // Single exit for every failed lookup; the message carries the resource name of the last
        // assigned `id`.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static DetailHeaderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated unattached so the parent only supplies layout parameters; attaching with a null
        // parent throws NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.appstart_detail, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    /**
     * Inflates with no parent. The root's layout attributes then have no parent to build
     * parameters from, so whatever container later adds the view supplies its own default layout
     * parameters.
     */
    @NonNull
    public static DetailHeaderBinding inflateDefault(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
