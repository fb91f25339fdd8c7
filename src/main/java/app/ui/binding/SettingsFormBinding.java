/*
 * Binds a settings form whose root is a LinearLayout and that holds checkboxes, layouts, radio
 * groups, two edit texts and two nested preference form bindings. bind checks ten children in
 * order, wrapping the switch cell in a PreferenceFormBinding along the way, and passes them to the
 * constructor. The constructor then looks up three further children itself, outside bind's
 * id-tracking chain: the log-only checkbox, the zip button and the debug form. Because the switch
 * cell is bound first, any exception from PreferenceFormBinding.bind arises before the later
 * lookups run.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;
import android.widget.Button;

public final class SettingsFormBinding {
    private final LinearLayout root;
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final RelativeLayout firstLayout;
    public final RelativeLayout secondLayout;
    /**
     * Binding for the switch cell subtree, built inside bind while the remaining lookups are still
     * pending.
     */
    public final PreferenceFormBinding switchRow;
    public final RadioGroup firstRadioGroup;
    public final RadioGroup secondRadioGroup;
    public final RelativeLayout thirdLayout;
    public final EditText firstEditText;
    public final EditText secondEditText;

    /**
     * Assigned in the constructor from root rather than in bind, so it is set only after every
     * bind-checked child is known to exist.
     */
    public final CheckBox logOnlyCheck;

    public final Button zipButton;

    /**
     * The debug form child is passed straight into PreferenceFormBinding.bind from the
     * constructor.
     */
    public final PreferenceFormBinding debugForm;

    private SettingsFormBinding(LinearLayout root, CheckBox firstCheckBox, CheckBox secondCheckBox, RelativeLayout firstLayout, RelativeLayout secondLayout, PreferenceFormBinding switchRow, RadioGroup firstRadioGroup, RadioGroup secondRadioGroup, RelativeLayout thirdLayout, EditText firstEditText, EditText secondEditText) {
        this.root = root;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.switchRow = switchRow;
        this.firstRadioGroup = firstRadioGroup;
        this.secondRadioGroup = secondRadioGroup;
        this.thirdLayout = thirdLayout;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        // These three lookups run on the root passed to the constructor, after all ten
        // bind-checked children were found.
        this.logOnlyCheck = ViewBindings.findChildViewById(root, R.id.logOnlyCheck);
        this.zipButton = ViewBindings.findChildViewById(root, R.id.zipButton);
        this.debugForm = PreferenceFormBinding.bind(ViewBindings.findChildViewById(root, R.id.debugForm));
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * id names the lookup in progress, and a null at any of the ten nested checks falls to the
     * throw with that id. For example, a missing left_edittext reports left_edittext, even though
     * the switch binding was already built.
     */
    public static SettingsFormBinding bind(View root) {
        PreferenceFormBinding switchRowBinding;
        int id = R.id.first_checkbox;
        CheckBox firstCheckBox = ViewBindings.findChildViewById(root, R.id.first_checkbox);
        if (firstCheckBox != null) {
            id = R.id.second_checkbox;
            CheckBox secondCheckBox = ViewBindings.findChildViewById(root, R.id.second_checkbox);
            if (secondCheckBox != null) {
                id = R.id.first_layout;
                RelativeLayout firstLayout = ViewBindings.findChildViewById(root, R.id.first_layout);
                if (firstLayout != null) {
                    id = R.id.second_layout;
                    RelativeLayout secondLayout = ViewBindings.findChildViewById(root, R.id.second_layout);
                    if (secondLayout != null) {
                        id = R.id.switch_cell;
                        View switchRow = ViewBindings.findChildViewById(root, R.id.switch_cell);
                        if (switchRow != null) {
                            // The switch cell is bound as soon as it is found, before
                            // first_radio_group is sought, so its nested binding is created even
                            // if a later lookup fails.
                            switchRowBinding = PreferenceFormBinding.bind(switchRow);
                            id = R.id.first_radio_group;
                            RadioGroup firstRadioGroup = ViewBindings.findChildViewById(root, R.id.first_radio_group);
                            if (firstRadioGroup != null) {
                                id = R.id.second_radio_group;
                                RadioGroup secondRadioGroup = ViewBindings.findChildViewById(root, R.id.second_radio_group);
                                if (secondRadioGroup != null) {
                                    id = R.id.third_layout;
                                    RelativeLayout thirdLayout = ViewBindings.findChildViewById(root, R.id.third_layout);
                                    if (thirdLayout != null) {
                                        id = R.id.left_edittext;
                                        EditText firstEditText = ViewBindings.findChildViewById(root, R.id.left_edittext);
                                        if (firstEditText != null) {
                                            id = R.id.right_edittext;
                                            EditText secondEditText = ViewBindings.findChildViewById(root, R.id.right_edittext);
                                            if (secondEditText != null) {
                                                // The cast requires a LinearLayout root, and the
                                                // constructor then performs its own three lookups on
                                                // it.
                                                return new SettingsFormBinding((LinearLayout)root, firstCheckBox, secondCheckBox, firstLayout, secondLayout, switchRowBinding, firstRadioGroup, secondRadioGroup, thirdLayout, firstEditText, secondEditText);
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
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
