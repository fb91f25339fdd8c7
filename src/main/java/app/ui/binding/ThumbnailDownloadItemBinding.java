/*
 * Binds an already inflated ThumbnailDownloadView to five children: a container, two images, a
 * progress bar and a checkable image. Only a bind entry point exists, so callers supply the view
 * themselves. bind looks the children up by id and throws, naming the first missing one. The ids
 * and their order match the first five lookups that CloudTrashThumbnailBinding shares with it,
 * from container_3 to check_box_3.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.ThumbnailDownloadView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class ThumbnailDownloadItemBinding {
  @NonNull
  private final ThumbnailDownloadView rootView;

  /**
   * Read from container_3.
   */
  @NonNull
  public final RelativeLayout container;

  /**
   * Read from right_image, the id CloudTrashThumbnailBinding stores in its badge field.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView thumbnail;

  /**
   * Read from progress_view_2.
   */
  @NonNull
  public final ProgressBar progress;

  /**
   * Read from check_box_3.
   */
  @NonNull
  public final CheckableImageView checkBox;

  private ThumbnailDownloadItemBinding(@NonNull ThumbnailDownloadView rootView,
      @NonNull RelativeLayout container, @NonNull ImageView icon, @NonNull ImageView thumbnail,
      @NonNull ProgressBar progress, @NonNull CheckableImageView checkBox) {
    this.rootView = rootView;
    this.container = container;
    this.icon = icon;
    this.thumbnail = thumbnail;
    this.progress = progress;
    this.checkBox = checkBox;
  }

  @NonNull
  public static ThumbnailDownloadItemBinding bind(@NonNull View rootView) {
    int id;
    // Each assignment to id precedes its lookup, so after a break id identifies the child that was
    // not found.
    missingId: {
      id = R.id.container_3;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.right_image;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.progress_view_2;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.check_box_3;
      CheckableImageView checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the view
      // passed in is not a ThumbnailDownloadView.
      return new ThumbnailDownloadItemBinding((ThumbnailDownloadView) rootView, container, icon,
          thumbnail, progress, checkBox);
    }
    // The resource name of the failed id, in package:type/entry form, becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
