/*
 * Wraps the inflated list_entry_carpool layout so callers can reach its root as a
 * ConstraintLayout. Both inflate overloads end in bind, which takes a view that is already
 * inflated; the one-argument inflate leaves the root detached.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.torralix.fleetbutler.R;

/**
 * Binding of list_entry_carpool, whose only view is its root.
 */
public final class ListEntryCarpoolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ListEntryCarpoolBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListEntryCarpoolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListEntryCarpoolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because inflate would otherwise return
    // the parent rather than the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.list_entry_carpool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListEntryCarpoolBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException when the given view is not a ConstraintLayout.
    return new ListEntryCarpoolBinding((ConstraintLayout) rootView);
  }
}
