/*
 * Binds an already inflated RelativeLayout holding a RecyclerFastScroller and a RecyclerView. No
 * inflate method exists here, so callers must supply the view to bind themselves. bind constructs
 * only when fast_scroller and recycler_view_3 are both present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.views.RecyclerFastScroller;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RecyclerScrollBinding {
   private final RelativeLayout rootView;
   public final RecyclerFastScroller fastScroller;
   public final RecyclerView recyclerView;

   private RecyclerScrollBinding(RelativeLayout rootView, RecyclerFastScroller fastScroller, RecyclerView recyclerView) {
      this.rootView = rootView;
      this.fastScroller = fastScroller;
      this.recyclerView = recyclerView;
   }

   /**
    * fast_scroller is searched first. If it is absent, recycler_view_3 is never tried and only
    * fast_scroller is reported.
    */
   public static RecyclerScrollBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.fast_scroller;
      RecyclerFastScroller fastScroller = ViewBindings.findChildViewById(view, id);
      if (fastScroller != null) {
         id = R.id.recycler_view_3;
          RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
         if (recyclerView != null) {
            // The cast throws ClassCastException if the root is not a RelativeLayout.
            return new RecyclerScrollBinding((RelativeLayout)view, fastScroller, recyclerView);
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

}
