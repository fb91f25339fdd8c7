/*
 * Binds the seven required children of a SimpleCheckBoxSelectItemView row to typed public fields.
 * bind looks each child up by ID in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names it. Once all are found, it casts each to its widget
 * type and passes it to the private constructor. The root is stored privately and is returned by
 * both getRoot and getRootLayout.
 */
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

public final class CheckBoxItemBinding {
    public final ImageView arrowImageView;
    public final CheckBox checkBox;
    public final RelativeLayout container;
    public final ImageView iconImageView;
    public final LinearLayout linearLayout;
    public final TextView textView2;
    public final TextView title;
    /**
     * The view that was passed to bind, cast to SimpleCheckBoxSelectItemView; every public field
     * is a descendant found under it.
     */
    private final SimpleCheckBoxSelectItemView rootView;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null; the parameter order differs from the field declaration order.
     */
    private CheckBoxItemBinding(SimpleCheckBoxSelectItemView rootView, CheckBox checkBox, ImageView iconImageView, RelativeLayout container, LinearLayout linearLayout, ImageView arrowImageView, TextView title, TextView textView2) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.iconImageView = iconImageView;
        this.container = container;
        this.linearLayout = linearLayout;
        this.arrowImageView = arrowImageView;
        this.title = title;
        this.textView2 = textView2;
    }

    /**
     * The casts run only after all seven lookups succeed. A child that is present but has the
     * wrong widget type therefore fails with ClassCastException rather than the
     * NullPointerException used for absent children. The view itself must be a
     * SimpleCheckBoxSelectItemView, or the root cast fails in the same way.
     */
    public static CheckBoxItemBinding bind(View view) {
        // id holds the ID under lookup, so the exception names the first missing child in this
        // order.
        int id = R.id.check_box_2;
        View checkBox = ViewBindings.findChildViewById(view, id);
        if (checkBox != null) {
            id = R.id.icon_27;
            View iconImageView = ViewBindings.findChildViewById(view, id);
            if (iconImageView != null) {
                id = R.id.container_4;
                View container = ViewBindings.findChildViewById(view, id);
                if (container != null) {
                    id = R.id.linear_layout;
                    View linearLayout = ViewBindings.findChildViewById(view, id);
                    if (linearLayout != null) {
                        id = R.id.arrow_image_view;
                        View arrowImageView = ViewBindings.findChildViewById(view, id);
                        if (arrowImageView != null) {
                            id = R.id.title_3;
                            View title = ViewBindings.findChildViewById(view, id);
                            if (title != null) {
                                id = R.id.text_view2_5;
                                View textView2 = ViewBindings.findChildViewById(view, id);
                                if (textView2 != null) {
                                    // Lookup order and field names differ: R.id.icon_27 becomes
                                    // iconImageView and R.id.arrow_image_view becomes arrowImageView;
                                    // R.id.title_3 becomes title and R.id.text_view2_5 becomes textView2.
                                    return new CheckBoxItemBinding((SimpleCheckBoxSelectItemView) view, (CheckBox) checkBox, (ImageView) iconImageView, (RelativeLayout) container, (LinearLayout) linearLayout, (ImageView) arrowImageView, (TextView) title, (TextView) textView2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null. For example, if R.id.check_box_2 and
        // R.id.icon_27 are found but R.id.container_4 is not, id still holds R.id.container_4, and
        // its full resource name ends the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public SimpleCheckBoxSelectItemView getRoot() {
        return this.rootView;
    }

    /**
     * Delegates to getRoot, so both accessors return the same root instance.
     */
    public SimpleCheckBoxSelectItemView getRootLayout() {
        return getRoot();
    }
}
