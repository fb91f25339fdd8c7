/*
 * Binds the tab_host layout, whose root is a FragmentTabHost. It exposes the content_frame_2
 * FrameLayout plus the two children under framework ids that a tab host relies on: the
 * android.R.id.tabcontent frame and the android.R.id.tabs TabWidget. inflate creates the view and
 * passes it to bind, which checks all three children and returns an instance with no null fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class TabHostBinding {
   private final FragmentTabHost rootView;
   public final FrameLayout contentFrame;
   public final FrameLayout tabContentFrame;
   /**
    * The same object as rootView, since bind passes the cast root for both parameters.
    */
   public final FragmentTabHost tabHost;
   public final TabWidget tabWidget;

   private TabHostBinding(FragmentTabHost rootView, FrameLayout contentFrame, FrameLayout tabContentFrame, FragmentTabHost tabHost, TabWidget tabWidget) {
      this.rootView = rootView;
      this.contentFrame = contentFrame;
      this.tabContentFrame = tabContentFrame;
      this.tabHost = tabHost;
      this.tabWidget = tabWidget;
   }

   /**
    * Lookup order is content_frame_2, tabcontent, tabs. The first absent child ends the search.
    */
   public static TabHostBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.content_frame_2;
      FrameLayout contentFrame = ViewBindings.findChildViewById(view, id);
      if (contentFrame != null) {
         // This is a framework id from android.R, not the app's R. A TabHost finds its tab content
         // frame and tab widget under android.R.id.tabcontent and android.R.id.tabs, so the layout
         // must use these ids.
         id = android.R.id.tabcontent;
         FrameLayout tabContentFrame = ViewBindings.findChildViewById(view, id);
         if (tabContentFrame != null) {
            // The cast runs only after both frames are found. A root that is not a FragmentTabHost
            // throws ClassCastException at this point.
            FragmentTabHost tabHost = (FragmentTabHost)view;
            id = android.R.id.tabs;
            TabWidget tabWidget = ViewBindings.findChildViewById(view, id);
            if (tabWidget != null) {
               return new TabHostBinding(tabHost, contentFrame, tabContentFrame, tabHost, tabWidget);
            }
         }
      }

      // For framework ids the resource name carries the android package. For example, a missing
      // TabWidget gives a message ending in android:id/tabs.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static TabHostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // parent supplies layout params only. The view is attached through addView on request, which
      // requires a non-null parent.
      View view = inflater.inflate(R.layout.tab_host, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public FragmentTabHost getRoot() {
      return this.rootView;
   }
}
