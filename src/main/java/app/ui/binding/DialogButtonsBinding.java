/*
 * Binds the dialog_buttons layout: a LinearLayout root holding two buttons, a check box, a text
 * view and a nested toolbar section. Callers can inflate with no parent through the short
 * overload, inflate into a parent, or bind a view they already inflated. All three paths end in
 * bind. bind checks each required child in turn, wraps the toolbar_2 view in its own
 * ToolbarBinding, and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class DialogButtonsBinding {
    @NonNull public final Button button;
    @NonNull public final Button secondButton;
    @NonNull public final CheckBox checkBox;
    @NonNull public final TextView textView;
    /**
     * Built by ToolbarBinding.bind from the view with id toolbar_2.
     */
    @NonNull public final ToolbarBinding actionsBinding;
    @NonNull private final LinearLayout root;

    private DialogButtonsBinding(@NonNull LinearLayout root, @NonNull Button button, @NonNull Button secondButton,
                                 @NonNull CheckBox checkBox, @NonNull TextView textView,
                                 @NonNull ToolbarBinding actionsBinding) {
        this.root = root;
        this.button = button;
        this.secondButton = secondButton;
        this.checkBox = checkBox;
        this.textView = textView;
        this.actionsBinding = actionsBinding;
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. Attaching is done by addView below, and only when
        // requested, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static DialogButtonsBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the lookup in progress. If check_box is absent, id is R.id.check_box when the
        // break runs, and text_view_4 and toolbar_2 are not searched.
        missingId: {
            id = R.id.button_2;
            Button button = ViewBindings.findChildViewById(rootView, R.id.button_2);
            if (button == null) {
                break missingId;
            }

            id = R.id.second_button;
            Button secondButton = ViewBindings.findChildViewById(rootView, R.id.second_button);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, R.id.check_box);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.text_view_4;
            TextView textView = ViewBindings.findChildViewById(rootView, R.id.text_view_4);
            if (textView == null) {
                break missingId;
            }

            id = R.id.toolbar_2;
            View actionsView = ViewBindings.findChildViewById(rootView, R.id.toolbar_2);
            if (actionsView == null) {
                break missingId;
            }
            // Wrapping happens only after the null check, so ToolbarBinding.bind always receives a
            // found view.
            ToolbarBinding actionsBinding = ToolbarBinding.bind(actionsView);

            // The root is cast to LinearLayout last; any other root type throws ClassCastException
            // after all lookups succeed.
            return new DialogButtonsBinding((LinearLayout) rootView, button, secondButton, checkBox, textView,
                    actionsBinding);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
