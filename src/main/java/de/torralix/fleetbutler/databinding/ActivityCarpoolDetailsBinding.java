/*
 * Wraps the carpool details screen's inflated view tree in one object whose final fields hold each
 * required child, so callers reach views without repeated lookups. Either inflate method builds
 * the tree from R.layout.activity_carpool_details and passes its root to bind. bind searches for
 * every id in a fixed order and calls the private constructor only once all of them are found. The
 * first absent id ends the search and raises a NullPointerException naming it. Two children are
 * wrapped in their own binding types, and contentLayout is the root itself rather than a looked-up
 * child.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.torralix.fleetbutler.R;

/**
 * Instances exist only through bind, because the constructor is private. Every field is assigned
 * once there and never changes afterwards.
 */
public final class ActivityCarpoolDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout actionsLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final View bottomActionSeparator;

  /**
   * Holds a nested binding rather than the view itself. Its fields come from
   * ListEntryCarpoolBinding.bind, applied to the view found under carpool_header_layout.
   */
  @NonNull
  public final ListEntryCarpoolBinding carpoolHeaderLayout;

  @NonNull
  public final RecyclerView carpoolUsersRecyclerView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * Refers to the same object as rootView, because bind takes it from the root instead of
   * searching for an id.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Button joinRequestAction;

  @NonNull
  public final Button leaveCarpool;

  @NonNull
  public final MapView map;

  /**
   * Another nested binding, built from the view found under map_hints.
   */
  @NonNull
  public final LayoutCarpoolMapHintsBinding mapHints;

  @NonNull
  public final TextView participantsTitle;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView requestStatusTitle;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final View statusBarOverlay;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView tripsRecyclerView;

  @NonNull
  public final TextView tripsTitle;

  /**
   * Only assigns. Every argument has already been found and null-checked by bind, so no check is
   * repeated here.
   */
  private ActivityCarpoolDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout actionsLayout, @NonNull AppBarLayout appBarLayout,
      @NonNull View bottomActionSeparator, @NonNull ListEntryCarpoolBinding carpoolHeaderLayout,
      @NonNull RecyclerView carpoolUsersRecyclerView,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull RelativeLayout contentLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Button joinRequestAction,
      @NonNull Button leaveCarpool, @NonNull MapView map,
      @NonNull LayoutCarpoolMapHintsBinding mapHints, @NonNull TextView participantsTitle,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView requestStatusTitle,
      @NonNull NestedScrollView scrollView, @NonNull View statusBarOverlay, @NonNull Toolbar toolbar,
      @NonNull RecyclerView tripsRecyclerView, @NonNull TextView tripsTitle) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.appBarLayout = appBarLayout;
    this.bottomActionSeparator = bottomActionSeparator;
    this.carpoolHeaderLayout = carpoolHeaderLayout;
    this.carpoolUsersRecyclerView = carpoolUsersRecyclerView;
    this.collapsingToolbar = collapsingToolbar;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.joinRequestAction = joinRequestAction;
    this.leaveCarpool = leaveCarpool;
    this.map = map;
    this.mapHints = mapHints;
    this.participantsTitle = participantsTitle;
    this.refreshLayout = refreshLayout;
    this.requestStatusTitle = requestStatusTitle;
    this.scrollView = scrollView;
    this.statusBarOverlay = statusBarOverlay;
    this.toolbar = toolbar;
    this.tripsRecyclerView = tripsRecyclerView;
    this.tripsTitle = tripsTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root that bind received, which is the view a caller places on screen or in
    // its container.
    return rootView;
  }

  @NonNull
  public static ActivityCarpoolDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCarpoolDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the new root rather than the
    // parent. The parent still shapes the layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_carpool_details, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call is made on a null
    // reference.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing, the exception is thrown with
    // the root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCarpoolDetailsBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // Ids are checked one at a time in this order. If several are absent, only the earliest is
    // reported: with both map and toolbar gone, the message names map.
    missingId: {
      id = R.id.actions_layout;
      ConstraintLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_action_separator;
      View bottomActionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionSeparator == null) {
        break missingId;
      }

      id = R.id.carpool_header_layout;
      View carpoolHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (carpoolHeaderLayout == null) {
        break missingId;
      }
      // The header binding is created as soon as its view is found, before any of the later ids
      // are checked.
      ListEntryCarpoolBinding binding_carpoolHeaderLayout = ListEntryCarpoolBinding.bind(carpoolHeaderLayout);

      id = R.id.carpool_users_recycler_view;
      RecyclerView carpoolUsersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (carpoolUsersRecyclerView == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // No lookup and no null check happen here: the root is cast directly. A root of any other
      // type fails with ClassCastException instead of the missing-view message.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.coordinator_layout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.join_request_action;
      Button joinRequestAction = ViewBindings.findChildViewById(rootView, id);
      if (joinRequestAction == null) {
        break missingId;
      }

      id = R.id.leave_carpool;
      Button leaveCarpool = ViewBindings.findChildViewById(rootView, id);
      if (leaveCarpool == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.map_hints;
      View mapHints = ViewBindings.findChildViewById(rootView, id);
      if (mapHints == null) {
        break missingId;
      }
      // Nested the same way as the header: the found view becomes a LayoutCarpoolMapHintsBinding.
      LayoutCarpoolMapHintsBinding binding_mapHints = LayoutCarpoolMapHintsBinding.bind(mapHints);

      id = R.id.participants_title;
      TextView participantsTitle = ViewBindings.findChildViewById(rootView, id);
      if (participantsTitle == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.request_status_title;
      TextView requestStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestStatusTitle == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.status_bar_overlay;
      View statusBarOverlay = ViewBindings.findChildViewById(rootView, id);
      if (statusBarOverlay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trips_recycler_view;
      RecyclerView tripsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tripsRecyclerView == null) {
        break missingId;
      }

      id = R.id.trips_title;
      TextView tripsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tripsTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is passed twice, once as rootView and
      // once as contentLayout.
      return new ActivityCarpoolDetailsBinding((RelativeLayout) rootView, actionsLayout, appBarLayout,
          bottomActionSeparator, binding_carpoolHeaderLayout, carpoolUsersRecyclerView,
          collapsingToolbar, contentLayout, coordinatorLayout, joinRequestAction, leaveCarpool, map,
          binding_mapHints, participantsTitle, refreshLayout, requestStatusTitle, scrollView,
          statusBarOverlay, toolbar, tripsRecyclerView, tripsTitle);
    }
    // id still holds the view that failed. For example, it gives
    // "de.torralix.fleetbutler:id/trips_title" when tripsTitle is the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException that carries the full resource name rather than the raw
    // integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
