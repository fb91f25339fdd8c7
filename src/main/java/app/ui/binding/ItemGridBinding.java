/*
 * Binds the views of the item_grid layout to typed fields, so callers reach them without repeated
 * id lookups. inflate builds the layout from R.layout.item_grid and passes its root to bind. bind
 * looks up every required child by id in a fixed order and, only when all are found, calls the
 * private constructor that stores them. A missing child stops the lookups at once and raises a
 * NullPointerException naming that id, so a half-filled binding is never returned. The section
 * child is wrapped by ToolbarBinding before it is stored, and getRoot hands back the root view
 * that bind was given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

public final class ItemGridBinding {
    /**
     * The view that bind received, kept private and exposed only through getRoot; bind casts it to
     * RelativeLayout, so the layout's root must be of that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * icon1 to icon24 each hold the view found under the id with the same number, for example
     * icon7 under R.id.icon_7. The fields are declared in string order, so icon10 to icon19 come
     * before icon2, and the field list is no guide to the constructor's argument order.
     */
    @NonNull
    public final ImageView icon1;

    @NonNull
    public final ImageView icon10;

    @NonNull
    public final ImageView icon11;

    @NonNull
    public final ImageView icon12;

    @NonNull
    public final ImageView icon13;

    @NonNull
    public final ImageView icon14;

    @NonNull
    public final ImageView icon15;

    @NonNull
    public final ImageView icon16;

    @NonNull
    public final ImageView icon17;

    @NonNull
    public final ImageView icon18;

    @NonNull
    public final ImageView icon19;

    @NonNull
    public final ImageView icon2;

    @NonNull
    public final ImageView icon20;

    @NonNull
    public final ImageView icon21;

    @NonNull
    public final ImageView icon22;

    @NonNull
    public final ImageView icon23;

    @NonNull
    public final ImageView icon24;

    @NonNull
    public final ImageView icon3;

    @NonNull
    public final ImageView icon4;

    @NonNull
    public final ImageView icon5;

    @NonNull
    public final ImageView icon6;

    @NonNull
    public final ImageView icon7;

    @NonNull
    public final ImageView icon8;

    @NonNull
    public final ImageView icon9;

    /**
     * divider1 to divider3 are typed only as View, so any view class found under those ids is
     * accepted.
     */
    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final View divider3;

    /**
     * There are thirteen label fields while the icons run to 24, and bind checks exactly the ids
     * R.id.label_1 to R.id.label_13 for them.
     */
    @NonNull
    public final CVPBFontTextView label1;

    @NonNull
    public final CVPBFontTextView label10;

    @NonNull
    public final CVPBFontTextView label11;

    @NonNull
    public final CVPBFontTextView label12;

    @NonNull
    public final CVPBFontTextView label13;

    @NonNull
    public final CVPBFontTextView label2;

    @NonNull
    public final CVPBFontTextView label3;

    @NonNull
    public final CVPBFontTextView label4;

    @NonNull
    public final CVPBFontTextView label5;

    @NonNull
    public final CVPBFontTextView label6;

    @NonNull
    public final CVPBFontTextView label7;

    @NonNull
    public final CVPBFontTextView label8;

    @NonNull
    public final CVPBFontTextView label9;

    /**
     * panel1 to panel5 are plain View references, looked up last in bind, after the section.
     */
    @NonNull
    public final View panel1;

    @NonNull
    public final View panel2;

    @NonNull
    public final View panel3;

    @NonNull
    public final View panel4;

    @NonNull
    public final View panel5;

    /**
     * Twelve row containers, numbered from zero unlike the icons and labels, which start at one;
     * row0 maps to R.id.row_0.
     */
    @NonNull
    public final RelativeLayout row0;

    @NonNull
    public final RelativeLayout row1;

    @NonNull
    public final RelativeLayout row10;

    @NonNull
    public final RelativeLayout row11;

    @NonNull
    public final RelativeLayout row2;

    @NonNull
    public final RelativeLayout row3;

    @NonNull
    public final RelativeLayout row4;

    @NonNull
    public final RelativeLayout row5;

    @NonNull
    public final RelativeLayout row6;

    @NonNull
    public final RelativeLayout row7;

    @NonNull
    public final RelativeLayout row8;

    @NonNull
    public final RelativeLayout row9;

    /**
     * The refresh container found under R.id.swipe_refresh; this class only stores it and attaches
     * no listener.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the ToolbarBinding built from the view under R.id.section rather than the view itself,
     * so callers reach the section's own children through this nested binding.
     */
    @NonNull
    public final ToolbarBinding section;

    /**
     * Takes every view by position, in the order icons 1 to 24, rows 0 to 11, swipeRefresh,
     * dividers, labels 1 to 13, the section binding, then panels 1 to 5, which differs from the
     * field order. Many parameters share a type, so swapping two in the call from bind still
     * compiles but wires the wrong view to a field; any change here must be mirrored in that call.
     */
    private ItemGridBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon1,
                            @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull ImageView icon4,
                            @NonNull ImageView icon5, @NonNull ImageView icon6, @NonNull ImageView icon7,
                            @NonNull ImageView icon8, @NonNull ImageView icon9, @NonNull ImageView icon10,
                            @NonNull ImageView icon11, @NonNull ImageView icon12, @NonNull ImageView icon13,
                            @NonNull ImageView icon14, @NonNull ImageView icon15, @NonNull ImageView icon16,
                            @NonNull ImageView icon17, @NonNull ImageView icon18, @NonNull ImageView icon19,
                            @NonNull ImageView icon20, @NonNull ImageView icon21, @NonNull ImageView icon22,
                            @NonNull ImageView icon23, @NonNull ImageView icon24, @NonNull RelativeLayout row0,
                            @NonNull RelativeLayout row1, @NonNull RelativeLayout row2,
                            @NonNull RelativeLayout row3, @NonNull RelativeLayout row4,
                            @NonNull RelativeLayout row5, @NonNull RelativeLayout row6,
                            @NonNull RelativeLayout row7, @NonNull RelativeLayout row8,
                            @NonNull RelativeLayout row9, @NonNull RelativeLayout row10,
                            @NonNull RelativeLayout row11, @NonNull SwipeRefreshLayout swipeRefresh,
                            @NonNull View divider1, @NonNull View divider2, @NonNull View divider3,
                            @NonNull CVPBFontTextView label1, @NonNull CVPBFontTextView label2,
                            @NonNull CVPBFontTextView label3, @NonNull CVPBFontTextView label4,
                            @NonNull CVPBFontTextView label5, @NonNull CVPBFontTextView label6,
                            @NonNull CVPBFontTextView label7, @NonNull CVPBFontTextView label8,
                            @NonNull CVPBFontTextView label9, @NonNull CVPBFontTextView label10,
                            @NonNull CVPBFontTextView label11, @NonNull CVPBFontTextView label12,
                            @NonNull CVPBFontTextView label13, @NonNull ToolbarBinding section,
                            @NonNull View panel1, @NonNull View panel2, @NonNull View panel3,
                            @NonNull View panel4, @NonNull View panel5) {
        // Only stores references: no lookup or null check happens here, so each argument is
        // expected to have been verified by bind before the constructor runs.
        this.rootView = rootView;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.icon8 = icon8;
        this.icon9 = icon9;
        this.icon10 = icon10;
        this.icon11 = icon11;
        this.icon12 = icon12;
        this.icon13 = icon13;
        this.icon14 = icon14;
        this.icon15 = icon15;
        this.icon16 = icon16;
        this.icon17 = icon17;
        this.icon18 = icon18;
        this.icon19 = icon19;
        this.icon20 = icon20;
        this.icon21 = icon21;
        this.icon22 = icon22;
        this.icon23 = icon23;
        this.icon24 = icon24;
        this.row0 = row0;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.row7 = row7;
        this.row8 = row8;
        this.row9 = row9;
        this.row10 = row10;
        this.row11 = row11;
        this.swipeRefresh = swipeRefresh;
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.divider3 = divider3;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
        this.label9 = label9;
        this.label10 = label10;
        this.label11 = label11;
        this.label12 = label12;
        this.label13 = label13;
        // section is assigned the nested binding, not a View, which is why bind passes
        // sectionBinding in this slot.
        this.section = section;
        this.panel1 = panel1;
        this.panel2 = panel2;
        this.panel3 = panel3;
        this.panel4 = panel4;
        this.panel5 = panel5;
    }

    /**
     * Returns the same root view object that bind received, typed as RelativeLayout, for callers
     * that need to attach or display the whole layout.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Creates the item_grid layout and returns its binding. parent may be null only when
     * attachToParent is false; with true the code calls parent.addView, so a null parent fails
     * there with a NullPointerException.
     */
    @NonNull
    public static ItemGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so inflate returns the new
        // layout's own root rather than the parent; passing parent still lets the inflater build
        // layout params that suit it.
        View root = inflater.inflate(R.layout.item_grid, parent, false);
        // Attachment is done by hand, so the view added to parent and the view handed to bind are
        // the same object.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind may throw if the inflated layout lacks a required id; when attachToParent is true,
        // the root has already been added to parent by then.
        return bind(root);
    }

    /**
     * Builds a binding from an existing view tree, for example one inflated elsewhere. Every field
     * is required: the first id not found under rootView ends the search, and the method throws
     * instead of returning.
     */
    @NonNull
    public static ItemGridBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        @Nullable ImageView icon1;
        // The locals declared here start unassigned; Java's definite-assignment rule accepts their
        // use in the return statement because control reaches it only after every assignment,
        // while the break paths never read them.
        @Nullable ImageView icon2;
        @Nullable ImageView icon3;
        @Nullable ImageView icon4;
        @Nullable ImageView icon5;
        @Nullable ImageView icon6;
        @Nullable ImageView icon7;
        @Nullable ImageView icon8;
        @Nullable ImageView icon9;
        @Nullable ImageView icon10;
        @Nullable ImageView icon11;
        @Nullable ImageView icon12;
        @Nullable ImageView icon13;
        @Nullable ImageView icon14;
        @Nullable ImageView icon15;
        @Nullable ImageView icon16;
        @Nullable ImageView icon17;
        @Nullable ImageView icon18;
        @Nullable ImageView icon19;
        @Nullable ImageView icon20;
        @Nullable ImageView icon21;
        @Nullable ImageView icon22;
        @Nullable ImageView icon23;
        @Nullable ImageView icon24;
        @Nullable RelativeLayout row0;
        @Nullable RelativeLayout row1;
        @Nullable RelativeLayout row2;
        @Nullable RelativeLayout row3;
        @Nullable RelativeLayout row4;
        @Nullable RelativeLayout row5;
        @Nullable RelativeLayout row6;
        @Nullable RelativeLayout row7;
        @Nullable RelativeLayout row8;
        @Nullable RelativeLayout row9;
        @Nullable RelativeLayout row10;
        @Nullable RelativeLayout row11;
        @Nullable SwipeRefreshLayout swipeRefresh;
        @Nullable View divider1;
        @Nullable View divider2;
        @Nullable View divider3;
        @Nullable CVPBFontTextView label1;
        @Nullable CVPBFontTextView label2;
        @Nullable CVPBFontTextView label3;
        @Nullable CVPBFontTextView label4;
        @Nullable CVPBFontTextView label5;
        @Nullable CVPBFontTextView label6;
        @Nullable CVPBFontTextView label7;
        @Nullable CVPBFontTextView label8;
        @Nullable CVPBFontTextView label9;
        @Nullable CVPBFontTextView label10;
        @Nullable CVPBFontTextView label11;
        @Nullable CVPBFontTextView label12;
        @Nullable CVPBFontTextView label13;
        @Nullable View section;
        // sectionBinding is set only after section has been found, so ToolbarBinding.bind never
        // receives null from this method.
        @Nullable ToolbarBinding sectionBinding;
        @Nullable View panel1;
        @Nullable View panel2;
        @Nullable View panel3;
        @Nullable View panel4;
        @Nullable View panel5;
        // id is declared outside the labelled block so that after a break it still holds the id
        // that was being looked up when the search stopped.
        int id;
        // Lookups run in a fixed order, and that order decides which id is reported when several
        // are missing. Example: if icon_2 and label_4 are both absent, icon_1 is found, id is set
        // to R.id.icon_2, that lookup returns null, the break fires and the message names icon_2;
        // label_4 is never checked.
        missingId: {
            id = R.id.icon_1;
            // findChildViewById is generic, so the returned view is cast to the variable's type at
            // this assignment; a view under icon_1 that is not an ImageView fails with
            // ClassCastException here rather than with the missing-view error.
            icon1 = ViewBindings.findChildViewById(rootView, id);
            if (icon1 == null) {
                break missingId;
            }

            id = R.id.icon_2;
            icon2 = ViewBindings.findChildViewById(rootView, id);
            if (icon2 == null) {
                break missingId;
            }

            id = R.id.icon_3;
            icon3 = ViewBindings.findChildViewById(rootView, id);
            if (icon3 == null) {
                break missingId;
            }

            id = R.id.icon_4;
            icon4 = ViewBindings.findChildViewById(rootView, id);
            if (icon4 == null) {
                break missingId;
            }

            id = R.id.icon_5;
            icon5 = ViewBindings.findChildViewById(rootView, id);
            if (icon5 == null) {
                break missingId;
            }

            id = R.id.icon_6;
            icon6 = ViewBindings.findChildViewById(rootView, id);
            if (icon6 == null) {
                break missingId;
            }

            id = R.id.icon_7;
            icon7 = ViewBindings.findChildViewById(rootView, id);
            if (icon7 == null) {
                break missingId;
            }

            id = R.id.icon_8;
            icon8 = ViewBindings.findChildViewById(rootView, id);
            if (icon8 == null) {
                break missingId;
            }

            id = R.id.icon_9;
            icon9 = ViewBindings.findChildViewById(rootView, id);
            if (icon9 == null) {
                break missingId;
            }

            id = R.id.icon_10;
            icon10 = ViewBindings.findChildViewById(rootView, id);
            if (icon10 == null) {
                break missingId;
            }

            id = R.id.icon_11;
            icon11 = ViewBindings.findChildViewById(rootView, id);
            if (icon11 == null) {
                break missingId;
            }

            id = R.id.icon_12;
            icon12 = ViewBindings.findChildViewById(rootView, id);
            if (icon12 == null) {
                break missingId;
            }

            id = R.id.icon_13;
            icon13 = ViewBindings.findChildViewById(rootView, id);
            if (icon13 == null) {
                break missingId;
            }

            id = R.id.icon_14;
            icon14 = ViewBindings.findChildViewById(rootView, id);
            if (icon14 == null) {
                break missingId;
            }

            id = R.id.icon_15;
            icon15 = ViewBindings.findChildViewById(rootView, id);
            if (icon15 == null) {
                break missingId;
            }

            id = R.id.icon_16;
            icon16 = ViewBindings.findChildViewById(rootView, id);
            if (icon16 == null) {
                break missingId;
            }

            id = R.id.icon_17;
            icon17 = ViewBindings.findChildViewById(rootView, id);
            if (icon17 == null) {
                break missingId;
            }

            id = R.id.icon_18;
            icon18 = ViewBindings.findChildViewById(rootView, id);
            if (icon18 == null) {
                break missingId;
            }

            id = R.id.icon_19;
            icon19 = ViewBindings.findChildViewById(rootView, id);
            if (icon19 == null) {
                break missingId;
            }

            id = R.id.icon_20;
            icon20 = ViewBindings.findChildViewById(rootView, id);
            if (icon20 == null) {
                break missingId;
            }

            id = R.id.icon_21;
            icon21 = ViewBindings.findChildViewById(rootView, id);
            if (icon21 == null) {
                break missingId;
            }

            id = R.id.icon_22;
            icon22 = ViewBindings.findChildViewById(rootView, id);
            if (icon22 == null) {
                break missingId;
            }

            id = R.id.icon_23;
            icon23 = ViewBindings.findChildViewById(rootView, id);
            if (icon23 == null) {
                break missingId;
            }

            id = R.id.icon_24;
            icon24 = ViewBindings.findChildViewById(rootView, id);
            if (icon24 == null) {
                break missingId;
            }

            // Row lookups follow all 24 icons, so a missing row is reported only if every icon was
            // found.
            id = R.id.row_0;
            row0 = ViewBindings.findChildViewById(rootView, id);
            if (row0 == null) {
                break missingId;
            }

            id = R.id.row_1;
            row1 = ViewBindings.findChildViewById(rootView, id);
            if (row1 == null) {
                break missingId;
            }

            id = R.id.row_2;
            row2 = ViewBindings.findChildViewById(rootView, id);
            if (row2 == null) {
                break missingId;
            }

            id = R.id.row_3;
            row3 = ViewBindings.findChildViewById(rootView, id);
            if (row3 == null) {
                break missingId;
            }

            id = R.id.row_4;
            row4 = ViewBindings.findChildViewById(rootView, id);
            if (row4 == null) {
                break missingId;
            }

            id = R.id.row_5;
            row5 = ViewBindings.findChildViewById(rootView, id);
            if (row5 == null) {
                break missingId;
            }

            id = R.id.row_6;
            row6 = ViewBindings.findChildViewById(rootView, id);
            if (row6 == null) {
                break missingId;
            }

            id = R.id.row_7;
            row7 = ViewBindings.findChildViewById(rootView, id);
            if (row7 == null) {
                break missingId;
            }

            id = R.id.row_8;
            row8 = ViewBindings.findChildViewById(rootView, id);
            if (row8 == null) {
                break missingId;
            }

            id = R.id.row_9;
            row9 = ViewBindings.findChildViewById(rootView, id);
            if (row9 == null) {
                break missingId;
            }

            id = R.id.row_10;
            row10 = ViewBindings.findChildViewById(rootView, id);
            if (row10 == null) {
                break missingId;
            }

            id = R.id.row_11;
            row11 = ViewBindings.findChildViewById(rootView, id);
            if (row11 == null) {
                break missingId;
            }

            // swipe_refresh is checked between the rows and the dividers; the assignment casts to
            // SwipeRefreshLayout, so the view with that id must be of that class.
            id = R.id.swipe_refresh;
            swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // Divider lookups use View as their type, so the implicit cast here cannot fail for
            // any view that is found.
            id = R.id.divider_1;
            divider1 = ViewBindings.findChildViewById(rootView, id);
            if (divider1 == null) {
                break missingId;
            }

            id = R.id.divider_2;
            divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.divider_3;
            divider3 = ViewBindings.findChildViewById(rootView, id);
            if (divider3 == null) {
                break missingId;
            }

            // The thirteen label ids are checked in ascending order; a missing label is reported
            // only after the icons, rows, swipe_refresh and all three dividers were found.
            id = R.id.label_1;
            label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            id = R.id.label_2;
            label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }

            id = R.id.label_3;
            label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }

            id = R.id.label_4;
            label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }

            id = R.id.label_5;
            label5 = ViewBindings.findChildViewById(rootView, id);
            if (label5 == null) {
                break missingId;
            }

            id = R.id.label_6;
            label6 = ViewBindings.findChildViewById(rootView, id);
            if (label6 == null) {
                break missingId;
            }

            id = R.id.label_7;
            label7 = ViewBindings.findChildViewById(rootView, id);
            if (label7 == null) {
                break missingId;
            }

            id = R.id.label_8;
            label8 = ViewBindings.findChildViewById(rootView, id);
            if (label8 == null) {
                break missingId;
            }

            id = R.id.label_9;
            label9 = ViewBindings.findChildViewById(rootView, id);
            if (label9 == null) {
                break missingId;
            }

            id = R.id.label_10;
            label10 = ViewBindings.findChildViewById(rootView, id);
            if (label10 == null) {
                break missingId;
            }

            id = R.id.label_11;
            label11 = ViewBindings.findChildViewById(rootView, id);
            if (label11 == null) {
                break missingId;
            }

            id = R.id.label_12;
            label12 = ViewBindings.findChildViewById(rootView, id);
            if (label12 == null) {
                break missingId;
            }

            id = R.id.label_13;
            label13 = ViewBindings.findChildViewById(rootView, id);
            if (label13 == null) {
                break missingId;
            }

            // The section view is looked up as a plain View because it is not stored directly;
            // only its nested binding reaches the constructor.
            id = R.id.section;
            section = ViewBindings.findChildViewById(rootView, id);
            if (section == null) {
                break missingId;
            }
            // ToolbarBinding.bind runs before the panel lookups; if it throws, the exception
            // leaves this method unchanged and no panel id is checked.
            sectionBinding = ToolbarBinding.bind(section);

            // The panels are the last required views; finding panel_5 is what allows the return
            // below.
            id = R.id.panel_1;
            panel1 = ViewBindings.findChildViewById(rootView, id);
            if (panel1 == null) {
                break missingId;
            }

            id = R.id.panel_2;
            panel2 = ViewBindings.findChildViewById(rootView, id);
            if (panel2 == null) {
                break missingId;
            }

            id = R.id.panel_3;
            panel3 = ViewBindings.findChildViewById(rootView, id);
            if (panel3 == null) {
                break missingId;
            }

            id = R.id.panel_4;
            panel4 = ViewBindings.findChildViewById(rootView, id);
            if (panel4 == null) {
                break missingId;
            }

            id = R.id.panel_5;
            panel5 = ViewBindings.findChildViewById(rootView, id);
            if (panel5 == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The cast makes RelativeLayout a
            // requirement on the root: a root of another class throws ClassCastException here,
            // after all children were already found.
            return new ItemGridBinding((RelativeLayout) rootView, icon1, icon2, icon3, icon4, icon5,
                    icon6, icon7, icon8, icon9, icon10, icon11, icon12, icon13, icon14, icon15, icon16,
                    icon17, icon18, icon19, icon20, icon21, icon22, icon23, icon24, row0, row1, row2,
                    row3, row4, row5, row6, row7, row8, row9, row10, row11, swipeRefresh, divider1,
                    divider2, divider3, label1, label2, label3, label4, label5, label6, label7, label8,
                    label9, label10, label11, label12, label13, sectionBinding, panel1, panel2, panel3,
                    panel4, panel5);
        }
        // The String named missingId does not clash with the label of the same name, since Java
        // keeps labels and variables in separate namespaces. getResourceName turns the numeric id
        // into its full package:type/entry resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown rather than returning null, so callers never receive a
        // binding with absent views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
