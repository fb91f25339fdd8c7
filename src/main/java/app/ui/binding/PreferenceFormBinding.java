/*
 * Resolves seven required children of a form layout, four RelativeLayout rows, a SwitchCompat and
 * two EditText fields, into one holder under a LinearLayout root. The only way to build it is
 * bind, so the caller must already have inflated the layout and pass its root view. Lookups run in
 * a fixed order and the first absent view aborts binding with a NullPointerException naming its
 * resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class PreferenceFormBinding {
    private final LinearLayout root;
    public final RelativeLayout rowA;
    public final RelativeLayout rowB;
    public final SwitchCompat toggle;
    public final RelativeLayout rowC;
    public final RelativeLayout rowD;
    public final EditText nameInput;
    public final EditText valueInput;

    /**
     * Private so that bind, after checking each view, is the sole creator; the fields therefore
     * never hold null.
     */
    private PreferenceFormBinding(LinearLayout root,
                                  RelativeLayout rowA,
                                  RelativeLayout rowB,
                                  SwitchCompat toggle,
                                  RelativeLayout rowC,
                                  RelativeLayout rowD,
                                  EditText nameInput,
                                  EditText valueInput) {
        this.root = root;
        this.rowA = rowA;
        this.rowB = rowB;
        this.toggle = toggle;
        this.rowC = rowC;
        this.rowD = rowD;
        this.nameInput = nameInput;
        this.valueInput = valueInput;
    }

    /**
     * rootView is the already inflated form; its children are looked up by id, not rootView
     * itself, and it is cast to LinearLayout only at the end.
     */
    public static PreferenceFormBinding bind(View rootView) {
        int id;

        id = R.id.row_a;
        // Generic inference picks the target type from the variable, so a view of another class
        // under row_a raises ClassCastException here instead of reaching the null check.
        RelativeLayout rowA = ViewBindings.findChildViewById(rootView, id);
        if (rowA == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_b;
        RelativeLayout rowB = ViewBindings.findChildViewById(rootView, id);
        if (rowB == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.toggle_2;
        // The switch must be a SwitchCompat or subclass; a plain platform Switch under toggle_2
        // fails the implicit cast.
        SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
        if (toggle == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_c;
        RelativeLayout rowC = ViewBindings.findChildViewById(rootView, id);
        if (rowC == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.row_d;
        RelativeLayout rowD = ViewBindings.findChildViewById(rootView, id);
        // Each check stops binding at the first gap, so if row_c and name_input are both absent
        // only row_c is reported.
        if (rowD == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.name_input;
        EditText nameInput = ViewBindings.findChildViewById(rootView, id);
        // The message uses the resource name, ending in id/name_input, rather than the numeric id,
        // to point at the absent view.
        if (nameInput == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        id = R.id.value_input;
        EditText valueInput = ViewBindings.findChildViewById(rootView, id);
        if (valueInput == null) throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));

        // Argument order must match the constructor: rows A to D are all RelativeLayouts and the
        // two inputs both EditTexts, so a swap would compile and bind the wrong widget.
        return new PreferenceFormBinding((LinearLayout) rootView, rowA, rowB, toggle, rowC, rowD, nameInput, valueInput);
    }
}
