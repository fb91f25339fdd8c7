/*
 * Binds the settings_detail layout, a RelativeLayout root holding an image, several nested
 * layouts, two switches, two text views and two included sections. inflate builds the tree and
 * passes it to bind. bind looks up ten required ids in a fixed order. It wraps the progress_view_2
 * view in an ItemFooterBinding and the toolbar_2 view in a ToolbarBinding. It throws a
 * NullPointerException naming the first missing id, and builds the binding only when every lookup
 * has succeeded.
 */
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
import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SettingsDetailBinding {
    @NonNull public final ImageView imageView;
    @NonNull public final RelativeLayout topLayout;
    /**
     * Comes from the footer_layout_2 id.
     */
    @NonNull public final LinearLayout linearLayout;
    @NonNull public final RelativeLayout middleLayout;
    @NonNull public final RelativeLayout bottomLayout;
    /**
     * Built by ItemFooterBinding.bind from the view with id progress_view_2.
     */
    @NonNull public final ItemFooterBinding includedBinding;
    @NonNull public final SwitchCompat toggleSwitch;
    @NonNull public final SwitchCompat secondSwitch;
    @NonNull public final TextView textView;
    @NonNull public final TextView textView2;
    /**
     * Built by ToolbarBinding.bind from the view with id toolbar_2.
     */
    @NonNull public final ToolbarBinding actionsBinding;
    @NonNull private final RelativeLayout root;

    private SettingsDetailBinding(@NonNull RelativeLayout root, @NonNull ImageView imageView, @NonNull RelativeLayout topLayout,
                                  @NonNull LinearLayout linearLayout, @NonNull RelativeLayout middleLayout,
                                  @NonNull RelativeLayout bottomLayout, @NonNull ItemFooterBinding includedBinding,
                                  @NonNull SwitchCompat toggleSwitch, @NonNull SwitchCompat secondSwitch, @NonNull TextView textView,
                                  @NonNull TextView textView2, @NonNull ToolbarBinding actionsBinding) {
        this.root = root;
        this.imageView = imageView;
        this.topLayout = topLayout;
        this.linearLayout = linearLayout;
        this.middleLayout = middleLayout;
        this.bottomLayout = bottomLayout;
        this.includedBinding = includedBinding;
        this.toggleSwitch = toggleSwitch;
        this.secondSwitch = secondSwitch;
        this.textView = textView;
        this.textView2 = textView2;
        this.actionsBinding = actionsBinding;
    }

    @NonNull
    public static SettingsDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the view is not attached during inflation. addView below
        // attaches it only on request, and then parent must not be null.
        View root = inflater.inflate(R.layout.settings_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    @NonNull
    public static SettingsDetailBinding bind(@NonNull View rootView) {
        int id;
        // Each step records its id before searching, so a break reports the first id that was
        // missing. If toggle_switch is absent, the message names toggle_switch, and second_switch,
        // both text views and toolbar_2 are never searched.
        missingId: {
            id = R.id.image_view_2;
            ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.image_view_2);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.top_layout_3;
            RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout_3);
            if (topLayout == null) {
                break missingId;
            }

            id = R.id.footer_layout_2;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, R.id.footer_layout_2);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.middle_layout_2;
            RelativeLayout middleLayout = ViewBindings.findChildViewById(rootView, R.id.middle_layout_2);
            if (middleLayout == null) {
                break missingId;
            }

            id = R.id.bottom_layout_2;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout_2);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.progress_view_2;
            View includedView = ViewBindings.findChildViewById(rootView, R.id.progress_view_2);
            if (includedView == null) {
                break missingId;
            }
            // The footer section is wrapped as soon as its view is found, before the later
            // lookups. If a later lookup fails, this nested binding is dropped when the exception
            // is thrown.
            ItemFooterBinding includedBinding = ItemFooterBinding.bind(includedView);

            id = R.id.toggle_switch;
            SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, R.id.toggle_switch);
            if (toggleSwitch == null) {
                break missingId;
            }

            id = R.id.second_switch;
            SwitchCompat secondSwitch = ViewBindings.findChildViewById(rootView, R.id.second_switch);
            if (secondSwitch == null) {
                break missingId;
            }

            // Comes from the text_view_2 id; the second text view below comes from text_view2_3.
            id = R.id.text_view_2;
            TextView textView = ViewBindings.findChildViewById(rootView, R.id.text_view_2);
            if (textView == null) {
                break missingId;
            }

            id = R.id.text_view2_3;
            TextView textView2 = ViewBindings.findChildViewById(rootView, R.id.text_view2_3);
            if (textView2 == null) {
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

            // The root is cast to RelativeLayout only after all ten lookups succeed; any other
            // root type throws ClassCastException.
            return new SettingsDetailBinding((RelativeLayout) rootView, imageView, topLayout, linearLayout,
                    middleLayout, bottomLayout, includedBinding, toggleSwitch, secondSwitch, textView,
                    textView2, actionsBinding);
        }
        // getResourceName turns the int id into package:type/entry form, so the message shows, for
        // example, id/middle_layout_2 rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
