/*
 * Binds the font_text_item layout, whose root is itself the only bound view, so getRoot and the
 * text field refer to the same CVPBFontTextView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.R;

public final class FontTextItemBinding {
  @NonNull
  private final CVPBFontTextView rootView;

  /**
   * The same object as rootView; no child lookup is involved.
   */
  @NonNull
  public final CVPBFontTextView text;

  private FontTextItemBinding(@NonNull CVPBFontTextView rootView, @NonNull CVPBFontTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public CVPBFontTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.font_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontTextItemBinding bind(@NonNull View rootView) {
    // With no children to find, the only checks are this null test and the cast below, which
    // throws ClassCastException if the root is not a CVPBFontTextView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CVPBFontTextView text = (CVPBFontTextView) rootView;

    return new FontTextItemBinding((CVPBFontTextView) rootView, text);
  }
}
