/*
 * Binds the target_history_select layout, whose root is a TargetHistoryItemSelectView holding a
 * container, two radio buttons and three text views. inflate builds the tree, and bind collects
 * the children in order, throwing with the resource name of the first id not found. The root is
 * exposed twice, through getRoot and through itemView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.TargetHistoryItemSelectView;

import androidx.viewbinding.ViewBindings;

public final class TargetHistorySelectBinding {
  @NonNull
  private final TargetHistoryItemSelectView rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RadioButton firstRadioButton;

  @NonNull
  public final RadioButton secondRadioButton;

  /**
   * Same object as rootView; bind assigns the root here rather than searching for it.
   */
  @NonNull
  public final TargetHistoryItemSelectView itemView;

  @NonNull
  public final CVPBFontTextView titleView;

  @NonNull
  public final CVPBFontTextView subtitleView;

  @NonNull
  public final CVPBFontTextView detailView;

  private TargetHistorySelectBinding(@NonNull TargetHistoryItemSelectView rootView,
      @NonNull RelativeLayout container, @NonNull RadioButton firstRadioButton,
      @NonNull RadioButton secondRadioButton, @NonNull TargetHistoryItemSelectView itemView,
      @NonNull CVPBFontTextView titleView, @NonNull CVPBFontTextView subtitleView,
      @NonNull CVPBFontTextView detailView) {
    this.rootView = rootView;
    this.container = container;
    this.firstRadioButton = firstRadioButton;
    this.secondRadioButton = secondRadioButton;
    this.itemView = itemView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
  }

  @NonNull
  public TargetHistoryItemSelectView getRoot() {
    return rootView;
  }

  /**
   * Passes parent only for layout params and attaches separately, so the view handed to bind is
   * the item root; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static TargetHistorySelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.target_history_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TargetHistorySelectBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    missingId: {
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The two radio buttons are found independently; bind neither groups them nor sets their
      // checked state.
      id = R.id.firstRadioButton;
      RadioButton firstRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRadioButton == null) {
        break missingId;
      }

      id = R.id.secondRadioButton;
      RadioButton secondRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (secondRadioButton == null) {
        break missingId;
      }

      // The root is cast, not looked up, so id still holds R.id.secondRadioButton here; a root of
      // another type throws ClassCastException at this step, before the text views are checked.
      TargetHistoryItemSelectView itemView = (TargetHistoryItemSelectView) rootView;

      id = R.id.titleView;
      CVPBFontTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitleView;
      CVPBFontTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.detailView;
      CVPBFontTextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so itemView and rootView end up as one
      // object. The two radio buttons share a type, as do the three text views, so argument order
      // must match the constructor.
      return new TargetHistorySelectBinding((TargetHistoryItemSelectView) rootView, container,
          firstRadioButton, secondRadioButton, itemView, titleView, subtitleView, detailView);
    }
    // Builds the message from whichever id the block last tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
