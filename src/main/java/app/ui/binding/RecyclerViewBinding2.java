/*
 * Wraps a layout whose root is itself a RecyclerView, so no child lookup is needed and both stored
 * fields point to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanretix.android.welsavio.R;

public final class RecyclerViewBinding2 {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerViewBinding2(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewBinding2 bind(@NonNull View rootView) {
    // The explicit check gives a named NullPointerException instead of passing null into the
    // casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // If the root is not a RecyclerView this cast throws ClassCastException; there is no id to
    // report.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new RecyclerViewBinding2((RecyclerView) rootView, recyclerView);
  }
}
