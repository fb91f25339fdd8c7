/*
 * Binds the two_text layout, a RelativeLayout root with a title and a subtitle CVPBFontTextView.
 * The no-parent inflate delegates to the three-argument one, which inflates unattached, optionally
 * adds the root to parent and calls bind. bind throws, naming whichever of the two ids it cannot
 * find first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class TwoTextBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CVPBFontTextView title;

  /**
   * Read from title_text_20, the id FourTextBinding binds as its fourth field.
   */
  @NonNull
  public final CVPBFontTextView subtitle;

  private TwoTextBinding(@NonNull RelativeLayout rootView, @NonNull CVPBFontTextView title,
      @NonNull CVPBFontTextView subtitle) {
    this.rootView = rootView;
    this.title = title;
    this.subtitle = subtitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.two_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoTextBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.title_2;
      CVPBFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_text_20;
      CVPBFontTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if two_text's root is not a RelativeLayout.
      return new TwoTextBinding((RelativeLayout) rootView, title, subtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
