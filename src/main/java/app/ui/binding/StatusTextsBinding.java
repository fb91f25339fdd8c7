/*
 * Binds seven CVPBFontTextView children, first_text through seventh_text, under a LinearLayout
 * root. bind looks them up in ordinal order and throws naming the first missing id.
 * SectionContainerBinding uses it for its header_view. There is no inflate or getRoot method, so
 * the root is held only in the private field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class StatusTextsBinding {
    public final CVPBFontTextView fifthText;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView fourthText;
    /**
     * Stored but not exposed, since the class defines no getRoot.
     */
    private final LinearLayout rootView;
    public final CVPBFontTextView seventhText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView sixthText;
    public final CVPBFontTextView thirdText;

    /**
     * Parameter order is first, fifth, fourth, seventh, second, sixth, third rather than ordinal;
     * bind passes the views in this same order.
     */
    private StatusTextsBinding(LinearLayout root, CVPBFontTextView firstText,
            CVPBFontTextView fifthText, CVPBFontTextView fourthText, CVPBFontTextView seventhText,
            CVPBFontTextView secondText, CVPBFontTextView sixthText, CVPBFontTextView thirdText) {
        rootView = root;
        this.firstText = firstText;
        this.fifthText = fifthText;
        this.fourthText = fourthText;
        this.seventhText = seventhText;
        this.secondText = secondText;
        this.sixthText = sixthText;
        this.thirdText = thirdText;
    }

    /**
     * Lookups follow ordinal order even though the constructor does not, so a missing third_text
     * is reported before fourth through seventh are queried.
     */
    public static StatusTextsBinding bind(View rootView) {
        int id = R.id.first_text;
        CVPBFontTextView firstText = ViewBindings.findChildViewById(rootView, R.id.first_text);
        if (firstText != null) {
            id = R.id.second_text;
            CVPBFontTextView secondText = ViewBindings.findChildViewById(rootView, R.id.second_text);
            if (secondText != null) {
                id = R.id.third_text;
                CVPBFontTextView thirdText = ViewBindings.findChildViewById(rootView, R.id.third_text);
                if (thirdText != null) {
                    id = R.id.fourth_text;
                    CVPBFontTextView fourthText = ViewBindings.findChildViewById(rootView, R.id.fourth_text);
                    if (fourthText != null) {
                        id = R.id.fifth_text;
                        CVPBFontTextView fifthText = ViewBindings.findChildViewById(rootView, R.id.fifth_text);
                        if (fifthText != null) {
                            id = R.id.sixth_text;
                            CVPBFontTextView sixthText = ViewBindings.findChildViewById(rootView, R.id.sixth_text);
                            if (sixthText != null) {
                                id = R.id.seventh_text;
                                CVPBFontTextView seventhText = ViewBindings.findChildViewById(rootView, R.id.seventh_text);
                                if (seventhText != null) {
                                    // The cast requires the root to be a LinearLayout; any other
                                    // root type fails with ClassCastException.
                                    return new StatusTextsBinding((LinearLayout) rootView, firstText, fifthText, fourthText, seventhText, secondText, sixthText, thirdText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached after a null lookup; id holds the first missing text view's id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
