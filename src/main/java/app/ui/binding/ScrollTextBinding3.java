/*
 * Binds the scroll_text layout, a ScrollView root with one text view found by R.id.textView;
 * inflate feeds the new tree to bind, which throws naming textView if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

public final class ScrollTextBinding3 {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CVPBFontTextView textView;

  /**
   * Stores the two views without checks; bind is the only path that builds an instance.
   */
  private ScrollTextBinding3(@NonNull ScrollView rootView, @NonNull CVPBFontTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollTextBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scroll_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollTextBinding3 bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    missingId: {
      id = R.id.textView;
      CVPBFontTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a root that contains textView but is
      // not a ScrollView still fails here with ClassCastException.
      return new ScrollTextBinding3((ScrollView) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
