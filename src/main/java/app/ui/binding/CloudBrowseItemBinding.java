/*
 * Holds typed references to the label and check views of the cloud_browse_item layout, whose root
 * is a SectionItemCloudBrowse. Callers either inflate the layout or bind a view they already have,
 * and both paths end in bind. bind resolves each child by id and stops at the first one that is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.views.CVPBFontTextView;
import com.lanretix.android.welsavio.views.CheckableImageView;
import com.lanretix.android.welsavio.views.SectionItemCloudBrowse;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.welsavio.R;

public final class CloudBrowseItemBinding {
  @NonNull
  private final SectionItemCloudBrowse rootView;

  @NonNull
  public final CVPBFontTextView label;

  @NonNull
  public final CheckableImageView check;

  private CloudBrowseItemBinding(@NonNull SectionItemCloudBrowse rootView,
      @NonNull CVPBFontTextView label, @NonNull CheckableImageView check) {
    this.rootView = rootView;
    this.label = label;
    this.check = check;
  }

  @NonNull
  public SectionItemCloudBrowse getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudBrowseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from parent
    // without adding the view. Attaching is done separately below, so bind always receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.cloud_browse_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudBrowseItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.label_14;
      CVPBFontTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.check;
      CheckableImageView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a SectionItemCloudBrowse.
      return new CloudBrowseItemBinding((SectionItemCloudBrowse) rootView, label, check);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
