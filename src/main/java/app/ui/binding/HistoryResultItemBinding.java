/*
 * Binds the history_result_item layout: inflate builds the tree, and bind collects its icon, two
 * layouts and two text views, throwing with the resource name of the first id it cannot find. The
 * root must be a CloudStoreHistoryResultItemView, because bind casts it to that type for the
 * stored root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CloudStoreHistoryResultItemView;

import androidx.viewbinding.ViewBindings;

public final class HistoryResultItemBinding {
  /**
   * Typed as the custom item view, so getRoot exposes that class's own methods without a cast by
   * the caller.
   */
  @NonNull
  private final CloudStoreHistoryResultItemView rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final CVPBFontTextView titleView;

  @NonNull
  public final CVPBFontTextView subtitleView;

  private HistoryResultItemBinding(@NonNull CloudStoreHistoryResultItemView rootView,
      @NonNull ImageView iconView, @NonNull RelativeLayout containerLayout,
      @NonNull LinearLayout detailsLayout, @NonNull CVPBFontTextView titleView,
      @NonNull CVPBFontTextView subtitleView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.containerLayout = containerLayout;
    this.detailsLayout = detailsLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @NonNull
  public CloudStoreHistoryResultItemView getRoot() {
    return rootView;
  }

  /**
   * There is no parentless overload; passing a null parent with attachToParent false gives a
   * detached item, while true with a null parent fails in addView.
   */
  @NonNull
  public static HistoryResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_result_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryResultItemBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    // The lookups run in the order shown and the first null ends the block; for example, with
    // iconView present but containerLayout absent, the message names containerLayout.
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.containerLayout;
      RelativeLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      // Field names and ids differ here: titleView and subtitleView come from historyTitleView and
      // historySubtitleView, so renaming a layout id means editing these constants, not the
      // fields.
      id = R.id.historyTitleView;
      CVPBFontTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.historySubtitleView;
      CVPBFontTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is some other view type, even after every
      // child was found.
      return new HistoryResultItemBinding((CloudStoreHistoryResultItemView) rootView, iconView,
          containerLayout, detailsLayout, titleView, subtitleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
