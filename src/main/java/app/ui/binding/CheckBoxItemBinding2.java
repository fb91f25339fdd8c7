/*
 * Wraps a list-row view whose root is a SimpleCheckBoxSelectItemRightTextView and exposes its six
 * required children as final fields. The private constructor is called only from bind. bind looks
 * each child up by id in a fixed order and builds the binding only when all six are found. The
 * first missing child ends bind with a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemRightTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CheckBoxItemBinding2 {

    private final SimpleCheckBoxSelectItemRightTextView rootView;

    public final CheckBox checkBox;

    public final ImageView icon;

    public final RelativeLayout contentLayout;

    public final LinearLayout textLayout;

    public final TextView primaryText;

    public final TextView secondaryText;

    private CheckBoxItemBinding2(SimpleCheckBoxSelectItemRightTextView rootView, CheckBox checkBox,
                                 ImageView icon, RelativeLayout contentLayout,
                                 LinearLayout textLayout, TextView primaryText,
                                 TextView secondaryText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.contentLayout = contentLayout;
        this.textLayout = textLayout;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * bind throws rather than returning null when a required child is absent. The id variable
     * holds the id of the lookup in progress, so the message names the child that failed; for
     * example, a missing icon leaves id at R.id.icon_27.
     */
    public static CheckBoxItemBinding2 bind(View rootView) {
        int id;
        // Labelled block: a failed lookup after the check box falls out of the nested ifs to the
        // break below. The break skips the check-box assignment, so id still names the view that
        // was missing.
        missingId:
        {
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.check_box_2);
            if (checkBox != null) {
                id = R.id.icon_27;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon_27);
                if (icon != null) {
                    id = R.id.container_4;
                    RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.container_4);
                    if (contentLayout != null) {
                        id = R.id.linear_layout;
                        LinearLayout textLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linear_layout);
                        if (textLayout != null) {
                            id = R.id.title_3;
                            TextView primaryText = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_3);
                            if (primaryText != null) {
                                id = R.id.text_view2_5;
                                TextView secondaryText = (TextView) ViewBindings.findChildViewById(rootView, R.id.text_view2_5);
                                if (secondaryText != null) {
                                    // The cast requires the root to be a
                                    // SimpleCheckBoxSelectItemRightTextView; any other root type
                                    // throws ClassCastException here, after every child was found.
                                    return new CheckBoxItemBinding2((SimpleCheckBoxSelectItemRightTextView) rootView,
                                            checkBox, icon, contentLayout, textLayout, primaryText, secondaryText);
                                }
                            }
                        }
                    }
                }
                break missingId;
            }
            // Reached only when the first lookup fails. That lookup runs before id is ever set, so
            // the check box id is filled in here.
            id = R.id.check_box_2;
        }
        // getResourceName turns the numeric id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
