package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;

/**
 * All twelve children must be present. The constructor's parameter order differs from the field
 * order, so match parameters to fields by the assignments, not by position.
 */
public final class ScrollFormBinding3 {
    public final ToolbarBinding footer;
    public final LinearLayout linearLayout1;
    public final LinearLayout linearLayout2;
    public final LinearLayout linearLayout3;
    public final MaxWidthLayout maxWidthLayout;
    public final ImageView plusImageView;
    public final ProgressBar progressBar;
    public final ScrollView scrollView;
    public final CVPBFontTextView textView1;
    public final CVPBFontTextView textView2;
    public final CVPBFontTextView titleTextView;
    private final RelativeLayout rootView;
    public final LinearLayout layout;

    public final ImageView imageView;

    public final TextView titleText;

    private ScrollFormBinding3(RelativeLayout relativeLayout, LinearLayout linearLayout, CVPBFontTextView cVPBFontTextView, ImageView imageView, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, MaxWidthLayout maxWidthLayout, ProgressBar progressBar, ScrollView scrollView, CVPBFontTextView cVPBFontTextView2, CVPBFontTextView cVPBFontTextView3, ToolbarBinding toolbarBinding) {
        this.rootView = relativeLayout;
        this.layout = linearLayout;
        this.titleTextView = cVPBFontTextView;
        this.plusImageView = imageView;
        this.linearLayout1 = linearLayout2;
        this.linearLayout2 = linearLayout3;
        this.linearLayout3 = linearLayout4;
        this.maxWidthLayout = maxWidthLayout;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.textView1 = cVPBFontTextView2;
        this.textView2 = cVPBFontTextView3;
        this.footer = toolbarBinding;
        this.imageView = ViewBindings.findChildViewById(relativeLayout, R.id.imageView);
        this.titleText = ViewBindings.findChildViewById(relativeLayout, R.id.titleText);
    }

    public static ScrollFormBinding3 bind(View view) {
        // i is reassigned before each lookup; when one returns null the nesting ends with i still
        // holding that ID, which the exception message names.
        int i = R.id.header_layout;
        View findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            i = R.id.title_text_view_2;
            View findViewById2 = ViewBindings.findChildViewById(view, i);
            if (findViewById2 != null) {
                i = R.id.icon_26;
                View findViewById3 = ViewBindings.findChildViewById(view, i);
                if (findViewById3 != null) {
                    i = R.id.linear_layout1;
                    View findViewById4 = ViewBindings.findChildViewById(view, i);
                    if (findViewById4 != null) {
                        i = R.id.linear_layout2;
                        View findViewById5 = ViewBindings.findChildViewById(view, i);
                        if (findViewById5 != null) {
                            // R.id.footer_layout_2 is also looked up by DetailListBinding, where it becomes
                            // footerLayout; here it becomes linearLayout3.
                            i = R.id.footer_layout_2;
                            View findViewById6 = ViewBindings.findChildViewById(view, i);
                            if (findViewById6 != null) {
                                i = R.id.max_width_layout_2;
                                View findViewById7 = ViewBindings.findChildViewById(view, i);
                                if (findViewById7 != null) {
                                    i = R.id.progress_bar_2;
                                    View findViewById8 = ViewBindings.findChildViewById(view, i);
                                    if (findViewById8 != null) {
                                        i = R.id.scroll_view;
                                        View findViewById9 = ViewBindings.findChildViewById(view, i);
                                        if (findViewById9 != null) {
                                            i = R.id.title_text_19;
                                            View findViewById10 = ViewBindings.findChildViewById(view, i);
                                            if (findViewById10 != null) {
                                                i = R.id.text_view2_2;
                                                View findViewById11 = ViewBindings.findChildViewById(view, i);
                                                if (findViewById11 != null) {
                                                    // R.id.toolbar_2 is the same ID the other bindings here
                                                    // hand to ToolbarBinding.bind as footer.
                                                    i = R.id.toolbar_2;
                                                    View findViewById12 = ViewBindings.findChildViewById(view, i);
                                                    if (findViewById12 != null) {
                                                        // Lookup order maps to layout, titleTextView,
                                                        // plusImageView, linearLayout1 to linearLayout3,
                                                        // maxWidthLayout, progressBar, scrollView,
                                                        // textView1, textView2, then footer.
                                                        return new ScrollFormBinding3((RelativeLayout) view, (LinearLayout) findViewById, (CVPBFontTextView) findViewById2, (ImageView) findViewById3, (LinearLayout) findViewById4, (LinearLayout) findViewById5, (LinearLayout) findViewById6, (MaxWidthLayout) findViewById7, (ProgressBar) findViewById8, (ScrollView) findViewById9, (CVPBFontTextView) findViewById10, (CVPBFontTextView) findViewById11, ToolbarBinding.bind(findViewById12));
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
        String resourceName = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Attaches the root to viewGroup only when z is true, and viewGroup must be non-null in that
     * case.
     */
    public static ScrollFormBinding3 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.scroll_form3, viewGroup, false);
        if (!z) {
            return bind(inflate);
        }
        viewGroup.addView(inflate);
        return bind(inflate);
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
