/*
 * Binds the scroll_form3 layout, whose RelativeLayout root holds eleven required children. Ten are
 * cast to widget types, and one, R.id.toolbar_2, is wrapped by ToolbarBinding. bind searches for
 * them in a fixed order and throws a NullPointerException naming the first absent ID. The
 * constructor makes two further lookups, for imageView and titleText, that bind does not check.
 * inflate creates the layout, optionally attaches it to a parent, and then binds it.
 */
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
    /**
     * Comes from R.id.title_text_view_2, the second lookup.
     */
    public final CVPBFontTextView titleTextView;
    private final RelativeLayout rootView;
    /**
     * Comes from R.id.header_layout, the first lookup in bind.
     */
    public final LinearLayout layout;

    /**
     * Found by the constructor rather than by bind, with no null check, so it is null when the
     * layout has no R.id.imageView.
     */
    public final ImageView imageView;

    /**
     * Like imageView, found in the constructor without a null check; it is null when
     * R.id.titleText is absent.
     */
    public final TextView titleText;

    /**
     * Only bind calls this, after all eleven bind lookups have succeeded. The last two assignments
     * make their own lookups under rootView.
     */
    private ScrollFormBinding3(RelativeLayout rootView, LinearLayout layout, CVPBFontTextView titleTextView, ImageView plusImageView, LinearLayout linearLayout1, LinearLayout linearLayout2, LinearLayout linearLayout3, MaxWidthLayout maxWidthLayout, ProgressBar progressBar, ScrollView scrollView, CVPBFontTextView textView1, CVPBFontTextView textView2, ToolbarBinding footer) {
        this.rootView = rootView;
        this.layout = layout;
        this.titleTextView = titleTextView;
        this.plusImageView = plusImageView;
        this.linearLayout1 = linearLayout1;
        this.linearLayout2 = linearLayout2;
        this.linearLayout3 = linearLayout3;
        this.maxWidthLayout = maxWidthLayout;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.footer = footer;
        // findChildViewById is generic, so its result is cast to ImageView on assignment. A child
        // with this ID of another type throws ClassCastException from the constructor.
        this.imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
        // Assigned as a TextView, so a CVPBFontTextView or any other TextView subclass found here
        // is accepted.
        this.titleText = ViewBindings.findChildViewById(rootView, R.id.titleText);
    }

    /**
     * Eleven nested lookups run in order. If R.id.max_width_layout_2 is missing, for example, the
     * last four are skipped, and the message names R.id.max_width_layout_2.
     */
    public static ScrollFormBinding3 bind(View view) {
        // id is reassigned before each lookup; when one returns null the nesting ends with id still
        // holding that ID, which the exception message names.
        int id = R.id.header_layout;
        View layout = ViewBindings.findChildViewById(view, id);
        if (layout != null) {
            id = R.id.title_text_view_2;
            View titleTextView = ViewBindings.findChildViewById(view, id);
            if (titleTextView != null) {
                id = R.id.icon_26;
                // The child with ID R.id.icon_26 becomes plusImageView.
                View plusImageView = ViewBindings.findChildViewById(view, id);
                if (plusImageView != null) {
                    id = R.id.linear_layout1;
                    View linearLayout1 = ViewBindings.findChildViewById(view, id);
                    if (linearLayout1 != null) {
                        id = R.id.linear_layout2;
                        View linearLayout2 = ViewBindings.findChildViewById(view, id);
                        if (linearLayout2 != null) {
                            // R.id.footer_layout_2 is also looked up by DetailListBinding, where it becomes
                            // footerLayout; here it becomes linearLayout3.
                            id = R.id.footer_layout_2;
                            View linearLayout3 = ViewBindings.findChildViewById(view, id);
                            if (linearLayout3 != null) {
                                id = R.id.max_width_layout_2;
                                View maxWidthLayout = ViewBindings.findChildViewById(view, id);
                                if (maxWidthLayout != null) {
                                    id = R.id.progress_bar_2;
                                    View progressBar = ViewBindings.findChildViewById(view, id);
                                    if (progressBar != null) {
                                        id = R.id.scroll_view;
                                        View scrollView = ViewBindings.findChildViewById(view, id);
                                        if (scrollView != null) {
                                            id = R.id.title_text_19;
                                            // The child with ID R.id.title_text_19 becomes
                                            // textView1, not a title field.
                                            View textView1 = ViewBindings.findChildViewById(view, id);
                                            if (textView1 != null) {
                                                id = R.id.text_view2_2;
                                                View textView2 = ViewBindings.findChildViewById(view, id);
                                                if (textView2 != null) {
                                                    // R.id.toolbar_2 is the same ID the other bindings here
                                                    // hand to ToolbarBinding.bind as footer.
                                                    id = R.id.toolbar_2;
                                                    View footerView = ViewBindings.findChildViewById(view, id);
                                                    if (footerView != null) {
                                                        // The casts and ToolbarBinding.bind run only here,
                                                        // after every lookup has returned a view; a wrong
                                                        // widget type throws ClassCastException at this
                                                        // point.
                                                        return new ScrollFormBinding3((RelativeLayout) view, (LinearLayout) layout, (CVPBFontTextView) titleTextView, (ImageView) plusImageView, (LinearLayout) linearLayout1, (LinearLayout) linearLayout2, (LinearLayout) linearLayout3, (MaxWidthLayout) maxWidthLayout, (ProgressBar) progressBar, (ScrollView) scrollView, (CVPBFontTextView) textView1, (CVPBFontTextView) textView2, ToolbarBinding.bind(footerView));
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
        // id holds the ID of the lookup that failed, and its resource name ends the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Attaches the root to viewGroup only when attachToParent is true, and viewGroup must be non-null in that
     * case.
     */
    public static ScrollFormBinding3 inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false returns the RelativeLayout root itself, which bind casts.
        View root = layoutInflater.inflate(R.layout.scroll_form3, viewGroup, false);
        if (!attachToParent) {
            return bind(root);
        }
        // The root joins viewGroup before bind, so it stays attached if bind or the constructor
        // throws.
        viewGroup.addView(root);
        return bind(root);
    }

    /**
     * Returns the RelativeLayout root that bind received.
     */
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
