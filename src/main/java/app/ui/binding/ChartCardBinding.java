/*
 * Holds typed references to the views of a chart card whose root is a LinearLayout. The static
 * bind method is the only way to build one, since the constructor is private. bind looks up
 * twenty-six required children one after another, stops at the first one that is missing, and
 * throws a NullPointerException naming that view's resource ID. Only when every lookup succeeds
 * does it call the constructor, which stores them and then looks up twelve more views on its own
 * without checking them. The class has no inflate method, so callers inflate the layout themselves
 * and pass its root to bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.BarChartView;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;

public final class ChartCardBinding {
    /**
     * The card's root, stored after bind casts its argument to LinearLayout; the constructor's
     * unchecked lookups search beneath it.
     */
    private final LinearLayout rootView;

    /**
     * This and the four badge fields below are required lookups (R.id.badge_image1 through
     * R.id.badge_image5), so none of them is null on an instance returned by bind.
     */
    public final ImageView badgeImage1;

    public final ImageView badgeImage2;

    public final ImageView badgeImage3;

    public final ImageView badgeImage4;

    public final ImageView badgeImage5;

    /**
     * Taken from R.id.bar_chart and required, unlike storageChart further down; bind checks it
     * between the first and second badge.
     */
    public final BarChartView barChart;

    public final LinearLayout graphContainer;

    /**
     * Comes from R.id.icon_image_2, the first ID bind checks, so if none of the required children
     * exist the error names icon_image_2.
     */
    public final ImageView iconImage;

    /**
     * Label fields do not all match the ID they are read from: label3, label4 and label5 come from
     * R.id.label3_2, R.id.label1_2 and R.id.label2_2, while label12 and label13 come from
     * R.id.label3 and R.id.label5, so follow the IDs in bind when editing the layout.
     */
    public final CVPBFontTextView label1;

    public final CVPBFontTextView label10;

    public final CVPBFontTextView label11;

    public final CVPBFontTextView label12;

    public final CVPBFontTextView label13;

    public final CVPBFontTextView label14;

    public final CVPBFontTextView label15;

    public final CVPBFontTextView label16;

    public final CVPBFontTextView label2;

    public final CVPBFontTextView label3;

    public final CVPBFontTextView label4;

    public final CVPBFontTextView label5;

    public final CVPBFontTextView label6;

    public final CVPBFontTextView label7;

    public final CVPBFontTextView label8;

    public final CVPBFontTextView label9;

    public final LinearLayout rowOne;

    /**
     * Bound to R.id.content_layout_3, not to an ID named after a second row.
     */
    public final LinearLayout rowTwo;

    /**
     * Optional: filled by the constructor rather than checked in bind, so this field and the
     * eleven after it are null when the layout lacks their IDs.
     */
    public final BarChartView storageChart;

    /**
     * The generic lookup result is cast at assignment, so a view that has this ID but is not a
     * TextView throws ClassCastException in the constructor instead of being skipped.
     */
    public final TextView capacityText;

    public final TextView usedText;

    public final TextView photoText;

    public final TextView videoText;

    public final TextView addressBookText;

    public final TextView trashText;

    public final TextView otherText;

    public final LinearLayout detailsContainer;

    public final LinearLayout toggleButton;

    public final TextView toggleLabel;

    public final ImageView toggleIcon;

    /**
     * Parameters follow bind's lookup order, not the field order above, so the call in bind and
     * this signature must change together when a required view is added.
     */
    private ChartCardBinding(LinearLayout rootView, ImageView iconImage, LinearLayout graphContainer,
            CVPBFontTextView label1, LinearLayout rowOne, LinearLayout rowTwo,
            CVPBFontTextView label2, CVPBFontTextView label3, CVPBFontTextView label4,
            CVPBFontTextView label5, CVPBFontTextView label6, CVPBFontTextView label7,
            CVPBFontTextView label8, CVPBFontTextView label9, CVPBFontTextView label10,
            CVPBFontTextView label11, CVPBFontTextView label12, CVPBFontTextView label13,
            CVPBFontTextView label14, CVPBFontTextView label15, CVPBFontTextView label16,
            ImageView badgeImage1, BarChartView barChart, ImageView badgeImage2,
            ImageView badgeImage3, ImageView badgeImage4, ImageView badgeImage5) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.graphContainer = graphContainer;
        this.label1 = label1;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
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
        this.label14 = label14;
        this.label15 = label15;
        this.label16 = label16;
        this.badgeImage1 = badgeImage1;
        this.barChart = barChart;
        this.badgeImage2 = badgeImage2;
        this.badgeImage3 = badgeImage3;
        this.badgeImage4 = badgeImage4;
        this.badgeImage5 = badgeImage5;
        // These lookups run after the required fields are set and are never null-checked, so a
        // missing ID leaves its field null instead of failing bind; callers must check before use.
        this.storageChart = ViewBindings.findChildViewById(rootView, R.id.storageChart);
        this.capacityText = ViewBindings.findChildViewById(rootView, R.id.capacityText);
        this.usedText = ViewBindings.findChildViewById(rootView, R.id.usedText);
        this.photoText = ViewBindings.findChildViewById(rootView, R.id.photoText);
        this.videoText = ViewBindings.findChildViewById(rootView, R.id.videoText);
        this.addressBookText = ViewBindings.findChildViewById(rootView, R.id.addressBookText);
        this.trashText = ViewBindings.findChildViewById(rootView, R.id.trashText);
        this.otherText = ViewBindings.findChildViewById(rootView, R.id.otherText);
        this.detailsContainer = ViewBindings.findChildViewById(rootView, R.id.detailsContainer);
        this.toggleButton = ViewBindings.findChildViewById(rootView, R.id.toggleButton);
        this.toggleLabel = ViewBindings.findChildViewById(rootView, R.id.toggleLabel);
        this.toggleIcon = ViewBindings.findChildViewById(rootView, R.id.toggleIcon);
    }

    /**
     * Checks the required IDs in a fixed order through nested null checks. Example: if
     * icon_image_2, graph_container and label1 resolve but row_one_2 does not, the innermost check
     * reached is the row check, id still holds R.id.row_one_2, and the exception text ends with
     * that ID's resource name.
     */
    public static ChartCardBinding bind(View rootView) {
        // Set just before each lookup so that, when the nesting falls through, it holds the ID
        // whose lookup returned null; the success path never reads it.
        int id;
        id = R.id.icon_image_2;
        ImageView iconImage = ViewBindings.findChildViewById(rootView, R.id.icon_image_2);
        if (iconImage != null) {
            id = R.id.graph_container;
            LinearLayout graphContainer = ViewBindings.findChildViewById(rootView, R.id.graph_container);
            if (graphContainer != null) {
                id = R.id.label1;
                CVPBFontTextView label1 = ViewBindings.findChildViewById(rootView, R.id.label1);
                if (label1 != null) {
                    id = R.id.row_one_2;
                    LinearLayout rowOne = ViewBindings.findChildViewById(rootView, R.id.row_one_2);
                    if (rowOne != null) {
                        id = R.id.content_layout_3;
                        LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, R.id.content_layout_3);
                        if (rowTwo != null) {
                            id = R.id.label2;
                            CVPBFontTextView label2 = ViewBindings.findChildViewById(rootView, R.id.label2);
                            if (label2 != null) {
                                id = R.id.label3_2;
                                CVPBFontTextView label3 = ViewBindings.findChildViewById(rootView, R.id.label3_2);
                                if (label3 != null) {
                                    id = R.id.label1_2;
                                    CVPBFontTextView label4 = ViewBindings.findChildViewById(rootView, R.id.label1_2);
                                    if (label4 != null) {
                                        id = R.id.label2_2;
                                        CVPBFontTextView label5 = ViewBindings.findChildViewById(rootView, R.id.label2_2);
                                        if (label5 != null) {
                                            id = R.id.label6;
                                            CVPBFontTextView label6 = ViewBindings.findChildViewById(rootView, R.id.label6);
                                            if (label6 != null) {
                                                id = R.id.label7;
                                                CVPBFontTextView label7 = ViewBindings.findChildViewById(rootView, R.id.label7);
                                                if (label7 != null) {
                                                    id = R.id.label8;
                                                    CVPBFontTextView label8 = ViewBindings.findChildViewById(rootView, R.id.label8);
                                                    if (label8 != null) {
                                                        id = R.id.label9;
                                                        CVPBFontTextView label9 = ViewBindings.findChildViewById(rootView, R.id.label9);
                                                        if (label9 != null) {
                                                            id = R.id.label10;
                                                            CVPBFontTextView label10 = ViewBindings.findChildViewById(rootView, R.id.label10);
                                                            if (label10 != null) {
                                                                id = R.id.label11;
                                                                CVPBFontTextView label11 = ViewBindings.findChildViewById(rootView, R.id.label11);
                                                                if (label11 != null) {
                                                                    id = R.id.label3;
                                                                    CVPBFontTextView label12 = ViewBindings.findChildViewById(rootView, R.id.label3);
                                                                    if (label12 != null) {
                                                                        id = R.id.label5;
                                                                        CVPBFontTextView label13 = ViewBindings.findChildViewById(rootView, R.id.label5);
                                                                        if (label13 != null) {
                                                                            id = R.id.label14;
                                                                            CVPBFontTextView label14 = ViewBindings.findChildViewById(rootView, R.id.label14);
                                                                            if (label14 != null) {
                                                                                id = R.id.label15;
                                                                                CVPBFontTextView label15 = ViewBindings.findChildViewById(rootView, R.id.label15);
                                                                                if (label15 != null) {
                                                                                    id = R.id.label16;
                                                                                    CVPBFontTextView label16 = ViewBindings.findChildViewById(rootView, R.id.label16);
                                                                                    if (label16 != null) {
                                                                                        id = R.id.badge_image1;
                                                                                        // The order here is badge_image1, bar_chart, then
                                                                                        // badge_image2 to badge_image5, so a missing bar
                                                                                        // chart is reported before a missing second badge.
                                                                                        ImageView badgeImage1 = ViewBindings.findChildViewById(rootView, R.id.badge_image1);
                                                                                        if (badgeImage1 != null) {
                                                                                            id = R.id.bar_chart;
                                                                                            BarChartView barChart = ViewBindings.findChildViewById(rootView, R.id.bar_chart);
                                                                                            if (barChart != null) {
                                                                                                id = R.id.badge_image2;
                                                                                                ImageView badgeImage2 = ViewBindings.findChildViewById(rootView, R.id.badge_image2);
                                                                                                if (badgeImage2 != null) {
                                                                                                    id = R.id.badge_image3;
                                                                                                    ImageView badgeImage3 = ViewBindings.findChildViewById(rootView, R.id.badge_image3);
                                                                                                    if (badgeImage3 != null) {
                                                                                                        id = R.id.badge_image4;
                                                                                                        ImageView badgeImage4 = ViewBindings.findChildViewById(rootView, R.id.badge_image4);
                                                                                                        if (badgeImage4 != null) {
                                                                                                            id = R.id.badge_image5;
                                                                                                            ImageView badgeImage5 = ViewBindings.findChildViewById(rootView, R.id.badge_image5);
                                                                                                            if (badgeImage5 != null) {
                                                                                                                // Reached only when all twenty-six lookups are
                                                                                                                // non-null; the cast comes last, so a root that is
                                                                                                                // not a LinearLayout throws ClassCastException only
                                                                                                                // after every child was found.
                                                                                                                return new ChartCardBinding((LinearLayout) rootView, iconImage, graphContainer, label1, rowOne, rowTwo, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11, label12, label13, label14, label15, label16, badgeImage1, barChart, badgeImage2, badgeImage3, badgeImage4, badgeImage5);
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
                            }
                        }
                    }
                }
            }
        }
        // getResourceName returns the package:type/entry form, for example ending in id/row_one_2,
        // and throws Resources.NotFoundException if id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException, so callers that want to handle
        // layout mismatches must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
