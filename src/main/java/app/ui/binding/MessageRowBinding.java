/*
 * Wraps a message_row view whose root is a LinearLayout, giving typed access to the message_text
 * CVPBFontTextView and to a StatusTextsBinding built from the header_view child. inflate builds
 * the view and delegates to bind, which checks both children before constructing. Any instance
 * therefore has non-null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class MessageRowBinding {
   private final LinearLayout rootView;
   public final CVPBFontTextView messageText;
   public final StatusTextsBinding header;

   private MessageRowBinding(LinearLayout rootView, CVPBFontTextView messageText, StatusTextsBinding header) {
      this.rootView = rootView;
      this.messageText = messageText;
      this.header = header;
   }

   /**
    * Tries message_text first and header_view second. Only the first child found missing is
    * reported, because the search stops there.
    */
   public static MessageRowBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.message_text;
      CVPBFontTextView messageText = ViewBindings.findChildViewById(view, id);
      if (messageText != null) {
         id = R.id.header_view;
         View headerView = ViewBindings.findChildViewById(view, id);
         if (headerView != null) {
            // The header child is not stored as a plain view; its own binding is built from it
            // before the outer instance exists.
            StatusTextsBinding header = StatusTextsBinding.bind(headerView);
            return new MessageRowBinding((LinearLayout)view, messageText, header);
         }
      }

      // For example, if message_text is absent, id is still message_text here and header_view is
      // never searched.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static MessageRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated against parent but not attached, so it gets the parent's layout
      // params. addView attaches it only on request, which needs a non-null parent.
      View view = inflater.inflate(R.layout.message_row, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public LinearLayout getRoot() {
      return this.rootView;
   }
}
