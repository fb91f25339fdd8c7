/*
 * Binds the linear_item layout, a LinearLayout root holding a divider and one text view; inflate
 * hands the new tree to bind, which throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class LinearItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Kept as a plain View, so any view class under dividerView satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final CVPBFontTextView textView;

  private LinearItemBinding(@NonNull LinearLayout rootView, @NonNull View dividerView,
      @NonNull CVPBFontTextView textView) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.textView = textView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; addView does the attaching, so the item root,
    // not parent, is what bind receives.
    View root = inflater.inflate(R.layout.linear_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearItemBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    missingId: {
      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.textView;
      CVPBFontTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // ClassCastException results here if the root is not a LinearLayout.
      return new LinearItemBinding((LinearLayout) rootView, dividerView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
