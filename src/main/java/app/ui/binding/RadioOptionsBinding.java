/*
 * Binds the radio_options layout: a RelativeLayout root holding two RadioButtons, an options
 * LinearLayout and two CVPBFontTextView texts. inflate creates the view and hands it to bind,
 * which resolves the five children in a fixed order and constructs only when all exist, so no
 * field is null. There is no getRoot here; the root is reachable through the public container
 * field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class RadioOptionsBinding {
   private final RelativeLayout rootView;
   public final RadioButton primaryRadio;
   public final LinearLayout optionsLayout;
   public final RadioButton secondaryRadio;
   /**
    * Refers to the same object as the private rootView, since bind passes the cast root for both
    * parameters.
    */
   public final RelativeLayout container;
   public final CVPBFontTextView titleText;
   public final CVPBFontTextView subtitleText;

   private RadioOptionsBinding(RelativeLayout rootView, RadioButton primaryRadio, LinearLayout optionsLayout, RadioButton secondaryRadio, RelativeLayout container, CVPBFontTextView titleText, CVPBFontTextView subtitleText) {
      this.rootView = rootView;
      this.primaryRadio = primaryRadio;
      this.optionsLayout = optionsLayout;
      this.secondaryRadio = secondaryRadio;
      this.container = container;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
   }

   /**
    * Lookup order is primary_radio, options_layout, secondary_radio, title_text_14,
    * subtitle_text_8. The first one absent ends the search and is the one reported.
    */
   public static RadioOptionsBinding bind(View view) {
      // id holds the child being looked up, so a missing one can be named in the error
      int id = R.id.primary_radio;
      RadioButton primaryRadio = ViewBindings.findChildViewById(view, id);
      if (primaryRadio != null) {
         id = R.id.options_layout;
         LinearLayout optionsLayout = ViewBindings.findChildViewById(view, id);
         if (optionsLayout != null) {
            id = R.id.secondary_radio;
             RadioButton secondaryRadio = ViewBindings.findChildViewById(view, id);
            if (secondaryRadio != null) {
               // The cast runs only after the first three lookups succeed. A root that is not a
               // RelativeLayout therefore fails with ClassCastException only if primary_radio,
               // options_layout and secondary_radio were all found.
               RelativeLayout container = (RelativeLayout)view;
               id = R.id.title_text_14;
                CVPBFontTextView titleText = ViewBindings.findChildViewById(view, id);
               if (titleText != null) {
                  id = R.id.subtitle_text_8;
                   CVPBFontTextView subtitleText = ViewBindings.findChildViewById(view, id);
                  if (subtitleText != null) {
                     return new RadioOptionsBinding(container, primaryRadio, optionsLayout, secondaryRadio, container, titleText, subtitleText);
                  }
               }
            }
         }
      }

      // For example, if title_text_14 is absent, the cast has already succeeded but id still names
      // title_text_14, so that is the ID in the message.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static RadioOptionsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The view is inflated with the parent's layout params but not attached. It is added only
      // when attachToParent is true, which requires parent to be non-null.
      View view = inflater.inflate(R.layout.radio_options, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }
}
