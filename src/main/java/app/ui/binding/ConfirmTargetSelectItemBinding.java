/*
 * Binds the confirm_target_select_item layout, rooted at a ConfirmTargetSelectItemView, to an
 * icon, two containers and five CVPBFontTextViews. inflate creates the view tree unattached,
 * attaches it to parent only when asked, and passes it to bind. bind looks up all eight children
 * by id in declaration order. It builds the binding only if every one is present; otherwise it
 * throws with the resource name of the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.ConfirmTargetSelectItemView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ConfirmTargetSelectItemBinding {
  @NonNull
  private final ConfirmTargetSelectItemView rootView;

  /**
   * Read from icon_27.
   */
  @NonNull
  public final ImageView icon;

  /**
   * Read from container_4.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final CVPBFontTextView text1;

  /**
   * text2 is read from text2_2 and text4 from text_view2_5, while text1, text3 and text5 use ids
   * matching their names.
   */
  @NonNull
  public final CVPBFontTextView text2;

  @NonNull
  public final CVPBFontTextView text3;

  @NonNull
  public final CVPBFontTextView text4;

  @NonNull
  public final CVPBFontTextView text5;

  private ConfirmTargetSelectItemBinding(@NonNull ConfirmTargetSelectItemView rootView,
      @NonNull ImageView icon, @NonNull RelativeLayout container, @NonNull LinearLayout details,
      @NonNull CVPBFontTextView text1, @NonNull CVPBFontTextView text2,
      @NonNull CVPBFontTextView text3, @NonNull CVPBFontTextView text4,
      @NonNull CVPBFontTextView text5) {
    this.rootView = rootView;
    this.icon = icon;
    this.container = container;
    this.details = details;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.text5 = text5;
  }

  @NonNull
  public ConfirmTargetSelectItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmTargetSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the returned root equal to the layout's own top view, whichever
    // way attachToParent is set.
    View root = inflater.inflate(R.layout.confirm_target_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmTargetSelectItemBinding bind(@NonNull View rootView) {
    int id;
    // Breaking from this labeled block skips the constructor call; id then holds the lookup that
    // returned null.
    missingId: {
      id = R.id.icon_27;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.container_4;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.text1;
      CVPBFontTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2_2;
      CVPBFontTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      CVPBFontTextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // This is the one text field whose id departs from the textN pattern; a layout change to
      // text_view2_5 has to be mirrored here.
      id = R.id.text_view2_5;
      CVPBFontTextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.text5;
      CVPBFontTextView text5 = ViewBindings.findChildViewById(rootView, id);
      if (text5 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a
      // ConfirmTargetSelectItemView.
      return new ConfirmTargetSelectItemBinding((ConfirmTargetSelectItemView) rootView, icon,
          container, details, text1, text2, text3, text4, text5);
    }
    // The resource name of the failed id becomes the message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
