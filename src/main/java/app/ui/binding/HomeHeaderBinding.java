package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references for the main_home layout with a LinearLayout root. header is a FooterBarBinding
 * over home_header. footer is a CloudBrowseDetailBinding over home_footer.
 */
public final class HomeHeaderBinding {

    public final ImageView imageFour;

    public final ImageView imageOne;

    public final ImageView imageThree;

    public final ImageView imageTwo;

    private final LinearLayout root;

    public final RelativeLayout rowOne;

    public final RelativeLayout rowThree;

    public final RelativeLayout rowTwo;

    public final CloudBrowseDetailBinding footer;

    public final FooterBarBinding header;

    public final CVPBFontTextView title;

    private HomeHeaderBinding(LinearLayout linearLayout, FooterBarBinding footerBarBinding, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, CloudBrowseDetailBinding cloudBrowseDetailBinding, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, CVPBFontTextView cVPBFontTextView) {
        this.root = linearLayout;
        this.header = footerBarBinding;
        this.imageOne = imageView;
        this.imageTwo = imageView2;
        this.imageThree = imageView3;
        this.imageFour = imageView4;
        this.footer = cloudBrowseDetailBinding;
        this.rowOne = relativeLayout;
        this.rowTwo = relativeLayout2;
        this.rowThree = relativeLayout3;
        this.title = cVPBFontTextView;
    }

    /**
     * Checks IDs in order and stops at the first null result, with i naming that ID. The header
     * binding is built right after home_header is found, and the footer binding right after
     * home_footer. Each runs before the later IDs are checked.
     */
    public static HomeHeaderBinding bind(View view) {
        int i = R.id.home_header;
        View findView3 = ViewBindings.findChildViewById(view, R.id.home_header);
        if (findView3 != null) {
            FooterBarBinding bind = FooterBarBinding.bind(findView3);
            i = R.id.image_one;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.image_one);
            if (imageView != null) {
                i = R.id.image_two;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_two);
                if (imageView2 != null) {
                    i = R.id.image_three;
                    ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_three);
                    if (imageView3 != null) {
                        i = R.id.image_four;
                        ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, R.id.image_four);
                        if (imageView4 != null) {
                            i = R.id.home_footer;
                            View findView4 = ViewBindings.findChildViewById(view, R.id.home_footer);
                            if (findView4 != null) {
                                CloudBrowseDetailBinding bind2 = CloudBrowseDetailBinding.bind(findView4);
                                i = R.id.row_one;
                                RelativeLayout relativeLayout = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.row_one);
                                if (relativeLayout != null) {
                                    i = R.id.row_two;
                                    RelativeLayout relativeLayout2 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.row_two);
                                    if (relativeLayout2 != null) {
                                        i = R.id.row_three;
                                        RelativeLayout relativeLayout3 = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.row_three);
                                        if (relativeLayout3 != null) {
                                            i = R.id.home_title;
                                            CVPBFontTextView cVPBFontTextView = (CVPBFontTextView) ViewBindings.findChildViewById(view, R.id.home_title);
                                            if (cVPBFontTextView != null) {
                                                // The argument order must match the constructor:
                                                // header binding, four images, footer binding, three
                                                // rows, then title. Swapping two ImageView or two
                                                // RelativeLayout arguments compiles silently.
                                                return new HomeHeaderBinding((LinearLayout) view, bind, imageView, imageView2, imageView3, imageView4, bind2, relativeLayout, relativeLayout2, relativeLayout3, cVPBFontTextView);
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * When z is true, viewGroup must be non-null, and the view is attached before bind runs.
     */
    public static HomeHeaderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.main_home, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
