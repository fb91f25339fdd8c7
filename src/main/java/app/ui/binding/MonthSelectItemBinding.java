/*
 * Holds typed references to the label and check views of the month_select_item layout, whose root
 * is a SectionMonthSelectMediaItemView. It reads the same ids, label_14 and check, as
 * CloudBrowseItemBinding and SectionItemBinding, and differs only in the layout and root type.
 * inflate and bind both end in bind, which throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.SectionMonthSelectMediaItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MonthSelectItemBinding {
  @NonNull
  private final SectionMonthSelectMediaItemView rootView;

  @NonNull
  public final CVPBFontTextView label;

  @NonNull
  public final CheckableImageView check;

  private MonthSelectItemBinding(@NonNull SectionMonthSelectMediaItemView rootView,
      @NonNull CVPBFontTextView label, @NonNull CheckableImageView check) {
    this.rootView = rootView;
    this.label = label;
    this.check = check;
  }

  @NonNull
  public SectionMonthSelectMediaItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static MonthSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater only borrows parent's layout params; the conditional
    // addView below does any attaching.
    View root = inflater.inflate(R.layout.month_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonthSelectItemBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out leaves id on the lookup that returned null, which the code after the block
    // turns into a readable resource name.
    missingId: {
      id = R.id.label_14;
      CVPBFontTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.check;
      CheckableImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // The cast throws ClassCastException if month_select_item's root is not a
      // SectionMonthSelectMediaItemView.
      return new MonthSelectItemBinding((SectionMonthSelectMediaItemView) rootView, label, check);
    }
    // The missing id's full package:type/entry name is placed in the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
