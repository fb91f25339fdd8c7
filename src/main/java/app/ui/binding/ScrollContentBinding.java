/*
 * Binds the scroll_content layout: a RelativeLayout root with header, body, footer, action and
 * list LinearLayouts and a ScrollView, plus two included sub-layouts wrapped as
 * ProgressIndicatorBinding and ToolbarBinding. Both inflate and inflateWithParent end in bind,
 * which resolves the eight children in a fixed order and constructs only when each is found. Each
 * included child is bound as soon as it is found, before the remaining lookups run.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ScrollContentBinding {
   private final RelativeLayout rootView;
   public final LinearLayout headerLayout;
   public final LinearLayout bodyLayout;
   public final LinearLayout footerLayout;
   public final LinearLayout actionLayout;
   /**
    * Built by ProgressIndicatorBinding.bind from the progress_view_2 child; it is not looked up as
    * a typed view.
    */
   public final ProgressIndicatorBinding switchPanel;
   public final LinearLayout listLayout;
   public final ScrollView scrollView;
   public final ToolbarBinding bottomBar;

   private ScrollContentBinding(RelativeLayout rootView, LinearLayout headerLayout, LinearLayout bodyLayout, LinearLayout footerLayout, LinearLayout actionLayout, ProgressIndicatorBinding switchPanel, LinearLayout listLayout, ScrollView scrollView, ToolbarBinding bottomBar) {
      this.rootView = rootView;
      this.headerLayout = headerLayout;
      this.bodyLayout = bodyLayout;
      this.footerLayout = footerLayout;
      this.actionLayout = actionLayout;
      this.switchPanel = switchPanel;
      this.listLayout = listLayout;
      this.scrollView = scrollView;
      this.bottomBar = bottomBar;
   }

   /**
    * Order: header_layout_2, body_layout, footer_layout_2, action_layout, progress_view_2,
    * list_layout_2, scroll_view, toolbar_2. The first child that is absent is the one reported.
    */
   public static ScrollContentBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.header_layout_2;
      LinearLayout headerLayout = ViewBindings.findChildViewById(view, id);
      if (headerLayout != null) {
         id = R.id.body_layout;
         LinearLayout bodyLayout = ViewBindings.findChildViewById(view, id);
         if (bodyLayout != null) {
            id = R.id.footer_layout_2;
            LinearLayout footerLayout = ViewBindings.findChildViewById(view, id);
            if (footerLayout != null) {
               id = R.id.action_layout;
               LinearLayout actionLayout = ViewBindings.findChildViewById(view, id);
               if (actionLayout != null) {
                  id = R.id.progress_view_2;
                  View switchPanelView = ViewBindings.findChildViewById(view, id);
                  if (switchPanelView != null) {
                     // The included child is bound at once. ProgressIndicatorBinding.bind has
                     // already run when a later lookup, such as list_layout_2, fails and the whole
                     // call throws.
                     ProgressIndicatorBinding switchPanel = ProgressIndicatorBinding.bind(switchPanelView);
                     id = R.id.list_layout_2;
                     LinearLayout listLayout = ViewBindings.findChildViewById(view, id);
                     if (listLayout != null) {
                        id = R.id.scroll_view;
                          ScrollView scrollView = ViewBindings.findChildViewById(view, id);
                        if (scrollView != null) {
                           id = R.id.toolbar_2;
                           View bottomBarView = ViewBindings.findChildViewById(view, id);
                           if (bottomBarView != null) {
                              // Binding toolbar_2 is the last step. Once it returns, every field
                              // is known to be non-null.
                              ToolbarBinding bottomBar = ToolbarBinding.bind(bottomBarView);
                              return new ScrollContentBinding((RelativeLayout)view, headerLayout, bodyLayout, footerLayout, actionLayout, switchPanel, listLayout, scrollView, bottomBar);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // For example, if every child up to scroll_view exists but toolbar_2 does not, id is still
      // toolbar_2 here and the message names it.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates with no parent and no attachment. The root gets no layout params from a container,
    * and the caller must add it somewhere itself.
    */
   public static ScrollContentBinding inflate(LayoutInflater inflater) {
      return inflateWithParent(inflater, null, false);
   }

   public static ScrollContentBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflating against parent without attaching gives the view the parent's layout params.
      // addView is called only on request, so parent must be non-null when attachToParent is true.
      View view = inflater.inflate(R.layout.scroll_content, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
