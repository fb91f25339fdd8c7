/*
 * Binds the section_rows layout: a LinearLayout root with a divider, title and subtitle texts,
 * four nested thumbnail rows and a footer. bind checks these nine in order, wrapping each row view
 * in an AllTypeThumbnailBinding, and throws naming the first missing id. The constructor then
 * looks up five more views (cellContainer and four thumbnails) directly from rootView. Those five
 * are not part of bind's missing-id check and carry no @NonNull annotation.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class SectionRowsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Read from divider_4, the same id CloudTrashThumbnailBinding uses for its bottomDivider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final CVPBFontTextView subtitleText;

  @NonNull
  public final CVPBFontTextView titleText;

  /**
   * Each row field is a nested binding built from a row view rather than the view itself; callers
   * reach the row's own root through that binding.
   */
  @NonNull
  public final AllTypeThumbnailBinding row1;

  @NonNull
  public final AllTypeThumbnailBinding row2;

  @NonNull
  public final AllTypeThumbnailBinding row3;

  @NonNull
  public final AllTypeThumbnailBinding row4;

  @NonNull
  public final RelativeLayout footer;

  /**
   * Unlike the fields above, this and the four thumbnail fields are filled inside the constructor
   * instead of being passed in.
   */
  public final LinearLayout cellContainer;

  public final AllTypeThumbnailBinding firstThumbnail;

  public final AllTypeThumbnailBinding secondThumbnail;

  public final AllTypeThumbnailBinding thirdThumbnail;

  public final AllTypeThumbnailBinding fourthThumbnail;

  private SectionRowsBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull CVPBFontTextView subtitleText, @NonNull CVPBFontTextView titleText,
      @NonNull AllTypeThumbnailBinding row1, @NonNull AllTypeThumbnailBinding row2,
      @NonNull AllTypeThumbnailBinding row3, @NonNull AllTypeThumbnailBinding row4,
      @NonNull RelativeLayout footer) {
    this.rootView = rootView;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
    this.footer = footer;
    // These lookups run after every required field is assigned, and they search the same rootView
    // that bind already validated.
    this.cellContainer = ViewBindings.findChildViewById(rootView, R.id.cellContainer);
    // Each thumbnail view is passed straight to AllTypeThumbnailBinding.bind. Unlike the rows in
    // bind, there is no null test between the lookup and that call.
    this.firstThumbnail = AllTypeThumbnailBinding.bind(ViewBindings.findChildViewById(rootView, R.id.firstThumbnail));
    this.secondThumbnail = AllTypeThumbnailBinding.bind(ViewBindings.findChildViewById(rootView, R.id.secondThumbnail));
    this.thirdThumbnail = AllTypeThumbnailBinding.bind(ViewBindings.findChildViewById(rootView, R.id.thirdThumbnail));
    this.fourthThumbnail = AllTypeThumbnailBinding.bind(ViewBindings.findChildViewById(rootView, R.id.fourthThumbnail));
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionRowsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation gives bind the layout root itself; the addView below is the only place
    // the root joins parent.
    View root = inflater.inflate(R.layout.section_rows, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionRowsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, including the row lookups, so a break always leaves the
    // failing id in place.
    missingId: {
      id = R.id.divider_4;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.subtitle_text_7;
      CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title_text_18;
      CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Each row is first found as a plain View and tested for null. Only after that is it handed
      // to AllTypeThumbnailBinding.bind, so a missing row reports its own id.
      id = R.id.row1_2;
      View row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }
      AllTypeThumbnailBinding binding_row1 = AllTypeThumbnailBinding.bind(row1);

      id = R.id.row2_2;
      View row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }
      AllTypeThumbnailBinding binding_row2 = AllTypeThumbnailBinding.bind(row2);

      id = R.id.row3_2;
      View row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }
      AllTypeThumbnailBinding binding_row3 = AllTypeThumbnailBinding.bind(row3);

      id = R.id.row4_2;
      View row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }
      AllTypeThumbnailBinding binding_row4 = AllTypeThumbnailBinding.bind(row4);

      id = R.id.footer_6;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // Reached after all nine checks pass. The cast throws ClassCastException if the root is not
      // a LinearLayout, and the constructor then performs its five extra lookups.
      return new SectionRowsBinding((LinearLayout) rootView, divider, subtitleText, titleText,
          binding_row1, binding_row2, binding_row3, binding_row4, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
