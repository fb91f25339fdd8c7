/*
 * Wraps an item_header_row view whose root is a LinearLayout, giving typed access to its
 * content_view child and to a StatusTextsBinding built from its header_view child. inflate creates
 * the view and passes it to bind; callers holding an existing view call bind directly. Because
 * bind checks both children before constructing, every instance has non-null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ItemHeaderRowBinding {
   private final LinearLayout rootView;
   public final View item;
   public final StatusTextsBinding header;

   private ItemHeaderRowBinding(LinearLayout rootView, View item, StatusTextsBinding header) {
      this.rootView = rootView;
      this.item = item;
      this.header = header;
   }

   /**
    * Looks up content_view, then header_view, and constructs only if both exist. The search stops
    * at the first absent child, so the error names only that one.
    */
   public static ItemHeaderRowBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.content_view;
      View item = ViewBindings.findChildViewById(view, id);
      if (item != null) {
         id = R.id.header_view;
         View headerView = ViewBindings.findChildViewById(view, id);
         if (headerView != null) {
            StatusTextsBinding header = StatusTextsBinding.bind(headerView);
            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new ItemHeaderRowBinding((LinearLayout)view, item, header);
         }
      }

      // Reached with id still holding the failed lookup. For example, if content_view is found but
      // header_view is not, id is header_view and the message ends with its full name in
      // package:id/header_view form.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static ItemHeaderRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Passing parent with false lets the inflater give the view layout params from parent
      // without attaching it. Attachment happens only through addView, so parent must be non-null
      // when attachToParent is true.
      View view = inflater.inflate(R.layout.item_header_row, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }
}
