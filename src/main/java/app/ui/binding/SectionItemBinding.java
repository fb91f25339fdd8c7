/*
 * Binds the section_item layout, rooted at a SectionItemView, to a label and a check view. Unlike
 * the other label_14 bindings, it types the label as a plain TextView. Both entry points funnel
 * into bind, which throws naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.SectionItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SectionItemBinding {
  @NonNull
  private final SectionItemView rootView;

  /**
   * Typed as TextView rather than CVPBFontTextView, so any view in that role satisfies this
   * binding.
   */
  @NonNull
  public final TextView label;

  @NonNull
  public final CheckableImageView check;

  private SectionItemBinding(@NonNull SectionItemView rootView, @NonNull TextView label,
      @NonNull CheckableImageView check) {
    this.rootView = rootView;
    this.label = label;
    this.check = check;
  }

  @NonNull
  public SectionItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout's root; attachment, if requested, happens
    // through the addView below.
    View root = inflater.inflate(R.layout.section_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionItemBinding bind(@NonNull View rootView) {
    int id;
    // id holds whichever lookup is in progress, so the error after the block names the one that
    // came back null.
    missingId: {
      id = R.id.label_14;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.check;
      CheckableImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a SectionItemView.
      return new SectionItemBinding((SectionItemView) rootView, label, check);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
