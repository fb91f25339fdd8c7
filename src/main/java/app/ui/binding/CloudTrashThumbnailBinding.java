/*
 * Gives typed access to the eleven required child views of the cloud_trash_thumbnail layout, which
 * is rooted at a CloudTrashThumbnailView. Those views are two RelativeLayout panels, three plain
 * Views, three ImageViews, a ProgressBar and two CheckableImageViews. inflate builds the layout
 * detached, optionally adds it to parent, then hands it to bind. bind resolves every child by id
 * in a fixed order and either returns a complete binding or throws, naming the first missing id.
 * The binding holds nothing but these final references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.CloudTrashThumbnailView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CloudTrashThumbnailBinding {
  /**
   * Private, and reachable only through getRoot, which returns it typed as the custom root view.
   */
  @NonNull
  private final CloudTrashThumbnailView rootView;

  /**
   * Filled from the id divider_4; the field names in this class do not follow their ids, so each
   * lookup in bind is the place to check which id feeds which field.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final RelativeLayout bottomPanel;

  @NonNull
  public final View middleDivider;

  /**
   * Filled from container_3, the same id that ThumbnailDownloadItemBinding reads as its container.
   */
  @NonNull
  public final RelativeLayout topPanel;

  /**
   * Filled from right_image.
   */
  @NonNull
  public final ImageView badge;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final CheckableImageView checkBox;

  @NonNull
  public final CheckableImageView selectBox;

  @NonNull
  public final View topDivider;

  private CloudTrashThumbnailBinding(@NonNull CloudTrashThumbnailView rootView,
      @NonNull View bottomDivider, @NonNull RelativeLayout bottomPanel,
      @NonNull View middleDivider, @NonNull RelativeLayout topPanel, @NonNull ImageView badge,
      @NonNull ImageView thumbnail, @NonNull ProgressBar progress, @NonNull ImageView preview,
      @NonNull CheckableImageView checkBox, @NonNull CheckableImageView selectBox,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.bottomPanel = bottomPanel;
    this.middleDivider = middleDivider;
    this.topPanel = topPanel;
    this.badge = badge;
    this.thumbnail = thumbnail;
    this.progress = progress;
    this.preview = preview;
    this.checkBox = checkBox;
    this.selectBox = selectBox;
    this.topDivider = topDivider;
  }

  @NonNull
  public CloudTrashThumbnailView getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudTrashThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that parent only supplies layout params. The explicit
    // addView then attaches it when requested, and bind receives the inflated root itself.
    View root = inflater.inflate(R.layout.cloud_trash_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudTrashThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so whichever break fires, id still holds the id that
    // failed and the message below can name it.
    missingId: {
      id = R.id.divider_4;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      RelativeLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.middle_divider;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = R.id.container_3;
      RelativeLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      // The badge field is read from right_image, and the progress and checkBox fields below are
      // read from progress_view_2 and check_box_3. Renaming one of these ids in the layout means
      // changing the matching lookup here.
      id = R.id.right_image;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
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

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.check_box_3;
      CheckableImageView checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.select_box;
      CheckableImageView selectBox = ViewBindings.findChildViewById(rootView, id);
      if (selectBox == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a CloudTrashThumbnailView.
      return new CloudTrashThumbnailBinding((CloudTrashThumbnailView) rootView, bottomDivider,
          bottomPanel, middleDivider, topPanel, badge, thumbnail, progress, preview, checkBox,
          selectBox, topDivider);
    }
    // getResourceName returns the full package:type/entry name of the missing id, and that name
    // becomes the message of the NullPointerException thrown next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
