/*
 * View binding for activity_discovery_dashboard, holding its root LinearLayout, the bottom
 * navigation and the content container. Both inflate overloads end in bind. bind looks the two
 * children up by id and either builds the binding or throws, naming the first missing id.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.torralix.fleetbutler.R;

/**
 * Holds typed references to the views of activity_discovery_dashboard, resolved once in bind.
 */
public final class ActivityDiscoveryDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  private ActivityDiscoveryDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, while the root is
    // added separately below. A true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_discovery_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiscoveryDashboardBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block while id still holds its resource id, so the code
    // after the block can name it.
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityDiscoveryDashboardBinding((LinearLayout) rootView, bottomNavigation, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name in package:id/name form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
