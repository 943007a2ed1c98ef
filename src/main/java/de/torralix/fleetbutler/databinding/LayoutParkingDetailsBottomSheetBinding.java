package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import de.torralix.fleetbutler.R;

/**
 * Typed references to the views of layout_parking_details_bottom_sheet. The root has no id of its
 * own, so it has no field; where the layout is included, the include's id is the root's.
 */
public final class LayoutParkingDetailsBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final TextView distance;

  @NonNull
  public final LinearLayout favoritesAction;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView parkingAddress;

  @NonNull
  public final LinearLayout parkingAddressLayout;

  @NonNull
  public final TextView parkingName;

  @NonNull
  public final TextView parkingRadius;

  @NonNull
  public final MaterialButton showVehiclesAction;

  @NonNull
  public final TextView title;

  private LayoutParkingDetailsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton close, @NonNull TextView distance,
      @NonNull LinearLayout favoritesAction, @NonNull ImageView icon,
      @NonNull TextView parkingAddress, @NonNull LinearLayout parkingAddressLayout,
      @NonNull TextView parkingName, @NonNull TextView parkingRadius,
      @NonNull MaterialButton showVehiclesAction, @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.distance = distance;
    this.favoritesAction = favoritesAction;
    this.icon = icon;
    this.parkingAddress = parkingAddress;
    this.parkingAddressLayout = parkingAddressLayout;
    this.parkingName = parkingName;
    this.parkingRadius = parkingRadius;
    this.showVehiclesAction = showVehiclesAction;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutParkingDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_* attributes, the bottom sheet behavior among them, are
    // not applied until the view gets a CoordinatorLayout parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutParkingDetailsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_parking_details_bottom_sheet, parent, false);
    // A true flag with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ten views are looked up in field-name order, and the first missing one aborts the lookup and
   * is named. The root is not searched, so rootView is the sheet itself: where the layout is
   * included, the view found under the include's id.
   */
  @NonNull
  public static LayoutParkingDetailsBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.favorites_action;
      LinearLayout favoritesAction = ViewBindings.findChildViewById(rootView, id);
      if (favoritesAction == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.parking_address;
      TextView parkingAddress = ViewBindings.findChildViewById(rootView, id);
      if (parkingAddress == null) {
        break missingId;
      }

      id = R.id.parking_address_layout;
      LinearLayout parkingAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (parkingAddressLayout == null) {
        break missingId;
      }

      id = R.id.parking_name;
      TextView parkingName = ViewBindings.findChildViewById(rootView, id);
      if (parkingName == null) {
        break missingId;
      }

      id = R.id.parking_radius;
      TextView parkingRadius = ViewBindings.findChildViewById(rootView, id);
      if (parkingRadius == null) {
        break missingId;
      }

      id = R.id.show_vehicles_action;
      MaterialButton showVehiclesAction = ViewBindings.findChildViewById(rootView, id);
      if (showVehiclesAction == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LayoutParkingDetailsBottomSheetBinding((LinearLayout) rootView, close, distance,
          favoritesAction, icon, parkingAddress, parkingAddressLayout, parkingName, parkingRadius,
          showVehiclesAction, title);
    }
    // For example, the message reads "Missing required view with ID:
    // de.torralix.fleetbutler:id/parking_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
