/*
 * Binds the four_text layout: a RelativeLayout root holding four CVPBFontTextViews, exposed as
 * first, second, third and fourth. inflate inflates unattached, optionally adds the root to
 * parent, then calls bind. bind finds the four children in that order and throws, naming the first
 * id it cannot find.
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

public final class FourTextBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CVPBFontTextView first;

  @NonNull
  public final CVPBFontTextView second;

  /**
   * third is read from title_2, which ListPanelBinding and TwoTextBinding also use for their
   * title.
   */
  @NonNull
  public final CVPBFontTextView third;

  /**
   * fourth is read from title_text_20, the id TwoTextBinding uses for its subtitle.
   */
  @NonNull
  public final CVPBFontTextView fourth;

  private FourTextBinding(@NonNull RelativeLayout rootView, @NonNull CVPBFontTextView first,
      @NonNull CVPBFontTextView second, @NonNull CVPBFontTextView third,
      @NonNull CVPBFontTextView fourth) {
    this.rootView = rootView;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, so the explicit addView below is the
    // only attachment and bind receives the layout root.
    View root = inflater.inflate(R.layout.four_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FourTextBinding bind(@NonNull View rootView) {
    int id;
    // id records each id just before its lookup, which lets the code after this block report
    // exactly which view was missing.
    missingId: {
      id = R.id.first;
      CVPBFontTextView first = ViewBindings.findChildViewById(rootView, id);
      if (first == null) {
        break missingId;
      }

      id = R.id.second;
      CVPBFontTextView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.title_2;
      CVPBFontTextView third = ViewBindings.findChildViewById(rootView, id);
      if (third == null) {
        break missingId;
      }

      id = R.id.title_text_20;
      CVPBFontTextView fourth = ViewBindings.findChildViewById(rootView, id);
      if (fourth == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other type throws
      // ClassCastException.
      return new FourTextBinding((RelativeLayout) rootView, first, second, third, fourth);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
