/*
 * Holds one process-wide typeface and walks a view tree to apply it. Each TextView that already
 * has a typeface gets the new family with its bold and italic style kept, and its line spacing is
 * set from its text size. setTypeface writes a static field, so every user of the shared instance
 * sees the change, and applyFont does nothing until a typeface has been set.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {
  private static FontManager instance;
  private static Typeface typeface;

  private FontManager() {}

  /**
   * Creates the instance on the first call.
   */
  public static FontManager getInstance() {
    if (instance == null) {
      instance = new FontManager();
    }
    return instance;
  }

  public static void setTypeface(Typeface typeface) {
    FontManager.getInstance();
    FontManager.typeface = typeface;
  }

  public void applyFont(View rootView) {
    if (rootView != null && typeface != null) {
      applyTypeface(rootView, typeface);
    }
  }

  private void applyTypeface(View view, Typeface typeface) {
    if (view instanceof TextView) {
      TextView textView = (TextView) view;

      Typeface existingTypeface = textView.getTypeface();
      // A TextView without a typeface is skipped entirely, line spacing included.
      if (existingTypeface == null) {
        return;
      }

      // Adds half the text size as extra spacing with multiplier 1.0; a 40px text size gives 20px
      // of extra spacing.
      float lineSpacing = textView.getTextSize() * 0.5f;
      textView.setLineSpacing(lineSpacing, 1.0f);

      // The old style flags are read before the replacement so bold or italic text stays that way
      // in the new family.
      if ( textView.getTypeface().isBold() && textView.getTypeface().isItalic()) {
        textView.setTypeface(typeface, Typeface.BOLD_ITALIC);
      } else if (textView.getTypeface().isBold()) {
        textView.setTypeface(typeface, Typeface.BOLD);
      } else if (textView.getTypeface().isItalic()) {
        textView.setTypeface(typeface, Typeface.ITALIC);
      } else {
        textView.setTypeface(typeface);
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;

      int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View childView = viewGroup.getChildAt(i);
        applyTypeface(childView, typeface);
      }
    }
  }
}
