/*
 * Holds the views of R.layout.activity_start_booking_state, and bind checks that all of them exist
 * before any instance is made. Both inflate methods lead to bind, which looks up each id under the
 * root in a fixed order and hands the found views to the private constructor. A missing id stops
 * the search and raises a NullPointerException with that id's resource name. parentLayout is the
 * root itself, taken by a cast rather than a lookup, so getRoot and parentLayout return the same
 * object.
 */
package de.torralix.fleetbutler.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.torralix.fleetbutler.R;

/**
 * Created only by bind, through the private constructor. All fields are final and set once.
 */
public final class ActivityStartBookingStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final ConstraintLayout contentWrapper;

  @NonNull
  public final ConstraintLayout helpNoticeLayout;

  @NonNull
  public final TextView helpNoticeText;

  @NonNull
  public final TextView helpNoticeTitle;

  /**
   * The same object as rootView. bind assigns it from the root without searching for an id.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final RecyclerView startBookingStates;

  @NonNull
  public final ImageView stateIcon;

  /**
   * Its type comes from the circularprogressbar library. bind handles it like any other child and
   * only checks that it is present.
   */
  @NonNull
  public final CircularProgressBar stateProgress;

  @NonNull
  public final TextView stateTitle;

  private ActivityStartBookingStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ImageView arrowIcon,
      @NonNull ImageButton close, @NonNull ConstraintLayout contentWrapper,
      @NonNull ConstraintLayout helpNoticeLayout, @NonNull TextView helpNoticeText,
      @NonNull TextView helpNoticeTitle, @NonNull ConstraintLayout parentLayout,
      @NonNull RecyclerView startBookingStates, @NonNull ImageView stateIcon,
      @NonNull CircularProgressBar stateProgress, @NonNull TextView stateTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.arrowIcon = arrowIcon;
    this.close = close;
    this.contentWrapper = contentWrapper;
    this.helpNoticeLayout = helpNoticeLayout;
    this.helpNoticeText = helpNoticeText;
    this.helpNoticeTitle = helpNoticeTitle;
    this.parentLayout = parentLayout;
    this.startBookingStates = startBookingStates;
    this.stateIcon = stateIcon;
    this.stateProgress = stateProgress;
    this.stateTitle = stateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBookingStateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is inflated on its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBookingStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false, so the call returns the new root.
    // Here parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_start_booking_state, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBookingStateBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing view.
    int id;
    // The order matters only for the error: the first absent id in this sequence is the one
    // reported. If close and state_title are both missing, close is named.
    missingId: {
      id = R.id.action_button;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content_wrapper;
      ConstraintLayout contentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (contentWrapper == null) {
        break missingId;
      }

      id = R.id.help_notice_layout;
      ConstraintLayout helpNoticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpNoticeLayout == null) {
        break missingId;
      }

      id = R.id.help_notice_text;
      TextView helpNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (helpNoticeText == null) {
        break missingId;
      }

      id = R.id.help_notice_title;
      TextView helpNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (helpNoticeTitle == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast fails with ClassCastException rather than
      // the missing-view error.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      id = R.id.start_booking_states;
      RecyclerView startBookingStates = ViewBindings.findChildViewById(rootView, id);
      if (startBookingStates == null) {
        break missingId;
      }

      id = R.id.state_icon;
      ImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
      if (stateIcon == null) {
        break missingId;
      }

      id = R.id.state_progress;
      CircularProgressBar stateProgress = ViewBindings.findChildViewById(rootView, id);
      if (stateProgress == null) {
        break missingId;
      }

      id = R.id.state_title;
      TextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      // Reached only after all eleven lookups have found their views.
      return new ActivityStartBookingStateBinding((ConstraintLayout) rootView, actionButton,
          arrowIcon, close, contentWrapper, helpNoticeLayout, helpNoticeText, helpNoticeTitle,
          parentLayout, startBookingStates, stateIcon, stateProgress, stateTitle);
    }
    // Turns the failing id into its full resource name for the message, such as
    // "de.torralix.fleetbutler:id/state_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
