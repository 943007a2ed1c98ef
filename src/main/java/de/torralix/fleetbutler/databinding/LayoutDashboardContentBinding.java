/*
 * Binds the views of the dashboard content layout, whose root is a CoordinatorLayout, into one
 * object of final, non-null fields. Callers obtain it through inflate, which builds the
 * layout_dashboard_content hierarchy and hands its root to bind, or by calling bind directly on an
 * already inflated root. bind looks up each required child by resource ID and stops at the first
 * one absent, throwing an exception that names that ID. Instances are built only by bind through
 * the private constructor, so every field is set exactly once.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import de.torralix.fleetbutler.R;

/**
 * Every field except rootView is public and final, so callers read views directly and cannot
 * reassign them after bind has checked them.
 */
public final class LayoutDashboardContentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it holds the same object as coordinatorLayout,
   * because bind casts the root once and passes it for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout allCarsLayout;

  @NonNull
  public final TextView bookingsEmpty;

  @NonNull
  public final LinearLayout bookingsLayout;

  @NonNull
  public final ConstraintLayout contentBottomLayout;

  @NonNull
  public final ConstraintLayout contentInnerLayout;

  @NonNull
  public final NestedScrollView contentLayout;

  @NonNull
  public final LinearLayout contentTopLayout;

  /**
   * Never looked up by ID: bind fills it with the root view itself, so it cannot trigger the
   * missing-view exception.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView friendsReferral;

  @NonNull
  public final CardView friendsReferralFrame;

  @NonNull
  public final RecyclerView listBookings;

  @NonNull
  public final RecyclerView listMessages;

  @NonNull
  public final RecyclerView listVehicle;

  @NonNull
  public final TextView messagesEmpty;

  @NonNull
  public final LinearLayout messagesLayout;

  @NonNull
  public final ImageView qrCodeScanImage;

  @NonNull
  public final LinearLayout scanQrCode;

  @NonNull
  public final CardView search;

  @NonNull
  public final TextView searchTitle;

  /**
   * Declared as plain View, so the lookup accepts a view of any class with that ID and no cast can
   * fail here.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView teamImage;

  @NonNull
  public final TextView teamName;

  @NonNull
  public final TextView titleBookings;

  @NonNull
  public final TextView titleMessages;

  @NonNull
  public final TextView titleVehicles;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout toolbarLayout;

  @NonNull
  public final TextView vehicleEmpty;

  /**
   * Arguments arrive only from bind, after each lookup result has been checked against null, which
   * is what makes the NonNull annotations hold.
   */
  private LayoutDashboardContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout allCarsLayout, @NonNull TextView bookingsEmpty,
      @NonNull LinearLayout bookingsLayout, @NonNull ConstraintLayout contentBottomLayout,
      @NonNull ConstraintLayout contentInnerLayout, @NonNull NestedScrollView contentLayout,
      @NonNull LinearLayout contentTopLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ImageView friendsReferral, @NonNull CardView friendsReferralFrame,
      @NonNull RecyclerView listBookings, @NonNull RecyclerView listMessages,
      @NonNull RecyclerView listVehicle, @NonNull TextView messagesEmpty,
      @NonNull LinearLayout messagesLayout, @NonNull ImageView qrCodeScanImage,
      @NonNull LinearLayout scanQrCode, @NonNull CardView search, @NonNull TextView searchTitle,
      @NonNull View separator, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ImageView teamImage, @NonNull TextView teamName, @NonNull TextView titleBookings,
      @NonNull TextView titleMessages, @NonNull TextView titleVehicles, @NonNull Toolbar toolbar,
      @NonNull AppBarLayout toolbarLayout, @NonNull TextView vehicleEmpty) {
    this.rootView = rootView;
    this.allCarsLayout = allCarsLayout;
    this.bookingsEmpty = bookingsEmpty;
    this.bookingsLayout = bookingsLayout;
    this.contentBottomLayout = contentBottomLayout;
    this.contentInnerLayout = contentInnerLayout;
    this.contentLayout = contentLayout;
    this.contentTopLayout = contentTopLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.friendsReferral = friendsReferral;
    this.friendsReferralFrame = friendsReferralFrame;
    this.listBookings = listBookings;
    this.listMessages = listMessages;
    this.listVehicle = listVehicle;
    this.messagesEmpty = messagesEmpty;
    this.messagesLayout = messagesLayout;
    this.qrCodeScanImage = qrCodeScanImage;
    this.scanQrCode = scanQrCode;
    this.search = search;
    this.searchTitle = searchTitle;
    this.separator = separator;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.teamImage = teamImage;
    this.teamName = teamName;
    this.titleBookings = titleBookings;
    this.titleMessages = titleMessages;
    this.titleVehicles = titleVehicles;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.vehicleEmpty = vehicleEmpty;
  }

  /**
   * Returns the same view that was passed to bind, typed as its CoordinatorLayout root.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params for the root, so the
   * caller must supply them when adding the view.
   */
  @NonNull
  public static LayoutDashboardContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is only allowed with attachToParent false; with true, the addView call below
   * dereferences it.
   */
  @NonNull
  public static LayoutDashboardContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attach set it returns the parent
    // rather than the inflated root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.layout_dashboard_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so the hierarchy is already attached when the lookups
    // happen.
    return bind(root);
  }

  @NonNull
  public static LayoutDashboardContentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the ID of the failed lookup is still readable after
    // the break.
    int id;
    // The block is left in one of two ways: by the return at its end when every view was found, or
    // by a break that skips to the exception.
    missingId: {
      // Each step assigns id before searching, so a break always leaves id pointing at the view
      // that was not found.
      id = R.id.all_cars_layout;
      // findChildViewById searches the descendants of rootView; its generic result is cast to the
      // declared type at the assignment, so a view of the wrong class throws ClassCastException
      // rather than taking the break.
      LinearLayout allCarsLayout = ViewBindings.findChildViewById(rootView, id);
      if (allCarsLayout == null) {
        break missingId;
      }

      id = R.id.bookings_empty;
      TextView bookingsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (bookingsEmpty == null) {
        break missingId;
      }

      id = R.id.bookings_layout;
      LinearLayout bookingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bookingsLayout == null) {
        break missingId;
      }

      id = R.id.content_bottom_layout;
      ConstraintLayout contentBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentBottomLayout == null) {
        break missingId;
      }

      id = R.id.content_inner_layout;
      ConstraintLayout contentInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentInnerLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      NestedScrollView contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_top_layout;
      LinearLayout contentTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentTopLayout == null) {
        break missingId;
      }

      // The root itself is cast here instead of being searched for; if the layout root is not a
      // CoordinatorLayout, this throws ClassCastException and the missing-ID path is never
      // reached.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.friends_referral;
      ImageView friendsReferral = ViewBindings.findChildViewById(rootView, id);
      if (friendsReferral == null) {
        break missingId;
      }

      id = R.id.friends_referral_frame;
      CardView friendsReferralFrame = ViewBindings.findChildViewById(rootView, id);
      if (friendsReferralFrame == null) {
        break missingId;
      }

      id = R.id.list_bookings;
      RecyclerView listBookings = ViewBindings.findChildViewById(rootView, id);
      if (listBookings == null) {
        break missingId;
      }

      id = R.id.list_messages;
      RecyclerView listMessages = ViewBindings.findChildViewById(rootView, id);
      if (listMessages == null) {
        break missingId;
      }

      id = R.id.list_vehicle;
      RecyclerView listVehicle = ViewBindings.findChildViewById(rootView, id);
      if (listVehicle == null) {
        break missingId;
      }

      id = R.id.messages_empty;
      TextView messagesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (messagesEmpty == null) {
        break missingId;
      }

      id = R.id.messages_layout;
      LinearLayout messagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (messagesLayout == null) {
        break missingId;
      }

      id = R.id.qr_code_scan_image;
      ImageView qrCodeScanImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeScanImage == null) {
        break missingId;
      }

      id = R.id.scan_qr_code;
      LinearLayout scanQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCode == null) {
        break missingId;
      }

      id = R.id.search;
      CardView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_title;
      TextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.team_image;
      ImageView teamImage = ViewBindings.findChildViewById(rootView, id);
      if (teamImage == null) {
        break missingId;
      }

      id = R.id.team_name;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      id = R.id.title_bookings;
      TextView titleBookings = ViewBindings.findChildViewById(rootView, id);
      if (titleBookings == null) {
        break missingId;
      }

      id = R.id.title_messages;
      TextView titleMessages = ViewBindings.findChildViewById(rootView, id);
      if (titleMessages == null) {
        break missingId;
      }

      id = R.id.title_vehicles;
      TextView titleVehicles = ViewBindings.findChildViewById(rootView, id);
      if (titleVehicles == null) {
        break missingId;
      }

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

      // rootView is cast a second time for the constructor's first argument; it is the same object
      // already held in coordinatorLayout.
      return new LayoutDashboardContentBinding((CoordinatorLayout) rootView, allCarsLayout,
          bookingsEmpty, bookingsLayout, contentBottomLayout, contentInnerLayout, contentLayout,
          contentTopLayout, coordinatorLayout, friendsReferral, friendsReferralFrame, listBookings,
          listMessages, listVehicle, messagesEmpty, messagesLayout, qrCodeScanImage, scanQrCode,
          search, searchTitle, separator, swipeRefreshLayout, teamImage, teamName, titleBookings,
          titleMessages, titleVehicles, toolbar, toolbarLayout, vehicleEmpty);
    }
    // Reached only through a break, so id holds the failed lookup. Example: if every view up to
    // team_image is found but team_name is not, id is R.id.team_name and getResourceName yields
    // the full name, in the form package:id/team_name.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException carrying the resource name, so a layout variant that
    // lacks a required view fails at bind time rather than on first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
