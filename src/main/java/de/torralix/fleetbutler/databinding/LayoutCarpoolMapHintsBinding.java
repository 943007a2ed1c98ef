/*
 * View binding for layout_carpool_map_hints, exposing only its root LinearLayout. inflate inflates
 * the layout and hands the root to bind, which wraps it.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;

import de.torralix.fleetbutler.R;

/**
 * Binding of layout_carpool_map_hints, whose only view is its root.
 */
public final class LayoutCarpoolMapHintsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutCarpoolMapHintsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCarpoolMapHintsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCarpoolMapHintsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.layout_carpool_map_hints, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCarpoolMapHintsBinding bind(@NonNull View rootView) {
    // No child lookup happens here: this null test is the only check, and the cast below needs a
    // LinearLayout root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutCarpoolMapHintsBinding((LinearLayout) rootView);
  }
}
