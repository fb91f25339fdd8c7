/*
 * Wraps a status_row view whose root is a LinearLayout. It exposes the message_text child as
 * statusText and a StatusTextsBinding built from the header_view child. inflate builds the view
 * and delegates to bind, which checks both children before constructing, so any instance has
 * non-null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class StatusRowBinding {
   private final LinearLayout rootView;
   public final CVPBFontTextView statusText;
   public final StatusTextsBinding header;

   private StatusRowBinding(LinearLayout rootView, CVPBFontTextView statusText, StatusTextsBinding header) {
      this.rootView = rootView;
      this.statusText = statusText;
      this.header = header;
   }

   /**
    * Searches message_text and then header_view, the same ids used for message_row, but within the
    * status_row view passed in. The first missing child is the one reported.
    */
   public static StatusRowBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.message_text;
      CVPBFontTextView statusText = ViewBindings.findChildViewById(view, id);
      if (statusText != null) {
         id = R.id.header_view;
         View headerView = ViewBindings.findChildViewById(view, id);
         if (headerView != null) {
            StatusTextsBinding header = StatusTextsBinding.bind(headerView);
            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new StatusRowBinding((LinearLayout)view, statusText, header);
         }
      }

      // For example, if message_text is present but header_view is not, id holds header_view and
      // the message names it.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static StatusRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The inflater gets parent for layout params only. The view joins parent only through
      // addView, so parent must be non-null when attachToParent is true.
      View view = inflater.inflate(R.layout.status_row, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }
}
