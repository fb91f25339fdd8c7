/*
 * Holds the four text views of the detail_row layout, obtained either by inflating the layout or
 * by binding an existing view. bind looks the children up in order and returns only when all four
 * are found. Otherwise it throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class DetailRowBinding {
    private final RelativeLayout root;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;

    private DetailRowBinding(RelativeLayout root, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, CVPBFontTextView fourthText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * Convenience overload with no parent and no attachment. Without a parent the inflater has no
     * container from which to build layout params for the root, so the layout_ attributes on the
     * root tag are not applied.
     */
    public static DetailRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since the root is added with
     * parent.addView after inflation.
     */
    public static DetailRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.detail_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DetailRowBinding bind(View root) {
        // Each step reassigns id before its lookup, so after a null result id names the missing
        // view. For example, a missing third_text_view gives a message naming third_text_view,
        // even though the first two were found.
        int id = R.id.first_text_view;
        CVPBFontTextView firstText = ViewBindings.findChildViewById(root, R.id.first_text_view);
        if (firstText != null) {
            id = R.id.second_text_view;
            CVPBFontTextView secondText = ViewBindings.findChildViewById(root, R.id.second_text_view);
            if (secondText != null) {
                id = R.id.third_text_view;
                CVPBFontTextView thirdText = ViewBindings.findChildViewById(root, R.id.third_text_view);
                if (thirdText != null) {
                    id = R.id.fourth_text_view;
                    CVPBFontTextView fourthText = ViewBindings.findChildViewById(root, R.id.fourth_text_view);
                    if (fourthText != null) {
                        return new DetailRowBinding((RelativeLayout)root, firstText, secondText, thirdText, fourthText);
                    }
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
