/*
 * Binds a LinearLayout root holding nine required children: a content layout, an icon, a panel,
 * five CVPBFontTextView labels and a progress bar. bind looks each up by id in that order and
 * builds the binding only when every one is found. The first missing child makes it throw a
 * NullPointerException whose message names that view's resource. The object holds the found views
 * in final fields and nothing else.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class StatusPanelBinding {

    private final LinearLayout rootView;

    public final LinearLayout contentLayout;

    public final ImageView icon;

    public final RelativeLayout panel;

    public final CVPBFontTextView label1;

    public final CVPBFontTextView label2;

    public final CVPBFontTextView label3;

    public final CVPBFontTextView label4;

    public final CVPBFontTextView label5;

    public final ProgressBar progress;

    private StatusPanelBinding(LinearLayout rootView, LinearLayout contentLayout,
                               ImageView icon, RelativeLayout panel,
                               CVPBFontTextView label1, CVPBFontTextView label2,
                               CVPBFontTextView label3, CVPBFontTextView label4,
                               CVPBFontTextView label5, ProgressBar progress) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.icon = icon;
        this.panel = panel;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.progress = progress;
    }

    /**
     * Before each lookup after the first, id is set to the id being searched, so a null result
     * leaves it naming that child when the nested ifs unwind to the break. Example: if label4 is
     * missing, id was just set to R.id.label4 and the exception message names that resource.
     */
    public static StatusPanelBinding bind(View rootView) {
        int id;
        missingId:
        {
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.content_layout_3);
            if (contentLayout != null) {
                id = R.id.icon_25;
                ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon_25);
                if (icon != null) {
                    id = R.id.panel_6;
                    RelativeLayout panel = ViewBindings.findChildViewById(rootView, R.id.panel_6);
                    if (panel != null) {
                        id = R.id.label1_2;
                        CVPBFontTextView label1 = ViewBindings.findChildViewById(rootView, R.id.label1_2);
                        if (label1 != null) {
                            id = R.id.label2_2;
                            CVPBFontTextView label2 = ViewBindings.findChildViewById(rootView, R.id.label2_2);
                            if (label2 != null) {
                                id = R.id.label3;
                                CVPBFontTextView label3 = ViewBindings.findChildViewById(rootView, R.id.label3);
                                if (label3 != null) {
                                    id = R.id.label4;
                                    CVPBFontTextView label4 = ViewBindings.findChildViewById(rootView, R.id.label4);
                                    if (label4 != null) {
                                        id = R.id.label5;
                                        CVPBFontTextView label5 = ViewBindings.findChildViewById(rootView, R.id.label5);
                                        if (label5 != null) {
                                            id = R.id.progress;
                                            ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
                                            if (progress != null) {
                                                // The cast requires the root to be a LinearLayout;
                                                // any other type throws ClassCastException even
                                                // after all nine children were found.
                                                return new StatusPanelBinding((LinearLayout) rootView,
                                                        contentLayout, icon, panel, label1, label2, label3, label4,
                                                        label5, progress);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Jumps past the content-layout assignment so a later failure keeps its own id.
                break missingId;
            }
            // Reached only when the content layout is missing, since its lookup runs before id is
            // first set.
            id = R.id.content_layout_3;
        }
        // The message carries the full package:type/entry name of the missing view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
