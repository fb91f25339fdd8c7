package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretix.android.welsavio.views.SimpleCheckBoxSelectItemRightTextView;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind on an already inflated view whose root is a
 * SimpleCheckBoxSelectItemRightTextView.
 */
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

    public static CheckBoxItemBinding2 bind(View rootView) {
        // Tracks the ID being looked up so the exception names the first absent view. When several
        // are missing, lookup order decides which one is reported.
        int id;
        missingId:
        {
            CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, 2131296516);
            if (checkBox != null) {
                id = 2131296797;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, 2131296797);
                if (icon != null) {
                    id = 2131296929;
                    RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131296929);
                    if (contentLayout != null) {
                        id = 2131296974;
                        LinearLayout textLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296974);
                        if (textLayout != null) {
                            id = 2131297429;
                            TextView primaryText = (TextView) ViewBindings.findChildViewById(rootView, 2131297429);
                            if (primaryText != null) {
                                id = 2131297468;
                                TextView secondaryText = (TextView) ViewBindings.findChildViewById(rootView, 2131297468);
                                if (secondaryText != null) {
                                    return new CheckBoxItemBinding2((SimpleCheckBoxSelectItemRightTextView) rootView,
                                            checkBox, icon, contentLayout, textLayout, primaryText, secondaryText);
                                }
                            }
                        }
                    }
                }
                // Leaving the labeled block keeps the later failing ID instead of falling into the
                // assignment of the first one.
                break missingId;
            }
            id = 2131296516;
        }
        // Resolves the name for the message. An ID unknown to the resources throws
        // Resources.NotFoundException instead of this NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
