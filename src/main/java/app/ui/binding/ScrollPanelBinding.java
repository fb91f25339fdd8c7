/*
 * Binds the scroll_panel layout: a RelativeLayout root holding a ScrollView and an included
 * toolbar wrapped as a ToolbarBinding. inflate and inflateWithParent both create the view and pass
 * it to bind. bind constructs only when scroll_view and toolbar_2 are both present, so neither
 * field is ever null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ScrollPanelBinding {
   private final RelativeLayout rootView;
   public final ScrollView scrollView;
   public final ToolbarBinding bottomBar;

   private ScrollPanelBinding(RelativeLayout rootView, ScrollView scrollView, ToolbarBinding bottomBar) {
      this.rootView = rootView;
      this.scrollView = scrollView;
      this.bottomBar = bottomBar;
   }

   /**
    * Searches scroll_view, then toolbar_2. The first absent one stops the search, and its ID is
    * put in the exception.
    */
   public static ScrollPanelBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.scroll_view;
       ScrollView scrollView = ViewBindings.findChildViewById(view, id);
      if (scrollView != null) {
         id = R.id.toolbar_2;
         View bottomBarView = ViewBindings.findChildViewById(view, id);
         if (bottomBarView != null) {
            // toolbar_2 is an included layout, so ToolbarBinding.bind builds a nested binding from
            // it rather than storing the raw view.
            ToolbarBinding bottomBar = ToolbarBinding.bind(bottomBarView);
            // The cast throws ClassCastException if the root is not a RelativeLayout.
            return new ScrollPanelBinding((RelativeLayout)view, scrollView, bottomBar);
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * With a null parent the view gets no container layout params and is not attached.
    */
   public static ScrollPanelBinding inflate(LayoutInflater inflater) {
      return inflateWithParent(inflater, null, false);
   }

   public static ScrollPanelBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // parent supplies layout params only, because false stops the inflater from attaching.
      // Attachment happens only through addView, which needs a non-null parent.
      View view = inflater.inflate(R.layout.scroll_panel, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
