/*
 * Binds the list_panel_2 layout: a RelativeLayout root with a title text, a ListView and two plain
 * Views. inflate inflates unattached, optionally adds the root to parent, and passes it to bind.
 * bind resolves title, list, divider and footer in that order and throws, naming the first missing
 * id. Nothing but the final view references is kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ListPanelBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Read from title_2, an id also bound by FourTextBinding and TwoTextBinding.
   */
  @NonNull
  public final CVPBFontTextView title;

  @NonNull
  public final ListView list;

  @NonNull
  public final View divider;

  /**
   * Typed as a plain View, so callers needing a specific subclass must cast it themselves.
   */
  @NonNull
  public final View footer;

  private ListPanelBinding(@NonNull RelativeLayout rootView, @NonNull CVPBFontTextView title,
      @NonNull ListView list, @NonNull View divider, @NonNull View footer) {
    this.rootView = rootView;
    this.title = title;
    this.list = list;
    this.divider = divider;
    this.footer = footer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout resource is list_panel_2, not a name matching this class, so switching layouts
    // means editing this line.
    View root = inflater.inflate(R.layout.list_panel_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the failing view.
    missingId: {
      id = R.id.title_2;
      CVPBFontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.list_2;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.divider_8;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.footer_7;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ListPanelBinding((RelativeLayout) rootView, title, list, divider, footer);
    }
    // The full resource name of the missing id becomes the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
