/*
 * Wraps an already built CloudStoreLatestResultView tree; it offers only bind, so the caller must
 * obtain or inflate the view first. bind finds a title, a content layout and a value view, or
 * throws naming the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CloudStoreLatestResultView;

import androidx.viewbinding.ViewBindings;

public final class LatestResultBinding {
  @NonNull
  private final CloudStoreLatestResultView rootView;

  @NonNull
  public final CVPBFontTextView titleView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CVPBFontTextView valueView;

  private LatestResultBinding(@NonNull CloudStoreLatestResultView rootView,
      @NonNull CVPBFontTextView titleView, @NonNull LinearLayout contentLayout,
      @NonNull CVPBFontTextView valueView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.contentLayout = contentLayout;
    this.valueView = valueView;
  }

  @NonNull
  public CloudStoreLatestResultView getRoot() {
    return rootView;
  }

  @NonNull
  public static LatestResultBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    missingId: {
      // The ids carry a latest prefix where the fields do not: latestTitleView feeds titleView and
      // latestContentLayout feeds contentLayout, while valueView keeps its plain id.
      id = R.id.latestTitleView;
      CVPBFontTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.latestContentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.valueView;
      CVPBFontTextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type is only detected after all three children
      // were found.
      return new LatestResultBinding((CloudStoreLatestResultView) rootView, titleView, contentLayout,
          valueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
