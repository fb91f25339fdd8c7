package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

/**
 * Only bind is provided here. The root must already be a SimpleCheckBoxSelectItemView, or the cast
 * throws ClassCastException.
 */
public final class CheckBoxItemBinding {
    public final ImageView arrowImageView;
    public final CheckBox checkBox;
    public final RelativeLayout container;
    public final ImageView iconImageView;
    public final LinearLayout linearLayout;
    public final TextView textView2;
    public final TextView title;
    private final SimpleCheckBoxSelectItemView rootView;

    private CheckBoxItemBinding(SimpleCheckBoxSelectItemView simpleCheckBoxSelectItemView, CheckBox checkBox, ImageView imageView, RelativeLayout relativeLayout, LinearLayout linearLayout, ImageView imageView2, TextView textView, TextView textView2) {
        this.rootView = simpleCheckBoxSelectItemView;
        this.checkBox = checkBox;
        this.iconImageView = imageView;
        this.container = relativeLayout;
        this.linearLayout = linearLayout;
        this.arrowImageView = imageView2;
        this.title = textView;
        this.textView2 = textView2;
    }

    public static CheckBoxItemBinding bind(View view) {
        // i holds the ID under lookup, so the exception names the first missing child in this
        // order.
        int i = R.id.check_box_2;
        View findViewById = ViewBindings.findChildViewById(view, i);
        if (findViewById != null) {
            i = R.id.icon_27;
            View findViewById2 = ViewBindings.findChildViewById(view, i);
            if (findViewById2 != null) {
                i = R.id.container_4;
                View findViewById3 = ViewBindings.findChildViewById(view, i);
                if (findViewById3 != null) {
                    i = R.id.linear_layout;
                    View findViewById4 = ViewBindings.findChildViewById(view, i);
                    if (findViewById4 != null) {
                        i = R.id.arrow_image_view;
                        View findViewById5 = ViewBindings.findChildViewById(view, i);
                        if (findViewById5 != null) {
                            i = R.id.title_3;
                            View findViewById6 = ViewBindings.findChildViewById(view, i);
                            if (findViewById6 != null) {
                                i = R.id.text_view2_5;
                                View findViewById7 = ViewBindings.findChildViewById(view, i);
                                if (findViewById7 != null) {
                                    // Lookup order and field names differ: R.id.icon_27 becomes
                                    // iconImageView and R.id.arrow_image_view becomes arrowImageView;
                                    // R.id.title_3 becomes title and R.id.text_view2_5 becomes textView2.
                                    return new CheckBoxItemBinding((SimpleCheckBoxSelectItemView) view, (CheckBox) findViewById, (ImageView) findViewById2, (RelativeLayout) findViewById3, (LinearLayout) findViewById4, (ImageView) findViewById5, (TextView) findViewById6, (TextView) findViewById7);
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

    public SimpleCheckBoxSelectItemView getRoot() {
        return this.rootView;
    }

    public SimpleCheckBoxSelectItemView getRootLayout() {
        return getRoot();
    }
}
