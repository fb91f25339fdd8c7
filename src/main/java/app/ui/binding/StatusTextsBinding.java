package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

/**
 * Binds an existing view only. There is no inflate or getRoot, so it is reached through a parent
 * binding such as SectionContainerBinding.
 */
public final class StatusTextsBinding {
    public final CVPBFontTextView fifthText;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView fourthText;
    private final LinearLayout rootView;
    public final CVPBFontTextView seventhText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView sixthText;
    public final CVPBFontTextView thirdText;

    /**
     * Arguments arrive in the order first, fifth, fourth, seventh, second, sixth, third. All share
     * one type, so the call in bind must keep that exact order.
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

    public static StatusTextsBinding bind(View rootView) {
        // The texts are checked first to seventh. If more than one is missing, only the earliest
        // is named.
        int id = 2131296375;
        CVPBFontTextView firstText = ViewBindings.findChildViewById(rootView, 2131296375);
        if (firstText != null) {
            id = 2131296376;
            CVPBFontTextView secondText = ViewBindings.findChildViewById(rootView, 2131296376);
            if (secondText != null) {
                id = 2131296377;
                CVPBFontTextView thirdText = ViewBindings.findChildViewById(rootView, 2131296377);
                if (thirdText != null) {
                    id = 2131296378;
                    CVPBFontTextView fourthText = ViewBindings.findChildViewById(rootView, 2131296378);
                    if (fourthText != null) {
                        id = 2131296379;
                        CVPBFontTextView fifthText = ViewBindings.findChildViewById(rootView, 2131296379);
                        if (fifthText != null) {
                            id = 2131296380;
                            CVPBFontTextView sixthText = ViewBindings.findChildViewById(rootView, 2131296380);
                            if (sixthText != null) {
                                id = 2131296381;
                                CVPBFontTextView seventhText = ViewBindings.findChildViewById(rootView, 2131296381);
                                if (seventhText != null) {
                                    // The cast runs only after all seven lookups succeed. A root
                                    // that is not a LinearLayout therefore fails with
                                    // ClassCastException, not the missing-view message.
                                    return new StatusTextsBinding((LinearLayout) rootView, firstText, fifthText, fourthText, seventhText, secondText, sixthText, thirdText);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
