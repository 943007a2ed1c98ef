/*
 * Binds an inflated dashboard layout, whose root is a CoordinatorLayout, to typed final references
 * for its child views, so callers can reach each view without looking it up again. Callers either
 * inflate the layout through one of the two inflate overloads, which both end in bind, or pass an
 * already inflated root straight to bind. bind looks up every required child by resource id in a
 * fixed order and wraps the parking details view in its own binding class. Only after every lookup
 * succeeds does it call the private constructor, so each instance holds all references. A missing
 * child stops binding with a NullPointerException that names the missing id.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daasuu.bl.BubbleLayout;
import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;

import de.torralix.fleetbutler.R;

/**
 * Holds references only; it keeps no other state and adds no listeners, so the views stay tied to
 * whoever inflated the layout and live only as long as that view tree.
 */
public final class LayoutStationBasedMapDashboardContentBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; it is the same object as the public coordinatorLayout
   * field, because bind casts the root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView bookingsEmpty;

  @NonNull
  public final ConstraintLayout bookingsLayout;

  @NonNull
  public final CardView bottomBar;

  @NonNull
  public final ConstraintLayout bottomBarLayout;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it and getRoot always
   * return the same instance.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CardView currentLocationFrame;

  @NonNull
  public final ImageButton discoveryCalloutClose;

  @NonNull
  public final ImageView discoveryCalloutIcon;

  @NonNull
  public final ConstraintLayout discoveryCalloutInnerLayout;

  @NonNull
  public final BubbleLayout discoveryCalloutLayout;

  @NonNull
  public final TextView discoveryCalloutSubtitle;

  @NonNull
  public final TextView discoveryCalloutTitle;

  @NonNull
  public final ImageView discoveryIcon;

  @NonNull
  public final ConstraintLayout discoveryLayout;

  @NonNull
  public final TextView discoveryTitle;

  @NonNull
  public final ImageView favoritesIcon;

  @NonNull
  public final LinearLayout favoritesViewLayout;

  @NonNull
  public final TextView favoritesViewTitle;

  /**
   * Declared as a plain View because bind looks it up without a narrower type; callers that need
   * widget methods must cast it themselves.
   */
  @NonNull
  public final View filterBadge;

  @NonNull
  public final ConstraintLayout filterSettingsLayout;

  @NonNull
  public final ImageButton friendsReferralFrame;

  @NonNull
  public final TextView lastReloadTitle;

  @NonNull
  public final RecyclerView listBookings;

  @NonNull
  public final RecyclerView listVehicle;

  @NonNull
  public final ImageView listViewIcon;

  @NonNull
  public final LinearLayout listViewLayout;

  @NonNull
  public final TextView listViewTitle;

  @NonNull
  public final ImageView locationIcon;

  /**
   * A Google Maps MapView only draws once its owner forwards the host's lifecycle callbacks to it;
   * this binding only stores the reference and forwards nothing.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final CardView menuFrame;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView messagesBadge;

  @NonNull
  public final CardView messagesBadgeFrame;

  @NonNull
  public final ImageView messagesIcon;

  @NonNull
  public final ConstraintLayout messagesViewLayout;

  @NonNull
  public final TextView messagesViewTitle;

  /**
   * The four option separators and verticalSeparator are plain Views, so only View methods such as
   * visibility changes are available without a cast.
   */
  @NonNull
  public final View optionSeparatorH1;

  @NonNull
  public final View optionSeparatorH2;

  @NonNull
  public final View optionSeparatorV1;

  @NonNull
  public final View optionSeparatorV2;

  /**
   * A nested binding rather than a View: bind finds the child with the parking details id and
   * passes it to that binding's bind, so its inner views are reached through this object.
   */
  @NonNull
  public final LayoutParkingDetailsBottomSheetBinding parkingDetailsBottomSheet;

  @NonNull
  public final ImageView qrcodeScanFrame;

  @NonNull
  public final LinearLayout scanQrCode;

  @NonNull
  public final CardView searchAgain;

  @NonNull
  public final ProgressBar searchAgainProgress;

  @NonNull
  public final TextView searchAgainTitle;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final TextView searchMoreInfo;

  @NonNull
  public final TextView searchTimeframe;

  @NonNull
  public final TextView titleBookings;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView vehicleEmpty;

  @NonNull
  public final ImageView vehicleFilters;

  @NonNull
  public final View verticalSeparator;

  /**
   * Private so that only bind can create an instance, which means every argument has already
   * passed a null check before it gets here; the constructor itself checks nothing.
   */
  private LayoutStationBasedMapDashboardContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView bookingsEmpty, @NonNull ConstraintLayout bookingsLayout,
      @NonNull CardView bottomBar, @NonNull ConstraintLayout bottomBarLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CardView currentLocationFrame,
      @NonNull ImageButton discoveryCalloutClose, @NonNull ImageView discoveryCalloutIcon,
      @NonNull ConstraintLayout discoveryCalloutInnerLayout,
      @NonNull BubbleLayout discoveryCalloutLayout, @NonNull TextView discoveryCalloutSubtitle,
      @NonNull TextView discoveryCalloutTitle, @NonNull ImageView discoveryIcon,
      @NonNull ConstraintLayout discoveryLayout, @NonNull TextView discoveryTitle,
      @NonNull ImageView favoritesIcon, @NonNull LinearLayout favoritesViewLayout,
      @NonNull TextView favoritesViewTitle, @NonNull View filterBadge,
      @NonNull ConstraintLayout filterSettingsLayout, @NonNull ImageButton friendsReferralFrame,
      @NonNull TextView lastReloadTitle, @NonNull RecyclerView listBookings,
      @NonNull RecyclerView listVehicle, @NonNull ImageView listViewIcon,
      @NonNull LinearLayout listViewLayout, @NonNull TextView listViewTitle,
      @NonNull ImageView locationIcon, @NonNull MapView map, @NonNull CardView menuFrame,
      @NonNull ImageView menuIcon, @NonNull TextView messagesBadge,
      @NonNull CardView messagesBadgeFrame, @NonNull ImageView messagesIcon,
      @NonNull ConstraintLayout messagesViewLayout, @NonNull TextView messagesViewTitle,
      @NonNull View optionSeparatorH1, @NonNull View optionSeparatorH2,
      @NonNull View optionSeparatorV1, @NonNull View optionSeparatorV2,
      @NonNull LayoutParkingDetailsBottomSheetBinding parkingDetailsBottomSheet,
      @NonNull ImageView qrcodeScanFrame, @NonNull LinearLayout scanQrCode,
      @NonNull CardView searchAgain, @NonNull ProgressBar searchAgainProgress,
      @NonNull TextView searchAgainTitle, @NonNull ConstraintLayout searchLayout,
      @NonNull TextView searchMoreInfo, @NonNull TextView searchTimeframe,
      @NonNull TextView titleBookings, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView vehicleEmpty,
      @NonNull ImageView vehicleFilters, @NonNull View verticalSeparator) {
    // Plain field assignments in the same order as the parameters; adding a view means adding a
    // field, a parameter, an assignment and a lookup in bind, all in the same order.
    this.rootView = rootView;
    this.bookingsEmpty = bookingsEmpty;
    this.bookingsLayout = bookingsLayout;
    this.bottomBar = bottomBar;
    this.bottomBarLayout = bottomBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.currentLocationFrame = currentLocationFrame;
    this.discoveryCalloutClose = discoveryCalloutClose;
    this.discoveryCalloutIcon = discoveryCalloutIcon;
    this.discoveryCalloutInnerLayout = discoveryCalloutInnerLayout;
    this.discoveryCalloutLayout = discoveryCalloutLayout;
    this.discoveryCalloutSubtitle = discoveryCalloutSubtitle;
    this.discoveryCalloutTitle = discoveryCalloutTitle;
    this.discoveryIcon = discoveryIcon;
    this.discoveryLayout = discoveryLayout;
    this.discoveryTitle = discoveryTitle;
    this.favoritesIcon = favoritesIcon;
    this.favoritesViewLayout = favoritesViewLayout;
    this.favoritesViewTitle = favoritesViewTitle;
    this.filterBadge = filterBadge;
    this.filterSettingsLayout = filterSettingsLayout;
    this.friendsReferralFrame = friendsReferralFrame;
    this.lastReloadTitle = lastReloadTitle;
    this.listBookings = listBookings;
    this.listVehicle = listVehicle;
    this.listViewIcon = listViewIcon;
    this.listViewLayout = listViewLayout;
    this.listViewTitle = listViewTitle;
    this.locationIcon = locationIcon;
    this.map = map;
    this.menuFrame = menuFrame;
    this.menuIcon = menuIcon;
    this.messagesBadge = messagesBadge;
    this.messagesBadgeFrame = messagesBadgeFrame;
    this.messagesIcon = messagesIcon;
    this.messagesViewLayout = messagesViewLayout;
    this.messagesViewTitle = messagesViewTitle;
    this.optionSeparatorH1 = optionSeparatorH1;
    this.optionSeparatorH2 = optionSeparatorH2;
    this.optionSeparatorV1 = optionSeparatorV1;
    this.optionSeparatorV2 = optionSeparatorV2;
    this.parkingDetailsBottomSheet = parkingDetailsBottomSheet;
    this.qrcodeScanFrame = qrcodeScanFrame;
    this.scanQrCode = scanQrCode;
    this.searchAgain = searchAgain;
    this.searchAgainProgress = searchAgainProgress;
    this.searchAgainTitle = searchAgainTitle;
    this.searchLayout = searchLayout;
    this.searchMoreInfo = searchMoreInfo;
    this.searchTimeframe = searchTimeframe;
    this.titleBookings = titleBookings;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.vehicleEmpty = vehicleEmpty;
    this.vehicleFilters = vehicleFilters;
    this.verticalSeparator = verticalSeparator;
  }

  /**
   * Satisfies ViewBinding with the narrower CoordinatorLayout return type, so callers can use the
   * root as a CoordinatorLayout without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that inflates with no parent and no attach, so the root gets no layout
   * params from a parent until someone adds it to one.
   */
  @NonNull
  public static LayoutStationBasedMapDashboardContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing a null parent is only allowed here because attachToParent is false; the longer
    // overload calls addView on parent only when attachToParent is true.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds it; if attachToParent is true,
   * parent must not be null or the addView call throws.
   */
  @NonNull
  public static LayoutStationBasedMapDashboardContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attaching is requested, so that
    // LayoutInflater returns the layout root rather than the parent; the parent still supplies
    // layout params during inflation when it is non-null.
    View root = inflater.inflate(R.layout.layout_station_based_map_dashboard_content, parent, false);
    // Adding the view by hand after inflating keeps the returned root pointing at the inflated
    // layout, which bind needs in order to find children and cast the root.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a missing child throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere, for example by a fragment or an include; it must
   * be a CoordinatorLayout that contains every required id below it, or binding fails.
   */
  @NonNull
  public static LayoutStationBasedMapDashboardContentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, which the error message below relies on.
    int id;
    // Labeled block used as a single exit for failed lookups: each null result breaks out,
    // skipping the constructor call and landing on the throw after the block.
    missingId: {
      // Lookups run one id at a time in field order, and the first missing one ends binding; for
      // example, if bottom_bar is absent, bookings_empty and bookings_layout are found, id becomes
      // the bottom_bar id, the break fires, and the error names bottom_bar.
      id = R.id.bookings_empty;
      // ViewBindings.findChildViewById searches the root's child views by id and returns null when
      // no match is found; the result is assigned straight to the declared widget type with no
      // check that the view really is that type.
      TextView bookingsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bookingsEmpty == null) {
        break missingId;
      }

      id = R.id.bookings_layout;
      ConstraintLayout bookingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookingsLayout == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      CardView bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar_layout;
      ConstraintLayout bottomBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this step cannot break to the error path; a
      // root of another type throws ClassCastException here instead of the NullPointerException
      // below.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.current_location_frame;
      CardView currentLocationFrame = ViewBindings.findChildViewById(rootView, id);
      if (currentLocationFrame == null) {
        break missingId;
      }

      id = R.id.discovery_callout_close;
      ImageButton discoveryCalloutClose = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutClose == null) {
        break missingId;
      }

      id = R.id.discovery_callout_icon;
      ImageView discoveryCalloutIcon = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutIcon == null) {
        break missingId;
      }

      id = R.id.discovery_callout_inner_layout;
      ConstraintLayout discoveryCalloutInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutInnerLayout == null) {
        break missingId;
      }

      id = R.id.discovery_callout_layout;
      BubbleLayout discoveryCalloutLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutLayout == null) {
        break missingId;
      }

      id = R.id.discovery_callout_subtitle;
      TextView discoveryCalloutSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutSubtitle == null) {
        break missingId;
      }

      id = R.id.discovery_callout_title;
      TextView discoveryCalloutTitle = ViewBindings.findChildViewById(rootView, id);
      if (discoveryCalloutTitle == null) {
        break missingId;
      }

      id = R.id.discovery_icon;
      ImageView discoveryIcon = ViewBindings.findChildViewById(rootView, id);
      if (discoveryIcon == null) {
        break missingId;
      }

      id = R.id.discovery_layout;
      ConstraintLayout discoveryLayout = ViewBindings.findChildViewById(rootView, id);
      if (discoveryLayout == null) {
        break missingId;
      }

      id = R.id.discovery_title;
      TextView discoveryTitle = ViewBindings.findChildViewById(rootView, id);
      if (discoveryTitle == null) {
        break missingId;
      }

      id = R.id.favorites_icon;
      ImageView favoritesIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIcon == null) {
        break missingId;
      }

      id = R.id.favorites_view_layout;
      LinearLayout favoritesViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoritesViewLayout == null) {
        break missingId;
      }

      id = R.id.favorites_view_title;
      TextView favoritesViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoritesViewTitle == null) {
        break missingId;
      }

      id = R.id.filter_badge;
      View filterBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterBadge == null) {
        break missingId;
      }

      id = R.id.filter_settings_layout;
      ConstraintLayout filterSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterSettingsLayout == null) {
        break missingId;
      }

      id = R.id.friends_referral_frame;
      ImageButton friendsReferralFrame = ViewBindings.findChildViewById(rootView, id);
      if (friendsReferralFrame == null) {
        break missingId;
      }

      id = R.id.last_reload_title;
      TextView lastReloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (lastReloadTitle == null) {
        break missingId;
      }

      id = R.id.list_bookings;
      RecyclerView listBookings = ViewBindings.findChildViewById(rootView, id);
      if (listBookings == null) {
        break missingId;
      }

      id = R.id.list_vehicle;
      RecyclerView listVehicle = ViewBindings.findChildViewById(rootView, id);
      if (listVehicle == null) {
        break missingId;
      }

      id = R.id.list_view_icon;
      ImageView listViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (listViewIcon == null) {
        break missingId;
      }

      id = R.id.list_view_layout;
      LinearLayout listViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (listViewLayout == null) {
        break missingId;
      }

      id = R.id.list_view_title;
      TextView listViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (listViewTitle == null) {
        break missingId;
      }

      id = R.id.location_icon;
      ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      // The MapView is found like every other view; creating and showing the map is left to the
      // caller through its lifecycle calls.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.menu_frame;
      CardView menuFrame = ViewBindings.findChildViewById(rootView, id);
      if (menuFrame == null) {
        break missingId;
      }

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.messages_badge;
      TextView messagesBadge = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadge == null) {
        break missingId;
      }

      id = R.id.messages_badge_frame;
      CardView messagesBadgeFrame = ViewBindings.findChildViewById(rootView, id);
      if (messagesBadgeFrame == null) {
        break missingId;
      }

      id = R.id.messages_icon;
      ImageView messagesIcon = ViewBindings.findChildViewById(rootView, id);
      if (messagesIcon == null) {
        break missingId;
      }

      id = R.id.messages_view_layout;
      ConstraintLayout messagesViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (messagesViewLayout == null) {
        break missingId;
      }

      id = R.id.messages_view_title;
      TextView messagesViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (messagesViewTitle == null) {
        break missingId;
      }

      id = R.id.option_separator_h_1;
      View optionSeparatorH1 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparatorH1 == null) {
        break missingId;
      }

      id = R.id.option_separator_h_2;
      View optionSeparatorH2 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparatorH2 == null) {
        break missingId;
      }

      id = R.id.option_separator_v_1;
      View optionSeparatorV1 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparatorV1 == null) {
        break missingId;
      }

      id = R.id.option_separator_v_2;
      View optionSeparatorV2 = ViewBindings.findChildViewById(rootView, id);
      if (optionSeparatorV2 == null) {
        break missingId;
      }

      // First the child is found as a plain View, and a missing one fails like any other lookup
      // before the nested binding is attempted.
      id = R.id.parking_details_bottom_sheet;
      View parkingDetailsBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (parkingDetailsBottomSheet == null) {
        break missingId;
      }
      // Hands the found child to the nested binding's bind, so the views inside the parking
      // details layout are resolved there; this happens partway through, so a failure here stops
      // the rest of the lookups.
      LayoutParkingDetailsBottomSheetBinding binding_parkingDetailsBottomSheet = LayoutParkingDetailsBottomSheetBinding.bind(parkingDetailsBottomSheet);

      id = R.id.qrcode_scan_frame;
      ImageView qrcodeScanFrame = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeScanFrame == null) {
        break missingId;
      }

      id = R.id.scan_qr_code;
      LinearLayout scanQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCode == null) {
        break missingId;
      }

      id = R.id.search_again;
      CardView searchAgain = ViewBindings.findChildViewById(rootView, id);
      if (searchAgain == null) {
        break missingId;
      }

      id = R.id.search_again_progress;
      ProgressBar searchAgainProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchAgainProgress == null) {
        break missingId;
      }

      id = R.id.search_again_title;
      TextView searchAgainTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchAgainTitle == null) {
        break missingId;
      }

      id = R.id.search_layout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_more_info;
      TextView searchMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (searchMoreInfo == null) {
        break missingId;
      }

      id = R.id.search_timeframe;
      TextView searchTimeframe = ViewBindings.findChildViewById(rootView, id);
      if (searchTimeframe == null) {
        break missingId;
      }

      id = R.id.title_bookings;
      TextView titleBookings = ViewBindings.findChildViewById(rootView, id);
      if (titleBookings == null) {
        break missingId;
      }

      // The Toolbar is the androidx appcompat widget, not the framework one, so a host that sets
      // it as its action bar must be an AppCompat activity.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.vehicle_empty;
      TextView vehicleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (vehicleEmpty == null) {
        break missingId;
      }

      id = R.id.vehicle_filters;
      ImageView vehicleFilters = ViewBindings.findChildViewById(rootView, id);
      if (vehicleFilters == null) {
        break missingId;
      }

      // Last lookup; reaching past this check means all required ids were found and the
      // constructor receives only non-null references.
      id = R.id.vertical_separator;
      View verticalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (verticalSeparator == null) {
        break missingId;
      }

      // Returns from inside the labeled block, so the code after the block runs only when some
      // lookup broke out; the root is cast again for the rootView parameter, giving the same
      // object as coordinatorLayout.
      return new LayoutStationBasedMapDashboardContentBinding((CoordinatorLayout) rootView,
          bookingsEmpty, bookingsLayout, bottomBar, bottomBarLayout, coordinatorLayout,
          currentLocationFrame, discoveryCalloutClose, discoveryCalloutIcon,
          discoveryCalloutInnerLayout, discoveryCalloutLayout, discoveryCalloutSubtitle,
          discoveryCalloutTitle, discoveryIcon, discoveryLayout, discoveryTitle, favoritesIcon,
          favoritesViewLayout, favoritesViewTitle, filterBadge, filterSettingsLayout,
          friendsReferralFrame, lastReloadTitle, listBookings, listVehicle, listViewIcon,
          listViewLayout, listViewTitle, locationIcon, map, menuFrame, menuIcon, messagesBadge,
          messagesBadgeFrame, messagesIcon, messagesViewLayout, messagesViewTitle, optionSeparatorH1,
          optionSeparatorH2, optionSeparatorV1, optionSeparatorV2,
          binding_parkingDetailsBottomSheet, qrcodeScanFrame, scanQrCode, searchAgain,
          searchAgainProgress, searchAgainTitle, searchLayout, searchMoreInfo, searchTimeframe,
          titleBookings, toolbar, toolbarLayout, vehicleEmpty, vehicleFilters, verticalSeparator);
    }
    // id still holds the failing lookup's id; getResourceName turns it into the full package, type
    // and entry name so the message shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a partly bound instance; callers
    // that want to survive a layout without these views must catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
