/*
 * Binds the settings_screen2 layout, a RelativeLayout root with many text views, row layouts,
 * custom radio buttons, a SwipeRefreshLayout, a ScrollView and four included sub-layouts wrapped
 * in their own bindings. inflate creates the view and passes it to bind, which checks 33 required
 * children one after another and constructs only if every one exists. The constructor then makes
 * five further lookups that are allowed to fail. Required fields are therefore never null, while
 * the five extra layout and text fields may be null and must be checked before use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CustomRadioButtonObserveView;
import com.lanretix.android.welsavio.views.CustomRadioButtonView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;
import android.widget.TextView;

/**
 * Holds references into one inflated view tree; every field points into the hierarchy under
 * rootView.
 */
public final class SettingsScreenBinding2 {
   private final RelativeLayout rootView;
   public final CVPBFontTextView titleText;
   public final CVPBFontTextView summaryText;
   public final CVPBFontTextView valueText;
   public final CVPBFontTextView labelText;
   public final CVPBFontTextView detailText;
   public final CVPBFontTextView statusText;
   public final CVPBFontTextView hintText;
   public final LinearLayout row1;
   public final LinearLayout row2;
   public final LinearLayout row3;
   public final LinearLayout row4;
   public final LinearLayout row5;
   /**
    * Comes from the observe_radio child. Its type differs from the CustomRadioButtonView used for
    * firstRadio and secondRadio.
    */
   public final CustomRadioButtonObserveView observeRadio;
   public final LinearLayout row6;
   public final LinearLayout row7;
   public final LinearLayout row8;
   public final LinearLayout row9;
   /**
    * row9, row10 and row11 are filled from content_layout_8, top_layout_4 and footer_layout_2, not
    * from ids named after the fields.
    */
   public final LinearLayout row10;
   public final LinearLayout row11;
   /**
    * Required: bind fails if refresh_layout_2 is absent.
    */
   public final SwipeRefreshLayout refreshLayout;
   public final LinearLayout listLayout;
   /**
    * Nested binding built by ListHeaderBinding.bind from the view_4 child.
    */
   public final ListHeaderBinding listHeader;
   /**
    * Nested binding built by ProgressIndicatorBinding.bind from the progress_view_2 child.
    */
   public final ProgressIndicatorBinding switchPanel;
   public final CustomRadioButtonView firstRadio;
   public final CustomRadioButtonView secondRadio;
   public final ScrollView scrollView;
   public final CVPBFontTextView captionText;
   public final CVPBFontTextView noteText;
   public final CVPBFontTextView actionText;
   /**
    * Nested binding built by SwitchSelectAllItemBinding.bind from the view_5 child.
    */
   public final SwitchSelectAllItemBinding buttonBar;
   public final CVPBFontTextView linkText;
   public final CVPBFontTextView footerText;
   /**
    * Nested binding built by ToolbarBinding.bind from the toolbar_2 child. It is the last required
    * lookup in bind.
    */
   public final ToolbarBinding bottomBar;

   /**
    * Optional: looked up in the constructor without a null check, so it is null when the layout
    * has no backgroundAllowedLayout child.
    */
   public final LinearLayout backgroundAllowedLayout;

   /**
    * Optional like backgroundAllowedLayout, so it may be null.
    */
   public final LinearLayout backgroundRestrictedLayout;

   /**
    * Optional, so it may be null when batteryOkLayout is not in the layout.
    */
   public final LinearLayout batteryOkLayout;

   /**
    * Optional, so it may be null when batteryWarningLayout is not in the layout.
    */
   public final LinearLayout batteryWarningLayout;

   /**
    * Optional, so it may be null. Unlike the other text fields it is typed as a plain TextView.
    */
   public final TextView helpLinkText;

   /**
    * Private, so it is reached only from bind, which has already checked every required argument
    * for null. Only the five optional fields are resolved here.
    */
   private SettingsScreenBinding2(RelativeLayout rootView, CVPBFontTextView titleText, CVPBFontTextView summaryText, CVPBFontTextView valueText, CVPBFontTextView labelText, CVPBFontTextView detailText, CVPBFontTextView statusText, CVPBFontTextView hintText, LinearLayout row1, LinearLayout row2, LinearLayout row3, LinearLayout row4, LinearLayout row5, CustomRadioButtonObserveView observeRadio, LinearLayout row6, LinearLayout row7, LinearLayout row8, LinearLayout row9, LinearLayout row10, LinearLayout row11, SwipeRefreshLayout refreshLayout, LinearLayout listLayout, ListHeaderBinding listHeader, ProgressIndicatorBinding switchPanel, CustomRadioButtonView firstRadio, CustomRadioButtonView secondRadio, ScrollView scrollView, CVPBFontTextView captionText, CVPBFontTextView noteText, CVPBFontTextView actionText, SwitchSelectAllItemBinding buttonBar, CVPBFontTextView linkText, CVPBFontTextView footerText, ToolbarBinding bottomBar) {
      this.rootView = rootView;
      this.titleText = titleText;
      this.summaryText = summaryText;
      this.valueText = valueText;
      this.labelText = labelText;
      this.detailText = detailText;
      this.statusText = statusText;
      this.hintText = hintText;
      this.row1 = row1;
      this.row2 = row2;
      this.row3 = row3;
      this.row4 = row4;
      this.row5 = row5;
      this.observeRadio = observeRadio;
      this.row6 = row6;
      this.row7 = row7;
      this.row8 = row8;
      this.row9 = row9;
      this.row10 = row10;
      this.row11 = row11;
      this.refreshLayout = refreshLayout;
      this.listLayout = listLayout;
      this.listHeader = listHeader;
      this.switchPanel = switchPanel;
      this.firstRadio = firstRadio;
      this.secondRadio = secondRadio;
      this.scrollView = scrollView;
      this.captionText = captionText;
      this.noteText = noteText;
      this.actionText = actionText;
      this.buttonBar = buttonBar;
      this.linkText = linkText;
      this.footerText = footerText;
      this.bottomBar = bottomBar;
      // The optional lookups search the same root that bind searched. Any of them may be null
      // without stopping construction, so callers must null-check them before use.
      this.backgroundAllowedLayout = ViewBindings.findChildViewById(rootView, R.id.backgroundAllowedLayout);
      this.backgroundRestrictedLayout = ViewBindings.findChildViewById(rootView, R.id.backgroundRestrictedLayout);
      this.batteryOkLayout = ViewBindings.findChildViewById(rootView, R.id.batteryOkLayout);
      this.batteryWarningLayout = ViewBindings.findChildViewById(rootView, R.id.batteryWarningLayout);
      this.helpLinkText = ViewBindings.findChildViewById(rootView, R.id.helpLinkText);
   }

   /**
    * Resolves the required children in a fixed order: seven texts, row1 to row5, observe_radio,
    * row6 to row8, the three extra rows, refresh_layout_2, list_layout, view_4, progress_view_2,
    * the two radios, scroll_view, three more texts, view_5, link_text, footer_text_2 and
    * toolbar_2. Each step runs only if the previous child was found.
    */
   public static SettingsScreenBinding2 bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.title_text_4;
       // The casts are explicit, but a child of another type still fails here with
       // ClassCastException rather than with the missing-view message.
       CVPBFontTextView titleText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
      if (titleText != null) {
         id = R.id.summary_text;
          CVPBFontTextView summaryText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
         if (summaryText != null) {
            id = R.id.value_text;
             CVPBFontTextView valueText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
            if (valueText != null) {
               id = R.id.label_text_3;
                CVPBFontTextView labelText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
               if (labelText != null) {
                  id = R.id.detail_text;
                  CVPBFontTextView detailText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                  if (detailText != null) {
                     id = R.id.status_text;
                     CVPBFontTextView statusText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                     if (statusText != null) {
                        id = R.id.hint_text;
                         CVPBFontTextView hintText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                        if (hintText != null) {
                           // The rows are plain LinearLayouts. A row that is absent stops the
                           // whole bind, even though nothing here reads its contents.
                           id = R.id.row1;
                           LinearLayout row1 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                           if (row1 != null) {
                              id = R.id.row2;
                              LinearLayout row2 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                              if (row2 != null) {
                                 id = R.id.row3;
                                 LinearLayout row3 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                 if (row3 != null) {
                                    id = R.id.row4;
                                    LinearLayout row4 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                    if (row4 != null) {
                                       id = R.id.row5;
                                       LinearLayout row5 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                       if (row5 != null) {
                                          id = R.id.observe_radio;
                                           // This lookup sits between row5 and row6, so it runs
                                           // only after the first twelve children have been found.
                                           CustomRadioButtonObserveView observeRadio = (CustomRadioButtonObserveView)ViewBindings.findChildViewById(view, id);
                                          if (observeRadio != null) {
                                             id = R.id.row6;
                                             LinearLayout row6 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                             if (row6 != null) {
                                                id = R.id.row7;
                                                LinearLayout row7 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                if (row7 != null) {
                                                   id = R.id.row8;
                                                   LinearLayout row8 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                   if (row8 != null) {
                                                      // This lookup fills row9, even though the id it
                                                      // searches is content_layout_8.
                                                      id = R.id.content_layout_8;
                                                      LinearLayout row9 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                      if (row9 != null) {
                                                         id = R.id.top_layout_4;
                                                         LinearLayout row10 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                         if (row10 != null) {
                                                            // footer_layout_2 is stored as row11, not as a
                                                            // footer field.
                                                            id = R.id.footer_layout_2;
                                                            LinearLayout row11 = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                            if (row11 != null) {
                                                               id = R.id.refresh_layout_2;
                                                               SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)ViewBindings.findChildViewById(view, id);
                                                               if (refreshLayout != null) {
                                                                  id = R.id.list_layout;
                                                                  LinearLayout listLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
                                                                  if (listLayout != null) {
                                                                     // childView is one variable reused for all four
                                                                     // included children (view_4, progress_view_2,
                                                                     // view_5, toolbar_2). Each value is passed to its
                                                                     // binding's bind before the next lookup overwrites
                                                                     // it.
                                                                     id = R.id.view_4;
                                                                     View childView = ViewBindings.findChildViewById(view, id);
                                                                     if (childView != null) {
                                                                        // The list header is bound as soon as it is found.
                                                                        // ListHeaderBinding.bind has already run if a later
                                                                        // required lookup fails and the call throws.
                                                                        ListHeaderBinding listHeader = ListHeaderBinding.bind(childView);
                                                                        id = R.id.progress_view_2;
                                                                        // The reassignment is safe because listHeader
                                                                        // already holds everything it needs from the
                                                                        // previous childView.
                                                                        childView = ViewBindings.findChildViewById(view, id);
                                                                        if (childView != null) {
                                                                           // Bound here, in the middle of the chain, not after
                                                                           // all lookups finish.
                                                                           ProgressIndicatorBinding switchPanel = ProgressIndicatorBinding.bind(childView);
                                                                           id = R.id.first_radio;
                                                                           // Searched only after both included bindings above
                                                                           // have been built, so a missing first_radio is
                                                                           // reported after that work is done.
                                                                           CustomRadioButtonView firstRadio = (CustomRadioButtonView)ViewBindings.findChildViewById(view, id);
                                                                           if (firstRadio != null) {
                                                                              id = R.id.second_radio;
                                                                               CustomRadioButtonView secondRadio = (CustomRadioButtonView)ViewBindings.findChildViewById(view, id);
                                                                              if (secondRadio != null) {
                                                                                 id = R.id.scroll_view;
                                                                                  ScrollView scrollView = (ScrollView)ViewBindings.findChildViewById(view, id);
                                                                                 if (scrollView != null) {
                                                                                    id = R.id.caption_text_3;
                                                                                     CVPBFontTextView captionText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                                                                                    if (captionText != null) {
                                                                                       id = R.id.note_text;
                                                                                        CVPBFontTextView noteText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                                                                                       if (noteText != null) {
                                                                                          id = R.id.action_text_2;
                                                                                           CVPBFontTextView actionText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                                                                                          if (actionText != null) {
                                                                                             // The third reuse of childView;
                                                                                             // SwitchSelectAllItemBinding.bind consumes it
                                                                                             // immediately on the next line.
                                                                                             id = R.id.view_5;
                                                                                             childView = ViewBindings.findChildViewById(view, id);
                                                                                             if (childView != null) {
                                                                                                SwitchSelectAllItemBinding buttonBar = SwitchSelectAllItemBinding.bind(childView);
                                                                                                id = R.id.link_text;
                                                                                                 CVPBFontTextView linkText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                                                                                                if (linkText != null) {
                                                                                                   id = R.id.footer_text_2;
                                                                                                    CVPBFontTextView footerText = (CVPBFontTextView)ViewBindings.findChildViewById(view, id);
                                                                                                   if (footerText != null) {
                                                                                                      // The last required id. The instance is built only
                                                                                                      // if this lookup succeeds.
                                                                                                      id = R.id.toolbar_2;
                                                                                                      childView = ViewBindings.findChildViewById(view, id);
                                                                                                      if (childView != null) {
                                                                                                         ToolbarBinding bottomBar = ToolbarBinding.bind(childView);
                                                                                                         // The cast throws ClassCastException if the root is
                                                                                                         // not a RelativeLayout. The constructor then adds
                                                                                                         // the five optional lookups.
                                                                                                         return new SettingsScreenBinding2((RelativeLayout)view, titleText, summaryText, valueText, labelText, detailText, statusText, hintText, row1, row2, row3, row4, row5, observeRadio, row6, row7, row8, row9, row10, row11, refreshLayout, listLayout, listHeader, switchPanel, firstRadio, secondRadio, scrollView, captionText, noteText, actionText, buttonBar, linkText, footerText, bottomBar);
                                                                                                      }
                                                                                                   }
                                                                                                }
                                                                                             }
                                                                                          }
                                                                                       }
                                                                                    }
                                                                                 }
                                                                              }
                                                                           }
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // id names the first required child that is absent. For example, if everything through
      // note_text exists but action_text_2 does not, the message ends with action_text_2 and
      // view_5, link_text, footer_text_2 and toolbar_2 are never searched.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static SettingsScreenBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated against parent for layout params but not attached. addView attaches
      // it only on request, which needs a non-null parent.
      View view = inflater.inflate(R.layout.settings_screen2, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   /**
    * Returns the same root the optional lookups searched.
    */
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
