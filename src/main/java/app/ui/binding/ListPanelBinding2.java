/*
 * Binds the list_panel layout: a RelativeLayout root with an action button, top and bottom
 * layouts, a ListView, an emptyText view, an included toolbar and a header text. Both inflate
 * overloads end in bind, which checks ids in a fixed order and throws naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;

import androidx.viewbinding.ViewBindings;

public final class ListPanelBinding2 {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView emptyText;

  /**
   * A nested ToolbarBinding built from the included view, not the view itself.
   */
  @NonNull
  public final ToolbarBinding includedPanel;

  @NonNull
  public final TextView headerText;

  private ListPanelBinding2(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
      @NonNull LinearLayout topLayout, @NonNull LinearLayout bottomLayout,
      @NonNull ListView listView, @NonNull TextView emptyText,
      @NonNull ToolbarBinding includedPanel, @NonNull TextView headerText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.topLayout = topLayout;
    this.bottomLayout = bottomLayout;
    this.listView = listView;
    this.emptyText = emptyText;
    this.includedPanel = includedPanel;
    this.headerText = headerText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless shorthand: the root gets no container layout params and is left unattached.
   */
  @NonNull
  public static ListPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPanelBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated view is the panel itself; addView below does the
    // attach and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding2 bind(@NonNull View rootView) {
    // id tracks the lookup in progress so a missing view can be named.
    int id;
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The bottomLayout field reads R.id.listBottomLayout and headerText reads
      // R.id.listHeaderText; the field names drop the list prefix.
      id = R.id.listBottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.includedPanel;
      // Only presence is checked here; ToolbarBinding.bind then takes over the included tree, and
      // anything it throws leaves this method directly.
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      ToolbarBinding binding_includedPanel = ToolbarBinding.bind(includedPanel);

      id = R.id.listHeaderText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; emptyText and headerText are both TextView, so
      // swapping them would compile and bind the wrong views.
      return new ListPanelBinding2((RelativeLayout) rootView, actionButton, topLayout, bottomLayout,
          listView, emptyText, binding_includedPanel, headerText);
    }
    // Resolves the last id tried to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
