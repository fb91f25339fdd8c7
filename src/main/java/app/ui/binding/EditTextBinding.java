/*
 * Binds a CautionableEditText root to its required EditText and caption text view, and to an icon
 * image that may be absent. bind checks the two required children in order and throws a
 * NullPointerException naming the first one not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CautionableEditText;
import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.ImageView;

public final class EditTextBinding {

    private final CautionableEditText rootView;

    public final EditText editText;

    public final CVPBFontTextView captionText;

    public final ImageView iconImage;

    private EditTextBinding(CautionableEditText rootView, EditText editText,
                            CVPBFontTextView captionText) {
        this.rootView = rootView;
        this.editText = editText;
        this.captionText = captionText;
        // Looked up here without a check, so iconImage is null when the root has no child with
        // that id. Unlike the two required views, its absence does not stop binding.
        this.iconImage = ViewBindings.findChildViewById(rootView, R.id.iconImage);
    }

    public CautionableEditText getRoot() {
        return this.rootView;
    }

    public static EditTextBinding bind(View rootView) {
        int id;
        missingId:
        {
            EditText editText = ViewBindings.findChildViewById(rootView, R.id.edit_text);
            if (editText != null) {
                id = R.id.caption_text_4;
                CVPBFontTextView captionText = ViewBindings.findChildViewById(rootView, R.id.caption_text_4);
                if (captionText != null) {
                    // The cast requires the root to be a CautionableEditText.
                    return new EditTextBinding((CautionableEditText) rootView, editText, captionText);
                }
                break missingId;
            }
            id = R.id.edit_text;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
