package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.BarChartView;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;
import android.widget.TextView;

/**
 * Holds every child view of a chart card layout whose root is a LinearLayout. This binding has no
 * inflate, so callers must pass a view that is already inflated. Once bind returns, all public
 * fields are non-null.
 */
public final class ChartCardBinding {
    private final LinearLayout rootView;

    public final ImageView badgeImage1;

    public final ImageView badgeImage2;

    public final ImageView badgeImage3;

    public final ImageView badgeImage4;

    public final ImageView badgeImage5;

    public final BarChartView barChart;

    public final LinearLayout graphContainer;

    public final ImageView iconImage;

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

    public final LinearLayout rowTwo;

    /**
     * Parameter order does not follow field declaration order. For example, rowOne and rowTwo sit
     * between label1 and label2, and barChart sits between badgeImage1 and badgeImage2. Sixteen of
     * the arguments are CVPBFontTextView and five are ImageView, so swapping two in the
     * constructor call compiles silently and binds the wrong view. The call in bind must keep
     * exactly this order.
     */
    public final BarChartView storageChart;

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
     * Looks up twenty-six required views in a fixed order. id is set before each lookup, so when
     * one returns null the chain falls through and the exception names that view. Any later
     * missing views go unreported until it is present. A child whose type differs from its cast,
     * or a root that is not a LinearLayout, throws ClassCastException instead.
     */
    public static ChartCardBinding bind(View rootView) {
        int id;
        id = 2131296507;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, 2131296507);
        if (iconImage != null) {
            id = 2131296508;
            LinearLayout graphContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296508);
            if (graphContainer != null) {
                id = 2131296509;
                CVPBFontTextView label1 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296509);
                if (label1 != null) {
                    id = 2131296510;
                    LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296510);
                    if (rowOne != null) {
                        id = 2131296511;
                        LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296511);
                        if (rowTwo != null) {
                            // Lookup order follows the field sequence, not ascending ID value. For
                            // example, label12 and label16 are looked up after higher IDs.
                            // Reordering the chain only changes which missing view is reported
                            // first, not whether bind succeeds.
                            id = 2131297328;
                            CVPBFontTextView label2 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297328);
                            if (label2 != null) {
                                id = 2131297329;
                                CVPBFontTextView label3 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297329);
                                if (label3 != null) {
                                    id = 2131297351;
                                    CVPBFontTextView label4 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297351);
                                    if (label4 != null) {
                                        id = 2131297352;
                                        CVPBFontTextView label5 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297352);
                                        if (label5 != null) {
                                            id = 2131297439;
                                            CVPBFontTextView label6 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297439);
                                            if (label6 != null) {
                                                id = 2131297440;
                                                CVPBFontTextView label7 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297440);
                                                if (label7 != null) {
                                                    id = 2131297447;
                                                    CVPBFontTextView label8 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297447);
                                                    if (label8 != null) {
                                                        id = 2131297448;
                                                        CVPBFontTextView label9 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297448);
                                                        if (label9 != null) {
                                                            id = 2131297450;
                                                            CVPBFontTextView label10 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297450);
                                                            if (label10 != null) {
                                                                id = 2131297451;
                                                                CVPBFontTextView label11 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297451);
                                                                if (label11 != null) {
                                                                    // label12's ID is lower than label11's. Keep this
                                                                    // lookup paired with its own field when editing,
                                                                    // because ID order here says nothing about position.
                                                                    id = 2131297309;
                                                                    CVPBFontTextView label12 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297309);
                                                                    if (label12 != null) {
                                                                        id = 2131297462;
                                                                        CVPBFontTextView label13 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297462);
                                                                        if (label13 != null) {
                                                                            id = 2131297479;
                                                                            CVPBFontTextView label14 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297479);
                                                                            if (label14 != null) {
                                                                                id = 2131297480;
                                                                                CVPBFontTextView label15 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297480);
                                                                                if (label15 != null) {
                                                                                    id = 2131297319;
                                                                                    CVPBFontTextView label16 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131297319);
                                                                                    if (label16 != null) {
                                                                                        id = 2131297563;
                                                                                        // The badge images are interleaved with barChart.
                                                                                        // Only badgeImage1 precedes it, in both the lookup
                                                                                        // chain and the constructor.
                                                                                        ImageView badgeImage1 = (ImageView) ViewBindings.findChildViewById(rootView, 2131297563);
                                                                                        if (badgeImage1 != null) {
                                                                                            id = 2131297565;
                                                                                            // BarChartView is the only view of its type, so a
                                                                                            // wrong ID here shows up as a ClassCastException
                                                                                            // rather than a silently misplaced view.
                                                                                            BarChartView barChart = (BarChartView) ViewBindings.findChildViewById(rootView, 2131297565);
                                                                                            if (barChart != null) {
                                                                                                id = 2131297579;
                                                                                                ImageView badgeImage2 = (ImageView) ViewBindings.findChildViewById(rootView, 2131297579);
                                                                                                if (badgeImage2 != null) {
                                                                                                    id = 2131297581;
                                                                                                    ImageView badgeImage3 = (ImageView) ViewBindings.findChildViewById(rootView, 2131297581);
                                                                                                    if (badgeImage3 != null) {
                                                                                                        id = 2131297583;
                                                                                                        ImageView badgeImage4 = (ImageView) ViewBindings.findChildViewById(rootView, 2131297583);
                                                                                                        if (badgeImage4 != null) {
                                                                                                            id = 2131297593;
                                                                                                            ImageView badgeImage5 = (ImageView) ViewBindings.findChildViewById(rootView, 2131297593);
                                                                                                            if (badgeImage5 != null) {
                                                                                                                // Argument positions must match the constructor, not
                                                                                                                // the field list. Adding a view means adding a
                                                                                                                // lookup, a nesting level, a parameter and an
                                                                                                                // assignment in the same place.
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
        // getResourceName gives the "package:type/entry" form. An ID unknown to the app's
        // resources would throw Resources.NotFoundException instead of this message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
